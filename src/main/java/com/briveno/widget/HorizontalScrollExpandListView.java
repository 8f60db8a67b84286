/*
 * An ExpandListView that reports through IScrollHorizontallySupport whether it can scroll
 * sideways, by passing itself and the direction to HorizontalScrollViewCompat.
 */
package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.briveno.qiekenao.view.ExpandListView;

/**
 * <p>支持横向滚动的ExpandListView</p>
 *
 */
public class HorizontalScrollExpandListView extends ExpandListView implements IScrollHorizontallySupport {

    public HorizontalScrollExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollExpandListView(Context context) {
        super(context);
    }
    
    /**
     * 当前ListView是否支持横向滚动
     */
    @Override
    public boolean canScrollHorizontallySupport(int direction) {                
        // Which helper overload runs depends on the declared type of ExpandListView; the ViewGroup
        // one asks only children that implement the interface.
        return HorizontalScrollViewCompat.canScrollHorizontallySupport(this, direction);
    }

}
