/*
 * Backs the dismiss button of the plain-text failure alert. Its onClick takes no action, so no
 * retry is made.
 */
package com.mirenia.utils;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;
    public void onClick(DialogInterface dialog, int which) {
    }
    DismissClickListener(ConnectCallback callback) {
        this.callback = callback;
    }
}
