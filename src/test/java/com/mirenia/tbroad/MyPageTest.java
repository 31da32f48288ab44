/*
 * Tests of My page and the pages it opens, signed in as the seeded tester: the cash balance and
 * log out, the device list, the login password, the lock password and its recovery, and the buy
 * password. login skips the login page: it calls the server's login endpoint directly and copies
 * the answer into preferences, so each test starts on My page already signed in. Most pages behind
 * My page open in a DetailActivity gated by the lock password. gate and pin get past that gate,
 * and shown reports which fragment fills the main container so waits can follow the page changes.
 * Results are checked both on screen and in Store.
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
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mirenia.server.ApiServer;
import com.mirenia.server.Store;
import com.mirenia.tbroad.fragment.AuthWebViewFragment;
import com.mirenia.tbroad.fragment.UserAuthFragment;
import com.mirenia.tbroad.fragment.login.LimitsPwdFragment;
import com.mirenia.tbroad.fragment.mypage.DeviceListFragment;
import com.mirenia.tbroad.fragment.mypage.LoginPwdChangeFragment;
import com.mirenia.tbroad.fragment.mypage.MyPageLimitsPwdFragment;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/** My page (side menu → SubActivity PAGE_TPYE_MYPAGE) as tester (lock password 123456): cash, devices, passwords, log out. */
public class MyPageTest extends AppTest {
	static PrefUtil pref() { return new PrefUtil(RuntimeEnvironment.getApplication()); }

