/*
 * Draws an overlay over the camera preview on every frame. It sizes a centred square at five
 * eighths of the view's shorter side and shades the area around it. It outlines the square with a
 * 2 px frame and moves a 2 px laser line down inside it. It then schedules its own next redraw.
 */
package com.briveno.qiekenao.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.briveno.qiekenao.R;

/**
 * Laid over the camera preview: darkens all but a centred square where the code should be, frames
 * that square and runs a laser line down it.
 */
public class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 50L;
	private static final int LASER_STEP = 6;

	private final Paint paint = new Paint();
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Integer maths: for example, a 1080x1920 view gives a size of 675, a left of 202 and a
		// top of 622.
		int size = Math.min(width, height) * 5 / 8;
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		int right = left + size;
		int bottom = top + size;

		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, top, paint);
		// The side strips span only from top to bottom, so the four mask bands never overlap.
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		paint.setColor(frameColor);
		canvas.drawRect(left, top, right, top + 2, paint);
		canvas.drawRect(left, bottom - 2, right, bottom, paint);
		canvas.drawRect(left, top, left + 2, bottom, paint);
		canvas.drawRect(right - 2, top, right, bottom, paint);

		paint.setColor(laserColor);
		// The laser moves 6 px per frame and wraps inside the square, so at a size of 675 one
		// sweep takes 113 frames. The size check avoids a modulo by zero before layout.
		laserOffset = size > 0 ? (laserOffset + LASER_STEP) % size : 0;
		canvas.drawRect(left + 2, top + laserOffset, right - 2, top + laserOffset + 2, paint);
		// Invalidates only the square after 50 ms, so the laser animates for as long as the view
		// keeps drawing.
		postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
	}
}
