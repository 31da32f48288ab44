package com.mirenia.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void preferencesReadBackAndFallBackToTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		PrefUtil prefs = new PrefUtil(context);
		prefs.setPrefDataString("user_id", "tester");
		assertEquals("tester", prefs.getPrefDataString("user_id", null));
		assertEquals("guest", prefs.getPrefDataString("name", "guest"));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", "not encrypted").commit();
		assertEquals("guest", prefs.getPrefDataString("user_id", "guest"));
	}
}
