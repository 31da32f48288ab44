package com.pelbedex.android.apptest;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 화면 밝기 바 (0 ~ 255). 값이 바뀌면 창의 screenBrightness 를 바꾼다. context 는 Activity 여야 한다.
 */
public class BrightnessSeekBar extends SettingSeekBar {

    public interface Listener {
    }


    public BrightnessSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialise(Listener listener) {
        setMax(255);
        setProgress(BrightnessHelper.getBrightness(getContext()));
        applyUserChanges();
    }

    @Override
    void apply(int value) {
        BrightnessHelper.setBrightness(getContext(), value);
    }
}
