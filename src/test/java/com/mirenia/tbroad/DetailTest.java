package com.mirenia.tbroad;

import static com.mirenia.tbroad.CategoryTest.boot;
import static com.mirenia.tbroad.CategoryTest.login;
import static com.mirenia.tbroad.CategoryTest.started;
import static com.mirenia.tbroad.CategoryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirenia.server.Store;
import com.mirenia.tbroad.view.ExpandableHeightGridView;
import com.pelbedex.android.apptest.VideoPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The product detail (DetailActivity PAGE_TYPE_CATEGORY_DETAIL with p_no, as a grid tap opens it): what it shows, its rows, favourite, like and share. */
public class DetailTest extends AppTest {
	static DetailActivity detail(String pNo) throws Exception {
		DetailActivity a = CategoryTest.open(DetailActivity.class, new JSONObject().put("p_no", pNo), DetailActivity.PAGE_TYPE_CATEGORY_DETAIL);
		waitFor(a.getWindow().getDecorView(), Store.product(pNo).getString("display_name"));
		return a;
	}

	static String shown(DetailActivity a, int id) {
		return text(a.findViewById(id));
	}

	/** The player screen the page starts once /api/play/concurrent-chk lets it: what it plays. */
	static String player(DetailActivity a) {
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = started(a);
		assertEquals(VideoPlayerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(CategoryTest.pref().getPrefDataString("push_token", ""), i.getStringExtra("token"));
		String s = "";
		for (String k : new String[]{"product_id", "product_code", "content_id", "asset_id", "title", "preview", "preview_time", "user_id"}) s += i.getStringExtra(k) + " ";
		return s.trim();
	}

	@Test
	public void playAndPreviewStartThePlayer() throws Exception {
		boot();
		login("tester");
		CategoryTest.pref().setPrefDataBool("setting_data", true);
		// a bought title: the play row plays it, the preview button its first preview_period seconds
		DetailActivity a = detail("102");
		click(a.findViewById(R.id.view_detail_add_item_product), "바로보기");
		assertEquals("102 M102 C102 A102 마지막 임무 no 180 tester", player(a));
		a.findViewById(R.id.btn_category_detail_preview).performClick();
		assertEquals("102 M102 C102 A102 마지막 임무 yes 180 tester", player(a));
		// a held month pass: its play row lists the episodes; the chosen one plays
		a = detail("900");
		click(a.findViewById(R.id.view_detail_add_item_product), "바로보기");
		click(dialog().getWindow().getDecorView(), "봄날의 약속 1회");
		assertNull(dialog());
		assertEquals("220 T220 C220 A220 봄날의 약속 1회 no 120 tester", player(a));
	}

	@Test
	public void productDetail() throws Exception {
		boot();
		login("tester");
		Store.product("201").put("summary_long", "첫 번째 대소동.\n2\n3\n4\n5\n6\n7\n8");
		DetailActivity a = detail("201");
		View root = a.getWindow().getDecorView();
		assertTrue(text(a), text(a).contains("주말 대소동 1회\n예능\n한PD\n출연가, 출연나\n60분\n"));
		// the episode is free; its package is a group of the three episodes, to buy; the other episodes follow
		String rows = shown(a, R.id.view_detail_add_item_product);
		assertTrue(rows, rows.matches("(?s)주말 대소동 1-3회 묶음\n.*3,000.*주말 대소동 1회\n.*무료 바로보기\n.*"));
		assertEquals("주말 대소동 1-3회 묶음 상품정보\n주말 대소동 1회\n주말 대소동 2회\n주말 대소동 3회\n", shown(a, R.id.view_add_series_item));
		assertEquals("주말 대소동 2회\n주말 대소동 3회\n", shown(a, R.id.view_add_item));
		ExpandableHeightGridView recommend = (ExpandableHeightGridView) a.findViewById(R.id.grid_expandable);
		assertEquals(2, recommend.getAdapter().getCount());
		assertEquals("봄날의 약속 1회", ((JSONObject) recommend.getAdapter().getItem(0)).getString("display_name"));

		// summary: 5 lines, then all of it, then 5 again
		TextView summary = (TextView) a.findViewById(R.id.lbl_detail_summary);
		idleUntil(() -> a.findViewById(R.id.lbl_detail_more).isShown());
		assertEquals(5, summary.getMaxLines());
		click(root, "더보기");
		assertEquals(8, summary.getMaxLines());
		click(root, "닫기");
		assertEquals(5, summary.getMaxLines());

		// banners: the offer wall, then a web page
		ViewGroup banners = (ViewGroup) a.findViewById(R.id.view_banner);
		assertEquals(2, banners.getChildCount());
		banners.getChildAt(0).performClick();
		assertEquals("오퍼월을 사용할 수 없습니다.", ShadowToast.getTextOfLatestToast());
		banners.getChildAt(1).performClick();
		Intent web = started(a);
		assertEquals("PAGE_TYPE_WEBVIEW 공지사항", web.getStringExtra("page") + " " + web.getStringExtra("title"));

		// a related product opens its own detail over this one (pps_yn y), back returns
		click(a.findViewById(R.id.view_add_item), "주말 대소동 2회");
		waitFor(root, "두 번째 대소동.");
		assertTrue(shown(a, R.id.view_detail_add_item_product).contains("1,500"));
		a.onBackPressed();
		waitFor(root, "첫 번째 대소동.");
	}

	@Test
	public void rowsFollowTheUsersState() throws Exception {
		boot();
		login("tester");
		// bought for life: a play row
		DetailActivity a = detail("102");
		assertTrue(shown(a, R.id.view_detail_add_item_product).contains("바로보기"));
		assertFalse(shown(a, R.id.view_detail_add_item_product).contains("9,900"));
		// a monthly episode of a held month pass: both play
		a = detail("220");
		assertEquals(2, shown(a, R.id.view_detail_add_item_product).split("바로보기").length - 1);
		assertTrue(shown(a, R.id.view_add_series_item).startsWith("TV 다시보기 월정액 상품정보\n봄날의 약속 1회"));
		// not a cable member: the member check instead of the price
		login("maxuser");
		a = detail("202");
		assertTrue(shown(a, R.id.view_detail_add_item_product).contains("가입자 확인 후 구매"));
		assertFalse(shown(a, R.id.view_detail_add_item_product).contains("1,500"));
		// the member check asks a guest to log in first
		CategoryTest.pref().removePref("push_token");
		click(a.findViewById(R.id.view_detail_add_item_product), "가입자 확인 후 구매");
		assertTrue(dialogText().contains("로그인이 필요합니다."));
	}

	@Test
	public void priceRowsOpenThePaymentPageWhateverTheRating() throws Exception {
		boot();
		login("tester");
		// no plain number as rating: the episode's own row and its package row still go to payment
		Store.product("202").put("rating", "");
		Store.product("210").put("rating", "");
		DetailActivity a = detail("202");
		click(a.findViewById(R.id.view_detail_add_item_product), "1,500");
		Intent pay = started(a);
		assertEquals("PAGE_TYPE_PAYMENT 202", pay.getStringExtra("page") + " " + pay.getStringExtra("p_no"));
		click(a.findViewById(R.id.view_detail_add_item_product), "3,000");
		pay = started(a);
		assertEquals("PAGE_TYPE_PAYMENT 210", pay.getStringExtra("page") + " " + pay.getStringExtra("p_no"));
	}

	@Test
	public void favouriteLikeAndShare() throws Exception {
		boot();
		DetailActivity a = detail("101");
		View zzim = a.findViewById(R.id.btn_detail_zzim);
		TextView like = (TextView) a.findViewById(R.id.btn_detail_like);
		zzim.performClick();
		assertTrue(dialogText().contains("로그인이 필요한 기능입니다."));
		dialog().dismiss();
		like.performClick();
		assertTrue(dialogText().contains("로그인이 필요한 기능입니다."));
		dialog().dismiss();
		assertEquals(2, Store.favorites.size());

		login("tester");
		a = detail("101");
		zzim = a.findViewById(R.id.btn_detail_zzim);
		like = (TextView) a.findViewById(R.id.btn_detail_like);
		assertFalse(zzim.isSelected());
		assertEquals("12", like.getText().toString());
		zzim.performClick();
		View z = zzim;
		idleUntil(z::isSelected);
		assertEquals("찜 목록에 추가되었습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(Store.favorites.toString().contains("\"p_no\":\"101\""));
		zzim.performClick();
		idleUntil(() -> !z.isSelected());
		assertFalse(Store.favorites.toString().contains("\"p_no\":\"101\""));

		like.performClick();
		TextView l = like;
		idleUntil(() -> l.getText().toString().equals("13"));
		assertTrue(like.isSelected());
		assertEquals(13, Store.product("101").getInt("like_hit"));
		// one like a user
		like.performClick();
		idleUntil(() -> dialogText().contains("이미 좋아요를 하셨습니다."));
		assertEquals("13", like.getText().toString());
		dialog().dismiss();

		a.findViewById(R.id.btn_detail_share).performClick();
		Intent chooser = started(a);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " 붉은 추격을 함께 봐요 vodapp://detail?p_no=101",
				send.getAction() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
		// adult content is not shared
		a = detail("301");
		a.findViewById(R.id.btn_detail_share).performClick();
		assertNull(started(a));
		assertTrue(dialogText().contains("성인물은 공유할 수 없습니다."));
	}
}
