/*
 * A GroupPagerTab whose tab buttons come from createRadioButton as DrawableButton instances.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableGroupPagerTab extends GroupPagerTab {

    public DrawableGroupPagerTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableGroupPagerTab(Context context) {
        super(context);
    }

    @Override
    protected RadioButton createRadioButton(String groupTitle, final int groupIndex, int groupCount) {
        return new DrawableButton(
                getContext());
    }

}
