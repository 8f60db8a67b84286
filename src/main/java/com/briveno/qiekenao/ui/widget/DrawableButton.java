package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * Tab button of DrawableGroupPagerTab: a RadioButton without the radio mark, whose compound
 * drawable and text are drawn centred in the tab. The checked state shows only through the
 * drawables' state lists.
 */
public class DrawableButton extends RadioButton {

    public DrawableButton(Context context) {
        super(context);
        init();
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // An empty mark of zero size, so no room is kept for the radio circle.
        GradientDrawable noMark = new GradientDrawable();
        noMark.setSize(0, 0);
        setButtonDrawable(noMark);
        setGravity(Gravity.CENTER);
    }
}
