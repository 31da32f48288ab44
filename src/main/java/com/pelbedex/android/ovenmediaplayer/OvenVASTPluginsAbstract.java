package com.pelbedex.android.ovenmediaplayer;

import android.content.Context;

/**
 * VAST 광고 플러그인. 붙이면 prepare 를 대신 맡아, 광고를 보인 뒤 player.prepareInternal() 로 본편을 준비한다.
 */
public abstract class OvenVASTPluginsAbstract
{
	public abstract void Init(Context context, OvenMediaPlayer player);

	public abstract void setAdTagSourceUri(String uri);

	public abstract boolean Prepare();

	public abstract void onPlay();

	public abstract void onComplete();

	public abstract boolean IsAdDisplayed();

	public abstract void Reset();
}
