/*
 * Tests of logging in through DetailActivity's login page and of what follows it: registering this
 * phone, the device limit and deletions, yearly re-verification, push registration and logging
 * out. The static helpers build the page, type fields, press the dialog's confirm button and tap
 * keypad digits, and JoinTest reuses them. Each helper idles the main looper so the app's reaction
 * is complete before the next step. Each seeded account in Store (tester, nodel, maxuser, newbie,
 * olduser) sets up one case. The assertions compare the server's records with the app's
 * preferences, where push_token marks a signed-in phone.
 */
package com.mirenia.tbroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mirenia.fcm.RegistrationIntentService;
import com.mirenia.server.Store;
import com.mirenia.tbroad.view.HorizontalListView;
import com.mirenia.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Log in (side menu → DetailActivity PAGE_TYPE_LOGIN), the device steps at login, re-verification, the push token, log out. */
public class LoginTest extends AppTest {
	/**
	 * Built from the application context once per test instance.
	 */
	final PrefUtil pref = new PrefUtil(RuntimeEnvironment.getApplication());

	static DetailActivity loginPage() {
		// The page extra selects the login page inside DetailActivity.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("page", DetailActivity.PAGE_TYPE_LOGIN);
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		idle();
		return a;
	}

	/** Types id and password and taps 로그인. */
	static void submit(Activity a, String id, String pwd) {
		((EditText) a.findViewById(R.id.ipt_id)).setText(id);
		((EditText) a.findViewById(R.id.ipt_pwd)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
		idle();
	}

	/** Taps 확인 on the dialog showing. */
	static void ok() {
		// Only works while a dialog with the standard submit button is showing.
		dialog().findViewById(R.id.btn_dialog_submit).performClick();
		idle();
	}

	/** Types digits on the 6-digit keypad. */
	static void keys(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			// Each digit has its own button id, btn_join_keypad followed by the digit, so only the
			// characters 0 to 9 are valid here.
			a.findViewById(a.getResources().getIdentifier("btn_join_keypad" + c, "id", a.getPackageName())).performClick();
			// Idles after every digit, so a dialog raised partway through the entry shows before
			// the next key.
			idle();
		}
	}

	/** Rows of the login device list, -1 before it shows. */
	static int rows(Activity a) {
		ListView list = a.findViewById(R.id.list_device);
		// Returns -1 while the list view is not yet in the layout, which lets waits tell a list
		// that has not appeared from an empty one.
		return list == null ? -1 : list.getAdapter().getCount();
	}

	static Store.Device thisPhone(String user) {
		return Store.user(user).device(Store.THIS_PHONE);
	}

	/** Whether home's 마이 VOD row shows a poster (an empty row shows grey cells; no row while it loads). */
	static boolean myVodShown(Activity home) {
		ViewGroup rows = home.findViewById(R.id.view_add_item);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (text(rows.getChildAt(i)).contains("마이 VOD"))
				return ((HorizontalListView) rows.getChildAt(i).findViewById(R.id.galley_main)).getAdapter().getItem(0).toString().contains("p_no");
		// No My VOD row yet counts as not shown.
		return false;
	}

	@Test
	public void logInFromSideMenu() {
		// Turning the guide off means the login page is the activity followed below.
		pref.setPrefDataBool("guide", false);
		ActivityController<TbroadActivity> home = Robolectric.buildActivity(TbroadActivity.class).setup();
		idleUntil(() -> text(home.get()).contains("마이 VOD"));
		// Signed out, the My VOD row shows only placeholders.
		assertFalse(myVodShown(home.get()));
		home.get().findViewById(R.id.btn_navi_left).performClick(); // opens the side menu
		click(home.get().getWindow().getDecorView(), "로그인");
		DetailActivity login = follow(home.get(), DetailActivity.class);
		submit(login, "tester", "test1234");
		idleUntil(login::isFinishing);
		// Login keeps this phone's server token as push_token, along with the device's name and
		// its content-push setting.
		assertEquals(thisPhone("tester").token, pref.getPrefDataString("push_token", null));
		assertEquals("테스트폰", pref.getPrefDataString("device_name", null));
		assertTrue(pref.getPrefDataBool("setting_content_alram", false));
		// Pausing and resuming makes the same home reload as the signed-in user.
		home.pause().resume();
		idleUntil(() -> text(home.get()).contains("김테스트") && myVodShown(home.get()));
		assertEquals(View.GONE, home.get().findViewById(R.id.view_logout).getVisibility());
	}

