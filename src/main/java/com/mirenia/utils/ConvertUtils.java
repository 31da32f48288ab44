package com.mirenia.utils;

import android.content.Context;

import org.json.JSONArray;

public class ConvertUtils {

	/**
	 * dp -> px (반올림)
	 */
	public static int dipToInt(float dip, Context context) {
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * index 항목을 뺀 새 JSONArray 를 돌려준다. 넘겨받은 배열은 바꾸지 않는다.
	 */
	public static JSONArray remove(int index, JSONArray from) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < from.length(); i++) {
			if (i != index) {
				result.put(from.opt(i));
			}
		}
		return result;
	}
}
