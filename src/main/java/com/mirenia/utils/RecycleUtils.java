/*
 * Walks each listed view tree depth first, dropping the background of every view and the image of
 * every ImageView.
 */
package com.mirenia.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 화면 종료 시 뷰가 잡고 있는 이미지를 놓아준다.
 */
public class RecycleUtils {

	public static void recursiveRecycle(List<WeakReference<View>> recycleList) {
		for (WeakReference<View> ref : recycleList) {
			recursiveRecycle(ref.get());
		}
	}

	private static void recursiveRecycle(View root) {
		// A collected weak reference yields null here, so that entry is skipped.
		if (root == null) return;
		root.setBackground(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
