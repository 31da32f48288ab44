/*
 * Robolectric tests of the cable-subscriber OTP check and of the recommendation profile page, each
 * opened as a DetailActivity with type mypage through detail(). otpPage copies the newbie user's
 * device record into preferences so the app treats it as signed in, then steps to the OTP entry;
 * submit types a code and presses next. Results are checked in preferences, in Store.users and
 * Store.subscribers, and by which fragment or activity is shown.
 */
package com.mirenia.tbroad;

import static com.mirenia.tbroad.MyPageTest.pref;
import static com.mirenia.tbroad.MyPageTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.mirenia.server.Store;
import com.mirenia.tbroad.fragment.tbroadcheck.TbroadCheckOTPFragment;
import com.mirenia.tbroad.fragment.tbroadcheck.TbroadUserInfoCheckFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

/** Cable subscriber check by OTP (side menu → DetailActivity PAGE_TYPE_TBROAD_CHECK, type=mypage) and the recommendation profile page. */
public class SubscriberTest extends AppTest {
	/**
	 * Runs create, start and resume through setup, then idles once so work posted while starting
	 * runs before the test looks.
	 */
	static DetailActivity detail(String page) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("page", page).putExtra("type", "mypage");
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i).setup().get();
		idle();
		return a;
	}

	/** Signed in as newbie (not a cable member yet, otp_authorized N) on the check page's OTP step. */
	static DetailActivity otpPage() throws Exception {
		Store.User u = Store.user("newbie");
		JSONObject o = u.json(u.devices.get(0));
		// Every key of the user's JSON for its first device is written as a string preference,
		// which puts the app in a signed-in state without the login flow.
		for (Iterator<String> k = o.keys(); k.hasNext(); ) { String key = k.next(); pref().setPrefDataString(key, o.getString(key)); }
		DetailActivity a = detail(DetailActivity.PAGE_TYPE_TBROAD_CHECK);
		click(a.findViewById(R.id.main_content), "가입자 확인");
		// The step change may follow asynchronous work, so the test waits until the OTP fragment
		// is the one shown.
		idleUntil(() -> shown(a) instanceof TbroadCheckOTPFragment);
		return a;
	}

	static void submit(Activity a, String otp) {
		((EditText) a.findViewById(R.id.ipt_auth_number)).setText(otp);
		// Pressing next and idling lets a local check or the server request start before the
		// caller inspects the result.
		a.findViewById(R.id.btn_tbroad_next).performClick();
		idle();
	}

	@Test
	public void freeCodeLinks() throws Exception {
		DetailActivity a = otpPage();
		// A free code must mark otp_authorized Y both locally and on the server and record user_no
		// 3 on the first subscriber entry.
		submit(a, "11112222");
		idleUntil(() -> dialogText().contains("가입자 확인 완료"));
		assertEquals("Y", pref().getPrefDataString("otp_authorized", "N"));
		assertEquals("Y", Store.user("newbie").otp_authorized);
		assertEquals(3, Store.subscribers.get(0).getInt("user_no"));
		// The finish button must set RESULT_OK and close the screen so the caller sees success.
		dialog().findViewById(R.id.btn_finesh_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void wrongEmptyAndTakenCodes() throws Exception {
		DetailActivity a = otpPage();
		// A single space counts as empty: a dialog asks for the code and no activity is started.
		submit(a, " ");
		assertTrue(dialogText().contains("OTP인증 번호를 입력해주세요."));
		assertEquals(null, shadowOf(a).peekNextStartedActivity());

		// A wrong code opens a second DetailActivity showing the error text, and both otp flags
		// stay N.
		submit(a, "99999999");
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		DetailActivity fail = follow(a, DetailActivity.class);
		assertTrue(text(fail), text(fail).contains("에러 코드 : OTP 인증번호가 올바르지 않습니다."));
		assertEquals("N", Store.user("newbie").otp_authorized);
		assertEquals("N", pref().getPrefDataString("otp_authorized", "N"));

		// A code already tied to another member shows that member's info step instead; newbie
		// stays N and the second subscriber entry keeps user_no 1.
		submit(a, "33334444"); // tester's code
		idleUntil(() -> shown(a) instanceof TbroadUserInfoCheckFragment);
		assertTrue(text(a), text(a).contains("김테스트") && text(a).contains("tester") && text(a).contains("2023-03-02 10:00:00"));
		assertEquals(1, Store.subscribers.get(1).getInt("user_no"));
		assertEquals("N", Store.user("newbie").otp_authorized);
	}

	@Test
	public void profileGetsGroup() {
		// The profile needs an id, gender, age index 1, region index 8 and three liked titles;
		// registering must store group 청년_드라마_F and id TBRD plus this phone plus kim.
		DetailActivity a = detail(DetailActivity.PAGE_TYPE_USER_PROFILE);
		((EditText) a.findViewById(R.id.ed_userprofile_id)).setText("kim");
		((RadioButton) a.findViewById(R.id.ra_userprofile_gender_girl)).setChecked(true);
		((Spinner) a.findViewById(R.id.spinner_userprofile_age)).setSelection(1); // 20대
		((Spinner) a.findViewById(R.id.spinner_userprofile_region)).setSelection(8); // 경기
		// Idling lets the spinner selections reach their listeners before the title clicks.
		idle();
		for (String title : new String[]{"무한도전", "왕좌의게임", "태양의후예"}) click(a.findViewById(R.id.main_content), title);
		click(a.findViewById(R.id.main_content), "등록");
		// The screen finishes only after registering completes, so the stored values are read
		// after that.
		idleUntil(a::isFinishing);
		assertEquals("청년_드라마_F", pref().getPrefDataString("profile_user_group", ""));
		assertEquals("TBRD" + Store.THIS_PHONE + "kim", pref().getPrefDataString("profile_user_id", ""));
	}
}
