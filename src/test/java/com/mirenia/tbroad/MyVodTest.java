/*
 * Robolectric tests that drive the My VOD page of SubActivity against the seeded local Store. Each
 * test signs in through preferences, opens the page and clicks a tab. It then waits for that tab's
 * sub-fragment to show a known title, taps rows, and checks dialogs, started intents and the
 * changes left in Store or preferences. tab, page and list form one chain: tab clicks and polls
 * page, page finds the MyVodSubFragment whose "type" argument equals the tab label, and list
 * unwraps its inner ListView. shown recomputes dates from the seed, so no assertion hardcodes a
 * date.
 */
package com.mirenia.tbroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mirenia.server.Store;
import com.mirenia.tbroad.fragment.myvod.MyVodFragment;
import com.mirenia.tbroad.fragment.myvod.MyVodSubFragment;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** My VOD (side menu → SubActivity page PAGE_TYPE_MYVOD) as tester: seed purchases 102 lifetime, 101 valid, 202 expired, 104 expired and off sale, 900 monthly, 301 adult; wishes 103 and 104 (off sale). */
public class MyVodTest extends AppTest {
	/**
	 * Built on the Robolectric application. open writes sign-in state through it, and the tests
	 * read back flags the app writes (auth_adult_movie, main_refresh).
	 */
	final PrefUtil pref = new PrefUtil(RuntimeEnvironment.getApplication());

	/** Signed in as tester on an adult-allowed, cable-linked phone, as the side menu opens it. */
	SubActivity open() {
		return open("Y");
	}

	/**
	 * The preferences are written before the activity is built, so that its setup already sees
	 * tester as signed in.
	 */
	SubActivity open(String adultAllowed) {
		Context c = RuntimeEnvironment.getApplication();
		// The token of tester's first device is what makes the app act as tester.
		pref.setPrefDataString("push_token", Store.user("tester").devices.get(0).token);
		// With "N" the tab strip has no 성인 tab, as the first test checks.
		pref.setPrefDataString("adult", adultAllowed);
		pref.setPrefDataString("otp_authorized", "Y");
		// setup() runs create, start and resume. idle() then lets the first list fetch and posted
		// work finish.
		SubActivity a = Robolectric.buildActivity(SubActivity.class, new Intent(c, SubActivity.class).putExtra("page", "PAGE_TYPE_MYVOD")).setup().get();
		idle();
		return a;
	}

	/** Clicks a tab and waits until its page shows the given title. */
	static View tab(SubActivity a, String tab, String shows) {
		click(a.findViewById(R.id.tabs), tab);
		// A one-element array lets the lambda store the page it found, so the method can return it
		// after polling.
		View[] v = new View[1];
		// Polling stops only once the sub-fragment has a view and its text holds the expected
		// title, so callers get a loaded page.
		idleUntil(() -> (v[0] = page(a, tab)) != null && text(v[0]).contains(shows));
		return v[0];
	}

	static View page(SubActivity a, String tab) {
		// Returns null while the sub-fragment is not attached or has no view yet. Tab labels and
		// the "type" argument are matched as equal strings.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof MyVodFragment) for (Fragment s : f.getChildFragmentManager().getFragments())
				if (s instanceof MyVodSubFragment && s.getView() != null && tab.equals(s.getArguments().getString("type"))) return s.getView();
		return null;
	}

	static ListView list(View page) {
		// The ListView inside the pull-to-refresh wrapper, whose adapter and rows the tests count
		// and tap.
		return ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static String extras(Intent i) {
		// Renders an intent as one string, e.g. "DetailActivity PAGE_TYPE_CATEGORY_DETAIL
		// p_no=102", so a single assertEquals checks the target and both extras.
		return i.getComponent().getClassName().replace("com.mirenia.tbroad.", "") + " " + i.getStringExtra("page") + " p_no=" + i.getStringExtra("p_no");
	}

	/** How the list shows the purchase date of a seed purchase plus some days. */
	static String shown(int upNo, int plusDays) throws Exception {
		// Finds the seed row by up_no, parses purchased_date as "yyyy-MM-dd HH:mm:ss", adds
		// plusDays × 86,400,000 ms (a long, so no int overflow) and formats it as "yyyy.MM.dd
		// HH:mm". For example, a purchase at 10:00 with plusDays 7 gives the date a week later at
		// 10:00 in dotted form.
		for (JSONObject b : Store.purchases)
			if (b.getInt("up_no") == upNo) return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(b.getString("purchased_date")).getTime() + plusDays * 86400000L);
		// An unknown up_no fails the test, with the number as the message.
		throw new AssertionError(upNo);
	}

