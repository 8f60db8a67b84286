package com.briveno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar shown as a circle: the picture and its background are clipped to the largest circle
 * that fits the view, padding left out.
 */
public class RoundImageView extends ImageView {

	private Path mPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float w = getWidth() - left - getPaddingRight();
		float h = getHeight() - top - getPaddingBottom();
		mPath.reset();
		mPath.addCircle(left + w / 2, top + h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restore();
	}
}
