/*
 * Tab button that paints a badge, a drawable with optional centered text, in its upper right area
 * over the normal button drawing. The setters store the badge drawable, text and paint settings,
 * and the subscriptAvailable flag decides whether onDraw paints the badge. Text alone draws
 * nothing without a drawable. The drawable is tied to this view's callback and drawable state, so
 * state changes reach it through drawableStateChanged and trigger a redraw.
 */
package com.briveno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class DrawableSubscriptButton extends DrawableButton {

    @SuppressWarnings("unused")
    private static final String TAG = DrawableSubscriptButton.class.getSimpleName();

    private String mSubscriptText;

    private Drawable mSubscriptDrawable;
    private int mSubscriptResource;
    private Rect mSubscriptDrawablePadding;
    /**
     * White, anti-aliased, 16 px text centered on its x position, which onDraw relies on to center
     * the text in the badge.
     */
    private Paint mSubscriptPaint;

    /**
     * True while the badge should be painted; showSubscript and hideSubscript redraw only when
     * they change it.
     */
    private boolean subscriptAvailable;

    public DrawableSubscriptButton(Context context) {
        super(context);

        mSubscriptDrawablePadding = new Rect();
        mSubscriptPaint = new Paint();
        mSubscriptPaint.setTextAlign(Paint.Align.CENTER);
        mSubscriptPaint.setAntiAlias(true);
        mSubscriptPaint.setColor(Color.WHITE);
        mSubscriptPaint.setTextSize(16f);

        init();
    }

    public DrawableSubscriptButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mSubscriptDrawablePadding = new Rect();
        mSubscriptPaint = new Paint();
        mSubscriptPaint.setTextAlign(Paint.Align.CENTER);
        mSubscriptPaint.setAntiAlias(true);
        mSubscriptPaint.setColor(Color.WHITE);
        mSubscriptPaint.setTextSize(16f);

        init();
    }

    public DrawableSubscriptButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mSubscriptDrawablePadding = new Rect();
        mSubscriptPaint = new Paint();
        mSubscriptPaint.setTextAlign(Paint.Align.CENTER);
        mSubscriptPaint.setAntiAlias(true);
        mSubscriptPaint.setColor(Color.WHITE);
        mSubscriptPaint.setTextSize(16f);

        init();
    }

    private void init() {

    }

    /**
     * Null hides the badge. Any other text makes the badge visible and forces a redraw, even if it
     * was already shown.
     */
    public void setSubscriptText(String aText) {
        setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        mSubscriptText = aText;

        if (mSubscriptText == null) {
            hideSubscript();
        } else {
            if (!subscriptAvailable) {
                subscriptAvailable = true;
            }

            invalidate();
        }
    }

    /**
     * Size and color take effect at the next redraw; neither method calls invalidate.
     */
    public void setSubscriptTextSize(int aTextSize) {
        mSubscriptPaint.setTextSize(aTextSize);
    }

    public void setSubscriptTextColor(int aTextColor) {
        mSubscriptPaint.setColor(aTextColor);
    }

    /**
     * Resource 0 always clears the drawable. A nonzero resource equal to the current one is
     * skipped, so repeated calls do not reload it.
     */
    public void setSubscriptDrawable(int aResource) {
        if (aResource == 0 || aResource != mSubscriptResource) {
            mSubscriptResource = aResource;

            Drawable d = null;
            if (mSubscriptResource != 0) {
                d = getResources().getDrawable(mSubscriptResource);
            }
            setSubscriptDrawable(d);
        }
    }

    /**
     * The old drawable is detached from this view's callback and schedule before a new one
     * replaces it. Null clears it and redraws. A new drawable is redrawn through
     * refreshDrawableState, which reaches drawableStateChanged and invalidates while the badge is
     * shown.
     */
    public void setSubscriptDrawable(Drawable aDrawable) {
        if (aDrawable != null) {
            if (mSubscriptDrawable != null) {
                mSubscriptDrawable.setCallback(null);
                unscheduleDrawable(mSubscriptDrawable);
            }
            aDrawable.setCallback(this);
            aDrawable.setState(getDrawableState());
            aDrawable.setVisible(getVisibility() == View.VISIBLE, false);
            mSubscriptDrawable = aDrawable;
            mSubscriptDrawable.setState(null);
        } else if (mSubscriptDrawable != null) {
            mSubscriptDrawable.setCallback(null);
            unscheduleDrawable(mSubscriptDrawable);
            mSubscriptDrawable = null;
            invalidate();
        }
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

        final int canvasWidth = getWidth();
        final int canvasHeight = getHeight();
        final int canvasCenterX = canvasWidth / 2;
        final int canvasCenterY = canvasHeight / 2;

        Drawable drawable = mSubscriptDrawable;

        // Example: a 100x60 view and a 30x20 drawable give left 70, clamped to the center 50, and
        // bottom 20, raised to the center 30, so the bounds are 50,10,80,30.
        if (drawable != null && subscriptAvailable) {
            final int intrinsicHeight = drawable.getIntrinsicHeight();
            final int intrinsicWidth = drawable.getIntrinsicWidth();

            int top = 0;
            int bottom = top + intrinsicHeight;
            int left = canvasWidth - intrinsicWidth;

            // 靠右放置，左边界不越过中心
            left = Math.min(Math.max(0, left), canvasCenterX);
            // 下边界不超出视图，且不高于中心
            bottom = Math.max(Math.min(canvasHeight, bottom), canvasCenterY);

            int right = left + intrinsicWidth;
            top = bottom - intrinsicHeight;

            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);

            // The drawable's padding shifts the text away from the badge center.
            drawable.getPadding(mSubscriptDrawablePadding);

            if (mSubscriptText != null) {
                Paint.FontMetrics fontMetrics = mSubscriptPaint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;

                // y places the baseline so the font box straddles the badge middle: with middle
                // 20, font top -15 and bottom 5, y is 20 + 15 - 10 = 25.
                float x = left + (1.0f * (right - left) / 2) + mSubscriptDrawablePadding.left - mSubscriptDrawablePadding.right;
                float y = top + (1.0f * (bottom - top) / 2) + mSubscriptDrawablePadding.top
                        - mSubscriptDrawablePadding.bottom - fontMetrics.top
                        - ((fontHeight) / 2);

                canvas.drawText(mSubscriptText, x, y, mSubscriptPaint);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mSubscriptDrawable != null) {
            int[] myDrawableState = getDrawableState();

            // full pictures don't take their state from the view, but if the
            // drawable is a statelistdrawable which contains full pictures, it
            // will need the state
            mSubscriptDrawable.setState(myDrawableState);
            // Redraws only while the badge is shown, since otherwise none of it is on screen.
            if (subscriptAvailable) {
                invalidate();
            }
        }
    }
}
