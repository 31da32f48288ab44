/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks), written from the app's caller
 * (RegistrationIntentService): a finished result; listeners are called on the main looper, as the real Task
 * calls them on the main thread after the call that added them has returned.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

	private final TResult result;
	private final Exception exception;

	Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public TResult getResult() {
		if (exception != null) throw new IllegalStateException(exception);
		return result;
	}

	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}
}
