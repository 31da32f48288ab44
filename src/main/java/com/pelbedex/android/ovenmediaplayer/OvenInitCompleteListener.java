package com.pelbedex.android.ovenmediaplayer;

/**
 * 화면용 초기화 완료 리스너
 */
public interface OvenInitCompleteListener extends OvenLibInitComplete
{
}
