/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, which needs Google's servers to
 * issue a token), written from the app's caller (RegistrationIntentService): the push token is made on the device,
 * random and once per install, kept in the SharedPreferences file "firebase_iid", and handed back in a Task that
 * completes on the main looper.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;

	private final Context context;

	private FirebaseInstanceId(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) instance = new FirebaseInstanceId(ActivityThread.currentApplication());
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Tasks.call(new Callable<InstanceIdResult>() {
			@Override
			public InstanceIdResult call() {
				final String token = token();
				return new InstanceIdResult() {
					@Override
					public String getToken() {
						return token;
					}
				};
			}
		});
	}

	private synchronized String token() {
		SharedPreferences prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
