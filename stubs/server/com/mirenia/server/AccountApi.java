/*
 * Stand-in for the app API's account endpoints (login, id check, sign-up, identity verification, devices,
 * passwords, push token, held cash, leaving) and for the identity-verification page of the auth host, a plain
 * sign-in form standing in for the phone verification service. Rules: password hashes as the app sends them
 * (SHA-256 hex), 4 devices a user, monthly deletions left, unique ids and persons, a re-verification after a year.
 */
package com.mirenia.server;

import com.mirenia.server.ApiServer.Fail;
import com.mirenia.server.ApiServer.Req;
import com.mirenia.server.Store.Device;
import com.mirenia.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountApi {
	public static void register(ApiServer s) {
		s.route("/api/user/loginn2", AccountApi::login);
		s.route("/api/user/idchk", q -> { checkNewId(q.get("user_id", "").trim()); return ApiServer.ok(null, "사용 가능한 아이디입니다."); });
		s.route("/api/user/signup", AccountApi::signup);
		s.route("/api/user/auth", AccountApi::authPage);
		s.route("/api/user/authsuccess", AccountApi::authSuccess);
		s.route("/api/device/mydevice-v2n", AccountApi::devices);
		s.route("/api/device/delete", AccountApi::deleteDevice);
		s.route("/api/device/deviceedit-v2", AccountApi::editDevice);
		s.route("/api/user/userupdate", AccountApi::update);
		s.route("/api/user/masterbuypwd", AccountApi::checkPwd);
		s.route("/iapi/users/push-update", AccountApi::pushToken);
		s.route("/api/mypage/coupon-chk", q -> ApiServer.ok(q.user().cash));
		s.route("/api/user/userleave", AccountApi::leave);
	}

	/** CryptoUtil.APP_KEY of the app: its encryptBase64 (the login id) is AES/ECB/PKCS5Padding under this key, then Base64. */
	static final String APP_KEY = "mirenia.tbroad.k";

	/** The id as sent: CryptoUtil.encryptBase64 output, or a plain id. */
	static String userId(String sent) {
		if (sent == null) return "";
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(sent.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return sent.trim();
		}
	}

	static Object login(Req q) throws Exception {
		User u = Store.user(userId(q.get("user_id")));
		if (u == null || !u.pwd.equalsIgnoreCase(q.get("pwd", "")))
			throw new Fail(400, "아이디 또는 비밀번호가 일치하지 않습니다.");
		if (u.auth_date.compareTo(Store.daysAgo(365)) < 0)
			throw new Fail(401, "마지막 본인인증 후 1년이 경과되었습니다.", new JSONObject().put("auth_id", u.auth_id));
		Device d = u.device(q.get("device_id", ""));
		if (d == null) Store.pendingLogin.add(u.user_no);
		else Store.pendingLogin.remove(u.user_no);
		return ApiServer.ok(new JSONObject().put("user", u.json(d)).put("device", d == null ? JSONObject.NULL : d.json(true))
				.put("device_cnt", u.devices.size()));
	}

	static void checkNewId(String id) {
		if (id.length() < 4) throw new Fail(400, "아이디는 4자 이상 입력해주세요.");
		if (Store.user(id) != null) throw new Fail(400, "이미 사용중인 아이디입니다.");
	}

	static Object signup(Req q) throws Exception {
		String id = q.get("user_id", "").trim();
		checkNewId(id);
		String di = q.need("di", "본인인증 정보가 없습니다.");
		if (Store.userByDi(di) != null) throw new Fail(400, "이미 가입된 회원입니다.");
		User u = new User();
		for (User o : Store.users) u.user_no = Math.max(u.user_no, o.user_no);
		u.user_no++;
		u.user_id = id;
		u.pwd = q.need("pwd", "비밀번호를 입력해주세요.");
		u.master_pwd = q.need("master_pwd", "제한 비밀번호를 설정해주세요.");
		u.name = q.need("name", "본인인증 정보가 없습니다.");
		u.birthdate = q.need("birthdate", "본인인증 정보가 없습니다.");
		u.gender = q.get("gender", "M");
		u.phone = q.get("phone", "");
		u.di = di;
		u.auth_id = q.get("auth_id", Store.authId(di));
		u.otp_authorized = "N";
		u.device_del = 3;
		u.created_at = u.auth_date = Store.now();
		Device d = newDevice(u, q.need("device_id", "기기 정보가 없습니다."), q.get("device_model", ""));
		d.name = q.get("device_name", d.name);
		d.os = q.get("device_os", "Android");
		Store.users.add(u);
		return ApiServer.ok(new JSONObject().put("user", u.json(d)).put("device", d.json(true)), "회원가입이 완료되었습니다.");
	}

	static Device newDevice(User u, String uuid, String model) {
		if (u.devices.size() >= Store.MAX_DEVICE) throw new Fail(400, "기기는 최대 " + Store.MAX_DEVICE + "대까지 등록할 수 있습니다.");
		Device d = new Device();
		d.uuid = uuid;
		d.model = model;
		d.name = u.name + "_" + model;
		d.os = "Android";
		d.created_at = Store.now();
		d.token = Store.newToken();
		u.devices.add(d);
		return d;
	}

	/** The verification page: a form for the person's details; a filled form goes on to /api/user/authsuccess. */
	static Object authPage(Req q) {
		String error = "";
		if (q.has("name") || q.has("phone")) {
			String name = q.get("name", "").trim(), birth = q.get("birthdate", "").replaceAll("[^0-9]", ""), phone = q.get("phone", "").replaceAll("[^0-9]", "");
			// Any name with a birthdate and phone number in the right format passes straight to
			// authsuccess. The stub makes no check that the person owns the phone, which a phone
			// identity-verification service confirms through the phone itself.
			if (!name.isEmpty() && birth.matches("(19|20)\\d{6}") && phone.matches("01\\d{8,9}"))
				return ApiServer.redirect(ApiServer.base() + "/api/user/authsuccess?name=" + ApiServer.enc(name) + "&birthdate=" + birth
						+ "&gender=" + ("F".equals(q.get("gender")) ? "F" : "M") + "&phone=" + phone);
			error = "<p style=\"color:red\">입력한 정보를 확인해주세요.</p>";
		}
		return ApiServer.page("휴대폰 본인인증", error + "<form method=\"get\" action=\"/api/user/auth\">"
				+ "<p>이름 <input name=\"name\"></p><p>생년월일 <input name=\"birthdate\" placeholder=\"19900101\"></p>"
				+ "<p>성별 <select name=\"gender\"><option value=\"M\">남</option><option value=\"F\">여</option></select></p>"
				+ "<p>휴대폰 <input name=\"phone\" placeholder=\"01012345678\"></p><p><button type=\"submit\">인증하기</button></p></form>");
	}

	static Object authSuccess(Req q) throws Exception {
		String name = q.get("name", "").trim(), birth = q.get("birthdate", ""), phone = q.get("phone", "");
		if (name.isEmpty() || birth.length() != 8 || phone.isEmpty()) throw new Fail(400, "본인인증 정보가 올바르지 않습니다.");
		String di = Store.di(name, birth, phone);
		User u = Store.userByDi(di);
		JSONObject o = new JSONObject().put("name", name).put("birthdate", birth);
		if (u != null) {
			u.auth_date = Store.now();
			o.put("type", "already").put("user_id", u.user_id).put("created_at", u.created_at).put("master_pwd", u.master_pwd).put("auth_id", u.auth_id);
		} else {
			o.put("type", "new").put("gender", q.get("gender", "M")).put("auth_id", Store.authId(di)).put("di", di);
		}
		return ApiServer.ok(o);
	}

	/** The signed-in user, or during a login on an unregistered phone the user of user_no who gave the password. */
	static User account(Req q) {
		if (q.has("token")) return q.user();
		User u = Store.userByNo(q.get("user_no"));
		if (u == null || !Store.pendingLogin.contains(u.user_no)) throw new Fail(400, "로그인이 필요한 기능입니다.");
		return u;
	}

	static Object devices(Req q) throws Exception {
		User u = account(q);
		JSONArray list = new JSONArray();
		for (Device d : u.devices) list.put(d.json(false));
		return ApiServer.ok(new JSONObject().put("list", list).put("max_device", Store.MAX_DEVICE)
				.put("user", new JSONObject().put("user_no", u.user_no).put("device_del", u.device_del)));
	}

	static Object deleteDevice(Req q) throws Exception {
		User u = account(q);
		Device d = u.device(q.get("device_id", ""));
		if (d == null) throw new Fail(400, "등록되지 않은 기기입니다.");
		if (u.device_del <= 0) throw new Fail(400, "이번 달 기기 삭제 가능 횟수를 모두 사용하셨습니다.");
		u.devices.remove(d);
		u.device_del--;
		return ApiServer.ok(new JSONObject().put("device_del", u.device_del), "삭제되었습니다.");
	}

	/** Renames a device, sets its adult flag, or registers it (under the limit). The caller's own device carries its token. */
	static Object editDevice(Req q) throws Exception {
		User u = account(q);
		Device caller = q.has("token") ? Store.deviceByToken(q.get("token")) : null;
		String name = q.get("device_name", "").trim(), adult = q.get("adult", "").toUpperCase();
		if (name.length() > 15) throw new Fail(400, "기기 이름은 15자 이내로 입력해주세요.");
		if (adult.equals("Y") && !u.adult()) throw new Fail(400, "성인 회원만 성인 콘텐츠를 허용할 수 있습니다.");
		String id = q.need("device_id", "기기 정보가 없습니다.");
		Device d = u.device(id);
		if (d == null) {
			d = newDevice(u, id, q.get("device_model", ""));
			if (caller == null) caller = d;
		}
		if (!name.isEmpty()) d.name = name;
		if (q.has("device_model")) d.model = q.get("device_model");
		if (q.has("device_os")) d.os = q.get("device_os");
		if (adult.equals("Y") || adult.equals("N")) d.adult = adult;
		return ApiServer.ok(d.json(d == caller), "저장되었습니다.").put("uuid", d.uuid);
	}

	/** Sets the login, lock or buy password ("off" clears the buy password); the user by token or by the verified auth_id. */
	static Object update(Req q) {
		boolean byAuth = q.has("auth_id") && !"null".equals(q.get("auth_id"));
		User u = byAuth ? Store.userByAuthId(q.get("auth_id")) : q.user();
		if (u == null) throw new Fail(400, "가입 정보가 없습니다.");
		if (byAuth && q.has("token") && q.user() != u) throw new Fail(400, "본인인증 정보가 일치하지 않습니다.");
		if (!q.has("pwd") && !q.has("master_pwd") && !q.has("buy_pwd")) throw new Fail(400, "변경할 정보가 없습니다.");
		if (q.has("pwd")) u.pwd = q.get("pwd");
		if (q.has("master_pwd")) u.master_pwd = q.get("master_pwd");
		if (q.has("buy_pwd")) u.buy_pwd = "off".equalsIgnoreCase(q.get("buy_pwd")) ? null : q.get("buy_pwd");
		return ApiServer.ok(null, "변경되었습니다.");
	}

	/** Checks the lock password (master_pwd) or the buy password (buy_pwd); success answers data.master_pwd. */
	static Object checkPwd(Req q) throws Exception {
		User u = account(q);
		String want, sent;
		if (q.has("master_pwd")) { want = u.master_pwd; sent = q.get("master_pwd"); }
		else if (q.has("buy_pwd")) { want = u.buy_pwd; sent = q.get("buy_pwd"); }
		else throw new Fail(400, "비밀번호를 입력해주세요.");
		if (want == null) throw new Fail(400, "구매 비밀번호가 설정되어 있지 않습니다.");
		if (!want.equalsIgnoreCase(sent)) throw new Fail(400, "비밀번호가 일치하지 않습니다.");
		return ApiServer.ok(new JSONObject().put("master_pwd", u.master_pwd));
	}

	/** Keeps the push service's token on the user's device. */
	static Object pushToken(Req q) {
		User u = q.userOrNull();
		if (u == null) u = Store.userByNo(q.get("user_no"));
		if (u == null) throw new Fail(400, "회원 정보가 없습니다.");
		Device d = u.device(q.get("uuid", ""));
		if (d == null) throw new Fail(400, "등록되지 않은 기기입니다.");
		d.fcm_token = q.need("push_token", "푸시 토큰이 없습니다.");
		return ApiServer.ok(null);
	}

	static Object leave(Req q) throws Exception {
		User u = q.user();
		String key = u.user_no + ":";
		Store.users.remove(u);
		Store.purchases.removeIf(p -> p.optInt("user_no") == u.user_no);
		Store.favorites.removeIf(p -> p.optInt("user_no") == u.user_no);
		Store.positions.keySet().removeIf(k -> k.startsWith(key));
		Store.likes.removeIf(k -> k.startsWith(key));
		Store.playing.remove(String.valueOf(u.user_no));
		Store.pendingLogin.remove(u.user_no);
		for (JSONObject s : Store.subscribers) if (s.optInt("user_no") == u.user_no) s.put("user_no", 0);
		return ApiServer.ok(null, "회원탈퇴가 완료되었습니다.");
	}
}
