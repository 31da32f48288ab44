/*
 * Tests for sign-up and for finding an id and resetting passwords; each of these flows passes
 * through an identity verification page shown in a web view. The web view here runs no page, so
 * verify does the work itself: it fetches the page over HTTP, submits the form, and passes the
 * server's redirect to the page's WebViewClient so the app reacts as it would to the real
 * navigation. joinPage and fill chain the login page, the age dialog, verification and the join
 * form. The keypad and dialog helpers come from LoginTest. Results are checked both on screen and
 * in Store's user records.
 */
package com.mirenia.tbroad;

import static com.mirenia.tbroad.LoginTest.keys;
import static com.mirenia.tbroad.LoginTest.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.webkit.WebView;

import com.mirenia.server.ApiServer;
import com.mirenia.server.Store;
import com.mirenia.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign-up from the login page, and the ID / password finder, each through the identity verification page. */
public class JoinTest extends AppTest {

	/**
	 * Verifies as the person: reads the verification page the web view loads and its form from the server, submits the form,
	 * and hands the redirect it answers to the page's WebViewClient, as the web view would (a WebView runs no pages here).
	 */
	static void verify(Activity a, String name, String birthdate, String gender, String phone) throws Exception {
		WebView web = a.findViewById(R.id.webview);
		// The last URL the web view was told to load is the verification page; its HTML is fetched
		// directly to read the form's action.
		URL page = new URL(shadowOf(web).getLastLoadedUrl());
		// Takes the first action attribute in the page; the assertion below fails the test if
		// there is none.
		Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(form.find());
		// The action is resolved against the page URL, so a relative action works too; only the
		// name is URL-encoded, the other fields being digits or one letter.
		HttpURLConnection c = (HttpURLConnection) new URL(page, form.group(1) + "?name=" + ApiServer.enc(name) + "&birthdate=" + birthdate
				+ "&gender=" + gender + "&phone=" + phone).openConnection();
		// Redirects are left unfollowed so the Location header can be handed to the WebViewClient;
		// the 302 assertion fails if the server did not accept the submission.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		// Lets the app act on the redirect before returning.
		idle();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** From the login page's sign-up link to the verified join form. */
	static DetailActivity joinPage(String name, String birthdate, String phone) throws Exception {
		DetailActivity a = LoginTest.loginPage();
		// The sign-up link first shows the age-limit dialog, which must be confirmed before
		// verification starts.
		click(a.getWindow().getDecorView(), "회원가입");
		assertTrue(dialogText().contains("만 14세 이상"));
		ok();
		// Gender is always F here, which signUp later checks in the stored user.
		verify(a, name, birthdate, "F", phone);
		return a;
	}

	/** Fills the join form and taps 다음. */
	static void fill(Activity a, String id, String pwd, String again, boolean consent) {
		type(a, R.id.ipt_join_id, id);
		type(a, R.id.ipt_join_pwd, pwd);
		type(a, R.id.ipt_join_pwd_check, again);
		// Consent is optional so joinRules can reach the missing-consent message; its last call
		// passes false and still gets past consent, because the ticks from the earlier call stay
		// set.
		if (consent) {
			a.findViewById(R.id.check_join_serviceuse).performClick();
			a.findViewById(R.id.check_join_personal).performClick();
		}
		a.findViewById(R.id.btn_join_next).performClick();
		idle();
	}

	@Test
	public void signUp() throws Exception {
		DetailActivity a = joinPage("한가입", "19950505", "01098765432");
		// The verified name and birthdate show on the join form before it is filled.
		idleUntil(() -> text(a).contains("한가입") && text(a).contains("19950505"));
		type(a, R.id.ipt_join_phone, "01098765432");
		fill(a, "joiner", "join1234", "join1234", true);
		// Once the form is accepted, the app asks for a new six-digit lock password, entered
		// twice.
		idleUntil(() -> text(a).contains("새 제한비밀번호 6자리를 입력해주세요."));
		keys(a, "135790");
		keys(a, "135790");
		EditText device = a.findViewById(R.id.ipt_join_device_name);
		// Prefilled from the verified name and the device model, which Robolectric reports as
		// robolectric.
		assertEquals("한가입_robolectric", device.getText().toString());
		click(a.getWindow().getDecorView(), "완료");
		idleUntil(() -> dialogText().contains("회원가입이 완료되었습니다."));
		Store.User u = Store.user("joiner");
		// Both passwords are stored hashed; the phone is compared digits only, so any separators
		// the server adds are ignored.
		assertEquals(Store.sha256("join1234"), u.pwd);
		assertEquals(Store.sha256("135790"), u.master_pwd);
		assertEquals("F", u.gender);
		assertEquals("01098765432", u.phone.replaceAll("[^0-9]", ""));
		// This phone's device record holds the same token the app saved as push_token.
		assertEquals(u.device(Store.THIS_PHONE).token, new PrefUtil(a).getPrefDataString("push_token", null));
		dialog().findViewById(R.id.btn_finesh_submit).performClick();
		idle();
		// Closing the completion dialog finishes the join page and starts another DetailActivity,
		// which is recognised by its heading.
		assertTrue(a.isFinishing());
		DetailActivity check = follow(a, DetailActivity.class);
		assertTrue(text(check).contains("B tv cable 가입자 확인"));
	}

	/** A person with an account sees the id; the form's id, password, consent and lock-password rules. */
	@Test
	public void joinRules() throws Exception {
		// Verifying with the details of an existing account shows that account's id instead of a
		// new form.
		DetailActivity known = joinPage("김테스트", "19850101", "01012345678");
		idleUntil(() -> text(known).contains("tester"));

		DetailActivity a = joinPage("한가입", "19950505", "01098765432");
		idleUntil(() -> text(a).contains("한가입"));
		// Each case breaks one rule: a short id, a letters-only password, a mismatched
		// confirmation, then consent left unticked; the last text is the dialog expected.
		String[][] cases = {{"abc", "join1234", "join1234", "아이디를 4자이상 입력해주세요."},
				{"joiner", "abcdefgh", "abcdefgh", "영문, 숫자 혼합 8자리 이상"},
				{"joiner", "join1234", "join4321", "일치하지 않습니다."},
				{"joiner", "join1234", "join1234", "서비스 이용약관에 동의합니다(필수)"}};
		for (String[] c : cases) {
			fill(a, c[0], c[1], c[2], false);
			assertTrue(c[3], dialogText().contains(c[3]));
			ok();
		}
		// The taken-id check ignores case: TESTER collides with the seeded tester.
		fill(a, "TESTER", "join1234", "join1234", true);
		idleUntil(() -> dialogText().contains("이미 사용중인 아이디입니다."));
		ok();
		// Dismissing the dialog leaves the form in place with its verified name.
		assertTrue(text(a).contains("한가입"));

		fill(a, "joiner", "join1234", "join1234", false);
		idleUntil(() -> text(a).contains("새 제한비밀번호"));
		keys(a, "111111");
		keys(a, "222222");
		// Two different entries of the lock password raise the mismatch dialog.
		assertTrue(dialogText().contains("비밀번호가 일치하지 않습니다."));
	}

	@Test
	public void findIdAndResetPasswords() throws Exception {
		DetailActivity a = LoginTest.loginPage();
		click(a.getWindow().getDecorView(), "ID/PW 찾기");
		// The finder's verify button loads the verification web page.
		a.findViewById(R.id.btn_user_auth).performClick();
		idle();
		verify(a, "김테스트", "19850101", "M", "01012345678");
		// Verifying with the seeded user's details shows that user's id.
		idleUntil(() -> text(a).contains("tester") && text(a).contains("김테스트님이"));

		click(a.getWindow().getDecorView(), "로그인 비밀번호 변경");
		// Each change link opens its own DetailActivity, while the finder page stays behind to
		// open the next one.
		DetailActivity pwd = follow(a, DetailActivity.class);
		type(pwd, R.id.ipt_pwd, "newpass99");
		type(pwd, R.id.ipt_pwd_check, "newpass99");
		pwd.findViewById(R.id.btn_pwd_change).performClick();
		idleUntil(pwd::isFinishing);
		// The server now holds the hash of the new login password.
		assertEquals(Store.sha256("newpass99"), Store.user("tester").pwd);

		click(a.getWindow().getDecorView(), "제한 비밀번호 변경");
		DetailActivity lock = follow(a, DetailActivity.class);
		keys(lock, "909090");
		keys(lock, "909090");
		idleUntil(() -> dialogText().contains("제한비밀번호가 변경되었습니다."));
		ok();
		assertTrue(lock.isFinishing());
		// The finder's lock-password change also reaches Store, as a hash.
		assertEquals(Store.sha256("909090"), Store.user("tester").master_pwd);
	}
}
