/*
 * Mirrors the music stream volume: initialise reads its range and current level, and apply writes
 * each new level back.
 */
package com.pelbedex.android.apptest;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

/**
 * 미디어 볼륨 바 (0 ~ STREAM_MUSIC 최대값). 값이 바뀌면 STREAM_MUSIC 볼륨을 바꾼다.
 */
public class VolumeSeekBar extends SettingSeekBar {

    public interface Listener {
    }

    private AudioManager mAudioManager;

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialise(Listener listener) {
        // apply uses this manager, so initialise must run before any change reaches apply.
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        applyUserChanges();
    }

    @Override
    void apply(int value) {
        // Flags 0 sets the level without showing the system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }
}
