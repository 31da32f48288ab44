/*
 * Handles the confirm button of the re-authentication dialog. It opens DetailActivity on the
 * identity-check web page, passing the auth_id taken from the 401 response the listener was built
 * with.
 */
package com.mirenia.utils;

import android.content.DialogInterface;
import android.content.Intent;

import com.mirenia.tbroad.DetailActivity;

import org.json.JSONObject;

class AuthDetailListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;
    final JSONObject response;
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(callback.connect.mContext, DetailActivity.class);
            // Reads data.auth_id from the server response. If either key is missing, the
            // JSONException is caught below, logged, and no activity is started.
            intent.putExtra("auth_id", response.getJSONObject("data").getString("auth_id"));
            intent.putExtra("page", "WEBVIEW_TYPE_USER_CHECK");
            callback.connect.mContext.startActivity(intent);
            CustomLog.e("인증 확인 본인인증페이지로 이동");
        } catch (Exception e) {
            CustomLog.e(e);
        }
    }
    AuthDetailListener(ConnectCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }
}
