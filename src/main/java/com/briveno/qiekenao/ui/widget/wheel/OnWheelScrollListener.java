/*
 * Pair of callbacks marking when a wheel view starts scrolling and when it finishes.
 */
package com.briveno.qiekenao.ui.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * 
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
