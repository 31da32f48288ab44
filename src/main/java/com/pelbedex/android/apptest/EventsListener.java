/*
 * Callback interface for touch gestures: a tap, four swipe directions, and vertical or horizontal
 * scrolls that also pass the event and the scroll distance.
 */
package com.pelbedex.android.apptest;

import android.view.MotionEvent;

public interface EventsListener {

    public void onTap();

    public void onSwipeTop();

    public void onSwipeRight();

    public void onSwipeBottom();

    public void onSwipeLeft();

    public void onVerticalScroll(MotionEvent event, float distance);

    public void onHorizontalScroll(MotionEvent event, float distance);
}
