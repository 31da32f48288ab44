package com.pelbedex.android.ovenmediaplayer;

/**
 * 화면용 오류 리스너
 */
public interface OvenErrorListener extends OvenLibError
{
}
