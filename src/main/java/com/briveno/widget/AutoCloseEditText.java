/*
 * Text field that reports the back key to a registered listener before the input method handles
 * it, so callers can react, for example by closing the field, while the key still reaches the
 * keyboard.
 */
package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class AutoCloseEditText extends EditText {
	
	/**
	 * 触发edittext关闭的事件监听器
	 */
	private OnBackEventListener mOnBackEventListener;
	
	public AutoCloseEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoCloseEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoCloseEditText(Context context) {
		super(context);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return super.onCreateInputConnection(outAttrs);
	}
	
	
	public void setOnBackEventListener(OnBackEventListener listener) {
		mOnBackEventListener = listener;
	}
	
	protected void onBackEvent() {
		if(mOnBackEventListener != null) {
			mOnBackEventListener.onBackEvent(this);
		}
	}
	
	/**
	 * Runs before the input method gets the key. Only the release of back notifies, so one press
	 * fires once; the event is still passed on, so default handling continues.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if(event.getAction() == KeyEvent.ACTION_UP) {
				onBackEvent();
			}
			break;
		}
		
		return super.dispatchKeyEventPreIme(event);
	}

	public interface OnBackEventListener {
		void onBackEvent(AutoCloseEditText aEditText);
	}
}
