/*
 * Themed, centered loading dialog that shows a text message. The three-argument constructor
 * inflates the layout and sizes the window to full width and content height, after which
 * setLoadingTitle can replace the message.
 */
package com.briveno.qiekenao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.briveno.qiekenao.R;

public class LoadingDialog extends Dialog {
	private Context context;

	private String title;
	private TextView tvTitle;

	/**
	 * Uses the default dialog theme and sets no content view, so tvTitle stays null.
	 */
	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, String title, boolean cancelable) {
		super(context, R.style.LoadingDialogTheme);
		this.context = context;
		this.title = title;
		setCanceledOnTouchOutside(cancelable);

		// initView reads context and title, so both fields must be assigned before this call.
		initView();

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Valid only after initView has run, because tvTitle is assigned there.
	 */
	public void setLoadingTitle(String title) {
		tvTitle.setText(title);
	}

	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.loading_dialog, null);

		tvTitle = (TextView) layout.findViewById(R.id.dialogText);
		tvTitle.setText(title);

		setContentView(layout);
	}

}
