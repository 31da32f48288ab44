package com.mirenia.tbroad.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: a progress spinner over an empty content frame. Subclasses inflate
 * their own view, return super.onCreateView, and hand the view over with setContentView. Both
 * setters do nothing once the view is gone, since network callbacks may call them late.
 */
public class ProgressFragment extends Fragment {

	private View progressContainer;
	private FrameLayout contentContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(inflater.getContext());
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentContainer = new FrameLayout(inflater.getContext());
		root.addView(contentContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout progress = new FrameLayout(inflater.getContext());
		progress.addView(new ProgressBar(inflater.getContext()),
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.addView(progress, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		progressContainer = progress;
		setContentShown(false);
		return root;
	}

	/** Replaces the content; a view still held by an earlier frame is taken out of it first. */
	public void setContentView(View view) {
		if (contentContainer == null || view == null) return;
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		contentContainer.removeAllViews();
		contentContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** true shows the content and hides the spinner, false the reverse. */
	public void setContentShown(boolean shown) {
		if (contentContainer == null || progressContainer == null) return;
		progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
		contentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onDestroyView() {
		progressContainer = null;
		contentContainer = null;
		super.onDestroyView();
	}
}
