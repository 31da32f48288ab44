/*
 * Called when the player reports playback finished, with that player.
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * 재생 완료 (event 200)
 */
public interface OvenLibCompletion
{
	public void onCompletion(OvenMediaPlayer ovenPlayer);
}
