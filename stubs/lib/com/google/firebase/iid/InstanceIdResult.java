/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID), written from the app's caller
 * (RegistrationIntentService).
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getToken();
}
