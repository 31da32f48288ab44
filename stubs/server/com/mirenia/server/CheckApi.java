/*
 * Stand-in for the app API's cable subscriber check (/api/user/otpchk, OTP codes of Store.subscribers) and for the
 * media host's recommendation service (/sendUserInfo, JSON profile in, recommendation group out).
 * Rules: a free code links the signed-in user and marks otp_authorized Y; a code linked to another user answers 410
 * with that account; an unknown code fails. The group comes from the age band, the favourites' main genre and the gender.
 */
package com.mirenia.server;

import com.mirenia.server.ApiServer.Fail;
import com.mirenia.server.ApiServer.Req;
import com.mirenia.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckApi {
	/** The favourite titles the profile form offers, each with its genre. */
	static final List<String> TITLES = Arrays.asList("무한도전", "삼시세끼", "뽀로로", "앵그리버드", "왕좌의게임", "태양의후예");
	static final String[] GENRES = {"예능", "예능", "키즈", "키즈", "드라마", "드라마"};

	public static void register(ApiServer s) {
		s.route("/api/user/otpchk", CheckApi::otp);
		s.route("/sendUserInfo", CheckApi::profile);
	}

	static Object otp(Req q) throws Exception {
		User u = q.user();
		String otp = q.need("otp", "OTP인증 번호를 입력해주세요.");
		for (JSONObject s : Store.subscribers) {
			if (!s.getString("otp").equals(otp)) continue;
			User owner = Store.userByNo(String.valueOf(s.optInt("user_no")));
			if (owner != null && owner != u)
				throw new Fail(410, "이미 가입자 확인이 완료된 번호입니다.", new JSONObject().put("name", owner.name)
						.put("created_at", owner.created_at).put("user_id", owner.user_id));
			s.put("user_no", u.user_no);
			u.otp_authorized = "Y";
			return ApiServer.ok(null, "가입자 확인이 완료되었습니다.");
		}
		throw new Fail(404, "OTP 인증번호가 올바르지 않습니다.");
	}

	/** {"userIndex":[{userId, age, region, gender, favorateContents}]} → {"recommendIndex":[{userId, recommendGroup}]}; bad entries are left out. */
	static Object profile(Req q) throws Exception {
		JSONArray in = new JSONObject(new String(q.body, StandardCharsets.UTF_8)).optJSONArray("userIndex"), out = new JSONArray();
		for (int i = 0; in != null && i < in.length(); i++) {
			JSONObject p = in.getJSONObject(i);
			JSONArray fav = p.optJSONArray("favorateContents");
			String age = p.optString("age"), gender = p.optString("gender");
			if (p.optString("userId").isEmpty() || p.optString("region").isEmpty() || !age.matches("\\d+대.*")
					|| !gender.matches("남자|여자") || fav == null || fav.length() < 1 || fav.length() > 3) continue;
			Map<String, Integer> count = new LinkedHashMap<>(); // genres in the order sent; a tie goes to the first
			String genre = null;
			for (int f = 0; f < fav.length(); f++) {
				int t = TITLES.indexOf(fav.optString(f));
				if (t < 0) { count.clear(); break; }
				count.merge(GENRES[t], 1, Integer::sum);
			}
			for (Map.Entry<String, Integer> e : count.entrySet()) if (genre == null || e.getValue() > count.get(genre)) genre = e.getKey();
			if (genre == null) continue;
			int decade = Integer.parseInt(age.substring(0, age.indexOf('대')));
			String band = decade < 20 ? "청소년" : decade < 40 ? "청년" : decade < 60 ? "중년" : "장년";
			out.put(new JSONObject().put("userId", p.getString("userId")).put("recommendGroup", band + "_" + genre + "_" + (gender.equals("남자") ? "M" : "F")));
		}
		return new JSONObject().put("recommendIndex", out);
	}
}
