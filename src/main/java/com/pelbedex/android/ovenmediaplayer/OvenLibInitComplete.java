package com.pelbedex.android.ovenmediaplayer;

/**
 * 엔진 초기화 완료 (event 10000)
 */
public interface OvenLibInitComplete
{
	public void onInitComplete(OvenMediaPlayer ovenPlayer);
}
