package com.briveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

/**
 * A post's text that folds to its first lines when it is long: below the text a link reads
 * "展开" (show all) or "收起" (fold again). Short text shows whole, without the link.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 5;

	private TextView mDesc;
	private TextView mOption;
	private boolean mCollapsed = true;

	public CollapsibleTextView(Context context) {
		super(context);
		init(context);
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mDesc = new TextView(context);
		mOption = new TextView(context);
		mOption.setTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));
		mOption.setVisibility(View.GONE);
		mOption.setOnClickListener(this);
		addView(mDesc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mOption, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows text folded; once it has been laid out, the link shows if it needs more lines.
	 */
	public void setFullDesc(CharSequence text, TextView.BufferType type) {
		mDesc.setText(text, type);
		mDesc.setMaxLines(Integer.MAX_VALUE);
		mOption.setVisibility(View.GONE);
		mCollapsed = true;
		mDesc.post(new Runnable() {
			@Override
			public void run() {
				if (mDesc.getLineCount() > COLLAPSED_LINES) {
					mOption.setVisibility(View.VISIBLE);
					show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		show();
	}

	private void show() {
		mDesc.setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
		mOption.setText(mCollapsed ? R.string.show_more : R.string.unshow_more);
	}
}
