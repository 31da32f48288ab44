package com.pelbedex.android.ovenmediaplayer;

/**
 * 오류 (event 1000, 1001): what, extra, reason
 */
public interface OvenLibError
{
	public void onError(OvenMediaPlayer ovenPlayer, int what, int extra, String message);
}
