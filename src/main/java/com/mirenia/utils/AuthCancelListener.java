/*
 * Logs that the user cancelled the re-authentication dialog shown for code 401; the stored
 * callback is never read.
 */
package com.mirenia.utils;

import android.content.DialogInterface;

class AuthCancelListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;
    public void onClick(DialogInterface dialog, int which) {
        CustomLog.e("인증 취소");
    }
    AuthCancelListener(ConnectCallback callback) {
        this.callback = callback;
    }
}
