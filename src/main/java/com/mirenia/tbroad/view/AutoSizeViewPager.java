/*
 * A ViewPager whose height is tied to its width at a fixed 1.5:1 width-to-height proportion, with
 * its pages measured against that exact size. It also reads IMAGE_HEIGHT and IMAGE_WIDTH
 * attributes into fields that have getters and setters.
 */
package com.mirenia.tbroad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.mirenia.tbroad.R;

public class AutoSizeViewPager extends ViewPager {

    float heightRatio = 2;
    float widthRatio = 3;

    public AutoSizeViewPager(Context context) {
        // This constructor skips attribute reading, so the ratio fields keep their defaults of 2
        // and 3.
        super(context, null);
    }

    public AutoSizeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeImageView);
        heightRatio = ta.getFloat(R.styleable.AutoSizeImageView_IMAGE_HEIGHT, 2);
        widthRatio = ta.getFloat(R.styleable.AutoSizeImageView_IMAGE_WIDTH, 3);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width divided by 1.5, rounded up; 1080 gives 720, and 100 gives 66.67, which
        // becomes 67.
        int height = (int) Math.ceil((width*1f) / 1.5);
        setMeasuredDimension(width, height);
        // The pager populates and measures its pages in its own measure, against the exact size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public float getIMAGE_HEIGHT() {
        return heightRatio;
    }

    public float getIMAGE_WIDTH() {
        return widthRatio;
    }

    public void setIMAGE_HEIGHT(float i) {
        heightRatio = i;
    }

    public void setIMAGE_WIDTH(float i) {
        widthRatio = i;
    }
}
