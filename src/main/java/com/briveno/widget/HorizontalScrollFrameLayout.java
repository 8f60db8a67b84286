/*
 * A FrameLayout that reports horizontal scrolling as possible when any child implementing
 * IScrollHorizontallySupport says it can scroll.
 */
package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * <p>支持横向滚动的FrameLayout</p>
 *
 */
public class HorizontalScrollFrameLayout extends FrameLayout implements
        IScrollHorizontallySupport {
    
    public HorizontalScrollFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollFrameLayout(Context context) {
        super(context);
    }

    /**
     * 判断FrameLayout下是否有支持横向滚动的子View
     */
    @Override
    public boolean canScrollHorizontallySupport(int direction) {
        // Being a ViewGroup, this resolves to the helper's ViewGroup overload; children without
        // the interface count as false.
        return HorizontalScrollViewCompat.canScrollHorizontallySupport(this, direction);
    }

}
