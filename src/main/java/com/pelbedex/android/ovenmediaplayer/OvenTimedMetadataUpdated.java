/*
 * Callback interface through which the player delivers a metadata string and its value.
 */
package com.pelbedex.android.ovenmediaplayer;

public interface OvenTimedMetadataUpdated
{
	public void onTimedMetadataUpdate(OvenMediaPlayer ovenPlayer, String metadata, String value);
}
