/*
 * Central HTTP gateway: it holds the server base addresses and endpoint paths, and posts every
 * request through one AsyncHttpClient. onBasicConnect makes relative paths absolute, optionally
 * shows a loading dialog, adds the stored push token, then posts with a ConnectCallback. That
 * callback reads mContext and prefUtil from this object, and retries by calling onBasicConnect
 * again. The onConnect and onConnectPager overloads only choose the loading and alert flags.
 */
package com.mirenia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.view.AlertUtile;

public class HttpConnect {
    /**
     * Each host can be overridden by the named system property; otherwise the literal default is
     * used.
     */
    public static final String HOST = System.getProperty("tbroad.host", "https://api.vod-portal.example"); //api 접속 주소

    public static final String MEDIA_HOST = System.getProperty("tbroad.media", "http://203.0.113.10:8080");
    public static final String WEB_HOST = System.getProperty("tbroad.web", "https://app.service.example"); //웹뷰 페이지 주소
    public static final String FTC_HOST = System.getProperty("tbroad.ftc", "http://www.ftc.go.kr"); //사업자 정보확인 주소

    public static final String MEDIA_MOV_HOST = System.getProperty("tbroad.clip", "http://203.0.113.10:8888");

    public static final String MEDIA_SEND_USER_INFO = "/sendUserInfo";
    //회원관련------------------------------------------------
    public static final String USER_AUTH = "/api/user/auth";
    public static final String USER_AUTH_SUCCESS = "/api/user/authsuccess";
    /**
     * ConnectCallback matches this path by substring to decide when to start push registration
     * after a code 200.
     */
    public static final String USER_LOGIN = "/api/user/loginn2";

    public static final String USER_ID_CHECK = "/api/user/idchk";
    //---------------------------------------------------------

    //APP관련 -------------------------------------------------
    public static final String APP_IP_CHECK = "/iapi/users/ip";
    public static final String APP_VERSION = "/api/mypage/version";
    public static final String APP_MAIN = "/api/content/main-list";//메인
    public static final String APP_CATEGORY_INFO = "/api/content/category-list";
    public static final String APP_WEBVIEW_BOARD = "/webview/board/list";
    public static final String APP_WEBVIEW = "/api/mypage/webview";
    public static final String APP_SEARCH = "/api/content/searchresult";
    public static final String APP_SEARCH_NAME = "/api/content/title-list";
    //--------------------------------------------------------

    //마이페이지 ----------------------------------------------
    public static final String USER_OTPCHECK = "/api/user/otpchk";
    public static final String USER_MASTERBUYPWD = "/api/user/masterbuypwd";
    public static final String USER_PUSH_SETTING = "/iapi/users/push-notice-update";
    public static final String USER_PUSH_UPDATE = "/iapi/users/push-update";
    public static final String USER_DEVICE_DELTE = "/api/device/delete";
    public static final String USER_DEVICE_ADD = "/api/device/deviceedit-v2";
    public static final String USER_DEVICE_LIST = "/api/device/mydevice-v2n";
    public static final String CONTENT_MY_VOD = "/api/mypage/myvod";
    public static final String CONTENT_MY_VOD_HIDE = "/api/mypage/myvod-hidden";
    public static final String MY_VOD_VALID_ZZIM_CHECK = "/api/mypage/myvod-valid-chk";
    public static final String PAYMENT_CARD = "/api/purchase/purchase-easy";
    public static final String PAYMENT_MOBILE = "/api/purchase/purchase-mobile";
    public static final String PAYMENT_BASIC = "/api/purchase/purchase-after";
    public static final String PAYMENT_KAKOPAY = "/api/purchase/purchase-kakao";
    public static final String USER_COUPONE_CHK = "/api/mypage/coupon-chk";
    public static final String PAYMENT_COUPONE = "/api/purchase/purchase-coupon";
    public static final String USER_USERUPDATE = "/api/user/userupdate";
    public static final String USER_LEAVE = "/api/user/userleave";
    /**
     * Carries its own query string, so callers append nothing after it.
     */
    public static final String MEDIA_CHANNEL_KBS2_FAVORITE = "/getVODClipwithProduct?ServiceinformationID=308721"; //KBS HD
    public static final String CONTENT_MAIN_LIST = "/api/content/main-more";//메인
    //------------------------------------------------------------

