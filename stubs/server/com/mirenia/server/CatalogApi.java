/*
 * Stand-in for the app API's catalogue endpoints: a category's poster grid (/api/content/product-list: the
 * category and everything below it, sorted, paged, with the monthly product of the category or its nearest
 * ancestor and the adult flag), a home row's whole list (/api/content/main-more), the product detail
 * (/api/content/detail-view-new: rows built from the catalogue and the caller's purchases, likes and wish list),
 * the wish-list toggle (/api/content/favorite) and the like count (/api/content/like-hit-add, a form POST from the
 * detail page or a GET from the player; one like a user).
 * Groups: a package (content_type package, its "items") or a monthly product (content_type month, the products
 * whose month_p_no names it) holds its members; owning a group owns its members. The store keeps only total
 * views, so the day, week and month popularity sorts order alike (most viewed first).
 */
package com.mirenia.server;

import com.mirenia.server.ApiServer.Fail;
import com.mirenia.server.ApiServer.Req;
import com.mirenia.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CatalogApi {
	/** The keys of a product a detail row carries (the play and payment screens read them). */
	static final String[] ROW = {"p_no", "product_code", "asset_id", "vod_info", "preview_period", "display_name", "rating", "thumbnail_path",
			"summary_long", "content_type", "type", "price", "total_price", "maximum_viewing_length", "window_tv", "window_pc", "window_mobile", "sale_yn"};

	public static void register(ApiServer s) {
		s.route("/api/content/product-list", CatalogApi::productList);
		s.route("/api/content/main-more", CatalogApi::mainMore);
		s.route("/api/content/detail-view-new", CatalogApi::detail);
		s.route("/api/content/favorite", CatalogApi::favorite);
		s.route("/api/content/like-hit-add", CatalogApi::like);
	}

	/** {count, list}: page (from 1) of pagesize rows; a page past the end is empty. */
	static JSONObject page(Req q, List<JSONObject> rows) throws Exception {
		int size = Math.max(1, Integer.parseInt(q.get("pagesize", "32"))), from = (Math.max(1, Integer.parseInt(q.get("page", "1"))) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + size); i++) list.put(Store.item(rows.get(i)));
		return new JSONObject().put("count", rows.size()).put("list", list);
	}

	static JSONObject product(Req q) {
		JSONObject p = Store.product(q.get("p_no", ""));
		if (p == null) throw new Fail(400, "상품 정보가 없습니다.");
		return p;
	}

	static Object productList(Req q) throws Exception {
		JSONObject c = Store.category(Integer.parseInt(q.get("pc_no", "0")));
		if (c == null) throw new Fail(400, "카테고리 정보가 없습니다.");
		Set<Integer> under = Store.subtree(c.getInt("pc_no"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject p : Store.products) if (under.contains(p.optInt("pc_no")) && !"month".equals(p.optString("content_type"))) rows.add(p);
		if (q.get("sort", "").equals("new")) rows.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
		else rows.sort((a, b) -> b.optInt("views") - a.optInt("views"));
		JSONObject data = page(q, rows).put("adult", "n");
		for (JSONObject a = c; a != null; a = Store.category(a.optInt("parent_no"))) {
			if ("Y".equalsIgnoreCase(a.optString("adult"))) data.put("adult", "y");
			JSONObject month = Store.product(a.optString("month_p_no"));
			if (month != null && !data.has("month")) data.put("month", new JSONObject(month.toString()));
		}
		return ApiServer.ok(data);
	}

	static Object mainMore(Req q) throws Exception {
		for (JSONObject sec : Store.sections)
			if ("product".equals(sec.optString("type2")) && sec.optString("mp_no").equals(q.get("mp_no"))) {
				List<JSONObject> rows = new ArrayList<>();
				JSONArray ps = sec.getJSONArray("p_nos");
				for (int i = 0; i < ps.length(); i++) if (Store.product(ps.getString(i)) != null) rows.add(Store.product(ps.getString(i)));
				return ApiServer.ok(page(q, rows));
			}
		throw new Fail(400, "목록 정보가 없습니다.");
	}

	/** The members of a package or monthly product; empty for anything else. */
	static List<JSONObject> members(JSONObject g) {
		List<JSONObject> m = new ArrayList<>();
		String type = g.optString("content_type"), no = g.optString("p_no");
		JSONArray items = g.optJSONArray("items");
		for (JSONObject p : Store.products)
			if (type.equals("package") && items != null && items.toString().contains("\"" + p.optString("p_no") + "\"")
					|| type.equals("month") && no.equals(p.optString("month_p_no"))) m.add(p);
		return m;
	}

	/** The user holds a valid purchase of p, or of a group p belongs to. */
	static boolean owns(User u, JSONObject p) throws Exception {
		if (u == null) return false;
		for (JSONObject b : Store.purchases) {
			JSONObject bought = Store.product(b.getString("p_no"));
			if (b.getInt("user_no") == u.user_no && !b.optBoolean("hidden") && bought != null
					&& (bought == p || members(bought).contains(p))
					&& (MyVodApi.days(bought) >= 999 || MyVodApi.validUntil(b, bought) > System.currentTimeMillis())) return true;
		}
		return false;
	}

	/** A same or series row: the product's keys, its group name and whether the user may play it now. */
	static JSONObject row(JSONObject p, User u) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : ROW) r.put(k, p.opt(k));
		return r.put("name", p.optString("display_name")).put("play_avail", owns(u, p) ? "y" : "n");
	}

	static Object detail(Req q) throws Exception {
		JSONObject p = product(q);
		String no = p.getString("p_no"), type = p.optString("content_type");
		User u = q.userOrNull();
		boolean liked = u != null && Store.likes.contains(u.user_no + ":" + no);
		JSONObject meta = new JSONObject(p.toString()).put("favorite_yn", favorite(u, no) != null ? "Y" : "N")
				.put("like_yn", liked ? "Y" : "N").put("is_like", liked);
		JSONArray same = new JSONArray(), series = new JSONArray(), packages = new JSONArray(), related = new JSONArray(), recommend = new JSONArray();
		List<JSONObject> groups = new ArrayList<>();
		if (type.equals("package") || type.equals("month")) groups.add(p);
		else {
			same.put(row(p, u));
			for (JSONObject g : Store.products) if (members(g).contains(p)) groups.add(g);
		}
		for (JSONObject g : groups) {
			series.put(row(g, u).put("parent_product_no", g.getString("p_no")));
			JSONArray entries = new JSONArray();
			for (JSONObject m : members(g))
				entries.put(Store.item(m).put("parent_product_no", g.getString("p_no")).put("product_code", m.opt("product_code"))
						.put("vod_info", m.opt("vod_info")).put("preview_period", m.opt("preview_period")).put("asset_id", m.opt("asset_id")));
			packages.put(entries);
		}
		List<JSONObject> episodes = new ArrayList<>(), others = new ArrayList<>();
		int top = p.optInt("pc_no");
		while (Store.category(top) != null && Store.category(top).optInt("parent_no") != 0) top = Store.category(top).optInt("parent_no");
		Set<Integer> near = Store.subtree(top);
		for (JSONObject o : Store.products) {
			if (o == p) continue;
			if (p.has("series_no") && p.getString("series_no").equals(o.optString("series_no"))) episodes.add(o);
			else if (near.contains(o.optInt("pc_no")) && !"month".equals(o.optString("content_type"))) others.add(o);
		}
		episodes.sort((a, b) -> a.optInt("episode") - b.optInt("episode"));
		for (JSONObject e : episodes) related.put(Store.item(e));
		others.sort((a, b) -> b.optInt("views") - a.optInt("views"));
		for (JSONObject o : others.subList(0, Math.min(6, others.size()))) recommend.put(Store.item(o));
		return ApiServer.ok(new JSONObject().put("metadata", meta).put("product", new JSONObject().put("same", same).put("series", series))
				.put("package_list", packages).put("recommend_lists", recommend).put("product_list", related));
	}

	static JSONObject favorite(User u, String pNo) {
		for (JSONObject f : Store.favorites) if (u != null && f.optInt("user_no") == u.user_no && f.optString("p_no").equals(pNo)) return f;
		return null;
	}

	/** Adds the product to the user's wish list, or takes it off when it is there. */
	static Object favorite(Req q) throws Exception {
		User u = q.user();
		String no = product(q).getString("p_no");
		JSONObject f = favorite(u, no);
		if (f != null) {
			Store.favorites.remove(f);
			return ApiServer.ok(new JSONObject().put("status", "del"), "찜 목록에서 삭제되었습니다.");
		}
		Store.favorites.add(new JSONObject().put("ufp_no", Store.nextId()).put("user_no", u.user_no).put("p_no", no));
		return ApiServer.ok(new JSONObject().put("status", "add"), "찜 목록에 추가되었습니다.");
	}

	/** One like a user a product; answers the new count. */
	static Object like(Req q) throws Exception {
		User u = q.user();
		JSONObject p = product(q);
		if (!Store.likes.add(u.user_no + ":" + p.getString("p_no"))) throw new Fail(400, "이미 좋아요를 하셨습니다.");
		p.put("like_hit", p.optInt("like_hit") + 1);
		return ApiServer.ok(p.getInt("like_hit"), "좋아요를 하였습니다.");
	}
}
