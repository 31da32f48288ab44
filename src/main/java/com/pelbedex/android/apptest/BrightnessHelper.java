/*
 * Reads the system brightness setting and sets the brightness of one Activity window;
 * setBrightness changes only that window, never the stored system value.
 */
package com.pelbedex.android.apptest;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 밝기 조절 헬퍼 클래스
 */
public class BrightnessHelper {
    /**
     * 밝기값 반환
     */
    public static int getBrightness(Context context){
        ContentResolver cr = context.getContentResolver();
        try{
            return Settings.System.getInt(cr, "screen_brightness");
        }catch (Settings.SettingNotFoundException e){
            // A missing setting yields 0.
            return 0;
        }
    }

    /**
     * 밝기값 설정
     * @param brightness 0 ~ 255 범위의 밝기값
     */
    public static void setBrightness(Context context, int brightness){
        // The Context must be an Activity, or this cast throws.
        Activity act = (Activity)context;
        WindowManager.LayoutParams param = act.getWindow().getAttributes();
        // Maps 0–255 onto 0.0–1.0, for example 128 gives about 0.502.
        param.screenBrightness = (float)((double)brightness / 255.0 * 100.0) * (float)0.01;
        act.getWindow().setAttributes(param);
    }
}
