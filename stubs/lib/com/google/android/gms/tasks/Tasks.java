/*
 * Stand-in for com.google.android.gms.tasks.Tasks (Google Play services tasks): makes the Task that the
 * Firebase stand-in hands back, completing it on the main looper as a result from the network would.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class Tasks {

	public static <TResult> Task<TResult> call(final Callable<TResult> work) {
		final Task<TResult> task = new Task<TResult>();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					task.complete(work.call(), null);
				} catch (Exception e) {
					task.complete(null, e);
				}
			}
		});
		return task;
	}
}
