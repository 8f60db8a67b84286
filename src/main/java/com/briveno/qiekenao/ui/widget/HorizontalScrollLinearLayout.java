/*
 * Linear layout that reports it can scroll sideways when any direct child implementing
 * IScrollHorizontallySupport says so. HorizontalScrollViewCompat does the check, and children
 * without that interface count as unable.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HorizontalScrollLinearLayout extends LinearLayout implements IScrollHorizontallySupport {

    public HorizontalScrollLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontallySupport(int direction) {
        return HorizontalScrollViewCompat.canScrollHorizontallySupport(this, direction);
    }
}
