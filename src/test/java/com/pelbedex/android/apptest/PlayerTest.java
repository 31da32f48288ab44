/*
 * Robolectric tests of starting playback through VideoViewStarter and of VideoPlayerActivity, run
 * against the Store server. host() builds a bare Activity and sets the boot preferences; start()
 * passes a Store product's fields to VideoViewStarter; play() waits for the intent it starts and
 * opens that player. Playback time is driven by the paused main looper: idleFor advances one
 * second per step, until advances 100 ms per check, and settle waits on the wall clock so server
 * replies can land. Store.playing, Store.positions and Store.likes are shared with the server and
 * asserted after each action, keyed by 1 and by 1:<product>.
 */
package com.pelbedex.android.apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirenia.server.Store;
import com.mirenia.tbroad.AppTest;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.fragment.category.VideoViewStarter;
import com.mirenia.tbroad.view.PackageListDialog;
import com.mirenia.utils.PrefUtil;
import com.pelbedex.android.ovenplayer.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starting playback (VideoViewStarter), the player screen on the player stand-in, and the player's test screen. */
public class PlayerTest extends AppTest {
	/**
	 * The screen whose started intents play and the tests read.
	 */
	Activity host;

	/** A screen of the app with the boot flags set (country KR, mobile data allowed); signed in as tester when asked. */
	Activity host(boolean signedIn) {
		// A bare Activity is enough as the Context that starts the player, and shadowOf can read
		// what it started.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		PrefUtil p = new PrefUtil(host);
		p.setPrefDataBool("userIpKr", true);
		p.setPrefDataBool("setting_data", true);
		if (signedIn) {
			p.setPrefDataString("user_id", "tester");
			// The push token is tester's token for this phone, so server calls are made as that
			// device.
			p.setPrefDataString("push_token", Store.user("tester").device(Store.THIS_PHONE).token);
		}
		return host;
	}

	static void start(Context c, String pNo, boolean preview) throws Exception {
		// Product fields are passed in the order startVideoView takes them: number, product code,
		// vod_info content_id, 0, display name, preview flag, preview period, asset id.
		JSONObject p = Store.product(pNo);
		VideoViewStarter.startVideoView(c, pNo, p.getString("product_code"), p.getJSONObject("vod_info").getString("content_id"), "0",
				p.getString("display_name"), preview, p.getString("preview_period"), p.getString("asset_id"));
	}

	/** Starts the product as the detail page does and opens the player screen it starts. */
	VideoPlayerActivity play(String pNo, boolean preview) throws Exception {
		start(host, pNo, preview);
		// The start path calls the server first, so the intent arrives only after its reply.
		idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		return follow(host, VideoPlayerActivity.class);
	}

