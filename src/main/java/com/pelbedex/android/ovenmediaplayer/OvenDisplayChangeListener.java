package com.pelbedex.android.ovenmediaplayer;

/**
 * 화면용 영상 크기 변경 리스너
 */
public interface OvenDisplayChangeListener extends OvenDisplayChange
{
}
