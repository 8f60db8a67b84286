/*
 * Screen for writing a feed post with a title, a body that may contain emoji faces, and up to six
 * pictures, which it then hands off to be sent or saved as a draft. onCreate binds the views, then
 * initView reads the launch extras through onNewIntent, builds the four-page face picker and
 * resets the shared camera paths. When a draft came from the app object, initView also fills the
 * form from it. onActivityResult keeps upLoadFiles and the thumbnail row mViewContent in step and
 * shows or hides the add-picture button. Sending checks the byte lengths of title and body, and
 * getParamFeedAddRecord builds the request that SendDynamicUtil sends or stores; leaving goes
 * through onBack, which offers to save a draft.
 */
package com.briveno.qiekenao.ui.common.feed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.photo.SelectPhotoActivity;
import com.briveno.qiekenao.ui.common.photo.bean.PhotoInfo;
import com.briveno.qiekenao.ui.common.photo.bean.PhotoSerializable;
import com.briveno.qiekenao.ui.common.photoview.ViewPagerPhoteActivity;
import com.briveno.qiekenao.ui.widget.CustomEditText;
import com.briveno.qiekenao.ui.widget.CustomRelativeLayout;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;

import common.http.entry.ParamFeed;
import common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SendDynamicActivity extends BaseFlingBackActivity implements
		SmileFacePagerView.SmileFaceListener {
	public static final String TAG = SendDynamicActivity.class.getSimpleName();
	public static final String REFRESH_IDYNAMIC = "refresh_dynamic";
	@InjectView(R.id.ll_feed)
	LinearLayout mFaceContent;
	@InjectView(R.id.et_content)
	CustomEditText etContent;
	@InjectView(R.id.iv_clear)
	ImageView ivClear;
	@InjectView(R.id.iv_toolbar_emoji)
	ImageView btnFace;
	@InjectView(R.id.vp_face)
	ViewPager vpFaceViewPager;
	@InjectView(R.id.tv_exceed_tip)
	TextView tvExceedTip;// 提示文字
	@InjectView(R.id.mlayout)
	CustomRelativeLayout mLayout;
	@InjectView(R.id.btn_back)
	Button btnBack;

	@InjectView(R.id.tv_title)
	TextView tvTitle;

	@InjectView(R.id.tv_photo_name)
	TextView tvAddPhotoLabel;// 添加图片标签

	@InjectView(R.id.btn_option)
	Button btnSend;

	@InjectView(R.id.iv_add_photo)
	ImageView btnAlbum;
	@InjectView(R.id.tv_tip_screenshot)
	TextView tvTipScreenshot;
	/**
	 * Row with one thumbnail per picture. Its child count is used as the picture count when
	 * sending and when deciding whether the add button shows.
	 */
	@InjectView(R.id.ll_view_content)
	LinearLayout mViewContent;
	@InjectView(R.id.et_title)
	EditText etTitle;
	/**
	 * Both dialogs are built in initDialog, and onDestroy dismisses and clears them.
	 */
	private SimpleListDialog chooseDialog;
	private SimpleListDialog exitDialg;

	private FaceViewPagerAdapter mFacePagerAdapter = null;
	private ArrayList<View> mViewArrayList;

	/**
	 * Holds the last path taken from a camera or crop result; each such result overwrites it.
	 */
	private String imagePath = null;
	private String mContent;// 须要发送的内容

	GestureDetector mGestureDetector = null;// 手勢。

	/**
	 * Paths of the resized images waiting for upload, in display order. This same list object goes
	 * to the photo viewer and into each ParamFeed built here.
	 */
	public ArrayList<String> upLoadFiles;

	/**
	 * Set by onNewIntent. When true, building a ParamFeed first removes the draft being edited.
	 */
	private boolean isFromDraft;

	/**
	 * Defaults to 0 when the launch intent has no extra; a draft overwrites it in initDraftView.
	 */
	private int mSysid;

	private int mForumid;

	/**
	 * Set only from a non-empty draft thread id; otherwise it stays null and goes into the feed as
	 * null.
	 */
	private String mThreadid;

	/**
	 * Draft handed over on a draft launch; null for a new post.
	 */
	private ParamFeed mParamFeed;
	private String mTitle;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the trimmed text of etContent and counts its UTF-8 bytes, not its characters.
			// A common Chinese character counts 3, so "你好" shows as 6.
			String introStr = etContent.getText().toString().trim();
			if (!TextUtils.isEmpty(introStr)) {
				ivClear.setVisibility(View.VISIBLE);
				int strLength = 0;
				try {
					strLength = introStr.getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				tvExceedTip.setText(mContext.getResources().getString(
						R.string.content_exceed_tip)
						+ " " + strLength + "/" + Constants.MAX_DYNAMIC);
				// Over the limit the tip shows and the send button stops taking clicks and turns
				// gray. At or under the limit the tip hides and the button works again.
				if (strLength > Constants.MAX_DYNAMIC) {
					tvExceedTip.setVisibility(View.VISIBLE);
					btnSend.setClickable(false);
					btnSend.setTextAppearance(mContext,
							R.style.Text_Gray_General);
				} else {
					tvExceedTip.setVisibility(View.GONE);
					btnSend.setClickable(true);
					btnSend.setTextAppearance(mContext,
							R.style.Text_Black_General);

				}
			} else {
				// With no text, the clear icon hides and the counter text is reset while it stays
				// hidden.
				ivClear.setVisibility(View.GONE);
				btnSend.setClickable(true);
				btnSend.setTextAppearance(mContext,
						R.style.Text_Black_General);
				tvExceedTip.setText("0/3000");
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

	/**
	 * Starts a new post. isGameSdk later decides whether forumid is sent as gameid or as forumid.
	 */
	public static void actionLaunch(Context context, int sysid, int forumid,
			boolean isGameSdk) {
		Intent intent = new Intent(context, SendDynamicActivity.class);
		intent.putExtra("sysid", sysid);
		intent.putExtra("forumid", forumid);
		intent.putExtra("isGameSdk", isGameSdk);
		context.startActivity(intent);
	}

	/**
	 * Starts the screen for editing a draft. onNewIntent takes the draft from the app's data store
	 * under "Draftdata", not from this intent.
	 */
	public static void actionLaunch(Context context, boolean isFromDraft) {
		Intent intent = new Intent(context, SendDynamicActivity.class);
		intent.putExtra("isFromDraft", isFromDraft);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_dynamic);
		// Injection must come before initView, which uses the bound fields at once.
		ButterKnife.inject(this);
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// initView also calls this with the launch intent, so extras are read in one place for
		// both paths.
		isFromDraft = intent.getBooleanExtra("isFromDraft", false);
		if (isFromDraft) {
			mParamFeed = (ParamFeed) QKNApp.INSTANCE
					.removeData("Draftdata");
			Logger.d(TAG, "dbParamFeedAdd:" + mParamFeed);
		}
		// Missing extras give 0. A draft launch sets neither extra, so both stay 0 until
		// initDraftView replaces them.
		mSysid = intent.getIntExtra("sysid", 0);
		mForumid = intent.getIntExtra("forumid", 0);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Runs first so that mParamFeed and the ids are set before the draft check below.
		onNewIntent(getIntent());
		mViewArrayList = new ArrayList<View>();
		upLoadFiles = new ArrayList<String>();
		tvTitle.setText(R.string.send_dynamic);
		btnSend.setText(R.string.send);
		btnSend.setBackgroundResource(R.drawable.btn_text_selecter);
		btnSend.setPadding(20, 0, 20, 0);

		// Touching the body shows the toolbar row and closes the face pager. Returning false lets
		// the EditText still handle the touch itself.
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFaceContent.setVisibility(View.VISIBLE);
				if (vpFaceViewPager.isShown()) {
					vpFaceViewPager.setVisibility(View.GONE);
				}
				Logger.i(TAG, "et_content----ontouch");
				return false;
			}
		});
		// Touching the title hides the toolbar row and the face pager.
		etTitle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mFaceContent.setVisibility(View.GONE);
				if (vpFaceViewPager.isShown()) {
					vpFaceViewPager.setVisibility(View.GONE);
				}
				return false;
			}
		});
		// Four pages, indices 0 to 3. Each page reports the picked face back through
		// onSelectedFace on this activity.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext,
				SendDynamicActivity.this, 0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext,
				SendDynamicActivity.this, 1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext,
				SendDynamicActivity.this, 2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext,
				SendDynamicActivity.this, 3);
		// 将小表情转的view加入到集合中
		mViewArrayList.add(smileOneItem.mView);
		mViewArrayList.add(smileTwoItem.mView);
		mViewArrayList.add(smileThreeItem.mView);
		mViewArrayList.add(smileFourItem.mView);

		mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
		vpFaceViewPager.setAdapter(mFacePagerAdapter);

		vpFaceViewPager.setCurrentItem(0);
		etContent.addTextChangedListener(textWatcher);
		// Clears the camera and crop paths held by FeedUtil, then prepares a new capture path.
		FeedUtil.getCameraEntity().setCameraPath("");
		FeedUtil.getCameraEntity().setCutPath("");
		FeedUtil.CreateCameraPath(mContext);
		/** 是否从草稿箱编辑进入 */
		if (mParamFeed != null) {
			initDraftView();
		}
		// Runs after a draft may have added thumbnails, so a draft with six pictures opens with
		// the add button hidden.
		removeLastView();
		initDialog();

	}

	/**
	 * 设置草稿箱回显
	 */
	@SuppressWarnings("unchecked")
	private void initDraftView() {
		// The body text is restored only when it is non-empty; title, ids and thread id are
		// always restored. sysid must be a numeric string here.
		if (!TextUtils.isEmpty(mParamFeed.body)) {
			etContent.setText(FaceUtil.textAddFace(mContext, mParamFeed.body));
		}
		etTitle.setText(mParamFeed.title);
		if (mParamFeed.forumid != null) {
			// Integer.valueOf throws NumberFormatException if forumid is not numeric.
			mForumid = Integer.valueOf(mParamFeed.forumid);
		}
		mSysid = Integer.valueOf(mParamFeed.sysid);
		if (!TextUtils.isEmpty(mParamFeed.threadid)) {
			mThreadid = mParamFeed.threadid;
		}
		// The cast expects the draft's files to be an ArrayList of paths. The paths are copied
		// into upLoadFiles and shown as thumbnails.
		if (mParamFeed.files != null) {
			ArrayList<String> mlist = (ArrayList<String>) mParamFeed.files;
			if (mlist != null && mlist.size() > 0) {
				upLoadFiles.addAll(mlist);
				updateCameraView(mlist);
			}
		}
	}

	/**
	 * 选择图片提示框
	 */
	public void initDialog() {
		// Order matters to the handler below. Position 0 opens the album with the count of
		// pictures already attached, 1 opens the camera, and 2 only dismisses the dialog.
		String[] items = { getString(R.string.sys_album),
				getString(R.string.choose_photo_pic_tip),
				getString(R.string.cancel) };
		chooseDialog = new SimpleListDialog(mContext,
				getString(R.string.choose_tip), items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:
							SelectPhotoActivity.actionLaunch(mContext,
									upLoadFiles.size());
							break;
						case 1:
							FeedUtil.sendCamera(mContext);
							break;
						}
					}
				});
		/** 退出时保存草稿弹窗 */
		String[] itemsExit = { getString(R.string.save),
				getString(R.string.no_save), getString(R.string.cancel) };
		exitDialg = new SimpleListDialog(mContext,
				getString(R.string.save_drafts_tip), itemsExit,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						// "Save" builds the feed, which also removes the old draft when one is
						// being edited, stores it as a draft and closes. "Don't save" just closes,
						// cancel only dismisses, and any other position throws.
						switch (position) {
						case 0:
							ParamFeed param = getParamFeedAddRecord();
							SendDynamicUtil.getInstance(mContext)
									.saveFeedToDraft(0, false, param,
											isFromDraft);
							finish();
							break;
						case 1:
							finish();
							break;
						case 2:
							dialog.dismiss();
							break;
						default:
							throw new IllegalArgumentException("position : "
									+ position);
						}

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "requestCode" + requestCode);
		// Only OK and CANCELED results are handled here; the super call at the end runs for every
		// result.
		if (resultCode == RESULT_OK) {
			// Each selected photo is resized, and photos that yield no resized path are skipped.
			// The thumbnails are then rebuilt from the whole list and the add button is hidden at
			// six.
			if (requestCode == SelectPhotoActivity.REQUEST_CODE) {// 选择图片完成后
				PhotoSerializable photoSer = (PhotoSerializable) data
						.getSerializableExtra("PhotoSerializable");
				if (photoSer == null)
					return;
				List<PhotoInfo> list = photoSer.getList();
				// 获取返回的多张图片处理
				for (PhotoInfo photo : list) {
					String imagePath = photo.getPath_absolute();
					String imagePathTemp = FeedUtil.getResizeImage(this,
							imagePath);
					if (!TextUtils.isEmpty(imagePathTemp)) {
						upLoadFiles.add(imagePathTemp);
					}
				}
				updateCameraView(upLoadFiles);
				removeLastView();
			}
			// The viewer returns the paths left after deletions. The list is replaced as a whole,
			// and the add button may come back.
			if (requestCode == ViewPagerPhoteActivity.PICTURE_REQUEST_CODE
					&& data != null) {// 进入原图界面删除图片后
				upLoadFiles.clear();
				upLoadFiles.addAll(data.getStringArrayListExtra("list"));
				updateCameraView(upLoadFiles);
				addLastView();
			}
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			// Keeps the resized copy and deletes the original capture, but only when resizing gave
			// a path. Any exception is only printed.
			if (requestCode == FeedUtil.PHOTOHRAPH) {// 拍完照回调
				try {
					imagePath = cameraEntity.getCameraPath(); // 获取拍照存储路径
					String imagePathTemp = FeedUtil.getResizeImage(this,
							imagePath);
					if (!TextUtils.isEmpty(imagePathTemp)) {
						upLoadFiles.add(imagePathTemp);
						FileUtils.delFile(imagePath);
					}
					updateCameraView(upLoadFiles);
					removeLastView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A zoom result appends one thumbnail for the cropped image through the single-path
			// overload.
			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					updateCameraView(imagePath);
					removeLastView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == FeedUtil.CROPRESOULT && data != null) {// 回调到图片裁剪展示
				imagePath = FeedUtil.getCropImageTruePath(this, data);
			}
		} else if (resultCode == RESULT_CANCELED) {// 取消剪切回调到裁剪展示
			if (requestCode == FeedUtil.CROPRESOULT) {
				imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 判断隐藏添加节点
	 */
	private void removeLastView() {
		// Six thumbnails is the cap. After the sixth picture the child count is 6, and the icon
		// and label become INVISIBLE, which keeps their layout space.
		if (mViewContent.getChildCount() >= 6) {
			btnAlbum.setVisibility(View.INVISIBLE);
			tvAddPhotoLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 判断显示添加节点
	 */
	private void addLastView() {
		// At 5 or fewer thumbnails, for example after deleting one of six, the add icon and label
		// are shown again.
		if (mViewContent.getChildCount() <= 5) {
			btnAlbum.setVisibility(View.VISIBLE);
			tvAddPhotoLabel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 动态增加照片
	 *
	 * @param imagePath
	 */
	private void updateCameraView(String imagePath) {
		// Null or empty paths add nothing. Otherwise it adds an 80x80 rounded thumbnail (corner
		// radius 8) after the existing ones, 80 px wide with a 10 px left margin.
		if (imagePath == null || imagePath.equals(""))
			return;
		ImageView iv = new ImageView(mContext);
		Bitmap bitmap = FeedUtil.getImageThumbnail(imagePath, 80, 80);
		bitmap = BitmapUtil.createRoundBitmap(bitmap, 80, 80, 8, 8);
		iv.setImageBitmap(bitmap);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(80,
				LinearLayout.LayoutParams.MATCH_PARENT);
		param.leftMargin = 10;
		iv.setLayoutParams(param);
		mViewContent.addView(iv);
	}

	/**
	 * 动态循环遍历出图片
	 *
	 * @param list
	 */
	private void updateCameraView(final List<String> list) {
		// Rebuilds the whole row from list, so the i-th view always matches list.get(i). A null or
		// empty list leaves the row empty.
		mViewContent.removeAllViews();

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ImageView iv = new ImageView(mContext);
				final int position = i;
				// Copying i into a final local lets each listener open the viewer at its own
				// index. The list is captured by reference.
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ViewPagerPhoteActivity.actionLaunch(mContext, list, "",
								position, 0);

					}
				});

				// These thumbnails are 60x60 with radius 5 in the same 80 px slots. A file that
				// can't be decoded gets the default image instead of being skipped, so the child
				// count still equals the list size.
				Bitmap bitmap = FeedUtil.getImageThumbnail(list.get(i), 60, 60);
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_image);
				} else {
					bitmap = BitmapUtil.createRoundBitmap(bitmap, 60, 60, 5, 5);
				}
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						80, LinearLayout.LayoutParams.MATCH_PARENT);
				param.leftMargin = 10;
				iv.setLayoutParams(param);
				iv.setImageBitmap(bitmap);
				mViewContent.addView(iv);
			}
		}
	}

	@OnClick({ R.id.btn_back, R.id.btn_option, R.id.iv_clear,
			R.id.iv_toolbar_emoji, R.id.iv_add_photo, R.id.tv_tip_screenshot })
	void OnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext, etContent.getWindowToken());
			onBack();
			break;
		case R.id.btn_option:
			DeviceUtil.closeKeyboard(mContext, etContent.getWindowToken());
			// Only leading and trailing whitespace is removed before validating and sending;
			// inner spaces and newlines are kept, as the live counter measured them.
			mContent = etContent.getText().toString().trim();

			mTitle = etTitle.getText().toString().trim();

			int picNum = mViewContent.getChildCount();

			if (TextUtils.isEmpty(mTitle)) {
				MessageToast.showToast(getResources().getString(
						R.string.no_null_title), Toast.LENGTH_SHORT);
				return;
			} else {
				try {
					// The title is limited to 45 UTF-8 bytes; for example, 15 characters of three
					// bytes each fit exactly.
					if (mTitle.getBytes("utf-8").length > 45) {
						MessageToast.showToast(getResources().getString(
								R.string.title_max_15), Toast.LENGTH_SHORT);
						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (TextUtils.isEmpty(mContent)) {
				MessageToast.showToast(getResources().getString(
						R.string.no_null_content), Toast.LENGTH_SHORT);
				return;
			} else {
				try {
					// This is measured on the same trimmed text the live counter showed.
					if (mContent.getBytes("utf-8").length > Constants.MAX_DYNAMIC) {
						MessageToast.showToast(getResources().getString(
								R.string.content_max_1000), Toast.LENGTH_SHORT);
						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ParamFeed param = getParamFeedAddRecord();
				// With no pictures, the feed is sent at once under an id taken from the hash of a
				// random UUID. Otherwise the upload task takes the feed and its files.
				if (picNum == 0 || upLoadFiles.size() <= 0) {
					int id = UUID.randomUUID().toString().hashCode();
					SendDynamicUtil.getInstance(mContext).taskSendDynamic(id,
							param, isFromDraft);
				} else {
					SendDynamicUtil.getInstance(mContext)
							.taskFeedDynamicUpload(param, isFromDraft);
				}
			}
			// Reached only when every check passed; each failed check returns earlier and keeps
			// the screen open.
			finish();
			break;
		case R.id.iv_clear:
			// The text is cleared, with a toast, only when it is not blank.
			mContent = etContent.getText().toString().trim()
					.replaceAll("\n", " ");
			if (!TextUtils.isEmpty(mContent)) {
				etContent.setText("");
				MessageToast.showToast(getResources().getString(
						R.string.clear_success), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.iv_add_photo:
			// Exactly six attached paths blocks adding and shows a toast; with fewer, the
			// picture-source dialog opens.
			if (upLoadFiles.size() == 6) {
				MessageToast.showToast("最多可以发送6张!", Toast.LENGTH_SHORT);
			} else {
				chooseDialog.show();
			}
			break;
		case R.id.tv_tip_screenshot:
			GuideTipActivity.actionLaunch(mContext, 1);
			break;
		case R.id.iv_toolbar_emoji:// 表情
			DeviceUtil.closeKeyboard(this, etContent.getWindowToken());
			// Closes the keyboard, hides the toolbar row if it is shown, and toggles the face
			// pager.
			if (mFaceContent.isShown()) {

				mFaceContent.setVisibility(View.GONE);
			}
			if (vpFaceViewPager.isShown()) {
				vpFaceViewPager.setVisibility(View.GONE);
			} else {
				vpFaceViewPager.setVisibility(View.VISIBLE);

			}
			break;
		default:
			break;
		}
	}

	private void onBack() {
		String mContentStr = etContent.getText().toString().trim();
		String mTitleStr = etTitle.getText().toString().trim();

		// Newlines become spaces after trimming, which does not change whether the text is empty.
		// These values also stay in mContent and mTitle, which the save-draft dialog then stores.
		mContent = mContentStr.replaceAll("\n", " ");
		mTitle = mTitleStr.replaceAll("\n", " ");

		// Closes silently only when title, body and pictures are all empty; otherwise it asks
		// whether to save a draft.
		if (TextUtils.isEmpty(mContent) && upLoadFiles.size() <= 0
				&& TextUtils.isEmpty(mTitle)) {
			finish();
		} else {
			exitDialg.show();
		}
	}

	private ParamFeed getParamFeedAddRecord() {
		/** 从草稿箱编辑进入清除上一个参数记录 */
		if (isFromDraft) {
			SendDynamicUtil.getInstance(mContext).taskDraftRemoveItem(
					mParamFeed, false);
		}
		ParamFeed param = new ParamFeed();
		param.body = mContent;
		// The list itself is assigned, not a copy, so later changes to upLoadFiles also show in
		// this feed.
		param.files = upLoadFiles;
		param.title = mTitle;
		param.sysid = mSysid + "";
		// Read from the current intent on each call. A draft launch carries no isGameSdk, so the
		// id goes into forumid.
		if (getIntent().getBooleanExtra("isGameSdk", false)) {
			param.gameid = mForumid + "";
		} else {
			param.forumid = mForumid + "";
		}
		param.threadid = mThreadid;
		Logger.d(TAG, "-----param----->" + param.toString());
		return param;
	}

	@Override
	public void onSelectedFace(int viewPosition, int position) {
		// Faces are indexed 20 per page. On page 1, position 3 picks entry 23 of the first face
		// set and its matching thumbnail id, which are inserted at the cursor.
		int page = vpFaceViewPager.getCurrentItem();
		etContent
				.getText()
				.insert(etContent.getSelectionStart(),
						FeedUtil.getSpannableString(
								mContext,
								((FaceEntity) FeedUtil.getfacEntity(mContext)
										.get(0))
										.getFaces()[page * 20 + position],
								FeedUtil.mThumbIds[page * 20 + position].intValue()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back first closes an open face pager; otherwise onBack chooses between closing and the
		// save dialog. The super handler is not called for back, and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (vpFaceViewPager.isShown()) {
				vpFaceViewPager.setVisibility(View.GONE);
			} else {
				onBack();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Dismisses both dialogs and drops the references, so no dialog stays open after the
		// activity is destroyed.
		super.onDestroy();
		if (exitDialg != null) {
			exitDialg.dismiss();
			exitDialg = null;
		}
		if (chooseDialog != null) {
			chooseDialog.dismiss();
			chooseDialog = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

}
