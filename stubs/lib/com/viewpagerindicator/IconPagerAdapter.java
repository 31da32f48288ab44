/*
 * Stand-in for com.viewpagerindicator.IconPagerAdapter (ViewPagerIndicator, served only as source for the
 * pre-androidx ViewPager), written from the app's callers (ImageViewAdapter, GuideViewAdapter).
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
	/** Drawable of the indicator icon for page index. */
	int getIconResId(int index);

	int getCount();
}
