/*
 * Subclasses set the range and start value, then call applyUserChanges. From then on, drags reach
 * apply, while code sets values through manuallyUpdate.
 */
package com.pelbedex.android.apptest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 값을 설정(밝기, 볼륨)에 적용하는 바. 사용자가 끌 때와 manuallyUpdate 로 바꿀 때 모두 apply 를 부른다.
 */
public abstract class SettingSeekBar extends SeekBar {

    public SettingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    abstract void apply(int value);

    void applyUserChanges() {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls made in code also land here; they are ignored so that each
                // value is applied once.
                if (fromUser) {
                    apply(progress);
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
        // Clamps to the bar's range: with max 15, 20 becomes 15 and -3 becomes 0.
        value = Math.max(0, Math.min(getMax(), value));
        setProgress(value);
        apply(value);
    }
}
