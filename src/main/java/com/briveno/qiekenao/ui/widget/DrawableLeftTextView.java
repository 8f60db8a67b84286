package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its left drawable and its text together as one block centred in the
 * width (set the gravity to left|center_vertical; the block is shifted, not the gravity).
 */
public class DrawableLeftTextView extends TextView {

	public DrawableLeftTextView(Context context) {
		super(context);
	}

	public DrawableLeftTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableLeftTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + getCompoundDrawablePadding() + left.getIntrinsicWidth();
			float space = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
			// A body wider than the view is drawn from the left as usual.
			if (space > 0) {
				canvas.translate(space / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
