/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks), written from the app's caller
 * (RegistrationIntentService): a result that arrives later on the main looper; listeners added before it arrives
 * are called once it has, and listeners added after are called on the main looper, as the real Task calls them
 * on the main thread after the call that added them has returned.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
	private boolean complete;
	private TResult result;
	private Exception exception;

	void complete(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
		complete = true;
		for (OnCompleteListener<TResult> listener : listeners) post(listener);
		listeners.clear();
	}

	public boolean isSuccessful() {
		return complete && exception == null;
	}

	public TResult getResult() {
		if (exception != null) throw new IllegalStateException(exception);
		return result;
	}

	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		if (complete) post(listener);
		else listeners.add(listener);
		return this;
	}

	private void post(final OnCompleteListener<TResult> listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
	}
}
