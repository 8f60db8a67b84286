/*
 * Two-button confirm dialog with a title and two text lines, built from an inflated layout. The
 * multi-argument constructors store the strings and listener, and initView then finds the views,
 * fills them and routes both buttons to one listener with a button index. The setters change those
 * views afterwards, so they work only after a constructor that ran init.
 */
package com.briveno.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

public class CustomDialog extends Dialog {

	private TextView mBtnCancel;
	private TextView mBtnOk;
	private Context mContext;
	private String mTitle;
	private String mContent;
	private String mContentDown;
	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mTvContentDown;

	/**
	 * The default listener only dismisses. A listener passed to a constructor or to
	 * setOnClickLinstener replaces it, so that listener must dismiss the dialog itself if it
	 * should close.
	 */
	private IOnClickLinstener mClickLinstener = new InnerClickLinster();
	LinearLayout ll_line;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, String title, String content,
			String content_down, boolean outsideCancel,
			IOnClickLinstener clickLinstener) {
		super(context, R.style.CustomDialogTheme);

		init(context, title, content, content_down, outsideCancel,
				clickLinstener);
	}

	public CustomDialog(Context context, String title, String content,
			boolean outsideCancel, IOnClickLinstener clickLinstener) {
		super(context, R.style.CustomDialogTheme);

		// Delegates with an empty second content line.
		init(context, title, content, "", outsideCancel, clickLinstener);
	}

	private void init(Context context, String title, String content,
			String content_down, boolean outsideCancel,
			IOnClickLinstener clickLinstener) {
		mContext = context;

		mTitle = title;
		mContent = content;
		mContentDown = content_down;
		// A null listener keeps the dismissing default.
		if (clickLinstener != null) {
			mClickLinstener = clickLinstener;
		}

		setCanceledOnTouchOutside(outsideCancel);

		initView();
	}
	public void setCustomContent(String content) {
		mTvContent.setText(content);
	}
	public void setPositiveButton(String positiveBtn){
		mBtnOk.setText(positiveBtn);
	}
	public void setNegativeButton(String negativeBtn){
		mBtnCancel.setText(negativeBtn);
	}
	/**
	 * Hides the cancel button together with ll_line, leaving only the OK button.
	 */
	public void setNegativeBtnGONE(){
		mBtnCancel.setVisibility(View.GONE);
		ll_line.setVisibility(View.GONE);
	}
	private void initView() {
		// 将自定义的布局生成View
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent, so the root's layout params are ignored and the dialog window
		// sizes it.
		View view = inflater.inflate(R.layout.custom_dialog, null);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvContent = (TextView) view.findViewById(R.id.tv_content_up);
		mTvContentDown = (TextView) view.findViewById(R.id.tv_content_down);
		ll_line = (LinearLayout) view.findViewById(R.id.iv_line);
		mBtnOk = (TextView) view.findViewById(R.id.ok);
		mBtnCancel = (TextView) view.findViewById(R.id.cancel);

		mTvTitle.setText(mTitle);
		mTvContent.setText(mContent);
		mTvContentDown.setText(mContentDown);
		// OK reports index 0 and cancel reports index 1, both passing this dialog so the listener
		// can dismiss it.
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mClickLinstener.onClick(CustomDialog.this, 0);
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mClickLinstener.onClick(CustomDialog.this, 1);
			}
		});

		this.setContentView(view);
		this.getWindow().setBackgroundDrawableResource(
				R.drawable.widget_list_dialog_loading_bg);
		// mTitle must not be null here. Dialogs titled with check_update keep the theme's width.
		// Any other dialog needs an Activity context and gets the screen width minus 80 px, for
		// example 640 px on a 720 px display.
		if (!mTitle.equals(mContext.getString(R.string.check_update))) {
			int screenWidth = ((Activity) mContext).getWindowManager()
					.getDefaultDisplay().getWidth();
			this.getWindow().setLayout(screenWidth - 80, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void setOnClickLinstener(IOnClickLinstener clickLinstener) {
		mClickLinstener = clickLinstener;
	}

	/**
	 * Fallback used when no listener is given: either button only closes the dialog.
	 */
	private class InnerClickLinster implements IOnClickLinstener {
		public void onClick(Dialog dialog, int position) {
			dialog.dismiss();
		}
	}

	public interface IOnClickLinstener {
		void onClick(Dialog dialog, int position);
	}

}
