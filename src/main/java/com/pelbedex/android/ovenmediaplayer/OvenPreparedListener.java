package com.pelbedex.android.ovenmediaplayer;

/**
 * 화면용 prepare 리스너
 */
public interface OvenPreparedListener extends OvenLibPrepared
{
}
