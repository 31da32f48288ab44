/*
 * Hands decoded audio to a listener; only size bytes from offset count.
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * 디코딩된 오디오 PCM
 */
public interface OvenLibAudioPcmCallback
{
	public void onPcm(OvenMediaPlayer ovenPlayer, byte[] buffer, int offset, int size, int channel, int samplerate);
}
