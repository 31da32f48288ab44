/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, whose served
 * source uses android.util.FloatMath, gone from the SDK), written from the app's callers: a vertical layout with
 * a pull header above the list or grid (getRefreshableView). In Mode.PULL_FROM_START, dragging down from the top
 * by more than 64dp and letting go starts refreshing and calls the OnRefreshListener; stopRefreshing ends it.
 * The OnLastItemVisibleListener is called when scrolling comes to rest with the last item visible.
 * setEmptyView puts the given view in place of an empty list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout implements AbsListView.OnScrollListener {

	public enum Mode { DISABLED, PULL_FROM_START }

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final TextView header;
	private final FrameLayout frame;
	private final T refreshableView;
	private final int touchSlop;
	private final float threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean refreshing, pulling, lastItemVisible;
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = 64 * getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int pad = Math.round(threshold / 4);
		header.setPadding(0, pad, 0, pad);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		frame = new FrameLayout(context);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		refreshableView = createRefreshableView(context, attrs);
		// attrs carry this view's own id; the inner view must not repeat it
		refreshableView.setId(View.NO_ID);
		refreshableView.setOnScrollListener(this);
		frame.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The list or grid, made with this view's attributes (numColumns etc.). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setEmptyView(View emptyView) {
		if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
		frame.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		refreshableView.setEmptyView(emptyView);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void stopRefreshing() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	private void startRefreshing() {
		refreshing = true;
		header.setText("불러오는 중...");
		header.setVisibility(VISIBLE);
		if (onRefreshListener != null) onRefreshListener.onRefresh(this);
	}

	private boolean canPull() {
		return mode == Mode.PULL_FROM_START && !refreshing;
	}

	/** The list shows its first row from the top (or nothing at all). */
	private boolean isAtTop() {
		View first = refreshableView.getChildAt(0);
		return first == null || (refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= refreshableView.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) return false;
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = false;
		} else if (action == MotionEvent.ACTION_MOVE && !pulling) {
			pulling = ev.getY() - startY > touchSlop && isAtTop();
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) return false;
		float dy = ev.getY() - startY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return isAtTop();
		case MotionEvent.ACTION_MOVE:
			pulling = dy > 0;
			header.setText(dy > threshold ? "놓으면 새로고침" : "당겨서 새로고침");
			header.setVisibility(pulling ? VISIBLE : GONE);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > threshold) {
				startRefreshing();
			} else {
				header.setVisibility(GONE);
			}
			return true;
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
			onLastItemVisibleListener.onLastItemVisible();
		}
	}
}
