/*
 * Stand-in for the player's API host (GETs with a query string: playn, check-play, save-timestamp, get-playlist),
 * for the app API's /api/play/concurrent-chk and for the media host: /media/<content_id>_<L|M|H>.wav is a WAV of
 * silence as long as the content runs (8-bit mono; the quality sets the sample rate), served with Range.
 * Rules: full playback needs a signed-in user who may watch the product (free, bought and still valid, or within a
 * bought package or monthly product); a preview needs neither and holds nothing. One device of a user plays at a
 * time (Store.playing, taken by playn and check-play, given back by save-timestamp); the resume point is kept per
 * user and product in seconds (Store.positions).
 */
package com.mirenia.server;

import com.mirenia.server.ApiServer.Fail;
import com.mirenia.server.ApiServer.Req;
import com.mirenia.server.Store.Device;
import com.mirenia.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayerApi {
	public static void register(ApiServer s) {
		s.route("/api/play/concurrent-chk", PlayerApi::concurrent);
		s.route("/api/play/playn", PlayerApi::playn);
		s.route("/api/play/check-play", PlayerApi::checkPlay);
		s.route("/api/play/save-timestamp", PlayerApi::save);
		s.route("/api/play/get-playlist", PlayerApi::playlist);
		s.route("/media/", PlayerApi::media);
	}

	static JSONObject product(Req q) {
		JSONObject p = Store.product(q.get("product_id", ""));
		if (p == null) throw new Fail(400, "콘텐츠 정보가 없습니다.");
		return p;
	}

	/** The calling device's uuid: the uuid sent, else the device of the token. */
	static String uuid(Req q) {
		Device d = Store.deviceByToken(q.get("token"));
		return q.get("uuid", d == null ? "" : d.uuid);
	}

	/** The name of another device of the user that is playing now, or null. */
	static String otherDevice(User u, String uuid) {
		String now = u == null ? null : Store.playing.get(String.valueOf(u.user_no));
		if (now == null || now.startsWith(uuid + ":")) return null;
		Device d = u.device(now.substring(0, now.lastIndexOf(':')));
		return d == null ? "다른 기기" : d.name;
	}

	/** Free, or bought (itself, a package holding it or its monthly product) and still within the viewing period. */
	static boolean owns(User u, JSONObject p) throws Exception {
		if (p.optInt("price") == 0) return true;
		String no = p.getString("p_no");
		for (JSONObject b : Store.purchases) {
			JSONObject bought = Store.product(b.getString("p_no"));
			if (u == null || b.getInt("user_no") != u.user_no || bought == null || MyVodApi.validUntil(b, bought) < System.currentTimeMillis()) continue;
			JSONArray items = bought.optJSONArray("items");
			if (bought.getString("p_no").equals(no) || bought.getString("p_no").equals(p.optString("month_p_no"))
					|| items != null && items.toString().contains("\"" + no + "\"")) return true;
		}
		return false;
	}

	static Object concurrent(Req q) throws Exception {
		product(q);
		String other = otherDevice(q.userOrNull(), q.get("uuid", ""));
		JSONObject o = ApiServer.ok(null).put("result", other == null ? "OK" : "N");
		if (other != null) o.put("title", "동시 시청 제한").put("message", "다른 기기(" + other + ")에서 시청 중입니다.\n시청을 종료한 후 다시 시도해주세요.");
		return o;
	}

	static Object playn(Req q) throws Exception {
		JSONObject p = product(q);
		boolean preview = "yes".equals(q.get("preview"));
		User u = preview ? q.userOrNull() : q.user();
		if (!preview && !owns(u, p)) throw new Fail(400, "구매 후 시청할 수 있는 콘텐츠입니다.");
		String key = u == null ? null : u.user_no + ":" + p.getString("p_no");
		String rate = q.get("bit_rate", "M").matches("[LMH]") ? q.get("bit_rate") : "M";
		String other = preview ? null : otherDevice(u, uuid(q));
		if (!preview && other == null) Store.playing.put(String.valueOf(u.user_no), uuid(q) + ":" + p.getString("p_no"));
		return ApiServer.ok(new JSONObject()
				.put("otu", ApiServer.base() + "/media/" + p.getJSONObject("vod_info").getString("content_id") + "_" + rate + ".wav")
				.put("seektime", preview || key == null ? 0 : Store.positions.getOrDefault(key, 0))
				.put("asset_id", p.optString("asset_id")).put("uhd_yn", rate.equals("H") ? "Y" : "N")
				.put("like_yn", key != null && Store.likes.contains(key) ? "Y" : "N")
				.put("playing", other == null ? JSONObject.NULL : "Y").put("play_device", other == null ? "" : other));
	}

	/** Before resuming: another device's playback blocks; otherwise this device is the one playing. */
	static Object checkPlay(Req q) throws Exception {
		User u = q.user();
		JSONObject p = product(q);
		String other = otherDevice(u, uuid(q));
		if (other == null) Store.playing.put(String.valueOf(u.user_no), uuid(q) + ":" + p.getString("p_no"));
		return ApiServer.ok(new JSONObject().put("playing", other == null ? "N" : "Y").put("play_device", other == null ? "" : other));
	}

	static Object save(Req q) throws Exception {
		User u = q.user();
		JSONObject p = product(q);
		int position;
		try { position = Math.max(0, Integer.parseInt(q.get("position", "0"))); }
		catch (NumberFormatException e) { throw new Fail(400, "재생 위치가 올바르지 않습니다."); }
		Store.positions.put(u.user_no + ":" + p.getString("p_no"), position);
		if (otherDevice(u, uuid(q)) == null) Store.playing.remove(String.valueOf(u.user_no));
		return ApiServer.ok(null);
	}

	/** The episodes of the product's series in order (or the product alone), with whether the user may watch each. */
	static Object playlist(Req q) throws Exception {
		User u = q.user();
		JSONObject p = product(q);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject e : Store.products)
			if (e == p || p.has("series_no") && p.getString("series_no").equals(e.optString("series_no"))) list.add(e);
		list.sort((a, b) -> a.optInt("episode") - b.optInt("episode"));
		JSONArray a = new JSONArray();
		for (JSONObject e : list)
			a.put(new JSONObject().put("p_no", e.getString("p_no")).put("product_code", e.getString("product_code")).put("title", e.getString("display_name"))
					.put("content_id", e.getJSONObject("vod_info").getString("content_id")).put("purchase_yn", owns(u, e) ? "Y" : "N"));
		return ApiServer.ok(a);
	}

	static final Pattern MEDIA = Pattern.compile("/media/(.+)_([LMH])\\.wav"), RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	static Object media(Req q) throws Exception {
		Matcher m = MEDIA.matcher(q.path);
		JSONObject p = null;
		if (m.matches()) for (JSONObject e : Store.products) if (p == null && m.group(1).equals(e.getJSONObject("vod_info").getString("content_id"))) p = e;
		if (p == null || p.optInt("duration") <= 0) return ApiServer.text(404, "text/plain", "no such media");
		int rate = 8000 << "LMH".indexOf(m.group(2));
		long size = 44 + (long) p.getInt("duration") * rate, from = 0, to = size - 1;
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt((int) (size - 8)).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt((int) (size - 44));
		String range = q.ex.getRequestHeaders().getFirst("Range");
		Matcher r = RANGE.matcher(range == null ? "" : range);
		ApiServer.Reply out = ApiServer.bytes(200, "audio/wav", new byte[0]);
		if (r.matches() && !(r.group(1) + r.group(2)).isEmpty()) {
			if (r.group(1).isEmpty()) from = size - Long.parseLong(r.group(2));
			else { from = Long.parseLong(r.group(1)); if (!r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2))); }
			if (from < 0 || from > to) return ApiServer.text(416, "text/plain", "bad range");
			out.status = 206;
			out.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		out.headers.put("Accept-Ranges", "bytes");
		out.length = to - from + 1;
		out.stream = silence(h.array(), from, out.length);
		return out;
	}

	/** count bytes of the file from offset: the header, then silence (0x80 in 8-bit PCM). */
	static InputStream silence(byte[] header, long offset, long count) {
		return new InputStream() {
			long pos = offset, left = count;
			@Override public int read() { byte[] b = new byte[1]; return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff; }
			@Override public int read(byte[] b, int off, int len) {
				if (left <= 0) return -1;
				int n = (int) Math.min(len, left);
				Arrays.fill(b, off, off + n, (byte) 0x80);
				for (int i = 0; i < n && pos + i < header.length; i++) b[off + i] = header[(int) pos + i];
				pos += n; left -= n;
				return n;
			}
		};
	}
}
