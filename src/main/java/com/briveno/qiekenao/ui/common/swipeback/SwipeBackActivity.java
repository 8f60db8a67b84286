/*
 * onCreate makes the SwipeBackLayout, and onPostCreate moves the content already set into it, so a
 * subclass must set its content in onCreate. The other methods only forward to the layout and need
 * onCreate to have run.
 */
package com.briveno.qiekenao.ui.common.swipeback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A screen that a drag from its left edge closes (SwipeBackActivityBase).
 */
public class SwipeBackActivity extends FragmentActivity implements SwipeBackActivityBase {
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeBackLayout.attachToActivity(this);
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}
}
