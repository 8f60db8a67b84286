/*
 * Draws a crop-frame overlay that shades everything outside a centred square of side RENT_LENGTH
 * pixels with translucent black and outlines that square in white. Four rectangles cover the top
 * band, the strips left and right of the square, and the bottom band, and four lines trace the
 * square's edges. Each onDraw recomputes every coordinate from the current view size, and no state
 * is kept between draws.
 */
package com.briveno.qiekenao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CutPhotoView extends View{

	/**
	 * Side of the clear square in raw pixels, not scaled by screen density.
	 */
	public static final int RENT_LENGTH=260;

	public CutPhotoView(Context context) {
		super(context);
	}

	public CutPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CutPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int screenWidth=getWidth();
		int screenHeight=getHeight();

		Paint mPaintBg=new Paint();
		// Alpha byte 0xB3 (179 of 255) gives roughly 70% opaque black.
		mPaintBg.setColor(0xB3000000);

		// Integer division centres the square: for a 720x1280 view, left = (720-260)/2 = 230 and
		// top = (1280-260)/2 = 510, so the square spans x 230–490 and y 510–770. A view smaller
		// than 260 gives negative offsets.
		canvas.drawRect(0, 0,screenWidth, (screenHeight-RENT_LENGTH)/2, mPaintBg);

		canvas.drawRect(0, (screenHeight-RENT_LENGTH)/2,(screenWidth-RENT_LENGTH)/2, (screenHeight-RENT_LENGTH)/2+RENT_LENGTH, mPaintBg);

		canvas.drawRect((screenWidth-RENT_LENGTH)/2+RENT_LENGTH, (screenHeight-RENT_LENGTH)/2,screenWidth, (screenHeight-RENT_LENGTH)/2+RENT_LENGTH, mPaintBg);

		canvas.drawRect(0, (screenHeight-RENT_LENGTH)/2+RENT_LENGTH,screenWidth, screenHeight, mPaintBg);

		Paint paintLine = new Paint();
		paintLine.setColor(Color.WHITE);

		canvas.drawLine((screenWidth-RENT_LENGTH)/2, (screenHeight-RENT_LENGTH)/2, (screenWidth-RENT_LENGTH)/2+RENT_LENGTH,(screenHeight-RENT_LENGTH)/2, paintLine);

		canvas.drawLine((screenWidth-RENT_LENGTH)/2, (screenHeight-RENT_LENGTH)/2+RENT_LENGTH, (screenWidth-RENT_LENGTH)/2+RENT_LENGTH,(screenHeight-RENT_LENGTH)/2+RENT_LENGTH, paintLine);

		canvas.drawLine((screenWidth-RENT_LENGTH)/2, (screenHeight-RENT_LENGTH)/2, (screenWidth-RENT_LENGTH)/2,(screenHeight-RENT_LENGTH)/2+RENT_LENGTH, paintLine);

		canvas.drawLine((screenWidth-RENT_LENGTH)/2+RENT_LENGTH, (screenHeight-RENT_LENGTH)/2, (screenWidth-RENT_LENGTH)/2+RENT_LENGTH,(screenHeight-RENT_LENGTH)/2+RENT_LENGTH, paintLine);
	}

}
