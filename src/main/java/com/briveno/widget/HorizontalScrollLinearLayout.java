/*
 * A LinearLayout that reports horizontal scrolling as possible when any child implementing
 * IScrollHorizontallySupport says it can scroll.
 */
package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * <p> 支持横向滚动的LinearLayout</p>
 *
 */
public class HorizontalScrollLinearLayout extends LinearLayout implements
        IScrollHorizontallySupport {

    public HorizontalScrollLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollLinearLayout(Context context) {
        super(context);
    }

    /**
     * 判断当前LinearLayout下是否有支持横向滚动的子View
     */
    @Override
    public boolean canScrollHorizontallySupport(int direction) {        
        // Resolves to the helper's ViewGroup overload because this is a ViewGroup; children
        // without the interface count as false.
        return HorizontalScrollViewCompat.canScrollHorizontallySupport(this, direction);
    }

}
