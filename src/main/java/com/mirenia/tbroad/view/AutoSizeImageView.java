/*
 * An ImageView whose measured height follows its measured width by the height:width ratio read
 * from the AutoSizeImageView XML attributes, 2:3 by default. The incoming height spec is ignored,
 * so the view's shape is set only by the width it is given and the ratio.
 */
package com.mirenia.tbroad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mirenia.tbroad.R;

public class AutoSizeImageView extends ImageView {

    float heightRatio = 2;
    float widthRatio = 3;

    public AutoSizeImageView(Context context) {
        this(context, null);
    }

    public AutoSizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoSizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeImageView);
        heightRatio = ta.getFloat(R.styleable.AutoSizeImageView_IMAGE_HEIGHT, 2);
        widthRatio = ta.getFloat(R.styleable.AutoSizeImageView_IMAGE_WIDTH, 3);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width times heightRatio over widthRatio, rounded up; with 2:3, width 300 gives
        // 200, and width 301 gives 200.67, which becomes 201.
        int height = (int) Math.ceil((width) * heightRatio / widthRatio);
        setMeasuredDimension(width, height);
    }

    public float getIMAGE_HEIGHT() {
        return heightRatio;
    }

    public float getIMAGE_WIDTH() {
        return widthRatio;
    }

    /**
     * Neither setter requests a new layout, so a changed ratio applies only at the next measure
     * pass.
     */
    public void setIMAGE_HEIGHT(float i) {
        heightRatio = i;
    }

    public void setIMAGE_WIDTH(float i) {
        widthRatio = i;
    }
}
