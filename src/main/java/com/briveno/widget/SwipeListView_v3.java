package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.briveno.qiekenao.ui.widget.SwipeListView_v2;

/**
 * The ranking list: rows open to the left as in SwipeListView_v2, whose rows have the same parts
 * (item_right, its cover item_right_back and the label tv_swipe_right) and whose first two
 * positions are the refresh header and the list's own header, as here.
 */
public class SwipeListView_v3 extends SwipeListView_v2 {

	public SwipeListView_v3(Context context) {
		super(context);
	}

	public SwipeListView_v3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeListView_v3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
