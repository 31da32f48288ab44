/*
 * Stand-in for the app's web-view host (tbroad.web): the board pages (notice, FAQ, the signed-in user's 1:1 Q&A,
 * where a question is posted from the page's form) and the text pages of /api/mypage/webview (terms, join privacy
 * notice, subscriber info), built from the seed's boards and pages.
 */
package com.mirenia.server;

import com.mirenia.server.ApiServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class WebApi {
	public static void register(ApiServer s) {
		s.route("/webview/board/list", WebApi::board);
		s.route("/api/mypage/webview", q -> {
			String text = Store.seed.getJSONObject("pages").optString(q.get("type", ""));
			if (text.isEmpty()) return ApiServer.text(404, "text/html; charset=utf-8", ApiServer.page("없는 페이지", ""));
			return ApiServer.page(TITLES.getOrDefault(q.get("type"), ""), "<p>" + text + "</p>");
		});
	}

	static final Map<String, String> TITLES = Map.of("info", "이용약관", "join", "개인정보 수집 및 이용에 대한 안내",
			"tbroad_info", "가입자 확인 안내", "notice", "공지사항", "faq", "이용안내", "oneqna", "1:1 문의");

	/** A board's list, or one post (no=); the 1:1 board holds only the signed-in user's questions, and a POST adds one. */
	static Object board(Req q) throws Exception {
		String table = q.get("table_name", "");
		JSONArray posts = Store.seed.getJSONObject("boards").optJSONArray(table);
		if (posts == null) return ApiServer.text(404, "text/html; charset=utf-8", ApiServer.page("없는 게시판", ""));
		String link = "/webview/board/list?table_name=" + table + "&token=" + ApiServer.enc(q.get("token", ""));
		Store.User u = null;
		StringBuilder b = new StringBuilder();
		if (table.equals("oneqna")) {
			u = q.userOrNull();
			if (u == null) return ApiServer.text(401, "text/html; charset=utf-8", ApiServer.page("1:1 문의", "<p>로그인이 필요한 기능입니다.</p>"));
			if (q.method.equals("POST") && q.has("title") && q.has("body"))
				posts.put(new JSONObject().put("no", Store.nextId()).put("user_no", u.user_no).put("title", q.get("title").trim())
						.put("body", q.get("body").trim()).put("date", Store.now().substring(0, 10)));
			b.append("<form method=\"post\" action=\"").append(link).append("\"><p><input name=\"title\" placeholder=\"제목\"></p>")
					.append("<p><textarea name=\"body\"></textarea></p><p><button type=\"submit\">문의하기</button></p></form>");
		}
		b.append("<ul>");
		for (int i = 0; i < posts.length(); i++) {
			JSONObject p = posts.getJSONObject(i);
			if (u != null && p.optInt("user_no") != u.user_no) continue;
			if (q.has("no") && !q.get("no").equals(p.optString("no"))) continue;
			b.append("<li><a href=\"").append(link).append("&no=").append(p.optInt("no")).append("\">").append(esc(p.optString("title")))
					.append("</a> ").append(p.optString("date"));
			if (q.has("no")) b.append("<p>").append(esc(p.optString("body"))).append("</p>").append(esc(p.optString("answer")));
			b.append("</li>");
		}
		return ApiServer.page(TITLES.getOrDefault(table, ""), b.append("</ul>").toString());
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
