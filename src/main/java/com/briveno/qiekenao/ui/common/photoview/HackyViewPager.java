package com.briveno.qiekenao.ui.common.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages holding a PhotoView: while a picture is pinch-zoomed, ViewPager's touch
 * handling can meet a pointer index that is gone and throw IllegalArgumentException; such an
 * event is not taken as the start of a page swipe.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
