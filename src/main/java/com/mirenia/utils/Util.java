/*
 * Static helpers for string padding, number parsing with zero fallbacks, money and phone-number
 * display, UTF-8 URL encoding and dp/px conversion. The methods are independent, except that
 * getMoneyFormat parses with toInteger and getPhoneMaking checks its input with isNull, so their
 * empty and failure handling follows those two.
 */
package com.mirenia.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    private static final String ENCODING_UTF8 = "utf-8";

    /**
     * Prepends padStr once per missing character, so LPad("7", 3, "0") gives "007". A padStr
     * longer than one character makes the result longer than length, and a str already at or past
     * length comes back unchanged. A null str gives "", and a null or empty padStr becomes a
     * space.
     */
    public static String LPad(String str, int length, String padStr) {
        if (str == null) {
            return "";
        }

        if (padStr == null || padStr.equals("")) {
            padStr = " ";
        }

        int strLen = str.length();
        for (int i = strLen; i < length; i++) {
            str = padStr + str;
        }
        return str;
    }

    /**
     * Mirror of LPad that appends on the right: RPad("ab", 4, "-") gives "ab--".
     */
    public static String RPad(String str, int length, String padStr) {
        if (str == null) {
            return "";
        }

        if (padStr == null || padStr.equals("")) {
            padStr = " ";
        }

        int strLen = str.length();
        for (int i = strLen; i < length; i++) {
            str = str + padStr;
        }
        return str;
    }

    /**
     * Parses through toInteger, so "1234567" becomes "1,234,567", while decimals, non-numbers and
     * values beyond int range all format as "0".
     */
    public static String getMoneyFormat(String value) {
        int amount = Util.toInteger(value);
        DecimalFormat formatter = new DecimalFormat("#,##0");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setGroupingSize(3);
        formatter.setDecimalFormatSymbols(symbols);
        return formatter.format(amount);
    }

    /**
     * Masks the last four characters, so "12345678" becomes "1234****". Values of four characters
     * or fewer come back unmasked, and null, "" or "null" give "".
     */
    public static String getPhoneMaking(String value) {
        if (isNull(value)) {
            return "";
        }

        int length = value.length();

        if (length <= 4) {
            return value;
        }

        return value.substring(0, (length - 4)) + "****";
    }

    /**
     * Formats the current time as a two-digit year, month, day, AM/PM marker and 12-hour clock in
     * the default locale. Returns "" if formatting throws.
     */
    public static String getTime() {
        String dateFormat = "";

        try {
            long mNow;
            Date mReDate;
            mNow = System.currentTimeMillis();
            mReDate = new Date(mNow);
            SimpleDateFormat formatter = new SimpleDateFormat("yy/MM/dd aa hh:mm");
            dateFormat = formatter.format(mReDate);
        } catch (Exception e) {

        }

        return dateFormat;
    }

    /**
     * Replaces every occurrence literally, not as a regex. Each search resumes after the inserted
     * text, so a replacement containing findStr is not rescanned. For example, replaceAll("aXbX",
     * "X", "XX") finds index 1 and gives "aXXbX", resumes at 3, finds index 4 and returns
     * "aXXbXX". An empty findStr returns value unchanged.
     */
    public static String replaceAll(String value, String findStr, String replaceStr) {
        String strTmp = value;

        int position = findStr.length() == 0 ? -1 : strTmp.indexOf(findStr);

        while (position != -1) {
            strTmp = strTmp.substring(0, position) + replaceStr + strTmp.substring(position + findStr.length(), strTmp.length());

            position = strTmp.indexOf(findStr, position + replaceStr.length());
        }
        return strTmp;
    }

    /**
     * Returns 0 for null, empty or unparsable text instead of throwing; toInteger and toLong below
     * follow the same rule.
     */
    public static double toDouble(String value) {
        double result = 0;

        if (value != null && !value.equals("")) {
            try {
                result = Double.parseDouble(value);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * "12.5" or "3000000000" gives 0, because neither parses as an int.
     */
    public static int toInteger(String value) {
        int result = 0;

        if (value != null && !value.equals("")) {
            try {
                result = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static long toLong(String value) {
        long result = 0;

        if (value != null && !value.equals("")) {
            try {
                result = Long.parseLong(value);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * URL-decodes with UTF-8, turning "+" into a space and "%XX" sequences into characters. The
     * catch only covers an unsupported charset, in which case the input is returned as is.
     */
    public static String decode(String value) {
        try {
            value = URLDecoder.decode(value, ENCODING_UTF8);
        } catch (UnsupportedEncodingException e) {

        }
        return value;
    }

    /**
     * Form-URL-encodes with UTF-8, so "a b&c" becomes "a+b%26c".
     */
    public static String encode(String value) {
        try {
            value = URLEncoder.encode(value, ENCODING_UTF8);
        } catch (UnsupportedEncodingException e) {

        }
        return value;
    }

    /**
     * Lets the platform scale by display density, so 16 dip at density 3.0 gives 48 px.
     */
    public static float getDipToPx(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Divides by densityDpi over the 160 dpi baseline, so at 480 dpi, 48 px gives 16 dp.
     */
    public static float getPxToDip(Context context, float px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpi = (float) displayMetrics.densityDpi;
        float result = px / (dpi / DisplayMetrics.DENSITY_DEFAULT);
        return result;
    }

    /**
     * Treats the literal text "null" the same as a null reference or an empty string.
     */
    public static boolean isNull(String value) {
        if (value == null) {
            return true;
        } else {
            if (value.equals("") || value.equals("null")) {
                return true;
            } else {
                return false;
            }
        }
    }
}
