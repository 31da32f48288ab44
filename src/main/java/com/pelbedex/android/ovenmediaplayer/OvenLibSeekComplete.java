/*
 * Tells a listener that the given player finished a seek.
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * seek 완료 (event 105)
 */
public interface OvenLibSeekComplete
{
	public void onSeekComplete(OvenMediaPlayer ovenPlayer);
}