	static String shown(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	/**
	 * Advances looper time one second at a time for the given number of seconds.
	 */
	static void idleFor(int seconds) { for (int i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

	/** Lets playback time pass (0.1 s a step) until the condition holds, while the player's HTTP replies arrive. */
	static void until(BooleanSupplier c) {
		// Each check first advances looper time by 100 ms, so the condition sees playback move as
		// idleUntil repeats it.
		idleUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return c.getAsBoolean(); });
	}

	/** Runs the main looper for half a second of real time, without playback time passing, while requests in flight land. */
	static void settle() {
		// Uses the wall clock rather than looper time, so requests already sent can finish without
		// the player's clock advancing.
		long end = System.currentTimeMillis() + 500;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	/** Waits until the content plays: the loading dialog is gone and, a second on, the end time shows. */
	static void playing(VideoPlayerActivity v, String end) {
		// Waits until the loading dialog is gone, then one more second, after which tvEnd must
		// show the content length, for example 01:50:00 for product 101.
		until(() -> !v.loading.isShowing());
		idleFor(1);
		assertEquals(end, shown(v, R.id.tvEnd));
	}

	/** A finger put down at (x, y) and moved by (dx, dy) in steps; lift() takes it off. */
	static void swipe(Activity a, float x, float y, float dx, float dy, int steps) {
		// Sends DOWN, then steps MOVE events 20 ms apart at fractions i/steps of (dx, dy); with
		// steps 3 and dx 300 the finger passes x+100, x+200, x+300, and with steps 0 only DOWN is
		// sent.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
	}

	static void lift(Activity a) {
		long t = SystemClock.uptimeMillis();
		// UP ends the gesture, and the idle lets the player act on the release.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/**
	 * A tap is a DOWN at (100, 120) with no moves followed by UP.
	 */
	static void tap(Activity a) { swipe(a, 100, 120, 0, 0, 0); lift(a); }

	/** Drags the progress bar to ms. */
	static void drag(Activity a, int ms) {
		SeekBar bar = a.findViewById(R.id.seekBar1);
		// Calls the seek bar's listener directly, in the order a real drag produces: start, change
		// with fromUser true, stop; progress is in milliseconds.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		l.onProgressChanged(bar, ms, true);
		l.onStopTrackingTouch(bar);
		idle();
	}

	static void clickDialog(String button) {
		click(dialog().getWindow().getDecorView(), button);
	}

	@Test
	public void packageListStartsThePlayer() throws Exception {
		host(true);
		JSONArray items = new JSONArray();
		// Three episodes go into the dialog; picking the first must start the player with content
		// C201, preview no, preview_time 120 and this phone's id, and the server then records this
		// phone playing 201.
		for (String no : new String[]{"201", "202", "203"}) items.put(Store.product(no));
		PackageListDialog.Builder b = new PackageListDialog.Builder(host);
		b.setArray(items);
		PackageListDialog d = b.create();
		d.show();
		click(d.getWindow().getDecorView(), "주말 대소동 1회");
		idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent i = shadowOf(host).peekNextStartedActivity();
		assertEquals("C201", i.getStringExtra("content_id"));
		assertEquals("no", i.getStringExtra("preview"));
		assertEquals("120", i.getStringExtra("preview_time"));
		assertEquals(Store.THIS_PHONE, i.getStringExtra("device_id"));
		VideoPlayerActivity v = follow(host, VideoPlayerActivity.class);
		playing(v, "01:00:00");
		assertEquals("주말 대소동 1회", shown(v, R.id.tvSubject));
		assertEquals(Store.THIS_PHONE + ":201", Store.playing.get("1"));
	}

	@Test
	public void startGates() throws Exception {
		host(true);
		// The gates are tried in turn: being abroad first, then mobile data being off, whose 설정
		// button opens the settings page.
		new PrefUtil(host).setPrefDataBool("userIpKr", false);
		start(host, "101", false);
		assertTrue(dialogText().contains("해외에서는 시청 및 구매서비스가 제한됩니다."));

		new PrefUtil(host).setPrefDataBool("userIpKr", true);
		new PrefUtil(host).setPrefDataBool("setting_data", false);
		start(host, "101", false);
		assertTrue(dialogText().contains("Wi-fi연결이 되어 있지 않습니다."));
		clickDialog("설정");
		Intent i = shadowOf(host).getNextStartedActivity();
		assertEquals(SubActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("PAGE_TYPE_SETTING", i.getStringExtra("page"));

		// another device of the user is playing: the server's alert, no player
		new PrefUtil(host).setPrefDataBool("setting_data", true);
		// The user's entry in Store.playing is held by tab-0001 on 102, so the server refuses with
		// an alert naming that device and no player starts.
		Store.playing.put("1", "tab-0001:102");
		start(host, "101", false);
		idleUntil(() -> dialogText().contains("동시 시청 제한"));
		assertTrue(dialogText().contains("거실 태블릿"));
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void anotherDeviceStopsThePlayer() throws Exception {
		host(true);
		// the tablet starts between the check and the player screen: the screen alerts and closes
		start(host, "102", false);
		idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		Store.playing.put("1", "tab-0001:102");
		VideoPlayerActivity v = follow(host, VideoPlayerActivity.class);
		idleUntil(() -> dialogText().contains("다른기기에서\n시청중입니다.(거실 태블릿)"));
		clickDialog("확인");
		assertTrue(v.isFinishing());
		assertEquals("tab-0001:102", Store.playing.get("1"));

		// the tablet starts while this phone is paused: resuming is refused
		Store.playing.clear();
		v = play("101", false);
		playing(v, "01:50:00");
		v.findViewById(R.id.pause).performClick();
		Store.playing.put("1", "tab-0001:101");
		v.findViewById(R.id.pause).performClick();
		assertTrue(dialogText().contains("시청중입니다.(거실 태블릿)"));
		clickDialog("확인");
		assertTrue(v.isFinishing());
	}

	@Test
	public void resumeWatermarkAndBackSaves() throws Exception {
		host(true);
		// A saved position for 1:101 makes the player offer to resume; resuming must put playback
		// near that point.
		Store.positions.put("1:101", 598);
		VideoPlayerActivity v = play("101", false);
		idleUntil(() -> dialogText().contains("이어보기 정보가 있습니다."));
		clickDialog("이어보기");
		playing(v, "01:50:00");
		assertTrue(shown(v, R.id.tvCurrent).matches("00:09:5[56]"));
		TextView water = v.findViewById(R.id.tvWater);
		// The watermark may take up to eight seconds to appear; the loop stops as soon as it is
		// visible, and it must show the user id.
		for (int i = 0; i < 8 && water.getVisibility() != View.VISIBLE; i++) idleFor(1);
		assertEquals("tester", water.getText().toString());
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(v::isFinishing);
		// Back must save at least 600, past the 598 resumed from, and clear the playing entry.
		assertTrue(Store.positions.get("1:101") >= 600);
		assertNull(Store.playing.get("1"));
	}

	@Test
	public void controlsAndGestures() throws Exception {
		host(true);
		VideoPlayerActivity v = play("102", false);
		playing(v, "01:35:00");
		View controls = v.findViewById(R.id.frameLayout);
		// A tap shows the controls; six idle seconds must hide them again.
		tap(v);
		assertEquals(View.VISIBLE, controls.getVisibility());
		idleFor(6);
		assertEquals(View.GONE, controls.getVisibility());
		// lock: only the lock button's group shows
		tap(v);
		View lock = v.findViewById(R.id.btnLock);
		// Locking hides the controls; while locked, a tap shows only the lock button's group, and
		// unlocking brings the bottom bar back.
		lock.performClick();
		assertEquals(View.GONE, controls.getVisibility());
		tap(v);
		assertTrue(lock.isShown());
		assertFalse(v.findViewById(R.id.bottomLayout).isShown());
		lock.performClick();
		assertTrue(v.findViewById(R.id.bottomLayout).isShown());
		// pause holds the position, the second press resumes (check-play)
		v.findViewById(R.id.pause).performClick();
		String at = shown(v, R.id.tvCurrent);
		idleFor(3);
		assertEquals(at, shown(v, R.id.tvCurrent));
		v.findViewById(R.id.pause).performClick();
		idleFor(6);
		assertFalse(at.equals(shown(v, R.id.tvCurrent)));

		// a swipe right of 300 px moves 9 s on
		drag(v, 60000);
		idleFor(1);
		swipe(v, 40, 120, 300, 0, 3);
		assertEquals("00:01:10", shown(v, R.id.tvState));
		lift(v);
		idleFor(1);
		assertTrue(shown(v, R.id.tvCurrent).matches("00:01:(09|10)"));
		// up on the left half: brighter; up on the right half: louder
		swipe(v, 40, 400, 0, -300, 6);
		assertTrue(shown(v, R.id.tvState).startsWith("밝기 : "));
		assertTrue(v.getWindow().getAttributes().screenBrightness > 0);
		lift(v);
		AudioManager am = (AudioManager) v.getSystemService(Context.AUDIO_SERVICE);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		swipe(v, 280, 400, 0, -300, 6);
		assertTrue(shown(v, R.id.tvState).startsWith("소리 : "));
		lift(v);
		assertTrue(am.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
	}

	@Test
	public void qualityChangeKeepsThePosition() throws Exception {
		host(true);
		VideoPlayerActivity v = play("101", false);
		playing(v, "01:50:00");
		drag(v, 120000);
		// The quality buttons have ids 0, 1 and 2; tapping the current UHD button opens the
		// choices, and choosing HD must switch, hide UHD and keep the position near the dragged-to
		// point.
		View md = v.findViewById(0), hd = v.findViewById(1), uhd = v.findViewById(2);
		tap(v);
		assertEquals(R.drawable.btn_uhd_on, shadowOf(uhd.getBackground()).getCreatedFromResId());
		uhd.performClick();
		assertEquals(View.VISIBLE, hd.getVisibility());
		hd.performClick();
		assertEquals(R.drawable.btn_hd_on, shadowOf(hd.getBackground()).getCreatedFromResId());
		idleUntil(() -> hd.getVisibility() == View.VISIBLE && uhd.getVisibility() == View.GONE);
		assertEquals(R.drawable.btn_hd_on, shadowOf(hd.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, md.getVisibility());
		idleFor(2);
		assertTrue(shown(v, R.id.tvCurrent).startsWith("00:01:5"));
		// The same menu is used to step down to MD.
		hd.performClick();
		md.performClick();
		assertEquals(View.GONE, hd.getVisibility());
		idleUntil(() -> md.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.btn_md_on, shadowOf(md.getBackground()).getCreatedFromResId());
	}

	@Test
	public void likeAndLikedContentPlays() throws Exception {
		host(true);
		VideoPlayerActivity v = play("101", false);
		playing(v, "01:50:00");
		tap(v);
		// A like must toast and add 1:101 to Store.likes; closing saves a position, so the next
		// open offers to resume.
		v.findViewById(R.id.btnLike).performClick();
		idleUntil(() -> "좋아요를 하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Store.likes.contains("1:101"));
		v.findViewById(R.id.btnClose).performClick();
		until(v::isFinishing);

		// liked before: the button shows it and the content still plays
		VideoPlayerActivity again = play("101", false);
		idleUntil(() -> dialogText().contains("이어보기"));
		clickDialog("처음부터 보기");
		playing(again, "01:50:00");
		assertEquals(R.drawable.btn_like_on, shadowOf(again.findViewById(R.id.btnLike).getBackground()).getCreatedFromResId());
		tap(again);
		again.findViewById(R.id.btnLike).performClick();
		assertEquals("이미 좋아요를 하였습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextEpisodeSavesTheFinishedOne() throws Exception {
		host(true);
		// A purchase of 202 for user 1 allows the next episode; saved positions are 1200 for 201
		// and 500 for 202.
		Store.purchases.add(new JSONObject().put("up_no", 90).put("user_no", 1).put("p_no", "202").put("purchased_date", Store.now())
				.put("pay_detail", "credit").put("amount", 1500).put("hidden", false));
		Store.positions.put("1:201", 1200);
		Store.positions.put("1:202", 500);
		VideoPlayerActivity v = play("201", false);
		idleUntil(() -> dialogText().contains("이어보기"));
		clickDialog("처음부터 보기");
		playing(v, "01:00:00");
		// 3,550,000 ms is 10 s before the 01:00:00 end (3,600,000 ms); the next-episode panel must
		// appear, and accepting it saves 0 for the finished 201 while keeping 500 for 202.
		drag(v, 3550000);
		until(() -> v.findViewById(R.id.seriesRelativeLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, v.findViewById(R.id.seriesRelativeLayout).getVisibility());
		assertEquals("다음화를 이어 보시겠습니까?", shown(v, R.id.tvSeriesRelaInfo));
		v.findViewById(R.id.btnSeriesRelaOk).performClick();
		idleUntil(() -> dialogText().contains("이어보기 정보가 있습니다."));
		assertEquals(0, (int) Store.positions.get("1:201"));
		assertEquals(500, (int) Store.positions.get("1:202"));
		assertEquals("주말 대소동 2회", shown(v, R.id.tvSubject));
		assertEquals(Store.THIS_PHONE + ":202", Store.playing.get("1"));
	}

	@Test
	public void playingToTheEndSavesZeroAndCloses() throws Exception {
		host(true);
		VideoPlayerActivity v = play("102", false);
		playing(v, "01:35:00");
		// 5,700,000 ms is 01:35:00, so this drags to 3 s before the end; playing out must save 0
		// and clear the playing entry.
		drag(v, 5700000 - 3000);
		until(v::isFinishing);
		assertEquals(0, (int) Store.positions.get("1:102"));
		assertNull(Store.playing.get("1"));
		// the tablet saves its own point afterwards: the ended screen saves no more
		settle();
		Store.positions.put("1:102", 300);
		idleFor(3);
		settle();
		assertEquals(300, (int) Store.positions.get("1:102"));
	}

	@Test
	public void callEndingAfterTheCloseLeavesThePlayerClosed() throws Exception {
		host(true);
		start(host, "101", false);
		idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		// The controller is kept so the test can pause, stop and destroy the player after it
		// closes.
		ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		VideoPlayerActivity v = c.get();
		playing(v, "01:50:00");
		// a call rings, the user closes the player, then the call ends
		TelephonyManager tm = (TelephonyManager) v.getSystemService(Context.TELEPHONY_SERVICE);
		// A call rings during playback, the player is closed and destroyed; the call then ending
		// must not mark the user as playing again.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(v::isFinishing);
		c.pause().stop().destroy();
		assertNull(Store.playing.get("1"));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertNull(Store.playing.get("1"));
	}

	@Test
	public void previewStopsAtItsLimit() throws Exception {
		host(false);
		VideoPlayerActivity v = play("101", true);
		// A signed-out preview runs for three minutes: likes are refused and seeking is ignored.
		assertEquals("yes", v.getIntent().getStringExtra("preview"));
		playing(v, "00:03:00");
		tap(v);
		v.findViewById(R.id.btnLike).performClick();
		assertEquals("미리보기시에는 좋아요를 할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		drag(v, 3000000);	// no seeking in a preview
		idleFor(1);
		assertTrue(shown(v, R.id.tvCurrent).startsWith("00:00:0"));
		// The two earlier idle seconds plus 176 put playback at 178 s, still open; four more pass
		// the 180 s limit, the player must close, and no position is saved.
		idleFor(176);
		assertFalse(v.isFinishing());
		idleFor(4);
		until(v::isFinishing);
		assertTrue(Store.positions.isEmpty());
	}

	@Test
	public void testScreenOpensThePlayerWithoutContent() {
		// The test screen's 재생 1 opens the player with no content; it must toast a failure,
		// finish, and have no tvEnd view.
		main m = Robolectric.buildActivity(main.class).setup().get();
		click(m.getWindow().getDecorView(), "재생 1");
		VideoPlayerActivity v = follow(m, VideoPlayerActivity.class);
		assertEquals("재생을 실패하였습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(v.isFinishing());
		assertNull(v.findViewById(R.id.tvEnd));
	}
}
