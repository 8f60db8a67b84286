package com.briveno.qiekenao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A square of side r with a pie slice of angle degrees, drawn clockwise from twelve o'clock: the
 * share of a PK period that has passed.
 */
public class RoundView extends View {

	private int mSize;
	private float mAngle;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public RoundView(Context context, int r, float angle) {
		super(context);
		mSize = r;
		mAngle = angle;
		mPaint.setColor(Color.argb(128, 0, 0, 0));
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mSize, mSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mOval.set(0, 0, getWidth(), getHeight());
		canvas.drawArc(mOval, -90, mAngle, true, mPaint);
	}
}
