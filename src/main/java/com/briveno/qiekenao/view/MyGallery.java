package com.briveno.qiekenao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A screenshot gallery that moves one picture per fling, as the arrow keys do, instead of
 * sliding past several.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		// A fling to the left shows the next picture, one to the right the previous one.
		int keyCode = e2.getX() < e1.getX() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		onKeyDown(keyCode, null);
		return true;
	}
}
