/*
 * A RelativeLayout whose height is derived from its width by a height:width ratio, 2:3 by default,
 * read from the AutoSizeImageView XML attributes. After computing the size it runs
 * RelativeLayout's own measuring with exact specs, so the children are laid out inside a box of
 * that fixed shape. The setters change the ratio for the next measure pass only.
 */
package com.mirenia.tbroad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mirenia.tbroad.R;

public class AutoSizeRelativeLayout extends RelativeLayout {

    float heightRatio = 2;
    float widthRatio = 3;

    public AutoSizeRelativeLayout(Context context) {
        this(context,null);
    }

    public AutoSizeRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The same styleable as AutoSizeImageView is read here, so both views accept the same
        // IMAGE_HEIGHT and IMAGE_WIDTH attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeImageView);
        heightRatio = ta.getFloat(R.styleable.AutoSizeImageView_IMAGE_HEIGHT, 2);
        widthRatio = ta.getFloat(R.styleable.AutoSizeImageView_IMAGE_WIDTH, 3);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With the default 2:3 ratio, a width of 360 gives ceil(240.0) = 240.
        int height = (int) Math.ceil((width) * heightRatio / widthRatio);
        setMeasuredDimension(width, height);
        // children are measured against the computed exact size
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY);
        heightMeasureSpec= MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
        // RelativeLayout sets the final measured size itself in this call, and the exact specs
        // make it settle on the same width and height computed above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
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
