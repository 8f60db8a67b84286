/*
 * A DrawableButton that draws a badge drawable, with optional centered text, in its upper part
 * after its normal content. The badge appears only when both a drawable is set and
 * subscriptAvailable is true. setSubscriptText turns the flag on for non-null text and off for
 * null. showSubscript and hideSubscript flip it, redrawing only on a real change.
 * drawableStateChanged keeps the badge drawable's state in step with the button's.
 */
package com.briveno.qiekenao.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

public class DrawableSubscriptButton extends DrawableButton {

    private static final String TAG = DrawableSubscriptButton.class.getSimpleName();
    private Drawable mSubscriptDrawable;
    /**
     * Reused on every draw, filled from the badge drawable's padding to shift the text.
     */
    private Rect mSubscriptDrawablePadding = new Rect();
    private int mSubscriptResource;

    private Paint mSubscriptPaint = new Paint();

    private String mSubscriptText;

    private boolean subscriptAvailable;

    public DrawableSubscriptButton(Context context) {
        super(context);

        // Each constructor sets the same default text paint: white, centered horizontally,
        // anti-aliased, 16 pixels.
        mSubscriptPaint.setTextAlign(Paint.Align.CENTER);
        mSubscriptPaint.setAntiAlias(true);
        mSubscriptPaint.setColor(Color.WHITE);
        mSubscriptPaint.setTextSize(16);

        init();
    }

    public DrawableSubscriptButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSubscriptPaint.setTextAlign(Paint.Align.CENTER);
        mSubscriptPaint.setAntiAlias(true);
        mSubscriptPaint.setColor(Color.WHITE);
        mSubscriptPaint.setTextSize(16);

        init();
    }

    public DrawableSubscriptButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mSubscriptPaint.setTextAlign(Paint.Align.CENTER);
        mSubscriptPaint.setAntiAlias(true);
        mSubscriptPaint.setColor(Color.WHITE);
        mSubscriptPaint.setTextSize(16);

        init();
    }

    private void init() {
    }

    public void setSubscriptText(String text) {
        // Also centers the button's own content.
        setGravity(Gravity.CENTER);
        this.mSubscriptText = text;
        if (mSubscriptText == null) {
            hideSubscript();
        } else {
            if (!subscriptAvailable) {
                subscriptAvailable = true;
            }
            invalidate();
        }
    }

    public void setSubscriptTextSize(int textSize) {
        mSubscriptPaint.setTextSize(textSize);
    }

    public void setSubscriptTextColor(int color) {
        mSubscriptPaint.setColor(color);
    }

    public void setSubscriptDrawable(int resid) {
        // A nonzero id equal to the current one is ignored. 0 always clears the drawable through
        // setSubscriptDrawable(null).
        if (resid == 0 || resid != mSubscriptResource) {
            mSubscriptResource = resid;
            Drawable d = null;
            if (mSubscriptResource != 0) {
                d = getResources().getDrawable(mSubscriptResource);
            }
            setSubscriptDrawable(d);
        }
    }

    public void setSubscriptDrawable(Drawable d) {
        // A null drawable removes the current badge drawable.
        if (d != null) {
            // Detaching the old drawable first keeps it from invalidating this view after it is
            // replaced.
            if (mSubscriptDrawable != null) {
                mSubscriptDrawable.setCallback(null);
                unscheduleDrawable(mSubscriptDrawable);
            }
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == VISIBLE, false);
            mSubscriptDrawable = d;
            mSubscriptDrawable.setState(null);
        } else if (mSubscriptDrawable != null) {
            mSubscriptDrawable.setCallback(null);
            unscheduleDrawable(mSubscriptDrawable);
            mSubscriptDrawable = null;
            invalidate();
        }
        // Do not call setMeasuredDimension here to make sure it will be
        // called in View.measure().
        refreshDrawableState();
    }

    public void showSubscript() {
        if (!subscriptAvailable) {
            subscriptAvailable = true;
            invalidate();
        }
    }

    public void hideSubscript() {
        if (subscriptAvailable) {
            subscriptAvailable = false;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth() / 2;
        int h = getHeight() / 2;

        Drawable indicatorDrawable = mSubscriptDrawable;
        // Worked trace for a 100x60 view and a 20x20 drawable: w=50, h=30, t=20,
        // r=min(max(0,80),50)=50, b=max(min(60,20),30)=30, tmpL=70, tmpT=10. So the badge's left
        // edge never passes the horizontal center, and its bottom never rises above the vertical
        // center.
        if (indicatorDrawable != null && subscriptAvailable) {
            int dh = indicatorDrawable.getIntrinsicHeight();
            int dw = indicatorDrawable.getIntrinsicWidth();

            final int width = getWidth();
            final int height = getHeight();

            int l = 0;

            int t = l + dh;

            int r = width - dw;
            r = Math.min(Math.max(l, r), w);

            int b = Math.max(Math.min(height, t), h);
            int tmpL = r + dw;
            int tmpT = b - dh;

            // Bounds are shifted 5 pixels right and 10 up from the computed box. In the trace that
            // gives left 55, top 0, right 75, bottom 20.
            indicatorDrawable.setBounds(r + 5, tmpT - 10, tmpL + 5, b - 10);
            indicatorDrawable.draw(canvas);

                indicatorDrawable.getPadding(mSubscriptDrawablePadding);

                // draw subscript text
                String text;
                    text = mSubscriptText;
                if (text != null) {
                    Paint.FontMetrics fontMetrics =
                            mSubscriptPaint.getFontMetrics();
                    // x1 is the midpoint of r..tmpL plus the left padding minus the right, 60 in
                    // the trace. y2 starts at the shifted box's vertical center (10) plus the top
                    // padding minus the bottom. It then subtracts top and half of the
                    // bottom-minus-top text height, so the glyphs sit vertically centered on that
                    // point.
                    float y1 = fontMetrics.bottom - fontMetrics.top;
                    float x1 = ((1.0f * (tmpL - r) / 2) + r + (float)mSubscriptDrawablePadding.left-(float)mSubscriptDrawablePadding.right);
                    float y2 = ((1.0f * (b - tmpT) / 2) + (tmpT - 10) + (float)mSubscriptDrawablePadding.top-(float)mSubscriptDrawablePadding.bottom - fontMetrics.top - y1 / 2.0f);
                    canvas.drawText(text,x1,y2, mSubscriptPaint);
                }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Redraws only while the badge is shown, since a hidden badge's state change is not
        // visible.
        if (mSubscriptDrawable != null) {
            final int[] myDrawableState = getDrawableState();

            mSubscriptDrawable.setState(myDrawableState);
            if (subscriptAvailable) {
                invalidate();
            }
        }
    }

}
