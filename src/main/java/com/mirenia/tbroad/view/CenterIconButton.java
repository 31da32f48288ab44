/*
 * A Button that moves its left or right compound drawable toward the text so the icon and text
 * appear centered together instead of the icon sitting at the edge. On the first layout pass that
 * reports a change, it measures the text with the button's paint, takes the drawable's current
 * bounds, computes a horizontal shift from the free width and the drawable padding, and writes the
 * shifted bounds back. After that the laidOut flag stops any further adjustment.
 */
package com.mirenia.tbroad.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class CenterIconButton extends Button {

    public CenterIconButton(Context context) {
        this(context, null);
    }

    public CenterIconButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    /**
     * Indices into the array from getCompoundDrawables, which is ordered left, top, right, bottom.
     */
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_TOP	= 1;
    private static final int ALIGN_RIGHT = 2;
    private static final int ALIGN_BOTTOM = 3;
    /**
     * Create a new CenterIconButton button with the given attributes.
     */
    public CenterIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Rect textBounds = new Rect();
    private Rect iconBounds = new Rect();
    /**
     * Set after the first adjustment; later layouts, even ones that change the size, keep the
     * first shift because the bounds are never recomputed.
     */
    Boolean laidOut =false;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Layout passes without a size or position change do nothing.
        if (changed == false)
            return;

        // first time layout
        if (laidOut == false) {
            // calculate text bounds
            CharSequence text = getText();
            // Empty text leaves zero-width text bounds, so the shift centers the icon by itself.
            if (TextUtils.isEmpty(text) == false)
                getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);
            else
                textBounds.setEmpty();

            // The width available to content, excluding left and right padding.
            int buttonWidth = getWidth() - (getPaddingLeft() + getPaddingRight());

            Drawable[] dw = getCompoundDrawables();
            if (dw[ALIGN_LEFT] != null) {
                dw[ALIGN_LEFT].copyBounds(iconBounds);
                // Free width is content width minus icon and text widths; for 200 wide, a 24 px
                // icon and 100 px text that is 76, and with a drawable padding of 8 the shift is
                // 76 / 2 - 8 = 30 px to the right, plus half of any right padding offset.
                int extraWidth = buttonWidth - (iconBounds.width() + textBounds.width());
                extraWidth += getRightPaddingOffset();
                int shift = extraWidth / 2 - getCompoundDrawablePadding();
                iconBounds.offset(shift, 0);
                // Only the drawable's drawing bounds move; the text position is unchanged.
                dw[ALIGN_LEFT].setBounds(iconBounds);
            }
            if (dw[ALIGN_RIGHT] != null) {
                dw[ALIGN_RIGHT].copyBounds(iconBounds);
                // The sign is reversed so the right icon moves left; with the same numbers, 24 +
                // 100 - 200 = -76, and -76 / 2 + 8 = -30, a 30 px move to the left.
                int extraWidth = iconBounds.width() + textBounds.width() - buttonWidth;
                extraWidth += getLeftPaddingOffset();
                int shift = extraWidth / 2 + getCompoundDrawablePadding();
                iconBounds.offset(shift, 0);
                dw[ALIGN_RIGHT].setBounds(iconBounds);
            }

            laidOut = true;
        }
    }
}
