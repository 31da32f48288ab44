package com.mirenia.tbroad.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontal list that creates and lays out only the children that show, reusing the ones that
 * scroll off. The home rows' adapters report Integer.MAX_VALUE items, so nothing here walks or
 * measures the whole adapter. Scrolls by drag and fling; a tap calls the item click listener with
 * the raw adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private MainScrillView mParentScrollView;
	/** Adapter position of the first child, and of the one after the last child. */
	private int firstPosition = 0, nextPosition = 0;
	/** Scroll position in pixels now and wanted; maxX is known once the last item has shown. */
	private int currentX = 0, nextX = 0, maxX = Integer.MAX_VALUE;
	/** Left edge of the first child, relative to this view. */
	private int displayOffset = 0;
	private boolean dataChanged = false;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final LinkedList<View> recycled = new LinkedList<View>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
		}
	};

	private final Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					ViewParent parent = mParentScrollView != null ? mParentScrollView : getParent();
					if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
				}
				nextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The scroll view that must not take this row's sideways drags. */
	public void setmParentScrollView(MainScrillView parentScrollView) {
		mParentScrollView = parentScrollView;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) adapter.unregisterDataSetObserver(dataObserver);
		adapter = newAdapter;
		if (adapter != null) adapter.registerDataSetObserver(dataObserver);
		recycled.clear();
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		firstPosition = nextPosition = 0;
		currentX = nextX = displayOffset = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
	}

	private View obtainView(int position) {
		View child = adapter.getView(position, recycled.poll(), this);
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		child.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(Math.max(getHeight(), 1), MeasureSpec.AT_MOST));
		return child;
	}

	/** Width a child takes; never 0, so filling always ends. */
	private int widthOf(View child) {
		return Math.max(child.getMeasuredWidth(), Math.max(child.getMeasuredHeight(), 1));
	}

	/** Without a fixed height the row is as high as its first item. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		if (mode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View first = adapter.getView(0, recycled.poll(), this);
			first.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			recycled.offer(first);
			int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (mode == MeasureSpec.AT_MOST) height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) return;

		if (dataChanged) {
			// Rebuild the shown children from the same scroll position.
			int oldX = currentX;
			reset();
			nextX = oldX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) nextX = scroller.getCurrX();
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}

		int dx = currentX - nextX;
		removeHidden(dx);
		fill(dx);
		int x = displayOffset + dx;
		displayOffset = x;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = widthOf(child);
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
		}
		currentX = nextX;

		if (!scroller.isFinished()) post(layoutRunnable);
	}

	private void removeHidden(int dx) {
		View child = getChildAt(0);
		while (child != null && displayOffset + dx + widthOf(child) <= 0) {
			displayOffset += widthOf(child);
			recycled.offer(child);
			removeViewInLayout(child);
			firstPosition++;
			child = getChildAt(0);
		}
		int right = displayOffset + dx;
		for (int i = 0; i < getChildCount(); i++) right += widthOf(getChildAt(i));
		child = getChildAt(getChildCount() - 1);
		while (child != null && right - widthOf(child) >= getWidth()) {
			right -= widthOf(child);
			recycled.offer(child);
			removeViewInLayout(child);
			nextPosition--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fill(int dx) {
		int count = adapter.getCount();
		int right = displayOffset + dx;
		for (int i = 0; i < getChildCount(); i++) right += widthOf(getChildAt(i));
		while (right < getWidth() && nextPosition < count) {
			View child = obtainView(nextPosition);
			int w = widthOf(child);
			if (getChildCount() == 0 && right + w <= 0) {
				// Left of the view after a data change: skipped at once, so its view is reused.
				recycled.offer(child);
				displayOffset += w;
				firstPosition++;
			} else {
				addViewInLayout(child, -1, child.getLayoutParams(), true);
			}
			right += w;
			if (nextPosition == count - 1) {
				maxX = Math.max(currentX + right - dx - getWidth(), 0);
			}
			nextPosition++;
		}
		int left = displayOffset + dx;
		while (left > 0 && firstPosition > 0) {
			View child = obtainView(firstPosition - 1);
			addViewInLayout(child, 0, child.getLayoutParams(), true);
			left -= widthOf(child);
			displayOffset -= widthOf(child);
			firstPosition--;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}
}
