package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its top drawable and its text together as one block centred in the
 * height (set the gravity to top|center_horizontal; the block is shifted, not the gravity).
 */
public class DrawableTopTextView extends TextView {

	public DrawableTopTextView(Context context) {
		super(context);
	}

	public DrawableTopTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableTopTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable top = getCompoundDrawables()[1];
		if (top != null) {
			int textHeight = getLineCount() * getLineHeight();
			float bodyHeight = textHeight + getCompoundDrawablePadding() + top.getIntrinsicHeight();
			float space = getHeight() - getPaddingTop() - getPaddingBottom() - bodyHeight;
			if (space > 0) {
				canvas.translate(0, space / 2);
			}
		}
		super.onDraw(canvas);
	}
}
