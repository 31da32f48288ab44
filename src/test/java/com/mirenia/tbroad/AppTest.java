package com.mirenia.tbroad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirenia.server.ApiServer;
import com.mirenia.server.Store;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the replacement server runs (its state reset for each test) and the main looper is idled until a reply lands. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static { ApiServer.start(); }

	@Before
	public void resetServer() {
		Store.reset();
	}

	/** Runs the main looper until the condition holds, for at most 15 s, while the app's HTTP replies arrive. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		fail("timed out waiting");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text that shows under a view, one per line. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	public static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	/** The dialog shown last, if it still shows. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	public static String dialogText() {
		Dialog d = dialog();
		return d == null ? "" : text(d.getWindow().getDecorView());
	}

	/** Clicks the first visible view under root whose text is the words, else the first whose text contains them. */
	public static void click(View root, String words) {
		View v = find(root, words, true);
		if (v == null) v = find(root, words, false);
		if (v == null) fail("nothing shows \"" + words + "\"");
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		idle();
	}

	/** Taps the list or grid cell under root that shows the words, as AdapterView does. */
	public static void tapCell(View root, String words) {
		View v = find(root, words, false);
		if (v == null) fail("no cell shows " + words + " in\n" + text(root));
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	static View find(View v, String words, boolean exact) {
		if (v == null || v.getVisibility() != View.VISIBLE) return null;
		String t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		if (t != null && (exact ? t.equals(words) : t.contains(words))) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), words, exact);
			if (f != null) return f;
		}
		return null;
	}

	/** Starts the activity the given one started last, as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) fail("expected " + type.getSimpleName() + ", got " + next);
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		idle();
		return c.get();
	}
}
