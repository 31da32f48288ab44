package com.pelbedex.android.ovenmediaplayer;

/**
 * 화면용 로그 리스너
 */
public interface OvenLogListener extends OvenLibLog
{
}