	@Test
	public void tabsListPurchasesWishesAndAdultAfterThePassword() throws Exception {
		assertEquals("평생소장\n일반VOD\n월정액\n찜목록\n", text(open("N").findViewById(R.id.tabs)));
		SubActivity a = open();
		View life = tab(a, "평생소장", "마지막 임무");
		assertTrue(text(life).contains("평생소장"));
		String base = text(tab(a, "일반VOD", "붉은 추격"));
		assertTrue(base, base.contains("붉은 추격\n유효기간\n" + shown(2, 7))); // 7 days to watch
		// (?s) lets .* cross line breaks, so the pattern checks that both expired rentals show
		// 기간만료, in this order.
		assertTrue(base, base.matches("(?s).*주말 대소동 2회\n유효기간\n기간만료.*작은 정원\n유효기간\n기간만료.*"));
		assertFalse(base.contains("마지막 임무"));
		// A subscription shows its sign-up time unchanged, so plusDays is 0.
		assertTrue(text(tab(a, "월정액", "TV 다시보기 월정액")).contains("가입일시\n" + shown(4, 0)));
		String zzim = text(tab(a, "찜목록", "바다의 노래"));
		assertTrue(zzim, zzim.contains("작은 정원"));

		View adult = tab(a, "성인", "성인 인증");
		adult.findViewById(R.id.btn_myvod_adult).performClick();
		// The adult tab asks for the lock password through an activity started for a result.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("PAGE_TYPE_LIMIT_PWD_CHECK", req.intent.getStringExtra("page"));
		// The password page is built from the very intent the tab started, then its result code is
		// handed back by hand with receiveResult.
		DetailActivity pin = Robolectric.buildActivity(DetailActivity.class, req.intent).setup().get();
		idle();
		// Keypad buttons are looked up by the id name "btn_join_keypad" plus the digit.
		for (char d : "123456".toCharArray())
			pin.findViewById(pin.getResources().getIdentifier("btn_join_keypad" + d, "id", pin.getPackageName())).performClick();
		idleUntil(pin::isFinishing);
		shadowOf(a).receiveResult(req.intent, shadowOf(pin).getResultCode(), null);
		idleUntil(() -> page(a, "성인") != null && text(page(a, "성인")).contains("밤의 손님"));
		assertTrue(pref.getPrefDataBool("auth_adult_movie", false));
	}

	@Test
	public void listsArePagedAt32() throws Exception {
		// Forty extra rentals of 203 dated today. Together with the seeded rentals 101, 202 and
		// 104, the base list holds 43 items, more than one page.
		for (int i = 0; i < 40; i++)
			Store.purchases.add(new JSONObject().put("up_no", 100 + i).put("user_no", 1).put("p_no", "203").put("purchased_date", Store.daysAgo(0))
					.put("pay_detail", "normal").put("amount", 1500));
		SubActivity a = open();
		View page = tab(a, "일반VOD", "주말 대소동 3회");
		PullToRefreshListView p = (PullToRefreshListView) page.findViewById(R.id.pull_refresh_list);
		ListView lv = list(page);
		// The adapter count minus one is taken as the item count: one page of 32.
		assertEquals(32, lv.getAdapter().getCount() - 1);
		// First visible 30 plus 3 visible reaches the total of 33, the bottom of the list. The
		// scroll state 0 that follows lets the list ask for page 2, which adds the remaining 11,
		// giving 43.
		p.onScroll(lv, 30, 3, 33); // scrolled to the last row
		p.onScrollStateChanged(lv, 0);
		idleUntil(() -> lv.getAdapter().getCount() - 1 == 43);
		assertTrue(text(page).contains("주말 대소동 3회"));
	}

