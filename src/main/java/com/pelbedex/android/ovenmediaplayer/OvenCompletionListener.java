package com.pelbedex.android.ovenmediaplayer;

/**
 * 화면용 재생 완료 리스너
 */
public interface OvenCompletionListener extends OvenLibCompletion
{
}
