package com.mirenia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 성인 인증 유효시간(auth_adult_time 초)이 지나면 성인 인증을 해제한다.
 */
public class AlarmRecevier extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new PrefUtil(context).setPrefDataBool("auth_adult_movie", false);
	}
}
