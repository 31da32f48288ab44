/*
 * Each player uuid gets an Engine that only keeps a millisecond clock on the main looper: prepare
 * reads a WAV header for the duration, start, pause, seek and stop move the position, and results
 * come back as cbEvent codes. A native player decodes and draws the media, but here nothing is
 * decoded or drawn, so only timing, status and events behave like playback.
 */
package com.pelbedex.android.ovenstub;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the player's missing native library (renderer and DRM agent): Robolectric shadow of
 * OvenMediaPlayer's native methods, registered in src/test/resources/robolectric.properties.
 * A clock-driven engine per uuid: prepare reads the WAV header of the data source (a ranged GET of
 * its first 44 bytes) for the duration; the position runs on SystemClock.uptimeMillis() while
 * playing. Events go through the player's callback methods (cbEvent, cbChangeSurfaceDimension),
 * posted on the main looper. Nothing is decoded, rendered or decrypted; DRM calls answer success.
 */
@Implements(OvenMediaPlayer.class)
public class ShadowOvenMediaPlayer {
	/**
	 * Every prepared source reports these fixed dimensions, through cbChangeSurfaceDimension and
	 * commands 23 and 24, whatever the media holds; a real player reports the source's own frame
	 * size.
	 */
	static final int VIDEO_W = 1280, VIDEO_H = 720;
	static final Map<String, Engine> engines = new HashMap<>();

	@RealObject OvenMediaPlayer player;

	static class Engine {
		final String uuid;
		final WeakReference<OvenMediaPlayer> mp;
		final Handler h = new Handler(Looper.getMainLooper());
		int status = OvenMediaPlayer.OVEN_STATUS_IDLE, duration, max, base;
		long since;
		Surface surface;
		final Runnable endCheck = () -> {
			if (status == OvenMediaPlayer.OVEN_STATUS_PLAY && position() >= end()) {
				base = end();
				status = OvenMediaPlayer.OVEN_STATUS_STOP;
				event(200);
			}
		};

		Engine(String uuid, OvenMediaPlayer mp) { this.uuid = uuid; this.mp = new WeakReference<>(mp); }

		int end() { return max > 0 ? Math.min(duration, max) : duration; }

		int position() {
			if (status != OvenMediaPlayer.OVEN_STATUS_PLAY) return base;
			return (int) Math.min(end(), base + SystemClock.uptimeMillis() - since);
		}

		void hold() { base = position(); h.removeCallbacks(endCheck); }

		void play() {
			since = SystemClock.uptimeMillis();
			status = OvenMediaPlayer.OVEN_STATUS_PLAY;
			h.removeCallbacks(endCheck);
			h.postAtTime(endCheck, this, since + Math.max(0, end() - base));
		}

		/** posts with this engine as token, so stop and reset can cancel */
		void post(Runnable r) { h.postAtTime(r, this, SystemClock.uptimeMillis()); }

		void event(int code) {
			OvenMediaPlayer p = mp.get();
			if (p != null) try { p.cbEvent(uuid, code, 0, 0, null); } catch (InterruptedException ignored) { }
		}

		void size() {
			OvenMediaPlayer p = mp.get();
			if (p != null && surface != null) p.cbChangeSurfaceDimension(VIDEO_W, VIDEO_H);
		}

		void prepare(int startMs, String uri) {
			h.removeCallbacksAndMessages(this);
			status = OvenMediaPlayer.OVEN_STATUS_PREPARING;
			post(() -> {
				// The duration comes only from a canonical WAV header, so any other source, such
				// as a video stream that a real player would open, fails here with event 101.
				int d = wavDuration(uri);
				if (d < 0) {
					status = OvenMediaPlayer.OVEN_STATUS_PREPARED_FAILED;
					event(101);
					return;
				}
				duration = d;
				base = Math.max(0, Math.min(end(), startMs));
				status = OvenMediaPlayer.OVEN_STATUS_PREPARED;
				size();
				event(100);
			});
		}
	}

	/** Duration in ms from a canonical 44-byte WAV header (byte rate at 28, data size at 40); -1 if unreadable. */
	static int wavDuration(String uri) {
		try {
			URLConnection c = new URL(uri).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.setRequestProperty("Range", "bytes=0-43");
			byte[] b = new byte[44];
			try (InputStream in = c.getInputStream()) { new DataInputStream(in).readFully(b); }
			ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
			if (bb.getInt(0) != 0x46464952 || bb.getInt(8) != 0x45564157 || bb.getInt(28) <= 0) return -1; // "RIFF", "WAVE"
			return (int) ((bb.getInt(40) & 0xffffffffL) * 1000 / bb.getInt(28));
		} catch (Exception e) {
			return -1;
		}
	}

