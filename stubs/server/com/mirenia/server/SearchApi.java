/*
 * Stand-in for the app API's VOD search (/api/content/searchresult): finds the keyword in the titles, directors and
 * casts of the catalogue on sale and groups the hits under their top-level category, in category order.
 */
package com.mirenia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchApi {
	public static void register(ApiServer s) {
		s.route("/api/content/searchresult", SearchApi::search);
	}

	/** data: {order: [group, ...], group: [item, ...], ...}; no hit gives an empty order. */
	static JSONObject search(ApiServer.Req q) throws Exception {
		String word = q.get("search", "").trim().toLowerCase(Locale.ROOT);
		if (word.isEmpty()) throw new ApiServer.Fail(400, "검색어를 입력해주세요.");
		List<JSONObject> tops = new ArrayList<>();
		for (JSONObject c : Store.categories) if (c.optInt("parent_no") == 0) tops.add(c);
		tops.sort((a, b) -> a.optInt("ord") - b.optInt("ord"));
		JSONObject data = new JSONObject();
		JSONArray order = new JSONArray();
		for (JSONObject top : tops) {
			JSONArray items = new JSONArray();
			for (JSONObject p : Store.products)
				if (ShellApi.onSale(p) && !"month".equals(p.optString("content_type")) && Store.subtree(top.getInt("pc_no")).contains(p.getInt("pc_no"))
						&& (p.optString("display_name") + "\n" + p.optString("director") + "\n" + p.optString("actors_display")).toLowerCase(Locale.ROOT).contains(word))
					items.put(Store.item(p));
			if (items.length() == 0) continue;
			order.put(top.getString("name"));
			data.put(top.getString("name"), items);
		}
		return ApiServer.ok(data.put("order", order));
	}
}
