/*
 * Runs SubActivity's category and "more" pages, and the detail intents they start, against the
 * in-process server, with Store data edited first where a test needs it. A test seeds what the app
 * reads at startup with boot() (category table and version prefs) and, when needed, login(), then
 * opens the screen with open() or category(). It reads the shown poster grid with grid() and
 * titles(), moves it with scrollToEnd() or pull(), and checks what the screen started with
 * started(). Store.categories must be changed before boot(), since boot() copies them into the
 * app's database.
 */
package com.mirenia.tbroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.mirenia.server.Store;
import com.mirenia.tbroad.data.TbroadDB;
import com.mirenia.tbroad.view.GridViewWithHeaderAndFooter;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Browsing a category (side menu → SubActivity PAGE_TPYE_CATEGORY): tabs, grid, sorting, paging, month banner, adult lock; and a home row's "more" list. */
public class CategoryTest extends AppTest {
	static Context ctx() { return RuntimeEnvironment.getApplication(); }

	/**
	 * A new PrefUtil over the application context on each call; tests use it both to set up and to
	 * read back what the app stores.
	 */
	static PrefUtil pref() { return new PrefUtil(ctx()); }

	/** What the splash screen keeps: the category table (/api/content/category-list) and the banners and adult time (/api/mypage/version). */
	static void boot() throws Exception {
		TbroadDB db = new TbroadDB(ctx());
		// Every Store category goes through createCategoryItem into TbroadDB, so a category added
		// after this call never reaches the database.
		for (JSONObject c : Store.categories) db.addCategoryItem(ctx(), db.createCategoryItem(c));
		db.close();
		// Only the first entry of category_banner is kept, as one JSON string, while banner_list
		// is kept whole.
		pref().setPrefDataString("category_banner", Store.version.getJSONArray("category_banner").getJSONObject(0).toString());
		pref().setPrefDataString("banner_list", Store.version.getJSONArray("banner_list").toString());
		pref().setPrefDataString("auth_adult_time", Store.version.getString("ADULT_TIME"));
		pref().setPrefDataBool("userIpKr", true);
	}

	/** What a login on this phone keeps (LoginFragment): every field of the user and of the device, push_token among them. */
	static void login(String userId) throws Exception {
		Store.User u = Store.user(userId);
		// Uses the user's device registered as THIS_PHONE when there is one, otherwise the user's
		// first device.
		JSONObject o = u.json(u.device(Store.THIS_PHONE) != null ? u.device(Store.THIS_PHONE) : u.devices.get(0));
		// Each key becomes a string pref of the same name, so a later login overwrites matching
		// keys but leaves keys it lacks in place.
		for (Iterator<String> k = o.keys(); k.hasNext(); ) { String key = k.next(); pref().setPrefDataString(key, o.getString(key)); }
	}

	static <T extends Activity> T open(Class<T> type, JSONObject extras, String page) throws Exception {
		Intent i = new Intent(ctx(), type);
		// Every extra is copied as a string; "page" is put afterwards, so it overrides any extra
		// of the same name.
		for (Iterator<String> k = extras.keys(); k.hasNext(); ) { String key = k.next(); i.putExtra(key, extras.getString(key)); }
		T a = Robolectric.buildActivity(type, i.putExtra("page", page)).setup().get();
		// One idle runs what setup() posted; server replies may still need idleUntil or waitFor
		// afterwards.
		idle();
		return a;
	}

	/** A category as the side menu opens it: the category's fields and the page. */
	static SubActivity category(int pcNo) throws Exception {
		return open(SubActivity.class, Store.category(pcNo), SubActivity.PAGE_TPYE_CATEGORY);
	}

	static void waitFor(View v, String words) {
		// Rethrows the timeout with the screen's text and any dialog text, so a failing test shows
		// what was on screen instead.
		try { idleUntil(() -> text(v).contains(words)); }
		catch (AssertionError e) { throw new AssertionError("no \"" + words + "\" in\n" + text(v) + dialogText()); }
	}