	/** A request to the replacement server (a form POST when form is given); redirects are not followed. */
	static HttpURLConnection http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.abs(url)).openConnection();
		// Redirects stay unfollowed so callers can read the Location header, as lostLockPassword
		// does.
		c.setInstanceFollowRedirects(false);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Calling getResponseCode sends the request now, so the returned connection already holds
		// the answer.
		c.getResponseCode();
		return c;
	}

	static String body(HttpURLConnection c) throws Exception {
		// Bodies of statuses 400 and up come from the error stream, because getInputStream throws
		// for those; this keeps the server's message readable.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	/** Signs in on this phone as LoginFragment does: loginn2, then the user's and the device's fields kept in prefs (push_token is the session). */
	static void login(String id, String pwd) throws Exception {
		// The password goes as its hash and the device id is this phone's, so the answer holds the
		// user and this phone's device.
		JSONObject data = new JSONObject(body(http("/api/user/loginn2", "user_id=" + id + "&pwd=" + Store.sha256(pwd) + "&device_id=" + Store.THIS_PHONE))).getJSONObject("data");
		JSONObject u = data.getJSONObject("user"), d = data.getJSONObject("device");
		PrefUtil p = pref();
		for (Iterator<String> k = u.keys(); k.hasNext(); ) { String key = k.next(); p.setPrefDataString(key, u.getString(key)); }
		// Device fields keep their keys except name, which is stored as device_name so it does not
		// overwrite the user's name.
		for (Iterator<String> k = d.keys(); k.hasNext(); ) { String key = k.next(); p.setPrefDataString(key.equals("name") ? "device_name" : key, d.getString(key)); }
		// A set buy password turns on the switch's preference.
		if (!u.isNull("buy_pwd")) p.setPrefDataBool("buypwdsetting", true);
		// General alarms are on when either push kind is on; the other two preferences each mirror
		// one flag.
		p.setPrefDataBool("setting_alram", d.getString("push_update_yn").equals("Y") || d.getString("push_event_yn").equals("Y"));
		p.setPrefDataBool("setting_content_alram", d.getString("push_update_yn").equals("Y"));
		p.setPrefDataBool("setting_event_alram", d.getString("push_event_yn").equals("Y"));
	}

	/** SubActivity on a page as the side menu opens it. */
	static SubActivity open(String page) {
		SubActivity a = Robolectric.buildActivity(SubActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("page", page)).setup().get();
		idle();
		return a;
	}

	/** Signed in as tester, My page once its cash has come. */
	static SubActivity myPage() throws Exception {
		login("tester", "test1234");
		SubActivity a = open(SubActivity.PAGE_TPYE_MYPAGE);
		// Waits until the coupon label is filled, which happens once the cash answer arrives.
		idleUntil(() -> ((TextView) a.findViewById(R.id.lbl_mypage_coupon)).length() > 0);
		return a;
	}

	static Fragment shown(FragmentActivity a) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.main_content);
		// A fragment counts only once its view exists, so one still being added cannot end a wait
		// early.
		return f != null && f.getView() != null ? f : null;
	}

	/** Types digits on the six-digit keypad. */
	static void pin(Activity a, String digits) {
		// Idles once after all the digits, so a dialog raised partway through only shows at the
		// end.
		for (char c : digits.toCharArray()) a.findViewById(a.getResources().getIdentifier("btn_join_keypad" + c, "id", a.getPackageName())).performClick();
		idle();
	}

	/** The DetailActivity a My page row opens, past the lock-password gate to the page that follows it. */
	static DetailActivity gate(Activity from, int row, Class<? extends Fragment> next) {
		from.findViewById(row).performClick();
		DetailActivity d = follow(from, DetailActivity.class);
		// tester's lock password, so the gate always passes.
		pin(d, "123456");
		idleUntil(() -> next.isInstance(shown(d)));
		return d;
	}

	static View row(ListView lv, String words) {
		// Searches only the rows laid out on screen, since a ListView's children are those rows;
		// devices sets a tall screen for that reason.
		for (int i = 0; i < lv.getChildCount(); i++) if (text(lv.getChildAt(i)).contains(words)) return lv.getChildAt(i);
		return null;
	}

	@Test
	public void cashAndLogout() throws Exception {
		// Set before the page opens, so it shows with thousands separators.
		Store.user("tester").cash = 1234567;
		SubActivity a = myPage();
		assertTrue(text(a), text(a).contains("확인완료") && text(a).contains("1,234,567원"));
		// Unticking autologin writes false at once.
		a.findViewById(R.id.check_autologin).performClick();
		assertFalse(pref().getPrefDataBool("autologin", true));

		click(a.findViewById(R.id.btn_mypage_logout), "로그아웃");
		click(dialog().getWindow().getDecorView(), "확인");
		assertNull(pref().getPrefDataString("push_token", null));
		assertEquals(TbroadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "h1200dp") // every row on screen
	public void devices() throws Exception {
		Store.Device x = new Store.Device();
		// A third device with adult already on, inserted at position 1 so it sits before the
		// tablet.
		x.uuid = "x-1"; x.name = "안방 폰"; x.model = "SM-A1"; x.os = "Android"; x.adult = "Y"; x.created_at = "2024-01-01 10:00:00"; x.token = Store.newToken();
		Store.user("tester").devices.add(1, x);
		DetailActivity d = gate(myPage(), R.id.btn_user_device, DeviceListFragment.class);
		ListView lv = d.findViewById(R.id.list_device);
		idleUntil(() -> row(lv, "거실 태블릿") != null);
		// This phone's own row cannot be deleted, because its delete button is hidden.
		assertEquals(View.INVISIBLE, row(lv, "테스트폰").findViewById(R.id.btn_device_delete).getVisibility());

		// delete: the tablet moves up into the deleted phone's row (whose box was checked)
		row(lv, "안방 폰").findViewById(R.id.btn_device_delete).performClick();
		click(dialog().getWindow().getDecorView(), "확인");
		// Waits for the row to go and for the deletions-left count to read 2.
		idleUntil(() -> row(lv, "안방 폰") == null && text(d).contains("2회"));

		// rename: the dialog takes 15 characters at most
		row(lv, "거실 태블릿").findViewById(R.id.btn_device_modify).performClick();
		idle();
		((EditText) dialog().findViewById(R.id.ipt_content)).setText("우리집 거실에 있는 큰 태블릿입니다");
		click(dialog().getWindow().getDecorView(), "확인");
		// The saved name is the first 15 characters of what was typed.
		String name = "우리집 거실에 있는 큰 태블";
		idleUntil(() -> row(lv, name) != null);

		row(lv, name).findViewById(R.id.check_adult).performClick();
		// Ticking adult on the tablet's row is sent to the server; the wait is on the stored flag
		// of tab-0001, the tablet's record.
		idleUntil(() -> "Y".equals(Store.user("tester").device("tab-0001").adult));
		// One more idle lets the list redraw before the checkbox is read.
		idle();
		assertTrue(((CheckBox) row(lv, name).findViewById(R.id.check_adult)).isChecked());
		assertEquals(name, Store.user("tester").device("tab-0001").name);
		assertEquals(2, Store.user("tester").devices.size());
		// After the deletion there are two devices in Store and two rows on screen.
		assertEquals(2, lv.getChildCount());
	}

	@Test
	public void loginPassword() throws Exception {
		SubActivity my = myPage();
		my.findViewById(R.id.btn_user_pwd_change).performClick();
		DetailActivity d = follow(my, DetailActivity.class);
		// a wrong lock password: told, the slots emptied, still the gate
		pin(d, "111111");
		idleUntil(() -> dialogText().contains("비밀번호가 일치하지 않습니다."));
		assertTrue(shown(d) instanceof MyPageLimitsPwdFragment);
		// The sixth slot is empty again after the failure.
		assertEquals("", ((TextView) d.findViewById(R.id.lbl_join_pwd6)).getText().toString());
		dialog().dismiss();
		pin(d, "123456");
		idleUntil(() -> shown(d) instanceof LoginPwdChangeFragment);

		((EditText) d.findViewById(R.id.ipt_pwd)).setText("newpass99");
		((EditText) d.findViewById(R.id.ipt_pwd_check)).setText("newpass98");
		d.findViewById(R.id.btn_pwd_change).performClick();
		// A mismatched confirmation is caught on the page.
		assertTrue(dialogText().contains("일치하지 않습니다"));
		dialog().dismiss();
		((EditText) d.findViewById(R.id.ipt_pwd_check)).setText("newpass99");
		d.findViewById(R.id.btn_pwd_change).performClick();
		// A matching pair is sent and the page finishes; the server stores its hash.
		idleUntil(d::isFinishing);
		assertEquals(Store.sha256("newpass99"), Store.user("tester").pwd);
	}

	@Test
	public void lockPassword() throws Exception {
		DetailActivity d = gate(myPage(), R.id.btn_user_limit_pwd_change, LimitsPwdFragment.class);
		// Past the gate, the new lock password is entered twice.
		pin(d, "135790");
		pin(d, "135790");
		idleUntil(() -> dialogText().contains("제한비밀번호가 변경되었습니다."));
		assertEquals(Store.sha256("135790"), Store.user("tester").master_pwd);
		click(dialog().getWindow().getDecorView(), "확인");
		assertTrue(d.isFinishing());
	}

	@Test
	public void lostLockPassword() throws Exception {
		SubActivity my = myPage();
		my.findViewById(R.id.btn_user_limit_pwd_change).performClick();
		DetailActivity d = follow(my, DetailActivity.class);
		// The lost-password link swaps the gate for the identity check.
		click(d.getWindow().getDecorView(), "제한비밀번호를 분실했습니다.");
		idleUntil(() -> shown(d) instanceof UserAuthFragment);
		d.findViewById(R.id.btn_user_auth).performClick();
		idleUntil(() -> shown(d) instanceof AuthWebViewFragment);
		WebView w = d.findViewById(R.id.webview);
		String page = shadowOf(w).getLastLoadedUrl();
		assertEquals(ApiServer.base() + "/api/user/auth", page);
		// the verification page, filled in as the user would: its answer sends the web view on to authsuccess
		String next = http(page + "?name=" + ApiServer.enc("김테스트") + "&birthdate=19850101&gender=M&phone=01012345678", null).getHeaderField("Location");
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, next);
		// Once verified, the page moves on to choosing the new lock password.
		idleUntil(() -> shown(d) instanceof LimitsPwdFragment);
		pin(d, "246802");
		pin(d, "246802");
		idleUntil(() -> Store.sha256("246802").equals(Store.user("tester").master_pwd));
	}

	@Test
	public void buyPassword() throws Exception {
		SubActivity my = myPage();
		CheckBox on = my.findViewById(R.id.check_pwdsetting);
		View change = my.findViewById(R.id.btn_buy_pwd_change);
		// The change button shows only while a buy password is set.
		assertEquals(View.GONE, change.getVisibility());

		// on: the switch waits for the lock password and the new buy password (twice)
		on.performClick();
		// The tap leaves the box unticked and starts the gate page instead.
		assertFalse(on.isChecked());
		Intent i = shadowOf(my).getNextStartedActivity();
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		pin(d, "123456");
		idleUntil(() -> shown(d) instanceof LimitsPwdFragment);
		pin(d, "111222");
		pin(d, "111222");
		idleUntil(() -> dialogText().contains("구매비밀번호가 설정되었습니다."));
		assertEquals(Store.sha256("111222"), Store.user("tester").buy_pwd);
		click(dialog().getWindow().getDecorView(), "확인");
		// Handing back the result is what ticks the box and shows the change button.
		shadowOf(my).receiveResult(i, shadowOf(d).getResultCode(), null);
		idle();
		assertTrue(on.isChecked());
		assertEquals(View.VISIBLE, change.getVisibility());

		// With a password set, the change row opens the same gate and then the password page.
		DetailActivity c = gate(my, R.id.btn_buy_pwd_change, LimitsPwdFragment.class);
		pin(c, "333444");
		pin(c, "333444");
		idleUntil(() -> Store.sha256("333444").equals(Store.user("tester").buy_pwd));

		// off: the lock password, then buy_pwd=off
		on.performClick();
		// Turning it off likewise leaves the box ticked until the result comes back.
		assertTrue(on.isChecked());
		Intent j = shadowOf(my).getNextStartedActivity();
		DetailActivity e = Robolectric.buildActivity(DetailActivity.class, j).setup().get();
		pin(e, "123456");
		// Only the lock password is asked, and the page then finishes by itself.
		idleUntil(e::isFinishing);
		shadowOf(my).receiveResult(j, shadowOf(e).getResultCode(), null);
		idleUntil(() -> !on.isChecked());
		// The server has cleared the buy password.
		assertNull(Store.user("tester").buy_pwd);
		assertEquals(View.GONE, change.getVisibility());
	}
}
