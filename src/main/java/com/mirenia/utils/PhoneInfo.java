/*
 * Builds a device identifier string and classifies the screen as tablet-sized.
 */
package com.mirenia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class PhoneInfo {

    @SuppressLint("HardwareIds")
    public static String getUniqueID(Context context) {
        String uniqueID;

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // From Android Q on, only ANDROID_ID feeds the identifier; earlier versions also mix in
        // the device ID and SIM serial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Q 이상에서는 getDeviceId(), getSimSerialNumber() 대신 ANDROID_ID만 사용한다.
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // With h as the hash, the high half is h and the low half is (h<<32)|h. For h = 5 that
            // gives 0x0000000500000005. If h is negative, sign extension sets the upper 32
            // low-half bits to all ones.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) androidId.hashCode() << 32) | androidId.hashCode());
            uniqueID = deviceUuid.toString();
        }else {
            final String tmDevice, tmSerial, androidId;

            // Concatenating with "" turns a null result into the text "null", so hashCode never
            // sees null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uniqueID = deviceUuid.toString();
        }
        return uniqueID;
    }

    //Phone defining method
    public static boolean isTablet(Context mContext) {
        int screenLayout = mContext.getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bits, so both large and xlarge layouts count as tablets.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