	/** Empty fields, a wrong password, and an account at the limit with no deletions left. */
	@Test
	public void loginRules() {
		DetailActivity login = loginPage();
		// An empty field raises its dialog straight away, with no wait for a server answer.
		submit(login, "", "test1234");
		assertTrue(dialogText().contains("아이디를 입력해주세요."));
		ok();
		submit(login, "tester", "");
		assertTrue(dialogText().contains("비밀번호 를 입력해주세요."));
		ok();
		// A wrong password keeps the page open and stores no token.
		submit(login, "tester", "wrong1234");
		idleUntil(() -> dialogText().contains("아이디 또는 비밀번호가 일치하지 않습니다."));
		ok();
		assertFalse(login.isFinishing());
		assertNull(pref.getPrefDataString("push_token", null));

		// nodel is at its device limit with no deletions left, so this phone cannot be added.
		submit(login, "nodel", "nodel123");
		idleUntil(() -> text(login).contains("더 이상 디바이스를 변경하실 수 없습니다."));
		assertNull(pref.getPrefDataString("push_token", null)); // an unregistered phone is not signed in
		// Going back returns to the login form, and the account still has its four devices.
		click(login.getWindow().getDecorView(), "돌아가기");
		assertTrue(text(login).contains("자동로그인"));
		assertEquals(4, Store.user("nodel").devices.size());
	}

