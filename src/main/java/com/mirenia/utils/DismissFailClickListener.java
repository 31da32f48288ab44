/*
 * Backs the dismiss button of the JSON failure alert. Its onClick takes no action and does not
 * resend the request.
 */
package com.mirenia.utils;

import android.content.DialogInterface;

class DismissFailClickListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;
    public void onClick(DialogInterface dialog, int which) {
    }
    DismissFailClickListener(ConnectCallback callback) {
        this.callback = callback;
    }
}
