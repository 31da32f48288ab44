package com.mirenia.tbroad.view;

import android.os.Bundle;

import com.mirenia.tbroad.R;
import com.mirenia.tbroad.fragment.SlideMenuFragment;

/**
 * RootActivity with the side menu. Pages go into the R.id.content frame; the menu
 * (SlideMenuFragment) sits under it in viewActionsContentView. The menu builds itself from prefs
 * once, so it is built anew each time the activity comes back, to show a login or logout made
 * meanwhile.
 */
public class MenuRootActivity extends RootActivity {

	public ActionsContentView viewActionsContentView;

	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_menu_root);
		viewActionsContentView = (ActionsContentView) findViewById(R.id.view_actions_content);
		showMenuFragment();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			paused = false;
			showMenuFragment();
		}
	}

	public void showMenuFragment() {
		getSupportFragmentManager().beginTransaction()
				.setReorderingAllowed(true)
				.replace(R.id.view_menu_actions, new SlideMenuFragment())
				.commitAllowingStateLoss();
	}
}
