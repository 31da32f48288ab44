/*
 * Robolectric tests that drive the app from its splash screen through the permission check to
 * home, then exercise home's banners and rows, the side menu, the guide and the marketing-push
 * consent. Activities do not pass results to each other on their own here, so each test does it by
 * hand. The splash starts PermissionCheckActivity for a result, the test builds that activity from
 * the same intent, and feeds its result code back to the splash with receiveResult. Preferences
 * written through PrefUtil carry the first-run flag and any saved login. Store holds the user and
 * device records that the app's requests change, and the tests read it back after each step.
 */
package com.mirenia.tbroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mirenia.devicestub.ShadowRootBeer;
import com.mirenia.server.Store;
import com.mirenia.tbroad.view.HorizontalListView;
import com.mirenia.utils.CryptoUtil;
import com.mirenia.utils.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Issue 5: boot, home, side menu, guide and the marketing-push consent. */
public class HomeTest extends AppTest {
	/**
	 * The permission the first-run test expects first in the check's request, and the one later
	 * runs grant up front so the check has nothing to ask.
	 */
	static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

	/**
	 * Builds a new PrefUtil on the application context on every call, so tests need not hold one.
	 */
	static PrefUtil prefs() {
		return new PrefUtil(RuntimeEnvironment.getApplication());
	}

	/** A later run: no first-run notice, the permission already granted; splash boots and opens home. */
	public static TbroadActivity boot() {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing isFirstPopup skips the first-run notice dialog, which must otherwise be
		// confirmed before the splash starts the permission check.
		prefs().setPrefDataBool("isFirstPopup", false);
		// With the permission already granted, the check activity sets its result without a
		// request, so its result code can be read right after setup.
		shadowOf(app).grantPermissions(PHONE_STATE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash asks for permissions by starting an activity for a result; the same intent
		// builds the check activity here and routes its result back below.
		Intent permission = shadowOf(splash).getNextStartedActivityForResult().intent;
		Activity check = Robolectric.buildActivity(PermissionCheckActivity.class, permission).setup().get();
		// The boot continues only once the check's result code is handed to the splash.
		shadowOf(splash).receiveResult(permission, shadowOf(check).getResultCode(), null);
		// The splash finishes once it has started home, so waiting for that makes home the
		// activity to follow.
		idleUntil(splash::isFinishing);
		return follow(splash, TbroadActivity.class);
	}

	/** Boots with a saved login, as a user who logged in on an earlier run. */
	public static TbroadActivity bootAs(String userId, String password) {
		prefs().setPrefDataString("user_id", userId);
		// Stored as the makeSha256Key hash, not as typed.
		prefs().setPrefDataString("pwd", CryptoUtil.makeSha256Key(password));
		return boot();
	}

	@Test
	public void firstRunShowsTheNoticeAsksThePermissionAndReachesHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The first-run notice must be confirmed before the splash starts the permission check.
		click(dialog().getWindow().getDecorView(), "확인했습니다");
		Intent permission = shadowOf(splash).getNextStartedActivityForResult().intent;
		PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, permission).setup().get();
		// Reads what the check actually asked the system for, so the assertion fails if the first
		// requested permission changes.
		String[] asked = shadowOf(check).getLastRequestedPermission().requestedPermissions;
		assertEquals(PHONE_STATE, asked[0]);

		// The grant is recorded before the callback, as the system would do, so any recheck inside
		// the activity sees it granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		check.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		shadowOf(splash).receiveResult(permission, Activity.RESULT_OK, null);
		idleUntil(splash::isFinishing);

