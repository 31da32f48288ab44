package com.pelbedex.android.ovenmediaplayer;

/**
 * 화면용 seek 완료 리스너
 */
public interface OvenSeekCompleteListener extends OvenLibSeekComplete
{
}
