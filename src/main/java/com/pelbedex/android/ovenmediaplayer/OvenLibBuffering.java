/*
 * Reports buffering progress as a percent, with the reporting player.
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * 버퍼링 (event 110, percent)
 */
public interface OvenLibBuffering
{
	public void onBuffering(OvenMediaPlayer ovenPlayer, int percent);
}
