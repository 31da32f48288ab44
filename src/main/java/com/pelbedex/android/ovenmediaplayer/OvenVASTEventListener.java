package com.pelbedex.android.ovenmediaplayer;

/**
 * VAST 광고 이벤트 리스너
 */
public interface OvenVASTEventListener extends OvenVASTEvent
{
}
