/*
 * Stand-in for com.nextapps.naswall.NASWall (an ad offerwall SDK that needs its vendor's servers), written from
 * the app's caller (CategoryDetailFragment): init does nothing, open shows a notice that no offerwall is here.
 */
package com.nextapps.naswall;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class NASWall {

	public static void init(Context context, boolean testMode, String userId) {
	}

	public static void open(Activity activity, String userId) {
		Toast.makeText(activity, "오퍼월을 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
	}
}
