/*
 * Callback contract through which ConnectCallback reports request outcomes and completion to
 * callers.
 */
package com.mirenia.utils;

import org.json.JSONObject;

public interface OnConnectHttp {

    public void onConnectOk(JSONObject response);

    public void onConnectFail(JSONObject response);

    public void onConnectFinesh();

}
