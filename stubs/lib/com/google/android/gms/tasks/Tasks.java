/*
 * Stand-in for com.google.android.gms.tasks.Tasks (Google Play services tasks): makes the finished Task that the
 * Firebase stand-in hands back.
 */
package com.google.android.gms.tasks;

public final class Tasks {

	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<TResult>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception e) {
		return new Task<TResult>(null, e);
	}
}