	@Test
	public void deviceLimitAtLogin() {
		DetailActivity login = loginPage();
		// maxuser is at the limit with two deletions left this month.
		submit(login, "maxuser", "max12345");
		idleUntil(() -> text(login).contains("이번 달 기기 삭제 가능 횟수 : 2회"));
		click(login.getWindow().getDecorView(), "기기관리");
		DetailActivity check = follow(login, DetailActivity.class);
		// Device management is gated by the lock password, on a page opened with type login.
		assertEquals("login", check.getIntent().getStringExtra("type"));
		// A wrong lock password shows a dialog and leaves the page open for another try.
		keys(check, "111111");
		idleUntil(() -> dialogText().contains("비밀번호가 일치하지 않습니다."));
		ok();
		keys(check, "654321");
		idleUntil(check::isFinishing);
		// The gate's result is handed back by hand, after which the login page lists the four
		// devices.
		shadowOf(login).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), null);
		idleUntil(() -> rows(login) == 4 && text(login).contains("2회"));
		ListView list = login.findViewById(R.id.list_device);
		View add = login.findViewById(R.id.btn_device_add);
		// Adding is disabled while the list is full.
		assertFalse(add.isEnabled());

		// Deletes the tablet's row; the confirm dialog that follows uses up one deletion.
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i)).contains("태블릿")) list.getChildAt(i).findViewById(R.id.btn_device_delete).performClick();
		idle();
		ok();
		idleUntil(() -> rows(login) == 3 && text(login).contains("1회"));
		assertTrue(add.isEnabled());
		add.performClick();
		idle();
		click(login.getWindow().getDecorView(), "완료");
		idleUntil(login::isFinishing);
		Store.User u = Store.user("maxuser");
		// One deletion is counted, the record max-0002 is gone, and this phone's new token is what
		// the app saved.
		assertEquals(1, u.device_del);
		assertNull(u.device("max-0002"));
		assertEquals(thisPhone("maxuser").token, pref.getPrefDataString("push_token", null));
	}

	@Test
	public void registerThisPhoneAtLogin() {
		DetailActivity login = loginPage();
		submit(login, "newbie", "new12345");
		// newbie has room for this phone, so login asks for its name.
		idleUntil(() -> text(login).contains("이 기기의 이름을 입력해주세요."));
		EditText name = login.findViewById(R.id.ipt_join_device_name);
		// Prefilled from the user's name and the device model.
		assertEquals("이새내_robolectric", name.getText().toString());
		name.setText("내 새 폰");
		click(login.getWindow().getDecorView(), "완료");
		idleUntil(login::isFinishing);
		assertEquals("내 새 폰", thisPhone("newbie").name);
		// This phone joins the account as its second device, and its name is kept in preferences.
		assertEquals(2, Store.user("newbie").devices.size());
		assertEquals("내 새 폰", pref.getPrefDataString("device_name", null));
		assertEquals(thisPhone("newbie").token, pref.getPrefDataString("push_token", null));
	}

	@Test
	public void reverificationAfterAYear() throws Exception {
		DetailActivity login = loginPage();
		submit(login, "olduser", "old12345");
		// olduser's verification is over a year old, so login sends the user to verify again.
		idleUntil(() -> dialogText().contains("1년이 경과"));
		ok();
		DetailActivity check = follow(login, DetailActivity.class);
		// The account's auth_id travels to the verification page in the intent.
		assertEquals(Store.user("olduser").auth_id, check.getIntent().getStringExtra("auth_id"));
		// Verifying as a different person is refused, and the page finishes.
		JoinTest.verify(check, "김남남", "19900101", "M", "01077778888");
		idleUntil(() -> dialogText().contains("본인인증 정보가 일치하지 않습니다."));
		ok();
		assertTrue(check.isFinishing());

		// A fresh page from the same intent allows a retry; matching details complete
		// verification, and the second login then goes through.
		DetailActivity again = Robolectric.buildActivity(DetailActivity.class, check.getIntent()).setup().get();
		JoinTest.verify(again, "최오래", "19700707", "F", "01044445555");
		idleUntil(() -> dialogText().contains("본인인증이 완료되었습니다."));
		ok();
		assertTrue(again.isFinishing());
		submit(login, "olduser", "old12345");
		idleUntil(login::isFinishing);
	}

	@Test
	public void pushTokenAfterLogin() {
		DetailActivity login = loginPage();
		submit(login, "tester", "test1234");
		idleUntil(login::isFinishing);
		// Robolectric only records the service start, so the test runs the service itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
		// The service sends its FCM token to the server, which stores it on this phone's device.
		idleUntil(() -> thisPhone("tester").fcm_token != null);
		assertEquals(RegistrationIntentService.token, thisPhone("tester").fcm_token);
	}

	@Test
	public void logOutFromMyPage() {
		pref.setPrefDataBool("guide", false);
		// Seeding push_token and name makes the app treat the phone as signed in without going
		// through login.
		pref.setPrefDataString("push_token", thisPhone("tester").token);
		pref.setPrefDataString("name", "김테스트");
		ActivityController<TbroadActivity> home = Robolectric.buildActivity(TbroadActivity.class).setup();
		home.get().findViewById(R.id.btn_navi_left).performClick();
		idleUntil(() -> text(home.get()).contains("김테스트"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("page", "PAGE_TPYE_MYPAGE");
		SubActivity my = Robolectric.buildActivity(SubActivity.class, i).setup().get();
		// Waits for the cash amount that the page loads from the server.
		idleUntil(() -> text(my).contains("5,000원"));
		click(my.findViewById(R.id.btn_mypage_logout), "로그아웃");
		ok();
		assertTrue(my.isFinishing());
		assertNull(pref.getPrefDataString("push_token", null));
		// Logging out starts home again; delivering that intent to the existing home and resuming
		// it shows the signed-out state.
		Intent back = shadowOf(my).getNextStartedActivity();
		assertEquals(TbroadActivity.class.getName(), back.getComponent().getClassName());
		home.pause().newIntent(back).resume();
		idleUntil(() -> text(home.get()).contains("로그인 후 이용해주세요."));
		assertFalse(text(home.get()).contains("김테스트"));
	}
}
