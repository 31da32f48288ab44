package com.pelbedex.android.apptest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 화면 밝기 바 (0 ~ 255). 값이 바뀌면 창의 screenBrightness 를 바꾼다. context 는 Activity 여야 한다.
 */
public class BrightnessSeekBar extends SeekBar {

    public interface Listener {
    }


    public BrightnessSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialise(Listener listener) {
        setMax(255);
        setProgress(BrightnessHelper.getBrightness(getContext()));
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    BrightnessHelper.setBrightness(getContext(), progress);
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
        setProgress(value);
        BrightnessHelper.setBrightness(getContext(), value);
    }
}
