/*
 * A screen where the user writes a short description for a chosen picture and sends it to a
 * circle's photo wall. onCreate reads the "imgpath" and "circleid" extras, loads a preview and
 * wires up the back and send buttons. Sending hands the data to taskUploadImage and closes the
 * screen without waiting, so the result arrives only as notifications. A TextWatcher hides the pen
 * icon while the description has text and trims input longer than 20 characters.
 */
package com.briveno.qiekenao.activity.tribe;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;

import common.cache.bitmap.display.BitmapLoader;
import com.briveno.qiekenao.ui.common.feed.SendDynamicUtil;

/**
 * 发表图片
*/
public class SendImageActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private String mImagePath;
	private TextView tvTitle;
	private Button btnBack;
	private Button btnSend;
	private ImageView imgPen;
	private EditText mInputDesc;
	private ImageView mImage;
	private String mCircleId;

	public static int SHOW_IMAGE_WALL = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_image);
		mImage = (ImageView) findViewById(R.id.appicon);
		mInputDesc = (EditText) findViewById(R.id.input_desc);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_option);
		imgPen = (ImageView) findViewById(R.id.iv_pen_icon);

		tvTitle.setText(getResources().getString(R.string.photo_wall));

		// Either extra may be absent. A missing image path makes the send button do nothing.
		mImagePath = getIntent().getStringExtra("imgpath");
		mCircleId = getIntent().getStringExtra("circleid");
		// The same default drawable is passed for both fallback arguments.
		BitmapLoader.load(mImagePath, mImage, R.drawable.default_image,
				R.drawable.default_image);
		btnBack.setOnClickListener(this);
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setOnClickListener(this);
		btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
		mInputDesc.addTextChangedListener(watcher);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_option:
			// An empty or null path leaves the screen open and uploads nothing.
			if (!TextUtils.isEmpty(mImagePath)) {
				SendDynamicUtil.taskUploadImage(mContext, mCircleId, mImagePath,
						mInputDesc.getText().toString());
				// The screen closes right after the upload starts, because progress and outcome
				// are shown through notifications.
				finish();
			}
			break;
		default:
			break;
		}
	}

	private TextWatcher watcher = new TextWatcher() {

		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The pen icon shows only while the description is empty.
			if(mInputDesc.getText() != null && !mInputDesc.getText().toString().equals("")){
				imgPen.setVisibility(View.GONE);
			}
			else{
				imgPen.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the sequence passed in, and afterTextChanged checks its length against the
			// limit.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor and selection are read after the edit, so they point just past the
			// inserted text.
			selectionStart = mInputDesc.getSelectionStart();
			selectionEnd = mInputDesc.getSelectionEnd();
			// The description is limited to 20 characters. Past that, the text from one before the
			// cursor to the selection end is deleted, the text is set again and the cursor is
			// put one before its earlier start, where the deleted text began.
			if (temp.length() > 20) {
				Toast.makeText(
						mContext,
						getResources().getString(R.string.not_over_20_words),
						Toast.LENGTH_SHORT).show();
				// For example, typing a 21st character at the end gives a cursor of 21, so
				// delete(20, 21) removes that character and the cursor is set back to 20.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart - 1;
				mInputDesc.setText(s);
				mInputDesc.setSelection(tempSelection);
			}
		}
	};

}
