/*
 * Horizontal scroll view that reports it can scroll sideways when its first child plus its own
 * padding is wider than the view itself.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HorizontalScrollHSView extends HorizontalScrollView implements IScrollHorizontallySupport  {


    public HorizontalScrollHSView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollHSView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollHSView(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontallySupport(int direction) {
        // Any exception from the width check is printed and answered as false.
        boolean ret = false;
        try {
            ret = canScrollImpl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    private boolean canScrollImpl() {
        // Widths come from the last layout pass, so before layout every width is 0 and the answer
        // is false. Example: a view 300 px wide with padding 10 on each side and a 320 px child
        // needs 340, which exceeds 300, so the answer is true.
        boolean ret = false;
        View childView = getChildAt(0);
        if(childView != null) {
            int realWidth = childView.getWidth();
            int needWidth = getPaddingLeft() + realWidth + getPaddingRight();
            int canWidth = getWidth();
            if(canWidth < needWidth) {
                ret = true;
            }
        }
        return ret;
    }
}
