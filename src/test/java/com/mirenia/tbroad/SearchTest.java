/*
 * Robolectric tests of SearchActivity against the local API server. Typing in the autocomplete
 * field and tapping search fills a grouped, expandable result list. The tests cover suggestions
 * from the title cache, the two-character minimum, a blank keyword, no results, a reply item
 * lacking its adult flag, two cards a row on a large screen, and the adult lock, which a password
 * opens and an alarm closes again. The h1200dp qualifier gives a tall screen, so the list lays out
 * enough rows for their text to be checked.
 */
package com.mirenia.tbroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.mirenia.server.ApiServer;
import com.mirenia.server.Store;
import com.mirenia.tbroad.data.TbroadDB;
import com.mirenia.utils.AlarmRecevier;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.charset.StandardCharsets;

@Config(qualifiers = "h1200dp")
public class SearchTest extends AppTest {
	static SearchActivity open() {
		// A fresh SearchActivity with no extras, as the tests that skip the home screen need.
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	/** Types the keyword and taps the search button. */
	static void search(SearchActivity a, String word) {
		((AutoCompleteTextView) a.findViewById(R.id.lbl_auto_search)).setText(word);
		// It does not idle, so callers poll with idleUntil until the reply arrives.
		a.findViewById(R.id.btn_search).performClick();
	}

	static View list(SearchActivity a) {
		// Returned as a plain View. The tablet test casts it to ExpandableListView.
		return a.findViewById(R.id.pull_refresh_list);
	}

	@Test
	public void searchFromHomeSuggestsGroupsAndOpensDetail() throws Exception {
		TbroadActivity home = Robolectric.buildActivity(TbroadActivity.class).setup().get();
		// the title cache as the splash fills it
		new TbroadDB(home).createSearchItem(home, new JSONObject(new String(new URL(ApiServer.base() + "/api/content/title-list")
				.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data"));
		// The right navigation button starts SearchActivity, which the test then builds from that
		// intent.
		home.findViewById(R.id.btn_navi_right).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		// The autocomplete shows its dropdown only while its window has focus.
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, next).setup().windowFocusChanged(true).get();
		AutoCompleteTextView input = a.findViewById(R.id.lbl_auto_search);
		input.requestFocus();
		input.setText("대소");
		// "대소" matches four cached titles.
		idleUntil(() -> input.getAdapter().getCount() == 4);
		input.showDropDown(); // it opens by itself on a device; Robolectric reports the window GONE to the filter's callback
		// AutoCompleteTextView gives no getter for its popup list, so the private mPopup field is
		// read.
		ListView pop = ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).getListView();
		idle();
		assertEquals("주말 대소동 2회\n", text(pop.getChildAt(1)));
		// Picking suggestion 1 runs a search for that exact title: the results start with the TV
		// 다시보기 header and leave out 1회.
		pop.performItemClick(pop.getChildAt(1), 1, 1);
		idleUntil(() -> text(list(a)).contains("주말 대소동 2회"));
		assertTrue(text(list(a)).startsWith("TV 다시보기\n"));
		assertFalse(text(list(a)).contains("1회"));
		click(list(a), "주말 대소동 2회");
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("PAGE_TYPE_CATEGORY_DETAIL", detail.getStringExtra("page"));
		// 주말 대소동 2회 is product 202.
		assertEquals("202", detail.getStringExtra("p_no"));
	}

	@Test
	public void shortFailedAndEmptySearches() {
		SearchActivity a = open();
		// One character is refused before any request, with the two-character message.
		search(a, "주");
		assertTrue(dialogText().contains("검색어를 2자이상 입력해주세요."));
		click(dialog().getWindow().getDecorView(), "확인");
		search(a, "배우");
		idleUntil(() -> text(list(a)).contains("붉은 추격"));
		// the server refuses a blank keyword: the old results go, and laying the list out again does not crash
		search(a, "  ");
		idleUntil(() -> dialogText().contains("검색어를 입력해주세요."));
		list(a).requestLayout();
		idle();
		// After the refused blank search the list shows nothing.
		assertEquals("", text(list(a)));
		search(a, "없는 제목");
		idleUntil(() -> a.findViewById(R.id.lbl_empty_view).getVisibility() == View.VISIBLE);
		assertTrue(text(a).contains("검색결과가 없습니다."));
		// With no hits the empty view replaces the list rather than showing over it.
		assertEquals(View.GONE, list(a).getVisibility());
	}

	@Test
	public void itemWithoutAdultFlagLeavesNoEmptyGroups() {
		// Product 220 loses its adult field, so the reply item for it lacks the flag.
		Store.product("220").remove("adult");
		SearchActivity a = open();
		search(a, "배우");
		idleUntil(() -> text(list(a)).contains("붉은 추격"));
		// the reply is read up to that item: the groups from there on show no header either
		assertFalse(text(list(a)).contains("TV 다시보기"));
		assertFalse(text(list(a)).contains("성인"));
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletShowsTwoCardsARow() {
		SearchActivity a = open();
		search(a, "배우");
		idleUntil(() -> text(list(a)).contains("바다의 노래"));
		ExpandableListView l = (ExpandableListView) list(a);
		// Child 1, the first row under the first header, holds two titles side by side.
		assertTrue(text(l.getChildAt(1)).contains("붉은 추격") && text(l.getChildAt(1)).contains("마지막 임무"));
		// rows of the next result reuse these views, the half row's among them
		search(a, "주말");
		idleUntil(() -> text(list(a)).contains("주말 대소동 1회"));
		// All four 주말 대소동 titles, including the bundle, must show after the views are reused.
		for (String t : new String[]{"1회", "2회", "3회", "1-3회 묶음"}) assertTrue(t, text(list(a)).contains("주말 대소동 " + t));
	}

	@Test
	public void adultResultsShowAfterLockPasswordUntilAlarm() {
		SearchActivity a = open();
		search(a, "배우");
		idleUntil(() -> text(list(a)).contains("붉은 추격"));
		assertFalse(text(list(a)).contains("밤의 손님"));
		// not logged in: the login page
		click(a.findViewById(R.id.view_limit_pwd), "비밀번호 확인");
		assertTrue(dialogText().contains("로그인이 필요합니다."));
		click(dialog().getWindow().getDecorView(), "확인");
		assertEquals("PAGE_TYPE_LOGIN", shadowOf(a).getNextStartedActivity().getStringExtra("page"));

		// Setting the token signs in as tester, so the same click now asks for the password.
		new PrefUtil(a).setPrefDataString("push_token", Store.user("tester").devices.get(0).token);
		click(a.findViewById(R.id.view_limit_pwd), "비밀번호 확인");
		// peek leaves the intent queued, and the same intent is handed back with the password
		// page's result.
		Intent asked = shadowOf(a).peekNextStartedActivityForResult().intent;
		DetailActivity pin = follow(a, DetailActivity.class);
		for (char d : "123456".toCharArray())
			pin.findViewById(pin.getResources().getIdentifier("btn_join_keypad" + d, "id", pin.getPackageName())).performClick();
		idleUntil(pin::isFinishing);
		shadowOf(a).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		idle();
		String shown = text(list(a));
		// After the unlock, the 성인 group header sits after 봄날의 약속 1회 and before 밤의 손님.
		assertTrue(shown, shown.indexOf("봄날의 약속 1회") < shown.indexOf("성인\n") && shown.indexOf("성인\n") < shown.indexOf("밤의 손님"));
		assertEquals(View.GONE, a.findViewById(R.id.view_limit_pwd).getVisibility());

		// the unlock lasts auth_adult_time (180 s by default), then AlarmRecevier ends it
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmRecevier.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm must fire within 5 s of now plus 180,000 ms, i.e. the 180 s default.
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 180000) < 5000);
		// Firing the alarm ends the unlock, so the next search shows the lock again and hides 밤의
		// 손님.
		alarms.fireAlarm(alarm);
		idle();
		search(a, "배우");
		idleUntil(() -> a.findViewById(R.id.view_limit_pwd).getVisibility() == View.VISIBLE);
		assertFalse(text(list(a)).contains("밤의 손님"));
	}
}
