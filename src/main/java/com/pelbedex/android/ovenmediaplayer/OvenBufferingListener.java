package com.pelbedex.android.ovenmediaplayer;

/**
 * 화면용 버퍼링 리스너
 */
public interface OvenBufferingListener extends OvenLibBuffering
{
}
