/*
 * Robolectric tests of the settings screen, each opening a fresh SubActivity through settings()
 * and checking the outcome in three places: the preferences read through pref(), the in-process
 * server data in Store, and the intents the screens start. A test either writes preferences
 * directly or signs in with login() before it opens the screen, because the screen reads that
 * state when it is created; infoPages shows that a signed-out screen hides the leave row and gates
 * Q&A. Network-backed changes are awaited with idleUntil on a preference or dialog text, since the
 * server's reply lands only after the click.
 */
package com.mirenia.tbroad;

import static com.mirenia.tbroad.MyPageTest.body;
import static com.mirenia.tbroad.MyPageTest.http;
import static com.mirenia.tbroad.MyPageTest.login;
import static com.mirenia.tbroad.MyPageTest.pref;
import static com.mirenia.tbroad.MyPageTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.mirenia.server.ApiServer;
import com.mirenia.server.Store;
import com.mirenia.tbroad.fragment.setting.LeaveFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.net.HttpURLConnection;

/** Settings (side menu → SubActivity PAGE_TYPE_SETTING): version and update, push consent, mobile data, info pages, leaving. */
public class SettingTest extends AppTest {
	/**
	 * Every call builds a new screen, so preferences written just before it are what that screen
	 * reads when it opens.
	 */
	static SubActivity settings() { return MyPageTest.open(SubActivity.PAGE_TYPE_SETTING); }

	@Test
	public void versionAndData() throws Exception {
		// The test writes the googlestore entry's v and p values into new_version and maket_url,
		// the keys the screen reads its latest-version and store link from.
		JSONObject store = Store.version.getJSONObject("googlestore"); // as the splash screen keeps it
		pref().setPrefDataString("new_version", store.getString("v"));
		pref().setPrefDataString("maket_url", store.getString("p"));
		SubActivity a = settings();
		// Both version strings must appear; the whole screen text is passed as the assertion
		// message so a failure shows what was on screen.
		assertTrue(text(a), text(a).contains("v1.0") && text(a).contains("v1.1"));
		// The update button opens a dialog; confirming it must start an ACTION_VIEW intent whose
		// data is exactly the store entry's p value.
		click(a.findViewById(R.id.btn_update), "업데이트");
		click(dialog().getWindow().getDecorView(), "확인");
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(store.getString("p"), market.getDataString());

		// One click on the mobile-data box must store true; reading with default false makes an
		// unwritten key fail the check.
		a.findViewById(R.id.check_data_setting).performClick();
		assertTrue(pref().getPrefDataBool("setting_data", false));

		// A new screen is opened so the changed new_version is read; with 1.0.1 the update button
		// must still be enabled.
		pref().setPrefDataString("new_version", "1.0.1");
		assertTrue(settings().findViewById(R.id.btn_update).isEnabled());
	}

	@Test
	public void push() throws Exception {
		// Signing in first makes the push boxes reflect tester's stored device settings.
		login("tester", "test1234");
		SubActivity a = settings();
		CheckBox all = a.findViewById(R.id.check_alram), event = a.findViewById(R.id.check_event_alram);
		// Starting state expected from the server: overall and content boxes on, event box off.
		assertTrue(all.isChecked() && ((CheckBox) a.findViewById(R.id.check_content_alram)).isChecked() && !event.isChecked());
		event.performClick();
		// The preference flips only after the server accepts, so the wait is on it; then a consent
		// dialog shows and the server holds Y for this phone's push_event_yn.
		idleUntil(() -> pref().getPrefDataBool("setting_event_alram", false));
		assertTrue(dialogText().contains("수신동의"));
		assertEquals("Y", Store.user("tester").device(Store.THIS_PHONE).push_event_yn);
		// Turning the overall box off hides the detail group at once, then, after the reply,
		// stores false locally and push_yn N on the server.
		all.performClick();
		assertEquals(View.GONE, a.findViewById(R.id.view_alram).getVisibility());
		idleUntil(() -> !pref().getPrefDataBool("setting_alram", true));
		assertEquals("N", Store.pushSettings.get(Store.THIS_PHONE).getString("push_yn"));

		// refused (the member is gone): the box goes back
		Store.users.remove(Store.user("tester"));
		// With tester removed from Store.users the server refuses, so the box must return to
		// unchecked and the group and the preference must stay off; the default true makes a
		// missing key fail.
		all.performClick();
		idleUntil(() -> dialogText().contains("회원 정보가 없습니다."));
		assertFalse(all.isChecked());
		assertEquals(View.GONE, a.findViewById(R.id.view_alram).getVisibility());
		assertFalse(pref().getPrefDataBool("setting_alram", true));
	}

