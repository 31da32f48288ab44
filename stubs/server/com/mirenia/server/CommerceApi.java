/*
 * Stand-in for the app API's purchase endpoints (TV bill /api/purchase/purchase-after, held cash
 * /api/purchase/purchase-coupon) and for the payment host's card, mobile phone and KakaoPay pages
 * (/api/purchase/purchase-easy|-mobile|-kakao), with a stand-in for the billing behind them: every payment answers
 * unpaid (code 402, or the page redirects to mobile://fail?msg=...) unless a test sets Store.paymentsApproved.
 * A paid purchase is added to Store.purchases in the shape MyVodApi documents; held cash pays first and the rest
 * goes on the TV bill (cable members only). A title the user may already play (CatalogApi.owns) is not sold again.
 */
package com.mirenia.server;

import com.mirenia.server.ApiServer.Fail;
import com.mirenia.server.ApiServer.Req;
import com.mirenia.server.Store.User;

import org.json.JSONObject;

public class CommerceApi {
	public static void register(ApiServer s) {
		s.route("/api/purchase/purchase-after", q -> { User u = q.user(); buy(u, q, "normal", tvBill(u)); return ApiServer.ok(null, "구매가 완료되었습니다."); });
		s.route("/api/purchase/purchase-coupon", CommerceApi::coupon);
		s.route("/api/purchase/purchase-easy", q -> page(q, "credit", "신용카드 결제"));
		s.route("/api/purchase/purchase-mobile", q -> page(q, "mobile", "휴대폰 결제"));
		s.route("/api/purchase/purchase-kakao", q -> page(q, "kakao", "카카오페이 결제"));
	}

	static boolean tvBill(User u) {
		if (!"Y".equalsIgnoreCase(u.otp_authorized)) throw new Fail(400, "온라인 전용회원은 일반결제가 불가능합니다.");
		return true;
	}

	/** Held cash first; a shortfall is billed to the TV bill. */
	static Object coupon(Req q) throws Exception {
		User u = q.user();
		JSONObject p = product(q.get("p_no"));
		int cash = Math.min(u.cash, p.optInt("price"));
		buy(u, q, "coupon", cash == p.optInt("price") || tvBill(u));
		u.cash -= cash;
		return ApiServer.ok(null, "구매가 완료되었습니다.");
	}

	static JSONObject product(String pNo) {
		JSONObject p = Store.product(pNo);
		if (p == null) throw new Fail(400, "상품 정보가 없습니다.");
		return p;
	}

	/** Checks the product, the amount (the product's price) and that it is not owned, asks the billing, and records the purchase. */
	static void buy(User u, Req q, String payDetail, boolean billable) throws Exception {
		JSONObject p = product(q.get("p_no"));
		if (!ShellApi.onSale(p)) throw new Fail(400, "구매기간이 종료되었습니다.");
		if (!q.get("amount", p.optString("price")).equals(String.valueOf(p.optInt("price")))) throw new Fail(400, "결제 금액이 올바르지 않습니다.");
		if (CatalogApi.owns(u, p)) throw new Fail(400, "이미 구매한 상품입니다.");
		if (!billable || !Store.paymentsApproved) throw new Fail(402, "결제가 승인되지 않았습니다. 결제 수단을 확인해주세요.");
		Store.purchases.add(new JSONObject().put("up_no", Store.nextId()).put("user_no", u.user_no).put("p_no", p.getString("p_no"))
				.put("purchased_date", Store.now()).put("pay_detail", payDetail).put("amount", p.optInt("price")).put("hidden", false));
	}

	/** The payment page: the order and a pay button; paying (pay=Y) ends at mobile://success or mobile://fail?msg=. */
	static Object page(Req q, String payDetail, String title) {
		try {
			User u = q.user();
			if (q.has("pay")) {
				buy(u, q, payDetail, true);
				return ApiServer.redirect("mobile://success");
			}
			JSONObject p = product(q.get("p_no"));
			return ApiServer.page(title, "<p>" + p.getString("display_name") + "</p><p>결제 금액 " + p.optInt("price") + "원</p>"
					+ "<form method=\"get\" action=\"" + q.path + "\"><input type=\"hidden\" name=\"token\" value=\"" + q.get("token") + "\">"
					+ "<input type=\"hidden\" name=\"p_no\" value=\"" + p.getString("p_no") + "\"><input type=\"hidden\" name=\"pay\" value=\"Y\">"
					+ "<button type=\"submit\">결제하기</button></form><p><a href=\"mobile://cancel\">취소</a></p>");
		} catch (Exception e) {
			return ApiServer.redirect("mobile://fail?msg=" + ApiServer.enc(e.getMessage()));
		}
	}
}
