package com.mirenia.tbroad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The home page's vertical scroll view. The HorizontalListView rows inside it stop it from
 * taking their sideways drags (see HorizontalListView.setmParentScrollView).
 */
public class MainScrillView extends ScrollView {

	public MainScrillView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
