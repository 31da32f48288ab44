/*
 * Stand-in for com.viewpagerindicator.IconPageIndicator (ViewPagerIndicator, served only as source for the
 * pre-androidx ViewPager), written from the app's callers: setViewPager(androidx ViewPager) rebuilds one icon
 * per page (getIconResId) on every call, the current icon is selected, and page changes are forwarded to the
 * listener given to setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout icons;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		icons = new LinearLayout(context);
		addView(icons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (pager != null) pager.removeOnPageChangeListener(this);
		pager = view;
		pager.addOnPageChangeListener(this);
		icons.removeAllViews();
		IconPagerAdapter adapter = (IconPagerAdapter) pager.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			icons.addView(icon);
		}
		select(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void select(int position) {
		for (int i = 0; i < icons.getChildCount(); i++) {
			icons.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (listener != null) listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}
}
