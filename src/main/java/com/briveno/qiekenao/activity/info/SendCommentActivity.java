/*
 * Provides a screen for writing and posting a comment on a feed item. actionLaunch starts it for a
 * result, passing a feed id and a source type, which initView reads back through onNewIntent.
 * While the user types, the text is measured in UTF-8 bytes and the send button is disabled once
 * the count passes Constants.MAX_COMMENT. A four-page face pager inserts faces at the cursor. Send
 * posts through FeedApi.addcomment behind a loading dialog, broadcasts a refresh action chosen by
 * the source type, and finishes; going back with non-blank text asks for confirmation first.
 */
package com.briveno.qiekenao.activity.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.api.ResultCallback;
import common.api.impl.FeedApi;
import common.api.impl.entity.Result;
import common.util.ICancelable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class SendCommentActivity extends BaseFragmentActivity implements
		View.OnClickListener, SmileFacePagerView.SmileFaceListener {
	public static final String TAG = SendCommentActivity.class.getSimpleName();
	private ViewPager vpFaceViewPager;
	private FaceViewPagerAdapter mFacePagerAdapter = null;
	private Button btnBack;
	private Button btnSend;
	private EditText mEditText;
	private TextView tvTitle;
	private TextView tvTextNum;
	private String feedId;
	private String from_type;
	private String mContent;
	private Button btnFace;
	private TextView tvExceedTip;
	private ArrayList<View> mViewArrayList;
	private SimpleListDialog exitDialg;
	private LoadingDialog dialog;
	/**
	 * The context is cast to Activity, so callers must pass an Activity. The extras keys "feedId"
	 * and "from_type" must match those read in onNewIntent.
	 */
	public static void actionLaunch(Context context, String id, String from_type, int requestCode) {
		Intent intent = new Intent(context, SendCommentActivity.class);
		intent.putExtra("feedId", id);
		intent.putExtra("from_type", from_type);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_send_comment);
		initView();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the extras from getIntent(), not from the parameter. initView calls this with
		// getIntent(), so both values come from the launching intent.
		feedId=getIntent().getStringExtra("feedId");
		from_type=getIntent().getStringExtra("from_type");
	}
	private void initView() {
		// Runs first so that feedId and from_type are set before any send can happen.
		onNewIntent(getIntent());
		mViewArrayList = new ArrayList<View>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.send_comment));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_option);
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
		tvTextNum = (TextView) findViewById(R.id.tv_num);
		tvExceedTip = (TextView) findViewById(R.id.tv_exceed_tip);
		mEditText = (EditText) findViewById(R.id.publish_content);
		// The counter starts by showing only the limit. The text watcher replaces it with
		// "bytes/limit" after the first edit.
		tvTextNum.setText(String.valueOf(Constants.MAX_COMMENT));
		btnFace = (Button) findViewById(R.id.publish_expression);
		vpFaceViewPager = (ViewPager) findViewById(R.id.vp_face);
		// Each page is given an index from 0 to 3. onSelectedFace multiplies the current page by
		// 20 to find a face, so each page stands for a block of 20 faces.
		SmileFacePagerView mSmileOneItem = new SmileFacePagerView(mContext,
				this, 0);
		SmileFacePagerView mSmileTwoItem = new SmileFacePagerView(mContext,
				this, 1);
		SmileFacePagerView mSmileThreeItem = new SmileFacePagerView(mContext,
				this, 2);
		SmileFacePagerView mSmileFourItem = new SmileFacePagerView(mContext,
				this, 3);
		mViewArrayList.add(mSmileOneItem.mView);
		mViewArrayList.add(mSmileTwoItem.mView);
		mViewArrayList.add(mSmileThreeItem.mView);
		mViewArrayList.add(mSmileFourItem.mView);
		mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
		vpFaceViewPager.setAdapter(mFacePagerAdapter);
		vpFaceViewPager.setCurrentItem(0);
		mEditText.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		tvTextNum.setOnClickListener(this);
		mEditText.addTextChangedListener(textWatcher);
		// Touching the editor hides the face pager. Returning false leaves the touch to the
		// EditText, so the cursor and keyboard still respond as usual.
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (vpFaceViewPager.isShown()) {
					vpFaceViewPager.setVisibility(View.GONE);
				}

				return false;
			}
		});
		// Resets the shared camera entity's paths to empty, then has FeedUtil create a fresh
		// camera path for this screen.
		FeedUtil.getCameraEntity().setCameraPath("");
		FeedUtil.getCameraEntity().setCutPath("");
		FeedUtil.CreateCameraPath(mContext);
		initDialog();
	}

	private void initDialog() {
		// Position 0 is OK and position 1 is Cancel. The dialog is dismissed in either case, and
		// only OK finishes the screen.
		String[] items = { getString(R.string.ok), getString(R.string.cancel) };
		exitDialg = new SimpleListDialog(mContext,
				getString(R.string.confirm_giveUp_sendComment), items,
				new ListDialog.IOnListItemClickListener() {
					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:
							SendCommentActivity.this.finish();
							break;

						default:
							break;
						}
					}
				});
	}

	/**
	 * Only delegates to the superclass; this screen handles no result of its own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_expression:
			// Closes the keyboard before toggling the pager. Any state other than GONE, including
			// INVISIBLE, is switched to GONE.
			DeviceUtil.closeKeyboard(SendCommentActivity.this,
					mEditText.getWindowToken());
			if (vpFaceViewPager.getVisibility() == View.GONE) {
				// 显示表情页面
				vpFaceViewPager.setVisibility(View.VISIBLE);
			} else {
				vpFaceViewPager.setVisibility(View.GONE);
			}
			break;
		case R.id.publish_content:
			if (vpFaceViewPager.getVisibility() == View.VISIBLE) {
				vpFaceViewPager.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_num:
			// Tapping the counter clears the editor. The toast appears only if there was non-blank
			// text to clear.
			mContent = mEditText.getText().toString().trim()
					.replaceAll("\n", " ");
			if (!TextUtils.isEmpty(mContent)) {
				mEditText.setText("");
				Messager.showToast(mContext, getResources().getString(R.string.clear_success), Toast.LENGTH_SHORT);			
			}
			break;
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext,
					mEditText.getWindowToken());
			onBack();
			break;
		case R.id.btn_option:
			DeviceUtil.closeKeyboard(mContext,
					mEditText.getWindowToken());
			// Trims the text and turns newlines into spaces, so " hi\nthere " becomes "hi there".
			// This is the same normalisation onBack uses.
			mContent = mEditText.getText().toString().trim()
					.replaceAll("\n", " ");
			taskAddComment(feedId, mContent);
			break;
		case R.id.publish_photograph:
			FeedUtil.sendCamera(mContext);
			break;
		case R.id.publish_image:
			FeedUtil.sendPick(mContext);
			break;
		default:
			break;
		}

	}
	/**
	 * 添加评论
	 */
	private void taskAddComment(String feedid,String content){
		// The access token comes from Users. The loading dialog is shown before the request, and
		// each of the three callbacks below hides it again.
		FeedApi.ParamAddcomment param = new FeedApi.ParamAddcomment();
		param.access_token = Users.getAccessToken(mContext);
		param.feedid = feedid;
		param.content = content;
		isShowDialog(true);
		FeedApi.addcomment(param, new ResultCallback<Result<Void>>() {

			@Override
			protected void onEntityError(Result<Void> entity) {
				super.onEntityError(entity);
				isShowDialog(false);
				// Appending "" turns a null error_msg into the text "null" instead of passing null
				// to the toast.
				MessageToast.showToast(entity.error_msg + "",
						Toast.LENGTH_SHORT);
			}
			@Override
			protected void onEntitySuccess(Result<Void> entity) {
				super.onEntitySuccess(entity);
				isShowDialog(false);
				// A from_type of "1" broadcasts refresh_info_dynamic and "2" broadcasts
				// refresh_tribe_dynamic. Any other value sends no broadcast, but the success toast
				// and finish still happen.
				if(from_type.equals("1")){
					Intent i = new Intent("refresh_info_dynamic");
					sendBroadcast(i);
					
				}else if(from_type.equals("2")){
					Intent i = new Intent("refresh_tribe_dynamic");
					sendBroadcast(i);
				}
				MessageToast.showToast("发表评论成功!",
						Toast.LENGTH_SHORT);
				finish();
			}

			@Override
			protected void onException(Exception e,
					ICancelable... cancelables) {
				super.onException(e, cancelables);
				isShowDialog(false);
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
			}
		});
	}
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Measures the trimmed text in UTF-8 bytes, not characters. For example, "ab" counts
			// as 2, while two CJK characters count as 6, so CJK text reaches the limit about three
			// times sooner.
			String introStr=mEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(introStr)){
				int strLength = 0;
				try {
					strLength = introStr.getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run. If it did, strLength would stay at 0.
					e.printStackTrace();
				}
			tvTextNum.setText(new StringBuilder().append(strLength).append("/").append(Constants.MAX_COMMENT).toString());
	
			// Over the limit, the tip is shown, the counter turns red and the send button stops
			// accepting clicks with a different background. At or under the limit, all of these
			// are restored.
			if (strLength > Constants.MAX_COMMENT) {
				tvExceedTip.setVisibility(View.VISIBLE);
				tvTextNum.setTextColor(getResources().getColor(R.color.RED));
				btnSend.setClickable(false);
				btnSend.setBackgroundResource(R.drawable.btn_send_select);
			} else {
				tvExceedTip.setVisibility(View.GONE);
				tvTextNum.setTextColor(getResources().getColor(
						R.color.SMALL_GRAY));
				btnSend.setClickable(true);
				btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
			}
			}else{
				// Blank or whitespace-only text resets the counter to a zero count, hides the tip
				// and re-enables send.
				btnSend.setClickable(true);
				btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
				tvTextNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
				tvTextNum.setText("0/600");
				tvExceedTip.setVisibility(View.GONE);
			}
			
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onSelectedFace(int viewPosition, int position) {
		// The face offset is position + page × 20. For example, page 2, position 5 gives offset
		// 45. That offset selects both the face string from the first FaceEntity and the thumbnail
		// in FeedUtil.mThumbIds, and the result is inserted at the selection start.
		int index = vpFaceViewPager.getCurrentItem();
		// 在光标所在位置插入表情
		mEditText.getText().insert(
				mEditText.getSelectionStart(),
				FeedUtil.getSpannableString(
						mContext,
						((FaceEntity) FeedUtil.getfacEntity(mContext).get(
								0)).getFaces()[position
								+ index * 20], FeedUtil.mThumbIds[position
								+ index * 20]));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to onBack and consumed, so the activity is not finished directly
		// and the discard confirmation can appear.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The loading dialog is created on first use and reused for every later show and dismiss.
	 */
	public void isShowDialog(boolean isShow) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,
					getString(R.string.main_loading_tips), false);
		}

		if (isShow) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	private void onBack() {
		mContent = mEditText.getText().toString().trim()
				.replaceAll("\n", " ");
		// Blank text finishes the screen at once. Otherwise the confirm dialog built in initDialog
		// decides whether to leave.
		if (TextUtils.isEmpty(mContent)) {

			finish();

		} else {
	
			exitDialg.show();
		}
	}


}