	@Test
	public void infoPages() throws Exception {
		// Signed out, the leave row is hidden, and Q&A shows a login dialog and starts nothing.
		SubActivity out = settings();
		assertEquals(View.GONE, out.findViewById(R.id.view_leave).getVisibility());
		out.findViewById(R.id.btn_setting_qan).performClick();
		assertTrue(dialogText().contains("로그인이 필요한 기능입니다."));
		assertNull(shadowOf(out).getNextStartedActivity());

		login("tester", "test1234");
		SubActivity a = settings();
		// Each row: the button id, the path the web view must load under ApiServer.base(), and a
		// phrase the served page must contain.
		Object[][] pages = {{R.id.btn_setting_notic, "/webview/board/list?table_name=notice", "서비스 점검 안내"},
				{R.id.btn_setting_infouse, "/webview/board/list?table_name=faq", "몇 대까지"},
				{R.id.btn_setting_use, "/api/mypage/webview?type=info", "서비스 이용약관"},
				{R.id.btn_setting_personaluse, "/Page.do?menu_id=", "최소한의 개인정보"},
				{R.id.btn_setting_notadult, "/m/footer/page.do?menu_id=", "성인 인증 후에만"},
				{R.id.btn_setting_qan, "/webview/board/list?table_name=oneqna", "문의하기"}};
		DetailActivity first = null;
		for (Object[] p : pages) {
			a.findViewById((Integer) p[0]).performClick();
			// The loaded URL is then requested again over HTTP to check the server answers 200
			// with the expected phrase.
			DetailActivity d = follow(a, DetailActivity.class);
			String url = shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl();
			assertTrue(url, url.startsWith(ApiServer.base() + p[1]));
			HttpURLConnection c = http(url, null);
			assertEquals(url, 200, c.getResponseCode());
			assertTrue(url, body(c).contains((String) p[2]));
			// The first page, notices, is kept for the dialer and back-button checks below.
			if (first == null) first = d;
		}

		// a phone link opens the dialer
		WebView w = first.findViewById(R.id.webview);
		// The web view client is called directly with a tel: link; a confirm dialog must show, and
		// confirming it starts ACTION_DIAL with that same number.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:0212345678");
		click(dialog().getWindow().getDecorView(), "확인");
		Intent dial = shadowOf(first).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:0212345678", dial.getAction() + " " + dial.getDataString());

		// back steps back in the page's history before it closes the page
		String list = shadowOf(w).getLastLoadedUrl();
		// Two history entries let the web view go back once; the first back press must call goBack
		// and keep the page open, the second must finish it.
		shadowOf(w).pushEntryToHistory(list);
		shadowOf(w).pushEntryToHistory(list + "&no=1"); // a tap on the first notice
		first.onBackPressed();
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertFalse(first.isFinishing());
		first.onBackPressed();
		assertTrue(first.isFinishing());
	}

	@Test
	public void leave() throws Exception {
		login("tester", "test1234");
		SubActivity a = settings();
		// gate opens the leave row and expects the leave fragment inside a DetailActivity.
		DetailActivity d = MyPageTest.gate(a, R.id.btn_setting_member_leave, LeaveFragment.class);
		d.findViewById(R.id.btn_leave).performClick();
		// Leaving without ticking the agreement is refused; the dialog is dismissed so later
		// dialogText reads the next one.
		assertTrue(dialogText().contains("위의 약관에 동의 하셔야 합니다."));
		dialog().dismiss();
		// Clicking the label ticks the agreement; the leave request must then remove tester from
		// Store and clear push_token.
		d.findViewById(R.id.lbl_leave_agr).performClick();
		d.findViewById(R.id.btn_leave).performClick();
		idleUntil(() -> dialogText().contains("회원탈퇴가 완료 되었습니다."));
		assertNull(Store.user("tester"));
		assertNull(pref().getPrefDataString("push_token", null));
		click(dialog().getWindow().getDecorView(), "확인");
		// Confirming the done dialog must start TbroadActivity and finish the detail screen.
		assertEquals(TbroadActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
	}
}
