package com.briveno.qiekenao.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a TextView's text tappable. A tap on an address reports the address; a
 * tap anywhere else on the text reports a plain click.
 */
public class LinkUtils {

	public interface OnClickListener {
		public void onLinkClicked(String url);

		public void onClicked();
	}

	/**
	 * Marks every web address in the view's current text (set the text first). An address without
	 * a scheme, such as "www.example.com", is reported with "http://" in front.
	 */
	public static void autoLink(TextView view, final OnClickListener listener) {
		SpannableString text = new SpannableString(view.getText());
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			final String url = withScheme(matcher.group());
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (listener != null) {
						listener.onLinkClicked(url);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(true);
				}
			}, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(text);
		view.setMovementMethod(new LinkTouchMovementMethod(listener));
	}

	static String withScheme(String url) {
		int colon = url.indexOf("://");
		if (colon > 0) {
			// Patterns.WEB_URL accepts the scheme in any case; the web view expects it lower case.
			return url.substring(0, colon).toLowerCase() + url.substring(colon);
		}
		return "http://" + url;
	}

	/**
	 * Hands a tap to the span under the finger, or reports a plain click when there is none.
	 */
	static class LinkTouchMovementMethod extends LinkMovementMethod {
		private final OnClickListener mListener;

		LinkTouchMovementMethod(OnClickListener listener) {
			mListener = listener;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return super.onTouchEvent(widget, buffer, event);
			}
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			ClickableSpan[] spans = new ClickableSpan[0];
			if (layout != null) {
				int line = layout.getLineForVertical(y);
				int offset = layout.getOffsetForHorizontal(line, x);
				// A tap past the end of a line lands on its last offset; it is not a link tap.
				if (x <= layout.getLineRight(line)) {
					spans = buffer.getSpans(offset, offset, ClickableSpan.class);
				}
			}
			if (spans.length > 0) {
				spans[0].onClick(widget);
			} else if (mListener != null) {
				mListener.onClicked();
			}
			return true;
		}
	}
}
