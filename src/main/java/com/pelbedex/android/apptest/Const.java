/*
 * Holds build-mode flags and server addresses for other classes, such as the DRM host that main
 * joins with ports.
 */
package com.pelbedex.android.apptest;

public class Const {

    public static final boolean IS_DEV = false; // TODO: 개발일때 & 배포용일때 설정
    public static final boolean IS_CONTENT_PRODUCT = false;
    public static final boolean IS_BROAD_MEDIA = true;

    public static final String SERVER_URL = "http://203.0.113.193/";
    public static final String DRM_SEVER = "203.0.113.196";
}
