/*
 * A DrawableGroupPagerTab whose tabs are DrawableSubscriptButton instances, so every tab can carry
 * a badge.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableSubscriptGroupPagerTab extends DrawableGroupPagerTab {

    public DrawableSubscriptGroupPagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableSubscriptGroupPagerTab(Context context) {
        super(context);
    }

    /**
     * Title, index and count are unused; each tab gets a new badge-capable button built from the
     * view's context.
     */
    @Override protected RadioButton createRadioButton(String groupTitle, final int groupIndex, int groupCount) {
        return new DrawableSubscriptButton(getContext());
    }

}
