package com.mirenia.tbroad;

import static com.mirenia.tbroad.MyPageTest.body;
import static com.mirenia.tbroad.MyPageTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirenia.server.ApiServer;
import com.mirenia.server.Store;
import com.mirenia.tbroad.fragment.OrderWebViewFragment;
import com.mirenia.utils.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.util.Iterator;

public class PaymentTest extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();

	PrefUtil pref = new PrefUtil(app);

	/** Signed in as tester, a cable member (the buy rows and the repurchase only open payment for one). */
	@Before
	public void signIn() {
		pref.setPrefDataString("push_token", Store.user("tester").devices.get(0).token);
		pref.setPrefDataString("otp_authorized", "Y");
	}

	/** The payment page as its caller starts it: every key of the item as a String extra, then page. */
	DetailActivity pay(String page, JSONObject item) throws Exception {
		Intent i = new Intent(app, DetailActivity.class);
		for (Iterator<String> k = item.keys(); k.hasNext(); ) { String key = k.next(); i.putExtra(key, item.getString(key)); }
		DetailActivity a = Robolectric.buildActivity(DetailActivity.class, i.putExtra("page", page)).setup().get();
		idle();
		return a;
	}

	/** From the detail page's buy row: its row of the title (data.product.same[0]). */
	DetailActivity buyRow(String pNo) throws Exception {
		return pay("PAGE_TYPE_PAYMENT", api("/api/content/detail-view-new?p_no=" + pNo).getJSONObject("product").getJSONArray("same").getJSONObject(0));
	}

	/** The data of an API call as the app's user makes it. */
	static JSONObject api(String pathAndQuery) throws Exception {
		return new JSONObject(get(ApiServer.base() + pathAndQuery + "&token=" + Store.user("tester").devices.get(0).token)).getJSONObject("data");
	}

	/** Ticks the agreement box and taps pay on the payment-type page now shown. */
	static void agreeAndPay(Activity a) {
		a.findViewById(R.id.lbl_payment_agr).performClick();
		a.findViewById(R.id.btn_payment).performClick();
		idle();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The billing's refusal, as the user sees it. */
	static void refusal() {
		idleUntil(() -> dialogText().contains("결제가 승인되지 않았습니다"));
	}

	/** Whether tester holds a purchase of the product made today. */
	static boolean bought(String pNo) {
		for (JSONObject b : Store.purchases)
			if (b.optInt("user_no") == 1 && b.optString("p_no").equals(pNo) && b.optString("purchased_date").startsWith(Store.now().substring(0, 10))) return true;
		return false;
	}

	@Test
	public void tvBillRefused() throws Exception {
		DetailActivity a = buyRow("203");
		tap(a, R.id.btn_payment_basic);
		agreeAndPay(a);
		refusal();
		assertFalse(bought("203"));
	}

	@Test
	public void heldCashShortShowsMixedBillingThenRefused() throws Exception {
		Store.user("tester").cash = 1000;
		JSONObject expired = null; // My VOD's repurchase of a lapsed rental
		JSONArray base = api("/api/mypage/myvod?type=base&page=1&pagesize=32").getJSONArray("list");
		for (int i = 0; i < base.length(); i++) if (base.getJSONObject(i).getString("p_no").equals("202")) expired = base.getJSONObject(i);
		DetailActivity a = pay("PAGE_TYPE_PAYMENT", expired);
		TextView coupon = a.findViewById(R.id.btn_payment_coupon);
		idleUntil(() -> coupon.getText().toString().contains("1,000"));
		tap(a, R.id.btn_payment_coupon);
		assertTrue(dialogText().contains("혼합 청구"));
		dialog().findViewById(R.id.btn_dialog_submit).performClick();
		idle();
		agreeAndPay(a);
		refusal();
		assertEquals(1000, Store.user("tester").cash);
		assertFalse(bought("202"));
	}

	@Test
	public void monthlyRefused() throws Exception {
		Store.purchases.removeIf(b -> b.optString("p_no").equals("900")); // tester's subscription has lapsed
		DetailActivity a = pay("PAGE_TYPE_MONTH_PAYMENT", api("/api/content/product-list?pc_no=22").getJSONObject("month"));
		assertEquals(View.GONE, a.findViewById(R.id.btn_payment_coupon).getVisibility());
		tap(a, R.id.btn_payment_basic);
		agreeAndPay(a);
		refusal();
		assertFalse(bought("900"));
	}

	/** Card, mobile and KakaoPay: the page loads from the payment host; paying on it ends at mobile://fail?msg=, shown to the user. */
	@Test
	public void cardMobileKakaoPagesRefused() throws Exception {
		String[][] ways = {{"card", "/api/purchase/purchase-easy"}, {"mobile", "/api/purchase/purchase-mobile"}, {"kakao", "/api/purchase/purchase-kakao"}};
		int[] buttons = {R.id.btn_payment_card, R.id.btn_payment_mobile, R.id.btn_payment_kakao};
		for (int w = 0; w < 3; w++) {
			DetailActivity a = buyRow("203");
			tap(a, buttons[w]);
			agreeAndPay(a);
			WebView web = ((OrderWebViewFragment) a.getSupportFragmentManager().findFragmentByTag("webview")).webView;
			String url = shadowOf(web).getLastLoadedUrl();
			assertTrue(url, url.startsWith(ApiServer.base() + ways[w][1] + "?token="));
			// The browser's part: the page offers the pay button; submitting it answers with a redirect the app intercepts.
			assertTrue(get(url).contains("결제하기"));
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, get(url + "&pay=Y"));
			refusal();
			dialog().findViewById(R.id.btn_dialog_submit).performClick();
			assertTrue(a.isFinishing());
		}
		assertFalse(bought("203"));
	}

	/** The body of a page, or where it redirects to. */
	static String get(String url) throws Exception {
		HttpURLConnection c = http(url, null);
		String to = c.getHeaderField("Location");
		return to != null ? to : body(c);
	}

	/** Approved: held cash pays, the title becomes playable on its detail page and shows in My VOD. */
	@Test
	public void approvedPurchaseReachesMyVod() throws Exception {
		Store.paymentsApproved = true;
		DetailActivity a = buyRow("203");
		TextView coupon = a.findViewById(R.id.btn_payment_coupon);
		idleUntil(() -> coupon.getText().toString().contains("5,000"));
		tap(a, R.id.btn_payment_coupon);
		agreeAndPay(a);
		idleUntil(() -> dialogText().contains("구매가 완료되었습니다"));
		dialog().findViewById(R.id.btn_dialog_submit).performClick();
		assertTrue(a.isFinishing());
		assertEquals(3500, Store.user("tester").cash);

		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class)
				.putExtra("page", "PAGE_TYPE_CATEGORY_DETAIL").putExtra("p_no", "203")).setup().get();
		idleUntil(() -> text(detail).contains("바로보기"));

		SubActivity myVod = Robolectric.buildActivity(SubActivity.class, new Intent(app, SubActivity.class).putExtra("page", "PAGE_TYPE_MYVOD")).setup().get();
		idle();
		click(myVod.findViewById(R.id.tabs), "일반VOD");
		idleUntil(() -> text(myVod).contains("주말 대소동 3회"));
	}

	/** The agreement box gates paying; a set buy password is asked first, and only its success sends the purchase. Non-members get only the web payments. */
	@Test
	public void agreementAndBuyPasswordGatePaying() throws Exception {
		DetailActivity a = buyRow("203");
		tap(a, R.id.btn_payment_basic);
		tap(a, R.id.btn_payment);
		assertTrue(dialogText().contains("동의하셔야"));
		dialog().dismiss();

		Store.user("tester").buy_pwd = Store.sha256("135790");
		pref.setPrefDataBool("buypwdsetting", true);
		agreeAndPay(a);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("PAGE_TYPE_BUY_PWD_CHECK", next.getStringExtra("page"));
		DetailActivity pin = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
		idle();
		for (char d : "135790".toCharArray()) tap(pin, pin.getResources().getIdentifier("btn_join_keypad" + d, "id", app.getPackageName()));
		idleUntil(pin::isFinishing);
		shadowOf(a).receiveResult(next, shadowOf(pin).getResultCode(), null);
		refusal();

		pref.setPrefDataString("otp_authorized", "N");
		DetailActivity online = buyRow("203");
		assertEquals(View.GONE, online.findViewById(R.id.btn_payment_basic).getVisibility());
		assertEquals(View.VISIBLE, online.findViewById(R.id.btn_payment_card).getVisibility());
	}
}