    //컨텐츠 관련 -----------------------------------------------------------
    public static final String CONTENT_PRODUCT_LIST = "/api/content/product-list";
    public static final String CONTENT_PRODUCT_DETAIL = "/api/content/detail-view-new";
    public static final String CONTENT_LIKE = "/api/content/like-hit-add";
    public static final String CONTENT_FAVORITE = "/api/content/favorite";
    public static final String USER_ID_SIGNUP = "/api/user/signup";
    public static final String CHANNEL_INFO = "/iapi/portal/get-channel-list"; //tv채널
    public static final String PLAYER_PLAY = "/api/play/playn";
    //------------------------------------------------------------------------

    public static final String CHANNEL_EPG_INFO = "http://epg.example/tv/epg1.json.html"; //TV정보
    public static final String CHANNEL_PRODUCT_INFO = "http://203.0.113.11:8090/rest/cuapi/search/content/advanced/SEARCH"; //키워드검색
    public static final String PLAYER_PLAY_LIST = "/api/play/get-playlist";

    /**
     * Used by ConnectCallback and the dialog listeners to show dialogs and start activities, so it
     * should be an Activity context when alerts are enabled.
     */
    public Context mContext;
    /**
     * Assigned on each onBasicConnect call. LogoutListener reads it later, which works because a
     * request always precedes its callback.
     */
    PrefUtil prefUtil;
    private String accountId = "YOUR_ACCOUNT_ID";
    public AsyncHttpClient asyncHttpClient;

    /**
     * Returns true only when Wi-Fi network info exists and is connected or connecting. Other
     * transports are ignored.
     */
    public static boolean isWifiNetwork(Context context){

        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnectedOrConnecting();
    }

    public HttpConnect(Context context){
        asyncHttpClient = new AsyncHttpClient();
        // A 30000 ms response timeout; a slower reply ends in an onFailure handler of
        // ConnectCallback.
        asyncHttpClient.setResponseTimeout(30000);

        this.mContext = context;
    }

    public void onBasicConnect(String url, final RequestParams params, final OnConnectHttp listener, final Boolean showLoading, final Boolean showAlert){

        // Any url without "http" gets HOST prepended; both branches below do the same. For
        // example, "/api/user/idchk" becomes HOST + "/api/user/idchk".
        if(!url.contains("http")){
            if(url.contains("/api/") && !url.contains("purchase")){
                url = HOST+url;
            }else{
                url = HOST+url;
            }
        }

        // The matching dismissal happens in ConnectCallback, after success or failure.
        if(showLoading) AlertUtile.showLoadingDialog(mContext);

        prefUtil = new PrefUtil(mContext);
        String pToken = prefUtil.getPrefDataString("push_token", null);
        if(pToken!=null) {
            // A blank or whitespace-only token is skipped. params must be non-null whenever a
            // non-blank token is stored. On a retry the same params object is reused, and put
            // replaces the earlier token.
            if (pToken.trim().length() != 0) params.put("token", pToken);
        }

        // The callback keeps url, params and flags so a retry can resend exactly this request.
        final ConnectCallback asyncHttpResponseHandler = new ConnectCallback(this, listener, showLoading, url, showAlert, params);

        // If the public client field has been set to null, nothing is posted and no callback will
        // run.
        if(asyncHttpClient!=null){
            CustomLog.e(url);
            asyncHttpClient.post(mContext, url, params, asyncHttpResponseHandler);

        }

    }

    public void onConnect(String url, RequestParams params, OnConnectHttp listener){

        // Defaults to no loading dialog and alerts on.
        onBasicConnect(url, params, listener, false, true);
    }

    public void onConnect(String url, RequestParams params, Boolean showLoading, OnConnectHttp listener){

        onBasicConnect(url, params, listener, showLoading, true);
    }

    public void onConnectPager(String url, RequestParams params, Boolean showLoading, OnConnectHttp listener){

        // Alerts are off, so failures reach only the listener, with no dialog and no retry offer.
        onBasicConnect(url, params, listener, showLoading, false);
    }
}
