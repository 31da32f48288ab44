package com.pelbedex.android.apptest;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 미디어 볼륨 바 (0 ~ STREAM_MUSIC 최대값). 값이 바뀌면 STREAM_MUSIC 볼륨을 바꾼다.
 */
public class VolumeSeekBar extends SeekBar {

    public interface Listener {
    }

    private AudioManager mAudioManager;

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialise(Listener listener) {
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void manuallyUpdate(int value) {
        value = Math.max(0, Math.min(getMax(), value));
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        setProgress(value);
    }
}
