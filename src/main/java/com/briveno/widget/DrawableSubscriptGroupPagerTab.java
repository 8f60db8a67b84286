package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableSubscriptGroupPagerTab extends DrawableGroupPagerTab {
	/**
	 * Basic constructor now always creates a basic GroupPagerTab with default
	 * values.
	 */
	public DrawableSubscriptGroupPagerTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Programatically created view, same as above.
	 */
	public DrawableSubscriptGroupPagerTab(Context context) {
		super(context);
	}

	/**
	 * Each tab is a DrawableSubscriptButton so it can show a badge. The title and group arguments
	 * are ignored.
	 */
	@Override
	protected RadioButton createRadioButton(String pageTitle, int groupIndex,
			int groupSize) {
		return new DrawableSubscriptButton(getContext());
	}
}
