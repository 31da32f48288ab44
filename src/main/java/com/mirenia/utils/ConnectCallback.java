/*
 * Turns each HTTP reply from HttpConnect into calls on an OnConnectHttp listener. Success bodies
 * are routed by their numeric code field: 200 goes to onConnectOk, 401 opens a re-authentication
 * dialog, 440 forces a logout dialog, and other codes go to onConnectFail. Failures show an
 * optional network alert whose retry button replays the same request through the stored fields.
 * The loading dialog shown by onBasicConnect is dismissed here on every success and failure path.
 */
package com.mirenia.utils;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mirenia.fcm.RegistrationIntentService;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.BasicDialog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class ConnectCallback extends JsonHttpResponseHandler {
    final HttpConnect connect;
    final OnConnectHttp listener;
    final Boolean showLoading;
    /**
     * Already absolute when stored, because onBasicConnect adds HOST before building this
     * callback. Retry listeners reuse it as is.
     */
    final String url;
    final Boolean showAlert;
    final RequestParams params;

    public void onFinish() {
        super.onFinish();
        // Runs after whichever success or failure handler fired, including the paths that never
        // called onConnectOk or onConnectFail.
        listener.onConnectFinesh();
    }
    public void onSuccess(final int statusCode, Header[] headers, final JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        CustomLog.i("JSON RESULT = > \n" + response);
        try {
            // A body containing EPGList is treated as success without reading code.
            if (response.has("EPGList")) {
                listener.onConnectOk(response);
            } else if (response.getInt("code") == 200) {
                // Login is detected by substring, so a successful login also starts the push
                // registration service before the listener is told.
                if (url.contains(HttpConnect.USER_LOGIN)) {
                    Intent intent = new Intent(connect.mContext, RegistrationIntentService.class);
                    connect.mContext.startService(intent);
                }
                listener.onConnectOk(response);
            } else if (response.getInt("code") == 401) {//인증만료
                BasicDialog.Builder builder = new BasicDialog.Builder(connect.mContext);
                builder.setTitle("휴대폰 본인 인증하기");
                builder.setMessage(Html.fromHtml("<b>마지막 본인인증 후 1년이 경과되었습니다. 서비스를 계속 이용하시려면 본인인증을 다시 해주세요</b>"));
                builder.setCancelBtnClickListener(new AuthCancelListener(ConnectCallback.this));
                builder.setSubmitBtnClickListener(new AuthDetailListener(ConnectCallback.this, response));
                BasicDialog dialog = builder.create();
                dialog.show();
            } else if (response.getInt("code") == 440) {//설정 초기화 후 첫 화면으로 이동
                Dialog d = AlertUtile.createAlertMeg(connect.mContext, AlertUtile.ALERT_TITLE_DEFAULT, response.getString("message"),
                        new LogoutListener(ConnectCallback.this), null);
                // Not cancelable, so the dialog can only be left through its button, which runs
                // LogoutListener.
                d.setCancelable(false);
                d.show();
            } else {//공통 에러처리 코드
                listener.onConnectFail(response);
                if (showAlert)
                    AlertUtile.showAlertMeg(connect.mContext, "알림", response.getString("message"));
            }
        } catch (Exception e) {
            // Reached when code is missing or not numeric, or when message is absent. The listener
            // then receives neither onConnectOk nor onConnectFail.
            e.printStackTrace();
        }
        // Placed after the try so the loading dialog closes even when parsing threw.
        if (showLoading) AlertUtile.dissmissLoadingDialog();
    }
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
        super.onFailure(statusCode, headers, throwable, jsonObject);
        try {
            if (showAlert)
                AlertUtile.showNetworkAlertMeg(connect.mContext, AlertUtile.ALERT_TITLE_DEFAULT, "서버로부터 응답을 받지 못하였습니다.\n데이터 통신이나 Wi-Fi 연결이 되어 있지 않거나,\n일시적으로 서버와의 접속이 원활하지 않을 수 있습니다.",
                        new RetryConnectFailClickListener(ConnectCallback.this), new DismissFailClickListener(ConnectCallback.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only reported when the server sent a JSON body with the error status.
        if (jsonObject != null) {
            listener.onConnectFail(jsonObject);
        }
        if (showLoading) AlertUtile.dissmissLoadingDialog();
    }
    public void onFailure(int statusCode, Header[] headers, final String res, Throwable t) {
        super.onFailure(statusCode, headers, res, t);
        try {
            if (showAlert)
                AlertUtile.showNetworkAlertMeg(connect.mContext, AlertUtile.ALERT_TITLE_DEFAULT, "서버 서버로부터 응답을 받지 못하였습니다.\n데이터 통신이나 Wi-Fi 연결이 되어 있지 않거나,\n일시적으로 서버와의 접속이 원활하지 않을 수 있습니다.",
                        new RetryConnectClickListener(ConnectCallback.this), new DismissClickListener(ConnectCallback.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-JSON failure always reports an empty JSONObject, so listeners must tolerate
        // missing keys.
        listener.onConnectFail(new JSONObject());
        if (showLoading) AlertUtile.dissmissLoadingDialog();
    }

    ConnectCallback(HttpConnect connect, OnConnectHttp listener, Boolean showLoading, String url, Boolean showAlert, RequestParams params) {
        this.connect = connect;
        this.listener = listener;
        this.showLoading = showLoading;
        this.url = url;
        this.showAlert = showAlert;
        this.params = params;
    }
}
