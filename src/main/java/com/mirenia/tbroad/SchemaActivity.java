package com.mirenia.tbroad;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.CustomLog;

/*
 * SchemaActivity 는 스키마로 들어온 요청을 처리하는 액티비티
 * host 에 따라 상세 페이지 또는 스플래시 화면으로 이동한다
 * */
public class SchemaActivity extends RootActivity {

	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash); // main을 해당 레이아웃으로 셋팅
		super.onCreate(savedInstanceState);

		// Without data the activity only finishes.
		if (getIntent().getData() != null) {
			Uri uri;
			uri = getIntent().getData();
			String host = uri.getHost();

			// 여기서 스키마로 접근 시 상황에 따라 룰을 거친다
			if (host.equalsIgnoreCase("detail")) {
				String pNo = null;
				try {
					pNo = uri.getQueryParameter("p_no");
				} catch (Exception e) {
				}
				// Without p_no nothing is started and the activity only finishes.
				if (pNo != null) {
					Intent intent = new Intent(SchemaActivity.this, TbroadActivity.class);
					try {
						Bundle bundle = new Bundle();
						bundle.putString("p_no", pNo);
						bundle.putString(DetailActivity.EXTRA_PAGE, DetailActivity.PAGE_TYPE_CATEGORY_DETAIL);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						CustomLog.e(e);
					}
				}
			} else {
				Intent intent = new Intent(SchemaActivity.this, SplashActivity.class);
				startActivity(intent);
			}
			// Finishing in every path keeps this activity out of the back stack.
			finish();
		}else{
			finish();
		}

	}
}
