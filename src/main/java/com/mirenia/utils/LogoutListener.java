/*
 * Runs when the user confirms the code 440 dialog. It resets stored settings and returns to the
 * start screen.
 */
package com.mirenia.utils;

import android.content.DialogInterface;
import android.content.Intent;

import com.mirenia.tbroad.TbroadActivity;

class LogoutListener implements DialogInterface.OnClickListener {
    final ConnectCallback callback;
    public void onClick(DialogInterface dialog, int which) {
        // prefUtil was set by the onBasicConnect call that produced this response.
        callback.connect.prefUtil.removeAllPref();
        // Runs after removeAllPref, so the guest flag is explicitly false and setCARMAgent may
        // register the guest again.
        PlayerUtil.setAgentInit(callback.connect.mContext);
        Intent intent = new Intent(callback.connect.mContext, TbroadActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing TbroadActivity and finishes the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        callback.connect.mContext.startActivity(intent);
    }
    LogoutListener(ConnectCallback callback) {
        this.callback = callback;
    }
}