	/** The shown poster grid. */
	static PullToRefreshHeaderGridView grid(View root) {
		List<View> all = new ArrayList<>();
		// Unlike AppTest.find, this walk also collects hidden views; the isShown filter below
		// picks the visible grid.
		find(root, PullToRefreshHeaderGridView.class, all);
		for (View v : all) if (v.isShown()) return (PullToRefreshHeaderGridView) v;
		// Null while no grid shows, for example while the progress view replaces it, so callers
		// that poll catch the resulting exception.
		return null;
	}

	static void find(View v, Class<?> type, List<View> into) {
		if (type.isInstance(v)) into.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, into);
	}

	/** The grid's items (display_name), in order. */
	static List<String> titles(PullToRefreshHeaderGridView g) throws Exception {
		List<String> t = new ArrayList<>();
		AdapterView<?> grid = g.getRefreshableView();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			if (grid.getAdapter().getItem(i) instanceof JSONObject) t.add(((JSONObject) grid.getAdapter().getItem(i)).getString("display_name"));
		return t;
	}

	/** Scrolls the grid to its last item, as a fling that comes to rest there. */
	static void scrollToEnd(PullToRefreshHeaderGridView g) {
		GridViewWithHeaderAndFooter grid = g.getRefreshableView();
		grid.setSelection(grid.getCount() - 1);
		// The 100 ms idle lets the selection's layout settle before the scroll state is reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// No real fling happens, so the idle scroll state is delivered by hand, the point at which
		// the grid checks for its end.
		g.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls the grid to its top, drags it down and lets go. */
	static void pull(PullToRefreshHeaderGridView v) {
		v.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// Down at y 5, then eight moves at y 20, 60 … 300 spaced 40 ms apart, then up at 300: a
		// 295 px downward drag from the top.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 20; y <= 300; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 300, 0));
		idle();
	}

	static Intent started(Activity a) {
		// Consumes the intent, so a second call returns the next one or null; assertNull relies on
		// this after an earlier start was read.
		return shadowOf(a).getNextStartedActivity();
	}

	static JSONObject addProduct(String pNo, int pcNo, String name, int views) throws Exception {
		// The JSON round trip copies product 103, so the Store's own 103 is left untouched when
		// four of its fields are overridden.
		JSONObject p = new JSONObject(Store.product("103").toString()).put("p_no", pNo).put("pc_no", pcNo).put("display_name", name).put("views", views);
		Store.products.add(p);
		return p;
	}

	@Test
	public void browseCategory() throws Exception {
		boot();
		SubActivity a = category(1);
		View root = a.getWindow().getDecorView();
		// The grid arrives from the server, so the text check waits for one of its titles first.
		waitFor(root, "붉은 추격");
		// the root's name as title; the first child (액션) has a child, so it shows as a tab
		assertTrue(text(a), text(a).startsWith("영화\n액션\n일일인기순\n"));
		assertTrue(text(a).contains("한국 액션"));
		// Popularity is the default sort on first opening.
		assertTrue("the list is sorted by popularity", a.findViewById(R.id.btn_category_pop).isSelected());
		assertFalse(a.findViewById(R.id.btn_category_new).isSelected());

		// 드라마 has no children: its own grid, no tabs
		((Spinner) a.findViewById(R.id.spinner_category)).setSelection(1);
		waitFor(root, "작은 정원");
		assertEquals(List.of("바다의 노래", "작은 정원"), titles(grid(root)));
		assertFalse(text(a).contains("한국 액션"));
		tapCell(grid(root).getRefreshableView(), "작은 정원");
		Intent detail = started(a);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("PAGE_TYPE_CATEGORY_DETAIL 104", detail.getStringExtra("page") + " " + detail.getStringExtra("p_no"));

		a.findViewById(R.id.img_category_banner).performClick();
		Intent web = started(a);
		assertEquals("PAGE_TYPE_WEBVIEW 이용안내 /webview/board/list?table_name=faq",
				web.getStringExtra("page") + " " + web.getStringExtra("title") + " " + web.getStringExtra("url"));
	}

	@Test
	public void sortsAndMonthBanner() throws Exception {
		boot();
		login("tester");
		SubActivity a = category(2);
		View root = a.getWindow().getDecorView();
		// the month banner heads the grid; the rest shows as the grid scrolls
		idleUntil(() -> { try { return titles(grid(root)).size() == 4; } catch (Exception e) { return false; } });
		assertEquals(List.of("주말 대소동 1회", "주말 대소동 2회", "주말 대소동 3회", "주말 대소동 1-3회 묶음"), titles(grid(root)));
		click(root, "최신순");
		// The re-sorted list arrives asynchronously, so the test waits for its new first item.
		idleUntil(() -> { try { return titles(grid(root)).get(0).equals("주말 대소동 1-3회 묶음"); } catch (Exception e) { return false; } });
		assertEquals(List.of("주말 대소동 1-3회 묶음", "주말 대소동 3회", "주말 대소동 2회", "주말 대소동 1회"), titles(grid(root)));

		// the month banner opens the month payment page
		ViewGroup header = (ViewGroup) grid(root).getRefreshableView().getChildAt(0);
		header.getChildAt(0).performClick();
		Intent pay = started(a);
		assertEquals("PAGE_TYPE_MONTH_PAYMENT 900 TV 다시보기 월정액", pay.getStringExtra("page") + " " + pay.getStringExtra("p_no") + " " + pay.getStringExtra("display_name"));
		// not a cable member: no month payment
		pref().setPrefDataString("otp_authorized", "N");
		header.getChildAt(0).performClick();
		// The earlier intent was consumed at the previous started() call, so null here means the
		// second click started nothing.
		assertNull(started(a));
		assertTrue(dialogText().contains("회원 연동"));
	}

	@Test
	public void categoryWithoutChildrenShowsItsOwnGrid() throws Exception {
		// Added before boot() so the new top-level category reaches the database; parent_no 0
		// makes it a root with no children.
		Store.categories.add(new JSONObject().put("pc_no", 4).put("parent_no", 0).put("name", "다큐").put("ord", 4).put("adult", "N").put("use", "Y"));
		addProduct("401", 4, "북극의 겨울", 10);
		boot();
		SubActivity a = category(4);
		waitFor(a.getWindow().getDecorView(), "북극의 겨울");
		assertTrue(text(a).startsWith("다큐\n"));
	}

	@Test
	public void pagingEndsAndPullRefreshes() throws Exception {
		// 30 products in category 12 with views 1000 down to 971; with the two it already holds,
		// that makes the 32 counted below.
		for (int i = 0; i < 30; i++) addProduct("5" + i, 12, "다큐 " + i, 1000 - i);
		boot();
		SubActivity a = category(1);
		View root = a.getWindow().getDecorView();
		waitFor(root, "붉은 추격");
		((Spinner) a.findViewById(R.id.spinner_category)).setSelection(1);
		waitFor(root, "다큐 0");
		PullToRefreshHeaderGridView g = grid(root);
		assertEquals(32, titles(g).size());
		// exactly one page: the app asks for page 2 (the grid gives way to the progress view), which is empty, and nothing breaks
		scrollToEnd(g);
		assertFalse(g.isShown());
		// The empty page-2 reply brings the grid back with its 32 items unchanged.
		idleUntil(g::isShown);
		assertEquals(32, titles(g).size());
		assertFalse(a.findViewById(R.id.view_category_helper).isShown());

		addProduct("599", 12, "다큐 새 작품", 2000);
		// 2000 views put the first product at the top and 0 views put the second last, so after
		// the refresh page one is still 32 items long, and page two brings 2 more: 34, the last
		// being the 0-view item.
		addProduct("598", 12, "다큐 끝 작품", 0);
		pull(g);
		idleUntil(() -> { try { return titles(g).size() == 32 && titles(g).get(0).equals("다큐 새 작품"); } catch (Exception e) { return false; } });
		scrollToEnd(g);
		idleUntil(() -> { try { return titles(g).size() == 34; } catch (Exception e) { return false; } });
		assertEquals("다큐 끝 작품", titles(g).get(33));
		// past the end nothing more is asked
		scrollToEnd(g);
		// The grid is not replaced by the progress view, showing that no request went out past the
		// end.
		assertTrue(g.isShown());
	}

	@Test
	public void adultCategoryUnlocksAfterLockPasswordUntilTimeRunsOut() throws Exception {
		boot();
		SubActivity a = category(3);
		View root = a.getWindow().getDecorView();
		waitFor(root, "성인 인증이 필요한 메뉴입니다.");
		assertFalse(text(a).contains("밤의 손님"));
		a.findViewById(R.id.btn_myvod_adult).performClick();
		idle();
		assertTrue(dialogText().contains("로그인이 필요한 기능입니다."));
		// Without a login, the lock button opens a dialog and starts nothing.
		assertNull(started(a));
		dialog().dismiss();

		login("tester");
		a.findViewById(R.id.btn_myvod_adult).performClick();
		idle();
		Intent check = started(a);
		assertEquals("PAGE_TYPE_LIMIT_PWD_CHECK", check.getStringExtra("page"));
		// The lock page is built from the very intent the category page sent, as the system would
		// start it.
		DetailActivity lock = Robolectric.buildActivity(DetailActivity.class, check).setup().get();
		idle();
		for (char c : "123456".toCharArray())
			lock.findViewById(lock.getResources().getIdentifier("btn_join_keypad" + c, "id", lock.getPackageName())).performClick();
		idleUntil(lock::isFinishing);
		// Hands the lock page's result code back to the category page, matched to its request
		// through the original intent.
		shadowOf(a).receiveResult(check, shadowOf(lock).getResultCode(), null);
		idle();
		waitFor(root, "밤의 손님");
		assertFalse(text(a).contains("성인 인증이 필요한 메뉴입니다."));
		// Default false, so true proves the flag was written.
		assertTrue(pref().getPrefDataBool("auth_adult_movie", false));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm end = alarms.peekNextScheduledAlarm();
		long in = end.triggerAtTime - System.currentTimeMillis();
		// The unlock ends by alarm: 170 to 180 s from now, the slack covering time the test has
		// already spent.
		assertTrue("ends in " + in, in > 170000 && in <= 180000);
		alarms.fireAlarm(end);
		idle();
		// Default true, so false proves the alarm's handler wrote false rather than removing the
		// flag.
		assertFalse(pref().getPrefDataBool("auth_adult_movie", true));
	}

	@Test
	public void mainMoreListPages() throws Exception {
		JSONObject pick = Store.sections.get(2);
		// 35 ids alternating 104 and 203 join the row's 5, giving the 40 items reached by paging:
		// 32 on the first page, 8 on the second.
		for (int i = 0; i < 35; i++) pick.getJSONArray("p_nos").put(i % 2 == 0 ? "104" : "203");
		// the home row as TbroadActivity hands it on: its fields but the list
		JSONObject row = new JSONObject(pick.toString());
		row.remove("p_nos");
		// The row's remaining fields are passed as string extras, as category() does for a
		// category.
		SubActivity a = open(SubActivity.class, row, SubActivity.PAGE_TPYE_MAIN_MORE);
		View root = a.getWindow().getDecorView();
		waitFor(root, "마지막 임무");
		assertTrue(text(a).startsWith("추천 VOD\n"));
		PullToRefreshHeaderGridView g = grid(root);
		assertEquals(List.of("마지막 임무", "주말 대소동 1회", "바다의 노래", "봄날의 약속 1회", "붉은 추격"), titles(g).subList(0, 5));
		assertEquals(32, titles(g).size());
		scrollToEnd(g);
		idleUntil(() -> { try { return titles(g).size() == 40; } catch (Exception e) { return false; } });
		g.getRefreshableView().setSelection(0);
		// Back at the top, so the third cell (103) is laid out again and can be found.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tapCell(grid(root).getRefreshableView(), "바다의 노래");
		Intent detail = started(a);
		assertEquals("PAGE_TYPE_CATEGORY_DETAIL 103", detail.getStringExtra("page") + " " + detail.getStringExtra("p_no"));
	}
}
