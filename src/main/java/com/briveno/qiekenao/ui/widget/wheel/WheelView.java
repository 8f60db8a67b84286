/*
 * A vertical picker that draws adapter items around a centre row and lets touch turn it. Touches
 * go through onTouchEvent to a GestureDetector. Its listener moves the rows directly through
 * doScroll while dragging, or starts the Scroller for a fling or a tap on another row.
 * computeScroll feeds the Scroller's progress into doScroll. When the Scroller stops, settle snaps
 * the rows to the nearest item and finishScrolling ends the turn. startScrolling and
 * finishScrolling bracket each turn, so scrolling listeners hear one start and one end per turn.
 */
package com.briveno.qiekenao.ui.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items from a WheelAdapter. The middle row is the current item; a drag
 * or a fling turns the wheel and it settles on the nearest item, and a tap on a row turns to it.
 * Changing listeners hear each change of the current item, scrolling listeners the start and end
 * of each turn, clicking listeners each tapped item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_SIZE_SP = 18;
	private static final int SETTLE_DURATION = 300;
	private static final int CENTER_COLOR = 0xFF222222;
	private static final int ITEM_COLOR = 0xFF999999;
	private static final int LINE_COLOR = 0xFFCCCCCC;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/** How far the rows are moved from their resting place, in pixels; positive moves them down. */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean isFling;
	private boolean isDragging;
	private int lastScrollY;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics()));
		linePaint.setColor(LINE_COLOR);
		// Each row is twice the text height; for example, 18sp at density 2 gives 36px text and
		// 72px rows.
		itemHeight = (int) (textPaint.getTextSize() * 2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves straight to index (kept within the adapter's items); changing listeners hear it. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : Math.max(adapter.getMaximumLength(), 0);
		// The width is that of "0" once per character of the longest item, plus two more for
		// margin; a negative maximum counts as zero.
		int width = (int) (textPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		// These two lines frame the centre row, half a row above and below the middle.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (adapter == null) {
			return;
		}
		// ascent is negative, so this is the offset from the baseline to the text's middle;
		// subtracting it at draw time centres each row's text on y.
		float textCenter = (textPaint.descent() + textPaint.ascent()) / 2;
		// This draws rows -3 to 3, one more than the five visible rows on each side, so a row
		// sliding in under scrollingOffset is already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// For example, with i = 1, 72px rows and an offset of 20, the row is drawn 92px below
			// centre.
			int y = centerY + i * itemHeight + scrollingOffset;
			textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? CENTER_COLOR : ITEM_COLOR);
			canvas.drawText(text, centerX, y - textCenter, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when they are ignored, so a disabled wheel still keeps touches
		// from the views behind it.
		if (!isEnabled() || adapter == null) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// While this is set, computeScroll leaves the rows alone, so a held finger stops any
			// animation.
			isDragging = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			// A drag cut off by a cancel gets no up, so the next computeScroll settles the rows.
			postInvalidate();
			break;
		}
		// A tap up is consumed by onSingleTapUp and a fling by onFling. The up that ends a plain
		// drag reaches settle here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			settle();
		}
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				// This stops the animation where it is; isScrollingPerformed stays set until a
				// later settle or finishScrolling.
				scroller.forceFinished(true);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous y minus the current y, so its negation is positive for a
			// downward drag, matching scrollingOffset.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isFling = true;
			// The fling starts at 0 with almost no bounds; lastScrollY = 0 lets computeScroll pass
			// on the distance covered between frames.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			postInvalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// For example, with height 360 and 72px rows, a tap at y = 330 gives round(150 / 72) =
			// 2 rows below the centre.
			int rows = Math.round((e.getY() - getHeight() / 2) / itemHeight);
			int index = currentItem + rows;
			if (index >= 0 && index < adapter.getItemsCount()) {
				for (OnWheelClickedListener listener : clickingListeners) {
					listener.onItemClicked(WheelView.this, index);
				}
				if (rows != 0) {
					startScrolling();
					isFling = false;
					lastScrollY = 0;
					// Subtracting scrollingOffset makes the tapped row land exactly on the centre;
					// doScroll changes the current item as each row passes.
					scroller.startScroll(0, 0, 0, -rows * itemHeight - scrollingOffset, SETTLE_DURATION);
					postInvalidate();
					return true;
				}
			}
			// A tap on the centre row, or on a spot with no item, only snaps the rows back.
			settle();
			return true;
		}
	};

	/**
	 * Moves the rows by delta pixels; each whole row passed changes the current item. The rows
	 * stop at the first and last item.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// Integer division truncates toward zero. For example, with 72px rows, an offset of 150
		// gives 2 rows down, so currentItem 5 becomes 3 and the offset left is 6.
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		int count = adapter.getItemsCount();
		if (pos < 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - count + 1;
			pos = count - 1;
		}
		// The offset is saved before setCurrentItem, whose changing listeners run in between.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - rows * itemHeight;
		// At either end the rows may be pulled by at most half a row.
		if (pos == 0 && scrollingOffset > itemHeight / 2) {
			scrollingOffset = itemHeight / 2;
		} else if (pos == count - 1 && scrollingOffset < -itemHeight / 2) {
			scrollingOffset = -itemHeight / 2;
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// The rows follow the finger while dragging, and nothing is animating when no turn is
		// under way.
		if (!isScrollingPerformed || isDragging) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// A fling that has pulled the first or last item half a row past the centre is
			// stopped. The next call then sees isFling and settles.
			if (isFling && (currentItem == 0 || currentItem == adapter.getItemsCount() - 1)
					&& Math.abs(scrollingOffset) >= itemHeight / 2) {
				scroller.forceFinished(true);
			}
			postInvalidate();
		} else if (isFling || scrollingOffset != 0) {
			settle();
		} else {
			finishScrolling();
		}
	}

	/** Turns the rows back onto the nearest item. */
	private void settle() {
		isFling = false;
		lastScrollY = 0;
		int offset = scrollingOffset;
		// An offset beyond half a row snaps onward to the neighbouring item. For example, with
		// 72px rows, 50 becomes -22, and scrolling +22 carries a whole row through doScroll. An
		// offset of 30 just scrolls back by 30.
		if (Math.abs(offset) > itemHeight / 2) {
			offset += offset > 0 ? -itemHeight : itemHeight;
		}
		if (offset != 0) {
			startScrolling();
			scroller.startScroll(0, 0, 0, -offset, SETTLE_DURATION);
			postInvalidate();
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		// Only the first call of a turn notifies, so a drag's many onScroll calls give one start.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		// The offset is reset even when no turn was under way.
		scrollingOffset = 0;
		invalidate();
	}
}
