/*
 * Robolectric unit tests of three helpers: PrefUtil reading back its own values,
 * FormatUtil.splitViewLengthStr colouring a viewing period, and Util.replaceAll ending when the
 * replacement contains the search text.
 */
package com.mirenia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void preferencesReadBackAndFallBackToTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		PrefUtil prefs = new PrefUtil(context);
		prefs.setPrefDataString("user_id", "tester");
		assertEquals("tester", prefs.getPrefDataString("user_id", null));
		assertEquals("guest", prefs.getPrefDataString("name", "guest"));

		// A value written straight into the default preferences under the same key must not be
		// returned; PrefUtil gives the default instead.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", "not encrypted").commit();
		assertEquals("guest", prefs.getPrefDataString("user_id", "guest"));
	}

	@Test
	public void viewingPeriodColorsItsTimeEvenWhenEmpty() {
		Context context = RuntimeEnvironment.getApplication();
		// 1:02:00 must colour exactly 1일 2시간, and 00:00:00 must still produce text ending in 이내.
		SpannableString text = FormatUtil.splitViewLengthStr(context, "1:02:00");
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals("1일 2시간", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		assertTrue(FormatUtil.splitViewLengthStr(context, "00:00:00").toString().endsWith(" 이내"));
	}

	@Test
	public void replaceAllEndsWhenTheReplacementHoldsTheSearchText() throws Exception {
		// Runs on a daemon thread with a 5-second limit so a replace that never ends fails by
		// timeout instead of hanging the run; a → aa gives aab-aab, and an empty search leaves ab
		// unchanged.
		FutureTask<String> replaced = new FutureTask<>(() -> Util.replaceAll("ab-ab", "a", "aa") + "|" + Util.replaceAll("ab", "", "x"));
		Thread worker = new Thread(replaced);
		worker.setDaemon(true);
		worker.start();
		assertEquals("aab-aab|ab", replaced.get(5, TimeUnit.SECONDS));
	}
}
