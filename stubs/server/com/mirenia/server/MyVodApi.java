/*
 * Stand-in for the app API's My VOD endpoints: the user's purchases and wish list (/api/mypage/myvod), the
 * validity check of an expired item (/api/mypage/myvod-valid-chk) and hiding a purchase (/api/mypage/myvod-hidden).
 *
 * A purchase record in Store.purchases (the purchase endpoints add them in this shape):
 *   {"up_no": int (Store.nextId()), "user_no": int, "p_no": String, "purchased_date": "yyyy-MM-dd HH:mm:ss" (Store.now()),
 *    "pay_detail": "normal" (TV bill) | "credit" | "mobile" | "coupon" ..., "amount": int (paid), "hidden": false}
 * (seed entries carry "days_ago" instead; Store.reset turns it into purchased_date). Everything else is computed:
 * the end of validity is purchased_date plus the product's maximum_viewing_length ("D:HH:MM", 999 days and more =
 * lifetime), the tab from the product (content_type month = 월정액, adult y = 성인, lifetime = 평생소장, else 일반VOD).
 */
package com.mirenia.server;

import com.mirenia.server.ApiServer.Fail;
import com.mirenia.server.ApiServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyVodApi {
	public static void register(ApiServer s) {
		s.route("/api/mypage/myvod", MyVodApi::list);
		s.route("/api/mypage/myvod-valid-chk", MyVodApi::validCheck);
		s.route("/api/mypage/myvod-hidden", q -> { purchase(q, q.user()).put("hidden", true); return ApiServer.ok(null); });
	}

	/** One page of a tab: {count, list}; type life|base|month|adult|zzim, page from 1, pagesize. */
	static Object list(Req q) throws Exception {
		Store.User u = q.user();
		String type = q.get("type", "");
		List<JSONObject> rows = new ArrayList<>();
		if (type.equals("zzim")) {
			for (JSONObject f : Store.favorites) {
				JSONObject p = Store.product(f.getString("p_no"));
				if (f.getInt("user_no") == u.user_no && p != null)
					rows.add(Store.item(p).put("ufp_no", f.getInt("ufp_no")).put("sale_yn", ShellApi.onSale(p) ? "y" : "n"));
			}
		} else {
			for (JSONObject b : Store.purchases)
				if (b.getInt("user_no") == u.user_no && !b.optBoolean("hidden") && type.equals(tab(Store.product(b.getString("p_no"))))
						&& (!type.equals("adult") || u.adult())) rows.add(record(b));
			rows.sort((a, b) -> b.optString("purchased_date").compareTo(a.optString("purchased_date")));
		}
		int size = Math.max(1, Integer.parseInt(q.get("pagesize", "32"))), from = (Integer.parseInt(q.get("page", "1")) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(rows.size(), from + size); i++) list.put(rows.get(i));
		return ApiServer.ok(new JSONObject().put("count", rows.size()).put("list", list));
	}

	static String tab(JSONObject p) {
		if (p == null) return "";
		if ("month".equals(p.optString("content_type"))) return "month";
		if ("y".equalsIgnoreCase(p.optString("adult"))) return "adult";
		return days(p) >= 999 ? "life" : "base";
	}

	static int days(JSONObject p) { return Integer.parseInt(p.optString("maximum_viewing_length", "0:00:00").split(":")[0]); }

	/** The product's fields plus the purchase's: what the list, MyVodDialog and the payment page read. */
	static JSONObject record(JSONObject b) throws Exception {
		JSONObject p = Store.product(b.getString("p_no"));
		JSONObject o = new JSONObject(p.toString());
		o.remove("series"); o.remove("items");
		return o.put("up_no", b.getInt("up_no")).put("purchased_date", b.getString("purchased_date"))
				.put("valid_edate", Store.date(validUntil(b, p))).put("total_amount", b.optInt("amount"))
				.put("payment", new JSONObject().put("pay_detail", b.getString("pay_detail")).put("amount", b.optInt("amount")))
				.put("name", p.getString("display_name")).put("price", p.optInt("price")).put("sale_yn", ShellApi.onSale(p) ? "y" : "n")
				.put("month_thumbnail", p.opt("thumbnail_path"));
	}

	/** Epoch ms the viewing right ends: purchase time plus D days HH hours MM minutes. */
	static long validUntil(JSONObject b, JSONObject p) throws Exception {
		String[] l = p.optString("maximum_viewing_length", "0:00:00").split(":");
		long len = ((Long.parseLong(l[0]) * 24 + Long.parseLong(l[1])) * 60 + Long.parseLong(l[2])) * 60000L;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(b.getString("purchased_date")).getTime() + len;
	}

	/** The user's visible purchase by up_no. */
	static JSONObject purchase(Req q, Store.User u) {
		String upNo = q.need("up_no", "구매 정보가 없습니다.");
		for (JSONObject b : Store.purchases)
			if (b.optInt("user_no") == u.user_no && String.valueOf(b.opt("up_no")).equals(upNo) && !b.optBoolean("hidden")) return b;
		throw new Fail(400, "구매 내역이 없습니다.");
	}

	/** An expired purchase (by up_no) leaves the list; a wish-list entry (by ufp_no) whose sale has ended leaves the wish list. 200 = it had ended. */
	static Object validCheck(Req q) throws Exception {
		Store.User u = q.user();
		if (q.has("ufp_no")) {
			for (JSONObject f : Store.favorites)
				if (f.getInt("user_no") == u.user_no && String.valueOf(f.get("ufp_no")).equals(q.get("ufp_no"))) {
					if (ShellApi.onSale(Store.product(f.getString("p_no")))) throw new Fail(400, "판매 중인 콘텐츠입니다.");
					Store.favorites.remove(f);
					return ApiServer.ok(null);
				}
			throw new Fail(400, "찜한 콘텐츠가 없습니다.");
		}
		JSONObject b = purchase(q, u), p = Store.product(b.getString("p_no"));
		if (days(p) >= 999 || validUntil(b, p) > System.currentTimeMillis()) throw new Fail(400, "시청 기간이 남아 있는 콘텐츠입니다.");
		b.put("hidden", true);
		return ApiServer.ok(null);
	}
}
