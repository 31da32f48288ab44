package com.mirenia.tbroad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;
import com.mirenia.tbroad.R;

/**
 * Pages of the first-run guide (GuideActivity), one full-screen page per step.
 */
public class GuideViewAdapter extends PagerAdapter implements IconPagerAdapter {

    static final String[] PAGES = {
            "왼쪽 위 메뉴 버튼으로\n카테고리와 마이페이지를 열 수 있습니다.",
            "오른쪽 위 검색 버튼으로\n보고 싶은 콘텐츠를 찾아보세요.",
            "구매한 콘텐츠는\nMY VOD에서 다시 볼 수 있습니다."
    };

    Context context;

    public GuideViewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setText(PAGES[position]);
        page.setGravity(Gravity.CENTER);
        page.setTextSize(18);
        page.setTextColor(Color.WHITE);
        page.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Every page uses the same indicator icon. */
    @Override
    public int getIconResId(int index) {
        return R.drawable.icon_pagerindicator;
    }
}
