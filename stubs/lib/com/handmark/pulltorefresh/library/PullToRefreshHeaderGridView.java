/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView (a header-grid variant of
 * Android-PullToRefresh, not in the served source), written from the app's callers (CategorySubFragment,
 * MainContentFragment, ChannelFragment, ChannelSubFragment): a PullToRefreshBase around the app's
 * GridViewWithHeaderAndFooter, made with this view's attributes (android:numColumns).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.mirenia.tbroad.view.GridViewWithHeaderAndFooter;

public class PullToRefreshHeaderGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		return new GridViewWithHeaderAndFooter(context, attrs);
	}
}
