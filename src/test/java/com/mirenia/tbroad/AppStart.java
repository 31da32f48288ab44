package com.mirenia.tbroad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start example (README, Start): launches an activity (-Dstart, SplashActivity by default), follows each activity the app starts and prints what each screen shows. It taps nothing. */
public class AppStart extends AppTest {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(System.getProperty("start", SplashActivity.class.getName()));
		Activity a = Robolectric.buildActivity(type).setup().get();
		for (int screens = 0; a != null && screens < 8; screens++) {
			for (int i = 0; i < 40; i++) { idle(); Thread.sleep(50); }
			System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
			System.out.print(text(a));
			if (dialog() != null) System.out.print("-- dialog:\n" + dialogText());
			Intent next = shadowOf(a).getNextStartedActivity();
			a = next == null ? null : (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}
}
