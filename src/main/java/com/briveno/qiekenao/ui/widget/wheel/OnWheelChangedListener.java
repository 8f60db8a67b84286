/*
 * Callback that receives a wheel view with its old and new values when the value changes.
 */
package com.briveno.qiekenao.ui.widget.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
