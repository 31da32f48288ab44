/*
 * Stand-in for the channel hosts: the EPG file host (epg1.json.html, answered to POST, no code envelope), the clip
 * API (getVODClipwithProduct, code 200), the clip media host (clip files and key frames) and the XML product search
 * (Basic authentication; filters Store.shopItems by channel and broadcast time).
 */
package com.mirenia.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChannelApi {
	/** The clip list Store.clips holds (KBS2 HD). */
	static final String CLIP_SERVICE = "308721";

	public static void register(ApiServer s) {
		s.route("/schedule/epg1.json.html", q -> epg());
		s.route("/getVODClipwithProduct", ChannelApi::clips);
		s.route("/clip/", ChannelApi::clipFile);
		s.route("/rest/cuapi/search/content/advanced/SEARCH", ChannelApi::search);
	}

	/** Today's programmes of every channel; the poster made absolute, ProgramDate (yyyy-MM-dd) added. */
	static JSONObject epg() throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject e : Store.epg) {
			JSONObject o = new JSONObject(e.toString());
			o.remove("start"); o.remove("end");
			o.put("PosterImageURL", ApiServer.abs(e.getString("PosterImageURL")));
			o.put("ProgramDate", Store.date(Long.parseLong(e.getString("ProgramStart")) * 1000).substring(0, 10));
			a.put(o);
		}
		return new JSONObject().put("EPGList", a);
	}

	static JSONObject clips(ApiServer.Req q) throws Exception {
		JSONArray a = new JSONArray();
		if (CLIP_SERVICE.equals(q.get("ServiceinformationID")))
			for (JSONObject c : Store.clips) {
				JSONObject o = new JSONObject();
				for (String k : new String[]{"program_title", "episode_ID", "vod_clip_URL", "keyframe_image_URL"}) o.put(k, c.get(k));
				a.put(o);
			}
		return new JSONObject().put("code", 200).put("message", "").put("clip_info", a);
	}

	/** A key frame (PNG) or the clip itself: silence (WAV) as long as the clip runs. */
	static Object clipFile(ApiServer.Req q) throws Exception {
		String path = q.path.substring(1);
		for (JSONObject c : Store.clips) {
			if (path.equals(c.getString("keyframe_image_URL"))) return ApiServer.bytes(200, "image/png", ApiServer.png(160, 90, path));
			if (path.equals(c.getString("vod_clip_URL"))) return ApiServer.bytes(200, "audio/wav", wav(c.getInt("duration")));
		}
		return ApiServer.text(404, "text/plain", "no such clip");
	}

	static byte[] wav(int seconds) {
		int n = seconds * 8000;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII)); le(b, 36 + n, 4);
		b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)); le(b, 16, 4); le(b, 1, 2); le(b, 1, 2); le(b, 8000, 4); le(b, 8000, 4); le(b, 1, 2); le(b, 8, 2);
		b.writeBytes("data".getBytes(StandardCharsets.US_ASCII)); le(b, n, 4);
		byte[] silence = new byte[n];
		java.util.Arrays.fill(silence, (byte) 128);
		b.writeBytes(silence);
		return b.toByteArray();
	}

	static void le(ByteArrayOutputStream b, int v, int bytes) { for (int i = 0; i < bytes; i++) b.write(v >> 8 * i); }

	static final Pattern RANGE = Pattern.compile("(\\w+):\\[\"([^\"]*)\" TO \"([^\"]*)\"\\]"), CHANNEL = Pattern.compile("ChannelID:\"([^\"]*)\"");

	/**
	 * The product search: Basic credentials checked (401 asks for them), then the items of the query's ChannelID
	 * whose broadcast (EpisodeStart, EpisodeEnd; "yyyy-MM-dd HH:mm:ss" today) lies in the query's ranges, pagelen a
	 * page, as <ratings> of metadata names each followed by its <valueArray>.
	 */
	static Object search(ApiServer.Req q) throws Exception {
		JSONObject auth = Store.seed.getJSONObject("search_auth");
		String expect = "Basic " + Base64.getEncoder().encodeToString((auth.getString("user") + ":" + auth.getString("password")).getBytes(StandardCharsets.UTF_8));
		if (!expect.equals(q.ex.getRequestHeaders().getFirst("Authorization"))) {
			ApiServer.Reply r = ApiServer.text(401, "text/plain", "authentication required");
			r.headers.put("WWW-Authenticate", "Basic realm=\"search\"");
			return r;
		}
		String query = q.get("query", "");
		Matcher ch = CHANNEL.matcher(query);
		String channel = ch.find() ? ch.group(1) : null;
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject it : Store.shopItems) {
			if (!it.getString("ChannelID").equals(channel)) continue;
			String date = Store.now().substring(0, 11);
			String start = date + it.getString("start") + ":00", end = date + it.getString("end") + ":00";
			boolean in = true;
			for (Matcher m = RANGE.matcher(query); m.find(); ) {
				String v = m.group(1).equals("EpisodeStart") ? start : m.group(1).equals("EpisodeEnd") ? end : null;
				if (v != null && (v.compareTo(m.group(2)) < 0 || v.compareTo(m.group(3)) > 0)) in = false;
			}
			if (in) found.add(it);
		}
		int len = Integer.parseInt(q.get("pagelen", "10")), page = Integer.parseInt(q.get("page", "1"));
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><results total=\"" + found.size() + "\">");
		for (JSONObject it : found.subList(Math.min(found.size(), (page - 1) * len), Math.min(found.size(), page * len))) {
			x.append("<ratings>");
			for (String k : q.get("metadata", "").split(";")) {
				String v = k.equals("URL") ? new JSONObject().put("ProductImageURL", abs(it.getJSONArray("images"))).toString() : it.optString(k, null);
				if (v != null) x.append("<name>").append(k).append("</name><valueArray>").append(esc(v)).append("</valueArray>");
			}
			x.append("</ratings>");
		}
		return ApiServer.text(200, "application/xml; charset=utf-8", x.append("</results>").toString());
	}

	static JSONArray abs(JSONArray a) throws Exception {
		JSONArray b = new JSONArray();
		for (int i = 0; i < a.length(); i++) b.put(ApiServer.abs(a.getString(i)));
		return b;
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
