/*
 * Retry button of the JSON failure alert; it resends the original request with identical url,
 * params, listener and flags.
 */
package com.mirenia.utils;

import android.content.DialogInterface;

class RetryConnectFailClickListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;
    public void onClick(DialogInterface dialog, int which) {
        // Goes through onBasicConnect again, so the loading dialog and the push-token parameter
        // are reapplied for the new attempt.
        callback.connect.onBasicConnect(callback.url, callback.params, callback.listener, callback.showLoading, callback.showAlert);
    }
    RetryConnectFailClickListener(ConnectCallback callback) {
        this.callback = callback;
    }
}