		// Preferences the boot has set by the time it leaves the splash.
		assertTrue(prefs().getPrefDataBool("userIpKr", false));
		assertEquals("180", prefs().getPrefDataString("auth_adult_time", null));
		TbroadActivity home = follow(splash, TbroadActivity.class);
		idleUntil(() -> text(home).contains("최신 영화"));
		// No login was saved, so the boot must not store a push token.
		assertNull(prefs().getPrefDataString("push_token", null));
	}

	@Test
	public void deniedPermissionEndsAtTheSettingsAlertAndAForcedUpdateStopsTheBoot() throws Exception {
		prefs().setPrefDataBool("isFirstPopup", false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent permission = shadowOf(splash).getNextStartedActivityForResult().intent;
		PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, permission).setup().get();
		// A denial leads the check to its settings alert, and closing that alert cancels the check
		// instead of returning OK.
		check.onRequestPermissionsResult(1, new String[] {PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(dialogText().contains("모든 권한에 접근을 허용해야"));
		click(dialog().getWindow().getDecorView(), "닫기");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
		shadowOf(splash).receiveResult(permission, Activity.RESULT_CANCELED, null);
		// A cancelled check finishes the splash.
		assertTrue(splash.isFinishing());

		// Changes the googlestore f entry of the version record in Store, which makes the next
		// boot show the update dialog.
		Store.version.getJSONObject("googlestore").put("f", "1.0.1");
		// The flag and the grant are set again for a fresh splash.
		prefs().setPrefDataBool("isFirstPopup", false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent second = shadowOf(again).getNextStartedActivityForResult().intent;
		// OK is fed straight back without building the check activity, since the permission is
		// already granted.
		shadowOf(again).receiveResult(second, Activity.RESULT_OK, null);
		idleUntil(() -> dialogText().contains("최신버전으로 업데이트"));
		// Fifty more idle passes give any delayed start of home time to happen before the started
		// activities are drained.
		for (int i = 0; i < 50; i++) idle();
		// Drains every activity the second splash started; none of them may be home.
		for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; )
			assertFalse(String.valueOf(started.getComponent()).contains("TbroadActivity"));
	}

	@Test
	public void rootedDeviceIsWarnedAndGoesNoFurther() {
		// This flag makes the root check report a rooted device.
		ShadowRootBeer.rooted = true;
		prefs().setPrefDataBool("isFirstPopup", false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE_STATE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(dialogText().contains("루팅된 기기에서는 앱을 이용 하실 수 없습니다."));
		// After the warning nothing is started, not even the permission check.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void savedLoginBootsAsTheUserWhoAgreesToMarketingPush() {
		// Boots with the seeded user's saved id and password, so the splash signs in before home
		// opens.
		TbroadActivity home = bootAs("tester", "test1234");
		assertEquals("김테스트", prefs().getPrefDataString("name", null));
		// A stored push token shows that the automatic login succeeded.
		assertNotNull(prefs().getPrefDataString("push_token", null));
		assertTrue(text(home.findViewById(R.id.view_menu)).contains("김테스트"));

		// The consent dialog shows after the login; agreeing sends the consent to the server, and
		// a second dialog confirms it.
		assertTrue(dialogText().contains("마케팅 관련 정보"));
		click(dialog().getWindow().getDecorView(), "동의");
		idleUntil(() -> dialogText().contains("수신동의 처리"));
		// Store's record for this phone now has event push on, and the initpush flag is left
		// false.
		assertEquals("Y", Store.user("tester").device(Store.THIS_PHONE).push_event_yn);
		assertFalse(prefs().getPrefDataBool("initpush", true));
	}

	@Test
	public void homeShowsTheBannersAndRowsAndOpensWhatIsTapped() {
		TbroadActivity home = boot();
		ViewPager banner = home.findViewById(R.id.pager);
		// Waits until the banner pager has more than one page, since a single page could not show
		// the automatic advance checked below.
		idleUntil(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 1);
		String rows = text(home.findViewById(R.id.view_add_item));
		// Row order is checked by where each row title first appears in the combined text.
		assertTrue(rows.indexOf("최신 영화") < rows.indexOf("추천 VOD"));
		// Advancing the main looper six seconds lets the banner's automatic advance move it from
		// page 0 to page 1.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(1, banner.getCurrentItem());

		HorizontalListView row = home.findViewById(R.id.galley_main);
		// Tapping the first item of the first row starts the category detail page with that item's
		// p_no.
		row.performItemClick(row.getChildAt(0), 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals("PAGE_TYPE_CATEGORY_DETAIL", detail.getStringExtra("page"));
		assertNotNull(detail.getStringExtra("p_no"));

		// The more link of a row opens its category page.
		click(home.findViewById(R.id.view_add_item), "더보기");
		assertEquals("PAGE_TPYE_CATEGORY", shadowOf(home).getNextStartedActivity().getStringExtra("page"));
		home.findViewById(R.id.tv_info_link).performClick();
		assertEquals("PAGE_TYPE_WEBVIEW", shadowOf(home).getNextStartedActivity().getStringExtra("page"));

		// The first back press only shows the exit toast; the second finishes home.
		home.onBackPressed();
		assertEquals("'뒤로'버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void sideMenuListsTheCategoriesGatesByLoginAndShowsTheUser() {
		TbroadActivity home = boot();
		// Opens the side menu directly through its content view.
		home.viewActionsContentView.showActions();
		View menu = home.findViewById(R.id.view_menu);
		String shown = text(menu);
		assertTrue(shown.contains("영화") && shown.contains("성인"));
		// Signed out, the adult and My VOD entries show login dialogs instead of pages, while
		// settings and login still open their pages.
		click(menu, "성인");
		assertTrue(dialogText().contains("로그인이 필요한 기능입니다."));
		dialog().dismiss();
		click(menu, "마이 VOD");
		assertTrue(dialogText().contains("로그인이 필요합니다."));
		dialog().dismiss();
		click(menu, "설정");
		assertEquals("PAGE_TYPE_SETTING", shadowOf(home).getNextStartedActivity().getStringExtra("page"));
		click(menu.getRootView().findViewById(R.id.btn_login), "로그인");
		assertEquals("PAGE_TYPE_LOGIN", shadowOf(home).getNextStartedActivity().getStringExtra("page"));

		// Writing the login fields into preferences is enough for a newly built SubActivity's menu
		// to show the user, without going through the login page.
		prefs().setPrefDataString("push_token", "t");
		prefs().setPrefDataString("user_id", "tester");
		prefs().setPrefDataString("name", "김테스트");
		SubActivity sub = Robolectric.buildActivity(SubActivity.class, new Intent().putExtra("page", "PAGE_TYPE_SETTING")).setup().get();
		idle();
		assertTrue(text(sub.findViewById(R.id.view_menu)).contains("김테스트"));
	}

	@Test
	public void guideShowsOnPhonesUntilStarted() {
		TbroadActivity home = boot();
		// Drains the activity home started on boot, so the check at the end sees only what the
		// second home starts.
		shadowOf(home).getNextStartedActivity();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pages = guide.findViewById(R.id.pager);
		assertTrue(pages.getAdapter().getCount() > 1);
		// Tapping start finishes the guide; a home built after that must not start the guide
		// again.
		guide.findViewById(R.id.btn_guide_start).performClick();
		assertTrue(guide.isFinishing());
		TbroadActivity next = Robolectric.buildActivity(TbroadActivity.class).setup().get();
		Intent started = shadowOf(next).getNextStartedActivity();
		// Passes when the new home starts nothing, or starts something other than the guide.
		assertTrue(started == null || !started.getComponent().getClassName().equals(GuideActivity.class.getName()));
	}
}
