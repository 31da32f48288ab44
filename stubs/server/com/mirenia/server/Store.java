/*
 * In-memory state of the replacement API server (stands in for the service's database), seeded from seed.json
 * beside it. Handlers run one at a time under Store.class, so plain collections do; tests read and change the
 * public fields directly (e.g. Store.paymentsApproved = true) and call reset() to start from the seed again.
 */
package com.mirenia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
	/** PhoneInfo.getUniqueID under Robolectric (ANDROID_ID unset, so it hashes "null"): the test phone. */
	public static final String THIS_PHONE = "00000000-0033-c587-0033-c5870033c587";
	public static final int MAX_DEVICE = 4;

	/** Billing stand-in: while false every purchase answers unpaid. Tests set it to approve payments. */
	public static boolean paymentsApproved;
	/** Country code /iapi/users/ip reports for the caller ("KR" lets playback through). */
	public static String isoCode;
	/** The seed as read; areas read their extra data from it (boards, pages, search_auth, ...). */
	public static JSONObject seed;
	/** data of /api/mypage/version: googlestore {v, p, f}, category_banner, banner_list, ADULT_TIME. */
	public static JSONObject version;

	public static final List<User> users = new ArrayList<>();
	/** pc_no, parent_no (0 = top), name, ord, adult Y/N, use; the app's category table columns. */
	public static final List<JSONObject> categories = new ArrayList<>();
	/** Catalogue: detail metadata plus pc_no, price, total_price, maximum_viewing_length, type, duration (s), views, series/items. */
	public static final List<JSONObject> products = new ArrayList<>();
	/** Home banners (banner_img, tablet_img, type2 url|product, title, url or p_no). */
	public static final List<JSONObject> banners = new ArrayList<>();
	/** Home rows: key, ord, title, type2 category (pc_no) | product (mp_no, p_nos) | myvod. */
	public static final List<JSONObject> sections = new ArrayList<>();
	/** up_no, user_no, p_no, purchased_date, pay_detail, amount, hidden. */
	public static final List<JSONObject> purchases = new ArrayList<>();
	/** Wish list: ufp_no, user_no, p_no. */
	public static final List<JSONObject> favorites = new ArrayList<>();
	/** Cable subscriptions for the OTP check: otp, user_no (0 = not yet linked). */
	public static final List<JSONObject> subscribers = new ArrayList<>();
	/** EPG programmes: ChannelID, ProgramName, EpisodeID, PosterImageURL (path), ProgramStart/ProgramEnd (epoch s, today). */
	public static final List<JSONObject> epg = new ArrayList<>();
	/** Clips of channel 2: program_title, episode_ID, vod_clip_URL, keyframe_image_URL, duration. */
	public static final List<JSONObject> clips = new ArrayList<>();
	/** Product search items: ChannelID, ServiceType, ProductName/PriceCategory or LocationName/LocationAddress, images, start/end. */
	public static final List<JSONObject> shopItems = new ArrayList<>();

	/** "user_no:p_no" to the saved play position in seconds. */
	public static final Map<String, Integer> positions = new HashMap<>();
	/** user_no to "uuid:p_no" of the device now playing. */
	public static final Map<String, String> playing = new HashMap<>();
	/** "user_no:p_no" the user liked. */
	public static final Set<String> likes = new HashSet<>();
	/** Device uuid to its last push consent {push_yn, push_event_yn, push_update_yn}, with or without a user. */
	public static final Map<String, JSONObject> pushSettings = new HashMap<>();
	/** user_no that passed the password at login on a phone not yet registered (device-limit and add-phone steps). */
	public static final Set<Integer> pendingLogin = new HashSet<>();
	static int seq;

	public static class User {
		public int user_no, cash, device_del;
		public String user_id, pwd, master_pwd, buy_pwd, name, birthdate, gender, phone, di, auth_id, otp_authorized, created_at, auth_date;
		public final List<Device> devices = new ArrayList<>();

		/** 19 or older by birthdate (yyyyMMdd). */
		public boolean adult() {
			try {
				Calendar c = Calendar.getInstance();
				int age = c.get(Calendar.YEAR) - Integer.parseInt(birthdate.substring(0, 4));
				if ((c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(birthdate.substring(4, 8))) age--;
				return age >= 19;
			} catch (Exception e) { return false; }
		}

		public Device device(String uuid) {
			for (Device d : devices) if (d.uuid.equalsIgnoreCase(uuid)) return d;
			return null;
		}

		/** The user object of login and sign-up; with the session token when d is a registered device. */
		public JSONObject json(Device d) throws Exception {
			JSONObject o = new JSONObject().put("user_no", user_no).put("user_id", user_id).put("pwd", pwd).put("name", name)
					.put("auth_id", auth_id).put("otp_authorized", otp_authorized)
					.put("adult", adult() && (d == null || "Y".equalsIgnoreCase(d.adult)) ? "Y" : "N").put("user_adult", adult() ? "Y" : "N")
					.put("buy_pwd", buy_pwd == null ? JSONObject.NULL : buy_pwd).put("device_del", device_del)
					.put("birthdate", birthdate).put("gender", gender).put("created_at", created_at);
			if (d != null) o.put("push_token", d.token);
			return o;
		}
	}

	public static class Device {
		public String uuid, name, model, os, adult = "N", created_at, push_update_yn = "N", push_event_yn = "N", token, fcm_token;

		public JSONObject json(boolean withToken) throws Exception {
			JSONObject o = new JSONObject().put("uuid", uuid).put("name", name).put("model", model).put("os", os).put("adult", adult)
					.put("created_at", created_at).put("push_update_yn", push_update_yn).put("push_event_yn", push_event_yn);
			if (withToken) o.put("push_token", token);
			return o;
		}
	}

	/** Loads the seed again: every change made since is forgotten. */
	public static synchronized void reset() {
		try {
			InputStream in = Store.class.getResourceAsStream("seed.json");
			if (in == null) in = new FileInputStream("stubs/server/com/mirenia/server/seed.json");
			try (InputStream s = in) { seed = new JSONObject(new String(s.readAllBytes(), StandardCharsets.UTF_8)); }
			paymentsApproved = false;
			isoCode = "KR";
			version = seed.getJSONObject("version");
			users.clear(); positions.clear(); playing.clear(); likes.clear(); pushSettings.clear(); pendingLogin.clear();
			seq = 1000;
			JSONArray a = seed.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) users.add(readUser(a.getJSONObject(i)));
			load("categories", categories); load("products", products); load("banners", banners); load("sections", sections);
			load("purchases", purchases); load("favorites", favorites); load("subscribers", subscribers);
			load("epg", epg); load("clips", clips); load("shop_items", shopItems);
			for (JSONObject p : purchases) p.put("purchased_date", daysAgo(p.optInt("days_ago")));
			for (JSONObject e : epg) { e.put("ProgramStart", String.valueOf(today(e.getString("start")))); e.put("ProgramEnd", String.valueOf(today(e.getString("end")))); }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void load(String key, List<JSONObject> into) throws Exception {
		into.clear();
		JSONArray a = seed.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) into.add(a.getJSONObject(i));
	}

	static User readUser(JSONObject o) throws Exception {
		User u = new User();
		u.user_no = o.getInt("user_no"); u.user_id = o.getString("user_id"); u.pwd = o.getString("pwd");
		u.master_pwd = o.getString("master_pwd"); u.buy_pwd = o.isNull("buy_pwd") ? null : o.getString("buy_pwd");
		u.name = o.getString("name"); u.birthdate = o.getString("birthdate"); u.gender = o.getString("gender"); u.phone = o.getString("phone");
		u.di = di(u.name, u.birthdate, u.phone); u.auth_id = authId(u.di);
		u.otp_authorized = o.getString("otp_authorized"); u.cash = o.getInt("cash"); u.device_del = o.getInt("device_del");
		u.created_at = o.getString("created_at"); u.auth_date = daysAgo(o.optInt("auth_days_ago"));
		JSONArray a = o.getJSONArray("devices");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Device d = new Device();
			d.uuid = j.getString("uuid"); d.name = j.getString("name"); d.model = j.getString("model"); d.os = j.getString("os");
			d.adult = j.getString("adult"); d.created_at = j.getString("created_at");
			d.push_update_yn = j.getString("push_update_yn"); d.push_event_yn = j.getString("push_event_yn"); d.token = newToken();
			u.devices.add(d);
		}
		return u;
	}

	// ---- look-ups ----

	public static User user(String userId) {
		for (User u : users) if (u.user_id.equalsIgnoreCase(userId)) return u;
		return null;
	}

	public static User userByNo(String userNo) {
		for (User u : users) if (String.valueOf(u.user_no).equals(userNo)) return u;
		return null;
	}

	public static User userByToken(String token) {
		for (User u : users) for (Device d : u.devices) if (token != null && token.equals(d.token)) return u;
		return null;
	}

	public static Device deviceByToken(String token) {
		for (User u : users) for (Device d : u.devices) if (token != null && token.equals(d.token)) return d;
		return null;
	}

	public static User userByAuthId(String authId) {
		for (User u : users) if (u.auth_id.equals(authId)) return u;
		return null;
	}

	public static User userByDi(String di) {
		for (User u : users) if (u.di.equals(di)) return u;
		return null;
	}

	public static JSONObject product(String pNo) {
		for (JSONObject p : products) if (p.optString("p_no").equals(pNo)) return p;
		return null;
	}

	public static JSONObject category(int pcNo) {
		for (JSONObject c : categories) if (c.optInt("pc_no") == pcNo) return c;
		return null;
	}

	/** pc_no and every category below it. */
	public static Set<Integer> subtree(int pcNo) {
		Set<Integer> s = new HashSet<>();
		s.add(pcNo);
		for (boolean grew = true; grew; ) {
			grew = false;
			for (JSONObject c : categories) if (s.contains(c.optInt("parent_no")) && s.add(c.optInt("pc_no"))) grew = true;
		}
		return s;
	}

	/** The list-item form of a product (posters in rows, grids, search, favourites). */
	public static JSONObject item(JSONObject p) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[]{"p_no", "display_name", "thumbnail_path", "rating", "content_type", "like_hit", "adult", "window_tv", "window_pc", "window_mobile"})
			o.put(k, p.opt(k));
		return o;
	}

	// ---- helpers ----

	/** Lower-case hex SHA-256 of UTF-8, as the app's CryptoUtil.makeSha256Key sends passwords. */
	public static String sha256(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	/** The identity key of a verified person. */
	public static String di(String name, String birthdate, String phone) { return sha256(name + "|" + birthdate + "|" + phone.replaceAll("[^0-9]", "")); }

	public static String authId(String di) { return "AU" + di.substring(0, 14); }

	public static String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

	public static int nextId() { return ++seq; }

	/** Server date format, yyyy-MM-dd HH:mm:ss. */
	public static String date(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis)); }

	public static String now() { return date(System.currentTimeMillis()); }

	public static String daysAgo(int days) { return date(System.currentTimeMillis() - days * 86400000L); }

	/** Epoch seconds of HH:mm today. */
	static long today(String hhmm) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}
}
