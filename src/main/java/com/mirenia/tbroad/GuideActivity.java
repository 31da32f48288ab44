/*
 * Shows the guide pages in a ViewPager with an icon page indicator, and its start button stores
 * false under the "guide" preference before closing the screen.
 */
package com.mirenia.tbroad;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.IconPageIndicator;
import com.mirenia.tbroad.adapter.GuideViewAdapter;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.PrefUtil;

/*
 * GuideActivity 는 가이드 페이지를 보여주는 액티비티
 * 시작 버튼을 누르면 가이드를 다시 보이지 않게 저장하고 종료한다
 * */
public class GuideActivity extends RootActivity {

	ViewPager viewPager;
	PrefUtil prefUtil;

	void setupViews() {

		findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the only place this screen writes the "guide" flag, so leaving with the
				// back key leaves the flag unchanged.
				prefUtil = new PrefUtil(GuideActivity.this);
				prefUtil.setPrefDataBool("guide", false);
				finish();
			}
		});

		viewPager = (ViewPager) findViewById(R.id.pager);
		GuideViewAdapter adapter = new GuideViewAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setCurrentItem(0);

		// The indicator is attached after the adapter is set, because setViewPager needs a pager
		// that already has its adapter.
		IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guide);
		super.onCreate(savedInstanceState);

		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