	@Test
	public void aBoughtItemPlaysOpensItsDetailsOrIsBoughtAgain() throws Exception {
		pref.setPrefDataBool("userIpKr", true);
		pref.setPrefDataBool("setting_data", true);
		SubActivity a = open();
		tapCell(list(tab(a, "평생소장", "마지막 임무")), "마지막 임무");
		Dialog d = dialog();
		String shown = dialogText();
		assertTrue(shown, shown.contains("마지막 임무") && shown.contains("결제금액\n9900\n결제수단\nTV청구서") && shown.contains("만료일\n평생소장") && shown.contains("시청하기"));
		assertTrue(d.findViewById(R.id.btn_del).getVisibility() != View.VISIBLE); // a lifetime item stays
		click(d.getWindow().getDecorView(), "시청하기");
		assertFalse(d.isShowing());
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent play = shadowOf(a).getNextStartedActivity();
		// replaceAll(".*\\.", "") strips everything up to the last dot, leaving the bare class
		// name before the product, content and asset ids.
		assertEquals("VideoPlayerActivity 102 C102 A102", play.getComponent().getClassName().replaceAll(".*\\.", "") + " "
				+ play.getStringExtra("product_id") + " " + play.getStringExtra("content_id") + " " + play.getStringExtra("asset_id"));

		// The tab is still selected, so page() finds it without clicking again.
		tapCell(list(page(a, "평생소장")), "마지막 임무");
		click(dialog().getWindow().getDecorView(), "상세보기");
		assertEquals("DetailActivity PAGE_TYPE_CATEGORY_DETAIL p_no=102", extras(shadowOf(a).getNextStartedActivity()));

		tapCell(list(tab(a, "일반VOD", "주말 대소동 2회")), "주말 대소동 2회");
		shown = dialogText();
		assertTrue(shown, shown.contains("시청기간이 만료되었습니다") && !shown.contains("시청하기"));
		click(dialog().getWindow().getDecorView(), "재구매");
		DetailActivity pay = follow(a, DetailActivity.class);
		assertEquals("PAGE_TYPE_PAYMENT", pay.getIntent().getStringExtra("page"));
		idleUntil(() -> text(pay).contains("1,500"));
		assertTrue(text(pay).contains("주말 대소동 2회"));
	}

	@Test
	public void monthlyItemOpensItsCategoryAndAnExpiredOffSaleItemIsChecked() throws Exception {
		SubActivity a = open();
		tapCell(list(tab(a, "월정액", "TV 다시보기 월정액")), "TV 다시보기 월정액");
		assertTrue(dialogText().contains("구매정보"));
		assertFalse(dialogText().contains("시청하기"));
		click(dialog().getWindow().getDecorView(), "상세보기");
		Intent cat = shadowOf(a).getNextStartedActivity();
		// The monthly item's 상세보기 opens the category page with its pc_no, not a detail page.
		assertEquals("SubActivity PAGE_TPYE_CATEGORY 2", cat.getComponent().getClassName().replace("com.mirenia.tbroad.", "") + " " + cat.getStringExtra("page") + " " + cat.getStringExtra("pc_no"));

		View base = tab(a, "일반VOD", "작은 정원");
		tapCell(list(base), "작은 정원"); // expired and no longer sold: no dialog, the server checks it
		idleUntil(() -> dialogText().contains("구매기간이 만료되었습니다"));
		// The server's answer also removes the row, while the other rentals stay.
		idleUntil(() -> !text(base).contains("작은 정원") && text(base).contains("주말 대소동 2회"));
	}

	@Test
	public void aHiddenPurchaseLeavesTheListForGood() throws Exception {
		SubActivity a = open();
		View base = tab(a, "일반VOD", "붉은 추격");
		tapCell(list(base), "붉은 추격");
		dialog().findViewById(R.id.btn_del).performClick();
		idle();
		assertTrue(dialogText(), dialogText().contains("TV에서도 삭제 됩니다"));
		click(dialog().getWindow().getDecorView(), "확인");
		idleUntil(() -> !text(base).contains("붉은 추격") && text(base).contains("주말 대소동 2회"));
		// Hiding sets main_refresh, which is read back here.
		assertTrue(pref.getPrefDataBool("main_refresh", false));

		a.finish();
		// A new activity reloads from Store, so the row's absence shows the hide was stored, not
		// only dropped from the adapter.
		assertFalse(text(tab(open(), "일반VOD", "주말 대소동 2회")).contains("붉은 추격"));
	}

	@Test
	public void aWishOnSaleOpensItsDetailsAndOneOffSaleIsExpired() throws Exception {
		SubActivity a = open();
		View zzim = tab(a, "찜목록", "작은 정원");
		tapCell(list(zzim), "바다의 노래");
		// A wish still on sale opens its detail page directly, with no dialog.
		assertEquals("DetailActivity PAGE_TYPE_CATEGORY_DETAIL p_no=103", extras(shadowOf(a).getNextStartedActivity()));
		tapCell(list(zzim), "작은 정원");
		idleUntil(() -> dialogText().contains("구매기간이 만료되었습니다"));
		// An off-sale wish starts no activity at all.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		idleUntil(() -> !text(zzim).contains("작은 정원"));
	}
}
