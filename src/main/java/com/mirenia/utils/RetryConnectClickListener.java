/*
 * Retry button of the plain-text failure alert; it resends the original request with its stored
 * settings.
 */
package com.mirenia.utils;

import android.content.DialogInterface;

class RetryConnectClickListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;
    public void onClick(DialogInterface dialog, int which) {
        // The stored url already contains HOST, so onBasicConnect does not prefix it again. A new
        // ConnectCallback is created, so a repeated failure can offer retry again.
        callback.connect.onBasicConnect(callback.url, callback.params, callback.listener, callback.showLoading, callback.showAlert);
    }
    RetryConnectClickListener(ConnectCallback callback) {
        this.callback = callback;
    }
}
