/*
 * Hosts one of several menu screens inside the side-menu layout inherited from MenuRootActivity.
 * onCreate inflates the sub layout into the content frame and routes the launch intent through
 * onNewIntent. onNewIntent clears the fragment back stack and shows the fragment named by the page
 * extra. settingNaviView builds the title bar in that sub layout: the menu is fixed open on
 * tablets and toggled from the left button on phones, and the right button opens search.
 */
package com.mirenia.tbroad;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.mirenia.tbroad.fragment.category.CategoryFragment;
import com.mirenia.tbroad.fragment.category.MainContentFragment;
import com.mirenia.tbroad.fragment.mypage.MyPageFragment;
import com.mirenia.tbroad.fragment.myvod.MyVodFragment;
import com.mirenia.tbroad.fragment.setting.SettingFragment;
import com.mirenia.tbroad.view.MenuRootActivity;
import com.mirenia.tbroad.view.NaviView;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.PhoneInfo;

public class ChannelActivity extends MenuRootActivity {

	/**
	 * These are the page extra values that onNewIntent matches, ignoring case; callers must put
	 * these exact spellings in the intent.
	 */
	public static final String PAGE_TPYE_CATEGORY = "PAGE_TPYE_CATEGORY";
	public static final String PAGE_TPYE_MYPAGE = "PAGE_TPYE_MYPAGE";
	public static final String PAGE_TYPE_MYVOD = "PAGE_TYPE_MYVOD";
	public static final String PAGE_TPYE_MAIN_MORE = "PAGE_TPYE_MAIN_MORE";
	public static final String PAGE_TYPE_SETTING = "PAGE_TYPE_SETTING";


	/**
	 * Holds the inflated sub layout. settingNaviView builds its navigation bar inside it, so
	 * onCreate must have run first.
	 */
	View subView;
	
	Bundle extras = null;
	String page = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout parentView = (FrameLayout)findViewById(R.id.content);

		subView = LayoutInflater.from(this).inflate(R.layout.view_sub, null);
		parentView.addView(subView);
		
		// The launch intent takes the same path as later intents, so the first screen is chosen
		// exactly like a redelivered one.
		onNewIntent(getIntent());

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		extras = intent.getExtras();

		FragmentManager fm = getSupportFragmentManager();
		// remove stack
		for(int i=0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}

		// With no extras, only the back stack is cleared. A page value matching none of the
		// constants likewise shows no new fragment.
		if(intent.getExtras() != null) {
			page = intent.getExtras().getString("page");

			if(page.equalsIgnoreCase(PAGE_TPYE_CATEGORY)) {
				CategoryFragment f = new CategoryFragment();
				// Every branch hands the whole extras bundle to the fragment, so any other keys in
				// the intent reach it as arguments.
				f.setArguments(extras);
				showFragment(f);

			} else if(page.equalsIgnoreCase(PAGE_TPYE_MYPAGE)) {
				MyPageFragment f = new MyPageFragment();
				f.setArguments(extras);
				showFragment(f);

			} else if(page.equalsIgnoreCase(PAGE_TYPE_SETTING)) {
				SettingFragment f = new SettingFragment();
				f.setArguments(extras);
				showFragment(f);

			} else if(page.equalsIgnoreCase(PAGE_TYPE_MYVOD)) {
				MyVodFragment f = new MyVodFragment();
				f.setArguments(extras);
				showFragment(f);
			} else if (page.equalsIgnoreCase(PAGE_TPYE_MAIN_MORE)) {
				MainContentFragment f = new MainContentFragment();
				f.setArguments(extras);
				showFragment(f);
			}

		}

	}
	
	public void settingNaviView(String title) {
		NaviView navi = new NaviView(this);
		navi.createMainNavi(subView); 
		navi.setTitle(title);
		
		// On tablets the menu panel stays open and swiping is turned off, so the hidden left
		// button has nothing to toggle.
		if (PhoneInfo.isTablet(this)) {	
			// set fix tablet menu
			navi.setLeftBtnVisible(View.INVISIBLE);
			CustomLog.e("tablet Menu");
			viewActionsContentView.showActions();
			viewActionsContentView.setSwipingEnabled(false);				
			
		} else {
			// set naviview onclick for slidemenu
			navi.setLeftBtnClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	                // The left button switches between menu and content based on whether the menu
	                // panel is shown at the moment of the tap.
	                if (viewActionsContentView.isActionsShown()) {
	                    viewActionsContentView.showContent();
	                } else {
	                    viewActionsContentView.showActions();
	                }

				}
			}, R.drawable.btn_menu);
		}
		
		navi.setRightBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(ChannelActivity.this, SearchActivity.class);
                // These flags reuse an existing SearchActivity in the task instead of opening
                // another on each tap.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ChannelActivity.this.startActivity(intent);
                
            }
		}, R.drawable.btn_search);
	}
}
