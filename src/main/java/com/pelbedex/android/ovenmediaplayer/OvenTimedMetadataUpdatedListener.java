package com.pelbedex.android.ovenmediaplayer;

import org.json.JSONObject;

/**
 * 화면용 메타데이터 리스너. key, value 를 {"key":"value"} JSON 한 줄로 받는다.
 */
public interface OvenTimedMetadataUpdatedListener extends OvenTimedMetadataUpdated
{
	public void onTimedMetadataUpdate(OvenMediaPlayer ovenPlayer, String json);

	@Override
	default void onTimedMetadataUpdate(OvenMediaPlayer ovenPlayer, String metadata, String value)
	{
		onTimedMetadataUpdate(ovenPlayer, "{" + JSONObject.quote(metadata) + ":" + JSONObject.quote(value) + "}");
	}
}
