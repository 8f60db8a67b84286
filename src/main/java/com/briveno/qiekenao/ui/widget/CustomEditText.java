package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The edit box of the post and thread screens; it behaves as a plain EditText, and tells a
 * listener when the user pastes or copies from its menu.
 */
public class CustomEditText extends EditText {

	public interface OnEditOptionLinstener {
		void onPaste();

		void onCopy();
	}

	private OnEditOptionLinstener mOnEditOptionLinstener;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnEditOptionLinstener(OnEditOptionLinstener listener) {
		mOnEditOptionLinstener = listener;
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (mOnEditOptionLinstener != null) {
			if (id == android.R.id.paste) {
				mOnEditOptionLinstener.onPaste();
			} else if (id == android.R.id.copy) {
				mOnEditOptionLinstener.onCopy();
			}
		}
		return super.onTextContextMenuItem(id);
	}
}
