/*
 * Plain mutable holder for one key and value; both stay null until their setters run.
 */
package com.pelbedex.android.ovenmediaplayer;

/**
 * 타임드 메타데이터 한 건 (key, value)
 */
public class OvenTimedMetadata
{
	private String mKey;
	private String mValue;

	public String getKey()
	{
		return mKey;
	}

	public void setKey(String key)
	{
		mKey = key;
	}

	public String getValue()
	{
		return mValue;
	}

	public void setValue(String value)
	{
		mValue = value;
	}
}
