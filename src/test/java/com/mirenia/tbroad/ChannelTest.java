/*
 * Opens SubActivity's channel list and schedule pages, DetailActivity programme pages and
 * ChannelActivity against the server's Store data, passing extras as name/value pairs through its
 * own open(). programme() chains the steps a user takes: open a channel's schedule, wait for a
 * cell, tap it, and follow to the detail page it started. Tests change Store.shopItems before
 * opening a page, since the page reads them on load. Installed apps and resolvable intents are
 * declared on the package manager's shadow.
 */
package com.mirenia.tbroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mirenia.server.ApiServer;
import com.mirenia.server.Store;
import com.mirenia.tbroad.data.TbroadDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The channel schedule (list, schedule, programme detail with its products) and ChannelActivity, which nothing in the app starts. */
public class ChannelTest extends AppTest {

	static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras alternate name and value; an odd count runs past the array at extras[k + 1].
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		T a = Robolectric.buildActivity(type, i).setup().get();
		idle();
		return a;
	}

	static DetailActivity programme(String chNum, String cell) {
		SubActivity schedule = open(SubActivity.class, "page", SubActivity.PAGE_TPYE_CHANNEL_SUB, "chNum", chNum);
		// The schedule comes from the server, so the cell is awaited before tapping.
		idleUntil(() -> text(schedule).contains(cell));
		tapCell(schedule.getWindow().getDecorView(), cell);
		// follow() fails unless the tap started a DetailActivity, and builds that page from the
		// started intent.
		return follow(schedule, DetailActivity.class);
	}

	@Test
	public void channelListOpensScheduleAndBackReturns() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user taps, as on a phone
		SubActivity list = open(SubActivity.class, "page", SubActivity.PAGE_TPYE_CHANNEL);
		assertTrue(text(list).contains("채널 편성표\n"));
		for (String ch : new String[]{"KBS1", "KBS2", "SBS", "MBC", "JTBC", "tvN", "CJO"}) assertTrue(ch, text(list).contains(ch + "\n"));
		// The logo sits in the same row as the label, so it is looked up from the label's parent.
		View logo = ((View) find(list.getWindow().getDecorView(), "JTBC", false).getParent()).findViewById(R.id.img_category_sub);
		assertEquals(R.drawable.jtbc, shadowOf(logo.getBackground()).getCreatedFromResId());

		tapCell(list.getWindow().getDecorView(), "JTBC");
		SubActivity schedule = follow(list, SubActivity.class);
		// Tapping JTBC passes channel number "12" to the schedule.
		assertEquals("12", schedule.getIntent().getStringExtra("chNum"));
		idleUntil(() -> text(schedule).contains("시사 토론 02회"));
		assertTrue(text(schedule).contains("요리 한판 01회"));
		assertTrue(!text(schedule).contains("뉴스"));

		schedule.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the schedule starts a new channel list instead of just finishing; follow()
		// asserts that start.
		SubActivity back = follow(schedule, SubActivity.class);
		assertTrue(text(back).contains("KBS1\n"));
	}

	@Test
	public void channel2ScheduleHasClipsAndEpgWithPosters() {
		SubActivity schedule = open(SubActivity.class, "page", SubActivity.PAGE_TPYE_CHANNEL_SUB, "chNum", "2");
		String[] cells = {"주말 대소동 하이라이트 12회", "봄날의 약속 예고 13회", "주말 대소동 01회", "봄날의 약속 02회"};
		// Each cell must appear as a whole line; the trailing newline stops a longer title from
		// matching.
		idleUntil(() -> { for (String c : cells) if (!text(schedule).contains(c + "\n")) return false; return true; });
		for (String c : cells) {
			ImageView poster = ((View) find(schedule.getWindow().getDecorView(), c, false).getParent()).findViewById(R.id.img_category_sub);
			// Posters load asynchronously, so each row's image is awaited in turn.
			idleUntil(() -> poster.getDrawable() != null);
		}
	}

	@Test
	public void programmeDetailListsProductsAndOpensCommerce() throws Exception {
		// a product without images is listed too
		Store.shopItems.get(1).put("images", new JSONArray());
		DetailActivity detail = programme("9", "생활 쇼핑 01회");
		idleUntil(() -> text(detail).contains("무선 청소기"));
		String shown = text(detail);
		assertTrue(shown, shown.contains("생활 쇼핑 01회\n00:00~12:00\n"));
		assertTrue(shown, shown.contains("상품명\n무선 청소기\n금액\n159000원\n"));
		assertTrue(shown, shown.contains("여름 이불 세트\n금액\n49000원\n"));
		assertTrue(((ImageView) detail.findViewById(R.id.img_detail_poster)).getDrawable() != null);
		// This programme has no clip, so its preview button is gone.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_category_detail_preview).getVisibility());

		// No store app either: a row opens nothing, and the page stays.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tapCell(detail.getWindow().getDecorView(), "무선 청소기");
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertFalse(detail.isFinishing());
		// Turned off again so the next start is recorded whether or not it resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// Not installed: a row opens the commerce app's market page.
		tapCell(detail.getWindow().getDecorView(), "무선 청소기");
		Intent market = shadowOf(detail).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.apposter.itintv.preview"), market.getData());

		// Installed: the button launches it.
		ShadowPackageManager pm = shadowOf(detail.getPackageManager());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.apposter.itintv.preview";
		// Installs the commerce package with a main activity under a launcher filter, so a launch
		// intent for the package resolves to main.
		pm.installPackage(app);
		ComponentName main = new ComponentName(app.packageName, app.packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		detail.findViewById(R.id.btn_call_commerce).performClick();
		assertEquals(main, shadowOf(detail).getNextStartedActivity().getComponent());
	}

	@Test
	public void shopRowsOnAirOnlyAndClipPreview() throws Exception {
		DetailActivity shop = programme("8", "여행의 맛 01회");
		idleUntil(() -> text(shop).contains("바닷가 식당"));
		assertTrue(text(shop).contains("상호명\n바닷가 식당\n주소\n강원도 속초시\n"));
		// The shop airs from 13:00 only: the morning programme has no product.
		Store.shopItems.get(2).put("start", "13:00");
		DetailActivity morning = programme("8", "여행의 맛 01회");
		idleUntil(() -> text(morning).contains("방송 상품이 없습니다."));
		assertTrue(!text(morning).contains("바닷가 식당"));

		DetailActivity clip = programme("2", "주말 대소동 하이라이트 12회");
		idleUntil(() -> text(clip).contains("방송 상품이 없습니다."));
		View preview = clip.findViewById(R.id.btn_category_detail_preview);
		preview.performClick();
		// No app yet handles the clip's video intent, so the first click shows a dialog.
		assertTrue(dialogText().contains("스트리밍 동영상 플레이어가 없습니다."));
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.parse(ApiServer.base() + "/clip/c1.mp4"), "video/*");
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "video.player";
		player.activityInfo.name = "video.player.Play";
		shadowOf(clip.getPackageManager()).addResolveInfoForIntent(view, player);
		preview.performClick();
		Intent started = shadowOf(clip).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(view.getData(), started.getData());
		assertEquals("video/*", started.getType());
	}

	@Test
	public void channelActivityShowsCategoryAndSettingPages() throws Exception {
		TbroadDB db = new TbroadDB(RuntimeEnvironment.getApplication());
		// Seeds the category table as boot() does, without the version prefs.
		for (JSONObject c : Store.categories) db.addCategoryItem(RuntimeEnvironment.getApplication(), db.createCategoryItem(c));
		ChannelActivity a = open(ChannelActivity.class, "page", ChannelActivity.PAGE_TPYE_CATEGORY, "pc_no", "1");
		idleUntil(() -> text(a).contains("붉은 추격"));
		assertTrue(text(a).startsWith("영화\n"));
		ChannelActivity setting = open(ChannelActivity.class, "page", ChannelActivity.PAGE_TYPE_SETTING);
		assertEquals("설정", ((TextView) setting.findViewById(R.id.lbl_navi_title)).getText().toString());
		setting.findViewById(R.id.btn_navi_left).performClick();
		// The navigation bar's left button shows the actions menu.
		assertTrue(setting.viewActionsContentView.isActionsShown());
	}
}
