/*
 * Forwards a core log line and its level to a listener.
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * 코어 로그 (event 2000)
 */
public interface OvenLibLog
{
	public void onLog(OvenMediaPlayer ovenPlayer, int level, String log);
}
