package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableGroupPagerTab extends GroupPagerTab {
	/**
	 * Basic constructor now always creates a basic GroupPagerTab with default
	 * values.
	 */
	public DrawableGroupPagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Programatically created view, same as above.
	 */
	public DrawableGroupPagerTab(Context context) {
		super(context);
	}

	/**
	 * Every tab gets a plain DrawableButton. The title, group index and group size are ignored.
	 */
	@Override
	protected RadioButton createRadioButton(String pageTitle, int groupIndex, int groupSize) {
		return new DrawableButton(getContext());
	}
}
