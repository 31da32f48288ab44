/*
 * Stand-in for the app API's boot and home endpoints (caller country, version, categories, titles, home list,
 * push consent), for the poster and banner images under the relative paths the JSON gives (/upload/...) and for
 * the third-party info pages (business info, privacy and youth policies).
 */
package com.mirenia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShellApi {
	public static void register(ApiServer s) {
		s.route("/iapi/users/ip", q -> ApiServer.ok(new JSONArray().put(new JSONObject().put("isoCode", Store.isoCode)
				.put("ip", q.ex.getRemoteAddress().getAddress().getHostAddress()))));
		s.route("/api/mypage/version", q -> ApiServer.ok(version()));
		s.route("/api/content/category-list", q -> categories());
		s.route("/api/content/title-list", q -> titles());
		s.route("/api/content/main-list", ShellApi::mainList);
		s.route("/iapi/users/push-notice-update", ShellApi::pushNotice);
		// third-party pages the app shows in a web view: business info, privacy policy, youth policy
		s.route("/bizCommPop.do", q -> ApiServer.page("사업자 정보", "<p>" + Store.seed.getJSONObject("pages").getString("ftc") + " " + q.get("wrkr_no", "") + "</p>"));
		s.route("/Page.do", q -> ApiServer.page("개인정보 처리방침", "<p>" + Store.seed.getJSONObject("pages").getString("privacy") + "</p>"));
		s.route("/m/footer/page.do", q -> ApiServer.page("청소년 보호정책", "<p>" + Store.seed.getJSONObject("pages").getString("youth") + "</p>"));
		s.route("/upload/", q -> {
			if (!q.path.matches(".*\\.(png|jpg)")) return ApiServer.text(404, "text/plain", "no image");
			boolean banner = q.path.contains("/banner/");
			return ApiServer.bytes(200, "image/png", ApiServer.png(banner ? 640 : 150, banner ? 320 : 214, q.path));
		});
	}

	/** A copy of obj whose "url" (a path on this server) is made absolute; the app opens it in a web view. */
	static JSONObject withUrl(JSONObject obj) throws Exception {
		JSONObject o = new JSONObject(obj.toString());
		if (o.has("url")) o.put("url", ApiServer.abs(o.getString("url")));
		return o;
	}

	static JSONObject version() throws Exception {
		JSONObject v = new JSONObject(Store.version.toString());
		for (String k : new String[]{"category_banner", "banner_list"}) {
			JSONArray a = v.getJSONArray(k), b = new JSONArray();
			for (int i = 0; i < a.length(); i++) b.put(withUrl(a.getJSONObject(i)));
			v.put(k, b);
		}
		return v;
	}

	/** Top-level categories in main, their children in sub1, anything deeper in sub2. */
	static JSONObject categories() throws Exception {
		JSONArray[] depth = {new JSONArray(), new JSONArray(), new JSONArray()};
		for (JSONObject c : Store.categories) {
			int d = 0;
			for (JSONObject p = Store.category(c.getInt("parent_no")); p != null; p = Store.category(p.getInt("parent_no"))) d++;
			depth[Math.min(d, 2)].put(c);
		}
		return ApiServer.ok(new JSONObject().put("main", depth[0]).put("sub1", depth[1]).put("sub2", depth[2]));
	}

	static JSONObject titles() throws Exception {
		JSONArray a = new JSONArray();
		List<String> seen = new ArrayList<>();
		for (JSONObject p : Store.products)
			if (onSale(p) && !"month".equals(p.optString("content_type")) && !seen.contains(p.getString("display_name"))) {
				seen.add(p.getString("display_name"));
				a.put(new JSONObject().put("display_name", p.getString("display_name")));
			}
		return ApiServer.ok(a);
	}

	static boolean onSale(JSONObject p) { return !"n".equalsIgnoreCase(p.optString("sale_yn")); }

	static JSONObject mainList(ApiServer.Req q) throws Exception {
		Store.User u = q.userOrNull();
		JSONArray banner = new JSONArray();
		for (JSONObject b : Store.banners) banner.put(withUrl(b));
		JSONObject rows = new JSONObject();
		for (JSONObject sec : Store.sections) {
			JSONObject row = new JSONObject(sec.toString());
			row.remove("p_nos");
			List<JSONObject> items = new ArrayList<>();
			String type = sec.getString("type2");
			if (type.equals("category")) {
				for (JSONObject p : Store.products)
					if (Store.subtree(sec.getInt("pc_no")).contains(p.getInt("pc_no")) && onSale(p) && !"y".equalsIgnoreCase(p.optString("adult"))
							&& !"month".equals(p.optString("content_type"))) items.add(p);
				items.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
			} else if (type.equals("product")) {
				JSONArray ps = sec.getJSONArray("p_nos");
				for (int i = 0; i < ps.length(); i++) if (Store.product(ps.getString(i)) != null) items.add(Store.product(ps.getString(i)));
			} else if (type.equals("myvod") && u != null) {
				for (JSONObject p : Store.purchases)
					if (p.getInt("user_no") == u.user_no && !p.optBoolean("hidden") && !items.contains(Store.product(p.getString("p_no"))))
						items.add(Store.product(p.getString("p_no")));
			}
			JSONArray list = new JSONArray();
			for (JSONObject p : items.subList(0, Math.min(10, items.size()))) list.put(Store.item(p));
			rows.put(sec.getString("key"), row.put("list", list));
		}
		return ApiServer.ok(new JSONObject().put("banner", banner).put("main_list", rows));
	}

	/** Push consent of a device: kept per uuid, and on the user's device when the user has one. */
	static JSONObject pushNotice(ApiServer.Req q) throws Exception {
		String uuid = q.need("uuid", "기기 정보가 없습니다.");
		JSONObject flags = new JSONObject();
		for (String k : new String[]{"push_yn", "push_event_yn", "push_update_yn"}) flags.put(k, "Y".equalsIgnoreCase(q.get(k)) ? "Y" : "N");
		Store.User u = q.has("user_no") ? Store.userByNo(q.get("user_no")) : q.userOrNull();
		if (q.has("user_no") && u == null) throw new ApiServer.Fail(400, "회원 정보가 없습니다.");
		Store.pushSettings.put(uuid, flags);
		Store.Device d = u == null ? null : u.device(uuid);
		if (d != null) {
			d.push_event_yn = flags.getString("push_event_yn");
			d.push_update_yn = flags.getString("push_update_yn");
		}
		return ApiServer.ok(flags);
	}
}
