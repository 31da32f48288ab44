package com.pelbedex.android.ovenmediaplayer;

import android.content.Context;

/**
 * 플레이어 네이티브 라이브러리를 읽어들인다. 실패하면 Exception 으로 알려, 생성자의 catch 가 받게 한다.
 */
public class OvenLibLoadLibrary
{
	private static final String LIB_NAME = "ovenplayer";

	private Context mContext;

	public OvenLibLoadLibrary(Context context)
	{
		mContext = context;
	}

	public void loadLib() throws Exception
	{
		try {
			System.loadLibrary(LIB_NAME);
		}
		catch (Throwable t) {
			// UnsatisfiedLinkError 는 Exception 이 아니므로 감싸서 던진다.
			throw new Exception("failed load library " + LIB_NAME, t);
		}
	}
}
