/*
 * Callback interface through which the player reports new display dimensions.
 */
package com.pelbedex.android.ovenmediaplayer;

public interface OvenDisplayChange
{
	public void onDisplayChange(OvenMediaPlayer ovenmediaplayer, int width, int height);
}
