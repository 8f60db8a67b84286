package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root layout of the chat and send screens. With adjustResize the window shrinks while the soft
 * keyboard is up, so a large drop in height means the keyboard was shown and a large rise that it
 * was hidden.
 */
public class CustomRelativeLayout extends RelativeLayout {

	/** Height changes smaller than this (a title or panel toggling) are not the keyboard. */
	private static final int KEYBOARD_MIN_DP = 100;

	private OnSoftKeyboardListener mListener;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is no keyboard change.
		if (mListener == null || oldh == 0 || w != oldw) {
			return;
		}
		int threshold = (int) (KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
		if (oldh - h > threshold) {
			mListener.onShown();
		} else if (h - oldh > threshold) {
			mListener.onHidden();
		}
	}

	public interface OnSoftKeyboardListener {
		public void onShown();

		public void onHidden();
	}
}
