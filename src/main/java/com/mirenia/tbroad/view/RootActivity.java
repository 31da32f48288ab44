package com.mirenia.tbroad.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mirenia.tbroad.R;

/**
 * Base activity of every screen. It sets no content view itself, so subclasses may call
 * setContentView before or after super.onCreate. Pages replace the fragment in R.id.main_content
 * (view_sub) unless a container id is given. Several calls come from network callbacks, possibly
 * after the state was saved, so every transaction commits allowing state loss.
 */
public class RootActivity extends FragmentActivity {

	public void showFragment(Fragment fragment) {
		showFragment(fragment, R.id.main_content);
	}

	/** The tag lets the page be found again, e.g. "webview" in DetailActivity.onBackPressed. */
	public void showFragment(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, fragment, tag)
				.commitAllowingStateLoss();
	}

	public void showFragment(Fragment fragment, int containerViewId) {
		getSupportFragmentManager().beginTransaction()
				.replace(containerViewId, fragment)
				.commitAllowingStateLoss();
	}

	/** Back returns to the page shown before. */
	public void showFragmentAddtoBackStack(Fragment fragment) {
		showFragmentAddtoBackStack(fragment, R.id.main_content);
	}

	public void showFragmentAddtoBackStack(Fragment fragment, int containerViewId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(containerViewId, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
}
