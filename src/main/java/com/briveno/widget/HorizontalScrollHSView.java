/*
 * A HorizontalScrollView that judges horizontal scrolling by comparing its first child's width
 * with its own width minus padding, ignoring direction. Any exception during the check is printed
 * and gives false.
 */
package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * <p>支持横向滚动的HorizontalScrollView</p>
 *
 */
public class HorizontalScrollHSView extends HorizontalScrollView implements
        IScrollHorizontallySupport {

    public HorizontalScrollHSView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollHSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollHSView(Context context) {
        super(context);
    }

    /**
     * <p>当HorizontalScrollView的子View的宽度 == HorizontalScrollView本身的宽度，虽然不
     * 会发起滚动，但是也认为不支持横向滚动</p>
     */
    @Override
    public boolean canScrollHorizontallySupport(int direction) {
        // Starts false, so a failed check reports no horizontal scrolling.
        boolean result = false;
        try {
            result = canScrollImpl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private boolean canScrollImpl() {
        boolean result = false;
        final View child = getChildAt(0);
        if (child != null) {
            final int childWidth = child.getWidth();
            final int width = getWidth();
            final int pl = this.getPaddingLeft();
            final int pr = this.getPaddingRight();
            // True only when the child is wider than the space inside the padding: with width 300
            // and padding 10 on each side, a 280 child gives false and a 281 child gives true.
            // With no child the result is false.
            result = width < pl + childWidth + pr;
        }
        return result;
    }
}
