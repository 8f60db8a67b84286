/*
 * Composes a feed post of text with inline face images, at most one attached image, and optional
 * sync to Sina or QQ weibo, then sends it, saves it as a draft, or discards it. onCreate calls
 * initView, which first reads the launch extras through onNewIntent (this may pull a stored draft
 * into paramAdd), then wires the widgets and builds the two dialogs. Camera and gallery results
 * come back through onActivityResult and go to updateCameraView, which replaces the single entry
 * in uploadFiles. The back button and the back key both go to onBack, which either finishes at
 * once or shows the save-draft dialog. That dialog, the send button and the confirm-delete dialog
 * all share mContent, uploadFiles, fromType/fromId, paramAdd and the sync flags.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.common.account.OauchActivity;
import com.briveno.qiekenao.activity.account.OauthUtil;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.api.impl.FeedApi;
import common.cache.bitmap.display.BitmapLoader;
import common.database.xmpp.drafts.DBParamFeedAdd;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.ui.common.feed.SendDynamicUtil;

/**
 * 动态发送可随意取消的界面
 */
public class FeedSendActivity extends BaseFragmentActivity implements
		View.OnClickListener, SmileFacePagerView.SmileFaceListener {

	public static final String TAG = FeedSendActivity.class.getSimpleName();

	public static final String REFRESH_DRAFTBOX = "refresh_draftbox";

	public static final String REFRESH_TRIBE_DYNAMIC = "refresh_tribe_dynamic";

	public static final String REFRESH_INFO_DYNAMIC = "refresh_info_dynamic";

	private CheckBox cbSina;

	private CheckBox cbTencent;

	private Button btnCamera;

	private Button btnImage;

	private Button btnFace;

	private Button btnSend;

	private Button btnBack;

	private TextView tvTitle;

	private TextView mTvNum;

	private TextView tvExceedTip;

	private EditText mEditText;

	/**
	 * Trimmed text with newlines turned into spaces; it is refreshed by onClick and onBack just
	 * before use, and the exit dialog reads the value onBack left here.
	 */
	private String mContent;

	private ArrayList<View> mViewArrayList;

	private FaceViewPagerAdapter mFacePagerAdapter = null;

	private ViewPager vpFaceViewPager;

	private ImageView ivThumbImage;
	
	private boolean isFromDraft;
	
	/**
	 * Draft record taken from QKNApp under "Draftdata" only when isFromDraft is set; it stays null
	 * for a fresh post and is passed back when saving or removing the draft.
	 */
	private DBParamFeedAdd paramAdd;
	
	/**
	 * Sync choices sent as other_sync; they are toggled by checkbox clicks when a token exists,
	 * and set by the bind listener after an OAuth attempt.
	 */
	private boolean synSina;

	private boolean synTencent;

	private SimpleListDialog listDialog;

	private SimpleListDialog exitDialg;

	/**
	 * Holds zero or one file, because updateCameraView clears the list before adding and the
	 * delete dialog empties it.
	 */
	private ArrayList<File> uploadFiles;

	private String imagePath = null;

	private String fromId;

	private String fromType;
	
	/**
	 * The extra keys must match the ones onNewIntent reads.
	 */
	public static void actionLaunch(Context context,String from_type,String from_id,boolean isFromDraft){
		Intent intent=new Intent(context,FeedSendActivity.class);
		intent.putExtra("fromId",from_id);
		intent.putExtra("fromType", from_type);
		intent.putExtra("isFromDraft", isFromDraft);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_view_send);
		initView();
	}

	/**
	 * initView also calls this with the launch intent, so first launch and re-delivery share it;
	 * it only updates fields, and the editor is filled from paramAdd only in initView.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		fromId = intent.getStringExtra("fromId");
		fromType = intent.getStringExtra("fromType");
		isFromDraft=intent.getBooleanExtra("isFromDraft", false);
		if(isFromDraft){
			paramAdd=(DBParamFeedAdd) QKNApp.INSTANCE.removeData("Draftdata");
		}
	}

	/*
	 * 初始化发送窗口
	 */
	private void initView() {
		// Must run first so paramAdd is set before the draft restore further down.
		onNewIntent(getIntent());
		mViewArrayList = new ArrayList<View>();
		uploadFiles = new ArrayList<File>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(this.getResources().getString(R.string.send_dynamic));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSend = (Button) findViewById(R.id.btn_option);
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
		mTvNum = (TextView) findViewById(R.id.tv_num);
		tvExceedTip = (TextView) findViewById(R.id.tv_exceed_tip);
		mEditText = (EditText) findViewById(R.id.publish_content);
		// Placeholder counter; the text watcher later rewrites it using Constants.MAX_DYNAMIC.
		mTvNum.setText("0/3000");
		cbSina=(CheckBox) findViewById(R.id.cb_sina_icon);
		cbTencent=(CheckBox)findViewById(R.id.cb_tencent_icon);
		ivThumbImage = (ImageView) findViewById(R.id.img_part);
		btnCamera = (Button) findViewById(R.id.publish_photograph);
		btnFace = (Button) findViewById(R.id.publish_expression);
		btnImage = (Button) findViewById(R.id.publish_image);
		vpFaceViewPager = (ViewPager) findViewById(R.id.vp_face);
	
		String[] items = { getString(R.string.ok).toString(),
				getString(R.string.cancel).toString() };
		// Confirm-delete dialog: position 0 (OK) hides the thumbnail, drops imagePath and empties
		// uploadFiles, so the post goes out without an image; any other position only dismisses
		// it.
		listDialog = new SimpleListDialog(mContext, getString(
				R.string.confirm_delete_image).toString(), items,
				new ListDialog.IOnListItemClickListener() {
					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						if (position == 0) {
							ivThumbImage.setVisibility(View.GONE);
							mTvNum.setPadding(0, 0, 0, 0);
							imagePath = null;
							uploadFiles.clear();
						}
					}
				});
		// Long-pressing the thumbnail is the only way to remove an attached image; returning true
		// consumes the press.
		ivThumbImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listDialog.show();
				return true;
			}
		});
		/*
		 * 触摸输入框时，表情区域消失
		 */
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (vpFaceViewPager.isShown()) {
					vpFaceViewPager.setVisibility(View.GONE);
				}
				// Returning false lets the EditText still handle the touch for cursor and
				// keyboard.
				return false;
			}
		});
		// Four face pages, indexes 0 to 3, each reporting picks back through onSelectedFace.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext,
				this, 0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext,
				this, 1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext,
				this, 2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext,
				this, 3);
		mViewArrayList.add(smileOneItem.mView);
		mViewArrayList.add(smileTwoItem.mView);
		mViewArrayList.add(smileThreeItem.mView);
		mViewArrayList.add(smileFourItem.mView);

		mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
		vpFaceViewPager.setAdapter(mFacePagerAdapter);
		vpFaceViewPager.setCurrentItem(0);

		// Added before the draft text is set, so restoring a draft also updates the counter and
		// send state.
		mEditText.addTextChangedListener(textWatcher);

		if (paramAdd != null) {
			String content = paramAdd.content;
			mEditText.setText(FaceUtil.textAddFace(mContext, content));
			updateCameraView(paramAdd.images);
		}
		mEditText.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		btnImage.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		mTvNum.setOnClickListener(this);
		cbSina.setOnClickListener(this);
		cbTencent.setOnClickListener(this);
		// Clears the shared camera entity's paths, so a path from an earlier capture is not reused
		// for this post.
		FeedUtil.getCameraEntity().setCameraPath("");
		FeedUtil.getCameraEntity().setCutPath("");
		FeedUtil.CreateCameraPath(mContext);
		initDialog();
	}
	
	/**
	 * 初始化Dialog
	 */
	public void initDialog(){
		 String[] items = { getString(R.string.save).toString(),getString(R.string.no_save).toString(),
					getString(R.string.cancel).toString() };
			exitDialg = new SimpleListDialog(mContext, getString(
					R.string.save_drafts_tip).toString(), items,
					new ListDialog.IOnListItemClickListener() {
						@Override
						public void onListItemClick(ListDialog dialog,
								int position) {
						// Position 0 saves a draft built from mContent and the current attachment,
						// passing the old paramAdd and isFromDraft, then finishes. Position 1
						// discards the post, deleting the existing draft when editing one.
						// Position 2 only dismisses and keeps the editor open. Any other position
						// throws, since the dialog has only three items.
						switch (position) {
						case 0:
							FeedApi.ParamAdd param=new FeedApi.ParamAdd();
							param.content = mContent;
							param.from_type=fromType;
							param.from_id=fromId;
							param.images = uploadFiles;
							SendDynamicUtil.saveFeedToDraft(0,false, mContext, param, paramAdd,isFromDraft);
							finish();			
							break;
							
						case 1:
							if(isFromDraft){
								SendDynamicUtil.taskDraftRemoveItem(mContext,paramAdd,true);
							}
							finish();
							break;
						case 2:
							dialog.dismiss();
							break;
						default:
							throw new IllegalArgumentException("position : " + position);
						}
					}
			});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three image request codes are handled. For PHOTOHRAPH the path comes from the shared
		// CameraEntity and is resized. For PHOTOZOOM the path comes from the result data and is
		// resized. For a successful CROPRESOULT the path is used as is, and only when data is
		// non-null.
		Log.d(TAG, "requestCode" + requestCode);
		if (resultCode == Activity.RESULT_OK) {
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			if (requestCode == FeedUtil.PHOTOHRAPH) {
				// An exception here is logged and leaves any earlier attachment in place.
				try {
					imagePath = cameraEntity.getCameraPath();
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					updateCameraView(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}// 图库图片处理
			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					updateCameraView(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == FeedUtil.CROPRESOULT) {
				if (data != null) {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					updateCameraView(imagePath);
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled crop still reads and resizes a path from data, so an image can be
			// attached even after cancelling.
			if (requestCode == FeedUtil.CROPRESOULT) {
				imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
				updateCameraView(imagePath);

			}
		}

		// 10030 is the request code passed to OauchActivity.actionLaunch in onClick; on return, a
		// box is unchecked if its service still has no token.
		if (  requestCode==10030) {
			String bindSina = Users.getSinaToken(mContext);
			if (TextUtils.isEmpty(bindSina)) {
				cbSina.setChecked(false);
			}
			String bindTencent = Users.getQQToken(mContext);
			if (TextUtils.isEmpty(bindTencent)) {
				cbTencent.setChecked(false);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null or empty path is ignored, so a failed result keeps the previous attachment; otherwise
	 * the one file is replaced.
	 */
	private void updateCameraView(String imagePath) {
		if (imagePath != null && ! imagePath.equals("") ) {
			setImage(imagePath);
			uploadFiles.clear();
			File file = new File(imagePath);
			uploadFiles.add(file);
		}
	}

	/**
	 * 文本输入变化监听
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The length is counted in UTF-8 bytes of the trimmed text, not in characters: "你好"
			// counts 6, so the counter shows 6/MAX_DYNAMIC. Going over the limit shows the tip,
			// turns the counter red and makes send unclickable. Blank text resets everything to 0.
			String introStr = mEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(introStr)) {
				int strLength = 0;
				try {
					strLength = introStr.getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mTvNum.setText(strLength + "/" + Constants.MAX_DYNAMIC);
				if (strLength > Constants.MAX_DYNAMIC) {
					tvExceedTip.setVisibility(View.VISIBLE);
					mTvNum.setTextColor(getResources().getColor(R.color.RED));
					btnSend.setClickable(false);
					btnSend.setBackgroundResource(R.drawable.btn_send_select);
				} else {
					tvExceedTip.setVisibility(View.GONE);
					mTvNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
					btnSend.setClickable(true);
					btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
				}
			} else {
				btnSend.setClickable(true);
				btnSend.setBackgroundResource(R.drawable.btn_send_feed_selector);
				mTvNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
				mTvNum.setText("0" + "/" + Constants.MAX_DYNAMIC);
				tvExceedTip.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the keyboard first so it and the face pager are not both shown.
		case R.id.publish_expression:
			DeviceUtil.closeKeyboard(this,mEditText.getWindowToken());
			if (vpFaceViewPager.isShown()) {
				vpFaceViewPager.setVisibility(View.GONE);
			} else {
				vpFaceViewPager.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.publish_content:
			if (vpFaceViewPager.isShown()) {
				vpFaceViewPager.setVisibility(View.GONE);
			}
			break;
		// Tapping the counter clears the text; the toast appears only when there was non-blank
		// text.
		case R.id.tv_num:
			mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");
			if (!TextUtils.isEmpty(mContent)) {
				mEditText.setText("");
				Messager.showToast(
						mContext,
						this.getResources().getString(
								R.string.clear_success), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext,mEditText.getWindowToken());
			onBack();
			break;
		// Sending is refused only when the text is blank and no image is attached; an image alone
		// is enough.
		case R.id.btn_option:
			DeviceUtil.closeKeyboard(mContext,mEditText.getWindowToken());
			mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");
			// 检查输入是否有误
			if (TextUtils.isEmpty(mContent) && uploadFiles.size() <= 0) {
				Messager.showToast(this, this.getResources().getString(
						R.string.no_null_content), Toast.LENGTH_SHORT);
				return;
			}
			// The draft item is removed before sending (flag false), so a sent draft does not stay
			// in the draft box.
			if(isFromDraft){
				SendDynamicUtil.taskDraftRemoveItem(mContext, paramAdd, false);
			}
			// 执行发送请求
			
			FeedApi.ParamAdd param=new FeedApi.ParamAdd();
			param.access_token = Users.getAccessToken(mContext);
			param.content = mContent;
			param.images = uploadFiles;
			param.from_type=fromType;
			param.from_id=fromId;
			// Both choices give "sina_weibo,qq_weibo", one choice gives its own name, and neither
			// leaves other_sync unset.
			if (synSina&&synTencent) {
				param.other_sync = "sina_weibo,qq_weibo";
			}else{
				if(synSina){				
					param.other_sync = "sina_weibo";
				}
				if(synTencent){
					param.other_sync = "qq_weibo";
					
				}
			}
			SendDynamicUtil.taskFeedDynamic(mContext,param,isFromDraft);
			finish();
			break;
		case R.id.publish_photograph:
			FeedUtil.sendCamera(mContext);
			break;
		case R.id.publish_image:
			FeedUtil.sendPick(mContext);
			break;
		// With no QQ token, a bind listener is registered that sets the checkbox and synTencent
		// from whether a token exists afterwards, and OauchActivity opens with type 1 and request
		// 10030. With a token, only the flag flips, while the CheckBox toggles itself.
		case R.id.cb_tencent_icon:
			String bindTencent = Users.getQQToken(mContext);
			if (TextUtils.isEmpty(bindTencent)) {
				OauthUtil.getInstance(getApplicationContext()).setBindListener(
						new OauthUtil.BindListener() {
							@Override
							public void bindSinaQQ() {
								if (!TextUtils.isEmpty(Users
										.getQQToken(mContext))) {
									cbTencent.setChecked(true);
									synTencent = true;
								} else {
									cbTencent.setChecked(false);
									synTencent = false;
								}
							}
						});
				OauchActivity.actionLaunch(mContext,1,true,10030);
			} else {
				synTencent= (!synTencent ? true : false);
			}
			break;
		// Same flow as the Tencent case, using the Sina token and type 2.
		case R.id.cb_sina_icon:
			String bindSina = Users.getSinaToken(mContext);
			if (TextUtils.isEmpty(bindSina)) {
				OauthUtil.getInstance(getApplicationContext()).setBindListener(
						new OauthUtil.BindListener() {
							@Override
							public void bindSinaQQ() {
								if (!TextUtils.isEmpty(Users
										.getSinaToken(mContext))) {
									cbSina.setChecked(true);
									synSina= true;
								} else {
									cbSina.setChecked(false);
									synSina = false;
								}
							}
						});
				OauchActivity.actionLaunch(mContext,2,true,10030);
			} else {
				synSina=(!synSina ? true : false);
				
			}
			break;

		}

	}

	/*
	 * 退出时判断是否要保存为草稿
	 */
	private void onBack() {
		// Uses the same emptiness test as send: blank text with no image finishes at once, and
		// anything else asks whether to save a draft.
		mContent = mEditText.getText().toString().trim().replaceAll("\n", " ");
		// 检查输入是否有误
		if (TextUtils.isEmpty(mContent) && uploadFiles.size() <= 0) {
			finish();
			return;
		}else{
			exitDialg.show();
		}
	}

	@Override
	public void onSelectedFace(int viewPosition, int position) {
		// Faces are indexed as page * 20 + position, so each page holds 20; page 2, position 5
		// gives index 45, used in both the faces array and mThumbIds. The current pager page is
		// used, not viewPosition, and the face is inserted at the cursor.
		int page = vpFaceViewPager.getCurrentItem();
		mEditText.getText().insert(mEditText.getSelectionStart(),
				FeedUtil.getSpannableString(mContext,((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position],
						FeedUtil.mThumbIds[page * 20 + position]));
	}
	



	/***
	 * 显示上传图片
	 * 
	 * @param imagePath
	 */
	public void setImage(String imagePath) {
		// default_image is passed for both drawable arguments of the loader.
		BitmapLoader.load(imagePath,ivThumbImage,R.drawable.default_image,R.drawable.default_image);
		ivThumbImage.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 为返回按键附上监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to onBack and is consumed by returning true, so the activity does not
		// finish without the draft prompt; other keys get the default handling.
		boolean isKeyDown=false;
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			onBack();
			isKeyDown= true;
		}else{
			isKeyDown= super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}

}
