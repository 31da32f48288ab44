/*
 * Shows one of several screens inside the menu frame that MenuRootActivity provides, chosen by a
 * page code in the launching intent. onCreate inflates view_sub into the content frame and then
 * passes the start intent to onNewIntent, so a first launch and a later intent to the reused
 * activity take the same routing path. onNewIntent clears the fragment back stack and hands a new
 * fragment the full extras bundle as its arguments. settingNaviView builds the header bar inside
 * subView, so it works only after onCreate has set that field.
 */
package com.mirenia.tbroad;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mirenia.tbroad.fragment.category.CategoryFragment;
import com.mirenia.tbroad.fragment.category.ChannelFragment;
import com.mirenia.tbroad.fragment.category.ChannelSubFragment;
import com.mirenia.tbroad.fragment.category.MainContentFragment;
import com.mirenia.tbroad.fragment.mypage.MyPageFragment;
import com.mirenia.tbroad.fragment.myvod.MyVodFragment;
import com.mirenia.tbroad.fragment.setting.SettingFragment;
import com.mirenia.tbroad.view.MenuRootActivity;
import com.mirenia.tbroad.view.NaviView;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.PhoneInfo;

public class SubActivity extends MenuRootActivity {

	/**
	 * Page codes sent under EXTRA_PAGE; onNewIntent matches them ignoring case.
	 */
	public static final String PAGE_TPYE_CATEGORY = "PAGE_TPYE_CATEGORY";
	public static final String PAGE_TPYE_CHANNEL = "PAGE_TPYE_CHANNEL";
	public static final String PAGE_TPYE_MYPAGE = "PAGE_TPYE_MYPAGE";
	public static final String PAGE_TYPE_SETTING = "PAGE_TYPE_SETTING";
	public static final String PAGE_TYPE_MYVOD = "PAGE_TYPE_MYVOD";
	public static final String PAGE_TPYE_CHANNEL_SUB = "PAGE_TPYE_CHANNEL_SUB";
	public static final String PAGE_TPYE_MAIN_MORE = "PAGE_TPYE_MAIN_MORE";
	
	public static final String EXTRA_PAGE = "page";
	public static final String EXTRA_CH_NUM = "chNum";

	/**
	 * Root of the inflated view_sub layout, which settingNaviView uses to build the header.
	 */
	private View subView;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout conView = (FrameLayout)findViewById(R.id.content);
		// With a null parent, the root's layout_ attributes are not applied, and addView gives it
		// the frame's default parameters instead.
		subView = LayoutInflater.from(this).inflate(R.layout.view_sub, null);
		conView.addView(subView);

		// The start intent is routed through onNewIntent, so the first screen is chosen the same
		// way as later ones.
		onNewIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Bundle extras = intent.getExtras();

		FragmentManager fragmentManager = getSupportFragmentManager();
		// popBackStack only queues a pop, so the entry count stays the same during the loop and
		// one pop is queued for each entry, e.g. three entries give three pops.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			fragmentManager.popBackStack();
		}

		// A page value that matches no code adds no fragment.
		if (intent.getExtras() != null) {
			String page = intent.getExtras().getString(EXTRA_PAGE);
			CustomLog.d("SubActivity onNewIntent(0) page:" + page);
			CustomLog.d("SubActivity onNewIntent(1) chNum:" + intent.getExtras().getString(EXTRA_CH_NUM));
			if (page.equalsIgnoreCase(PAGE_TPYE_CATEGORY)) {
				
				Fragment categoryFragment = new CategoryFragment();
				categoryFragment.setArguments(extras);
				showFragment(categoryFragment);
				
			} else if (page.equalsIgnoreCase(PAGE_TPYE_MYPAGE)) {

				Fragment myPageFragment = new MyPageFragment();
				myPageFragment.setArguments(extras);
				showFragment(myPageFragment);
				
			} else if (page.equalsIgnoreCase(PAGE_TYPE_SETTING)) {

				Fragment settingFragment = new SettingFragment();
				settingFragment.setArguments(extras);
				showFragment(settingFragment);
				
			} else if (page.equalsIgnoreCase(PAGE_TYPE_MYVOD)) {

				Fragment myVodFragment = new MyVodFragment();
				myVodFragment.setArguments(extras);
				showFragment(myVodFragment);
				
			} else if(page.equalsIgnoreCase(PAGE_TPYE_MAIN_MORE)) {
				
				// 콘텐츠 더보기
				Fragment mainContentFragment = new MainContentFragment();
				mainContentFragment.setArguments(extras);
				showFragment(mainContentFragment);

			} else if(page.equalsIgnoreCase(PAGE_TPYE_CHANNEL)) {
				
				// 채널 메인
				Fragment channelFragment = new ChannelFragment();
				channelFragment.setArguments(extras);
				showFragment(channelFragment);
				
			} else if(page.equalsIgnoreCase(PAGE_TPYE_CHANNEL_SUB)) {
				
				// 서브채널
				Fragment channelSubFragment = new ChannelSubFragment();
				channelSubFragment.setArguments(extras);
				showFragment(channelSubFragment);
			}
		}
	}

	public void settingNaviView(String headerTitle) {
		NaviView naviView = new NaviView(this);
		naviView.createMainNavi(subView);
		naviView.setTitle(headerTitle);

		// On tablets the menu stays open, its swipe is turned off and the left button is hidden;
		// on phones the left button opens or closes the menu each time it is tapped.
		if(PhoneInfo.isTablet(this)) {
			
			naviView.setLeftBtnVisible(View.INVISIBLE);
			viewActionsContentView.showActions();
			viewActionsContentView.setSwipingEnabled(false);
		} else {
			naviView.setLeftBtnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(viewActionsContentView.isActionsShown()) {
						viewActionsContentView.showContent();
					}else {
						viewActionsContentView.showActions();
					}
				}
			}, R.drawable.btn_menu);
		}
		
		naviView.setRightBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubActivity.this, SearchActivity.class);
				// If SearchActivity is already in the task, the activities above it are closed and
				// that existing instance gets the intent rather than a new copy being started.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}, R.drawable.btn_search);
	}
}
