/*
 * Extends ExpandListView only to answer whether it can scroll sideways. It leaves the answer to
 * HorizontalScrollViewCompat, passing itself and the direction on.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalScrollExpandListView extends ExpandListView implements IScrollHorizontallySupport {

    public HorizontalScrollExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollExpandListView(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontallySupport(int direction) {
        return HorizontalScrollViewCompat.canScrollHorizontallySupport(this, direction);
    }
}
