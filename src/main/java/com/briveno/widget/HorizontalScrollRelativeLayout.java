/*
 * A RelativeLayout that reports horizontal scrolling as possible when any child implementing
 * IScrollHorizontallySupport says it can scroll.
 */
package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * <p>支持横向滚动的RelativeLayout</p>
 *
 */
public class HorizontalScrollRelativeLayout extends RelativeLayout implements
        IScrollHorizontallySupport {

    public HorizontalScrollRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontallySupport(int direction) {
        // Resolves to the helper's ViewGroup overload; children lacking the interface count as
        // false.
        return HorizontalScrollViewCompat.canScrollHorizontallySupport(this, direction);
    }

}
