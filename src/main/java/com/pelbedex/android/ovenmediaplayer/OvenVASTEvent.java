package com.pelbedex.android.ovenmediaplayer;

/**
 * VAST 광고 이벤트 리스너의 표식
 */
public interface OvenVASTEvent
{
}