	@Implementation protected static void setLimitBandwidthJNI(int connectSpeed, int readSpeed) { }
	@Implementation protected static void nativeSetSystemInfo(int sdkVersion, String release, String manufacturer, String model, String product, String board, String dir, String extenalStorageDir, String userAgent, String appName, int processorCount) { }
	@Implementation protected void nativeSetUserAgent(String userAgent) { }
	@Implementation protected void nativeSetUseHardwareCodec(String uuid, int forUsage, boolean enable) { }
	@Implementation protected void nativeSetFFmpegLogEnable(boolean enable) { }
	@Implementation protected int nativeAuth(String appName, String packageName) { return 0; }

	@Implementation
	protected void nativeInit(String uuid) {
		Engine e = new Engine(uuid, player);
		engines.put(uuid, e);
		e.h.post(() -> e.event(10000));
	}

	@Implementation
	protected void nativeUninit(String uuid) {
		Engine e = engines.remove(uuid);
		if (e != null) e.h.removeCallbacksAndMessages(null);
	}

	@Implementation
	protected void setDisplaySurface(String uuid, Surface surface) {
		Engine e = engines.get(uuid);
		if (e == null) return;
		boolean attach = e.surface == null && surface != null;
		e.surface = surface;
		if (attach && e.duration > 0) e.h.post(e::size);
	}

	@Implementation
	protected void clearDisplaySurface(String uuid) {
		Engine e = engines.get(uuid);
		if (e != null) e.surface = null;
	}

	@Implementation
	protected int nativeCommand(String uuid, int command, int param1, String param2) {
		Engine e = engines.get(uuid);
		if (e == null) return 0;
		int s = e.status;
		switch (command) {
			case 1:		/* setDataSource: kept until prepare */
				return 0;
			case 10:	/* prepare(start ms, uri) */
				e.prepare(param1, param2);
				return 0;
			case 2:		/* start: only once prepared */
				if (s == OvenMediaPlayer.OVEN_STATUS_PREPARED || s == OvenMediaPlayer.OVEN_STATUS_PAUSE) e.play();
				return 0;
			case 3:		/* pause */
				if (s == OvenMediaPlayer.OVEN_STATUS_PLAY) { e.hold(); e.status = OvenMediaPlayer.OVEN_STATUS_PAUSE; }
				return 0;
			case 4:		/* stop */
			case 35:	/* stopAsync */
				if (s == OvenMediaPlayer.OVEN_STATUS_IDLE) return 0;
				e.hold();
				e.h.removeCallbacksAndMessages(e);
				e.status = OvenMediaPlayer.OVEN_STATUS_STOP;
				return 0;
			case 5:		/* seekTo(ms) */
				if (s != OvenMediaPlayer.OVEN_STATUS_PREPARED && s != OvenMediaPlayer.OVEN_STATUS_PLAY && s != OvenMediaPlayer.OVEN_STATUS_PAUSE) return 0;
				e.base = Math.max(0, Math.min(e.end(), param1));
				if (s == OvenMediaPlayer.OVEN_STATUS_PLAY) e.play();
				e.post(() -> e.event(105));
				return 0;
			case 13:	/* duration; in preview the limit */
				return e.end();
			case 14:	/* position */
				return e.position();
			case 15:	/* status */
				return s;
			case 23:
				return e.duration > 0 ? VIDEO_W : 0;
			case 24:
				return e.duration > 0 ? VIDEO_H : 0;
			case 25:	/* preview limit (ms) */
				e.hold();
				e.max = param1;
				if (s == OvenMediaPlayer.OVEN_STATUS_PLAY) e.play();
				return 0;
			case 200:	/* reset */
				e.h.removeCallbacksAndMessages(e);
				e.status = OvenMediaPlayer.OVEN_STATUS_IDLE;
				e.base = e.duration = 0;
				return 0;
			default:	/* 6, 22, 99 and the rest */
				return 0;
		}
	}

	/**
	 * All DRM calls return fixed values and ignore the file, type, quality and options, so no
	 * licence is checked and nothing is decrypted, unlike a real DRM agent.
	 */
	@Implementation protected int nativeDRMIsCARM(String uuid, String fileName) { return 0; }
	@Implementation protected int nativeDRMOpenCARM(String uuid, String fileName, String type, int quality) { return 1; }
	@Implementation protected int nativeDRMSetCARM(String uuid, String optionJID, String optionSnapshot, String optionUrlDRM, String optionUrlResource, String optionStreamJID, String optionUrlUsage, String optionPlatform) { return 0; }
	@Implementation protected void nativeDRMCloseCARM(String uuid) { }
	@Implementation protected int nativeDRMAgentCommand(String uuid, int command, boolean param) { return 0; }
}
