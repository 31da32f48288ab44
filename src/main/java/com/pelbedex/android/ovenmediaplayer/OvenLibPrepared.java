package com.pelbedex.android.ovenmediaplayer;

/**
 * prepare 결과 (event 100 성공, 101 실패)
 */
public interface OvenLibPrepared
{
	public void onPrepared(OvenMediaPlayer ovenPlayer, boolean success);
}
