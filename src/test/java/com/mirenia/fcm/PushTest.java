/*
 * Exercises entry points end to end under Robolectric. push hands a data bundle straight to
 * FCMService and reads back the posted notification, and tap fires its content intent and returns
 * the activity it started. The tests then build that activity from the intent to check what the
 * page shows. Deep links are resolved through the manifest and followed activity by activity.
 */
package com.mirenia.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;
import com.mirenia.server.ApiServer;
import com.mirenia.tbroad.AppTest;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.LoginGuideActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SchemaActivity;
import com.mirenia.tbroad.SplashActivity;
import com.mirenia.tbroad.TbroadActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** Ways into the app from outside: push notifications, the vodapp:// deep link, the login guide. */
public class PushTest extends AppTest {

	/**
	 * Taken from the Robolectric application, so its shadow holds what FCMService posted.
	 */
	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Delivers a data message (alert = URL-encoded JSON, or none) and returns the notification it posted. */
	static Notification push(JSONObject alert) throws Exception {
		Bundle data = new Bundle();
		// Without an alert the bundle is empty, which should post nothing.
		if (alert != null) data.putString("alert", URLEncoder.encode(alert.toString(), "utf-8"));
		// Calls the service directly; no message goes through Firebase.
		Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(data));
		// Null when nothing was posted under id 2000, which pushLinkTypesAndMissingAlert checks.
		return shadowOf(notifications()).getNotification(2000);
	}

	/** Taps the notification: the intent it starts. */
	static Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		// Lets the main looper run so the start is recorded before it is read.
		idle();
		// Taking the next started intent removes it, so each tap sees only its own.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void urlPushOpensWebPage() throws Exception {
		String url = ApiServer.base() + "/webview/board/list?table_name=notice";
		Notification n = push(new JSONObject().put("title", "공지").put("message", "점검 안내").put("link_type", "URL").put("link_url", url));
		assertEquals("공지", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("점검 안내", n.extras.getString(Notification.EXTRA_TEXT));
		Intent open = tap(n);
		assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
		// The tap only records an intent, so the page is built from it here.
		DetailActivity page = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
		idle();
		// The title shows as its own line in the page text.
		assertTrue(text(page).contains("공지\n"));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void pushLinkTypesAndMissingAlert() throws Exception {
		assertNull(push(null));
		// A content link carries the item number on to the home screen, together with the detail
		// page type.
		Intent content = tap(push(new JSONObject().put("title", "신작").put("link_type", "content").put("link_pno", "101")));
		assertEquals(TbroadActivity.class.getName(), content.getComponent().getClassName());
		assertEquals("101", content.getStringExtra("p_no"));
		assertEquals(DetailActivity.PAGE_TYPE_CATEGORY_DETAIL, content.getStringExtra("page"));
		// Here an event link opens the splash screen instead.
		Intent other = tap(push(new JSONObject().put("title", "이벤트").put("link_type", "event")));
		assertEquals(SplashActivity.class.getName(), other.getComponent().getClassName());
	}

	@Test
	public void deepLinkOpensHomeThenDetail() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vodapp://detail?p_no=101"));
		assertEquals(SchemaActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Activity schema = Robolectric.buildActivity(SchemaActivity.class, link).setup().get();
		// It closes right after forwarding the link.
		assertTrue(schema.isFinishing());
		TbroadActivity home = follow(schema, TbroadActivity.class);
		DetailActivity detail = follow(home, DetailActivity.class);
		assertEquals("101", detail.getIntent().getStringExtra("p_no"));
		assertEquals(DetailActivity.PAGE_TYPE_CATEGORY_DETAIL, detail.getIntent().getStringExtra("page"));
		// Waits for the detail data to load and show the expected title.
		idleUntil(() -> text(detail).contains("붉은 추격"));

		Activity other = Robolectric.buildActivity(SchemaActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("vodapp://event?p_no=101"))).setup().get();
		assertEquals(SplashActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginGuideOpensLoginAndBusinessInfo() {
		LoginGuideActivity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
		click(guide.getWindow().getDecorView(), "사업자 정보확인");
		Intent info = shadowOf(guide).getNextStartedActivity();
		assertEquals(DetailActivity.PAGE_TYPE_WEBVIEW, info.getStringExtra("page"));
		assertTrue(info.getStringExtra("url").startsWith(ApiServer.base() + "/bizCommPop.do"));
		// Opening the business info leaves the guide in place, unlike login below.
		assertTrue(!guide.isFinishing());
		guide.findViewById(R.id.btn_guide_login).performClick();
		DetailActivity login = follow(guide, DetailActivity.class);
		// Going to login closes the guide.
		assertTrue(guide.isFinishing());
		assertTrue(text(login).contains("자동로그인"));
	}
}
