/*
 * Screen for writing a post under an existing feed, holding body text plus at most one image path.
 * It starts either from a Feed passed in the intent, which builds a fresh ParamFeed from the
 * feed's ids, or from a draft ParamFeed held by the app object. The Send button stays gray and
 * unclickable until the text watcher, a chosen image or a loaded draft finds something to send.
 * Send hands the ParamFeed to SendDynamicUtil, and Back offers to save it as a draft. Picked or
 * photographed images come back through onActivityResult into setSelectImageView, which keeps
 * `upLoadFiles` and the Send state in step.
 */
package com.briveno.qiekenao.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.briveno.qiekenao.ui.common.feed.SendDynamicUtil;
import com.briveno.qiekenao.ui.widget.CustomEditText;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qkn.floatwidget.util.Util;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;

import common.http.entry.ParamFeed;
import common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PostAddActivity extends BaseFlingBackActivity {
	/**
	 * Request code matched in onActivityResult; its result is read from the "imagepath" extra.
	 */
	public static final int SELPICREQ = 9000;
	public static final String TAG = "PostAddActivity";
	@InjectView(R.id.btn_option)
	Button btn_option;
	@InjectView(R.id.iv_add_photo)
	ImageView iv_add_photo;
	@InjectView(R.id.btn_back)
	Button btn_back;
	@InjectView(R.id.tv_add_photo)
	TextView tv_add_photo;

	@InjectView(R.id.iv_toolbar_emoji)
	ImageView iv_toolbar_emoji;

	@InjectView(R.id.iv_clear_name)
	ImageView iv_clear_name;

	@InjectView(R.id.vp_face)
	ViewPager vp_face;

	@InjectView(R.id.tv_title)
	TextView tv_title;

	@InjectView(R.id.et_comment)
	CustomEditText et_comment;
	private Handler handler;
	/**
	 * Holds zero or one path. setSelectImageView adds the first path or replaces index 0, and an
	 * empty list means no image.
	 */
	private List<String> upLoadFiles;
	private SimpleListDialog exitDialg;
	private SimpleListDialog chooseDialog;
	private Feed mFeed;
	/**
	 * Request being built. It is null only when neither a draft nor a feed was supplied, and in
	 * that case initView finishes the screen.
	 */
	private ParamFeed mParamFeed;
	private boolean isFromDraft;

	public static void actionLaunch(Context context, Feed mFeed) {
		Intent it = new Intent(context, PostAddActivity.class);
		it.putExtra("feed", mFeed);
		context.startActivity(it);
	}

	public static void actionLaunch(Context context, boolean isFromDraft) {
		Intent it = new Intent(context, PostAddActivity.class);
		it.putExtra("isFromDraft", isFromDraft);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_add);
		// View injection must come before initView, which reads every injected field. initView in
		// turn creates the handler that popupInputMethodWindow posts to.
		ButterKnife.inject(this);
		initView();
		popupInputMethodWindow();
	}

	private void initView() {
		isFromDraft = getIntent().getBooleanExtra("isFromDraft", false);
		// Without a stored "Draftdata" value `mParamFeed` stays null here and the feed branch
		// below decides what happens.
		if (isFromDraft) {
			mParamFeed = (ParamFeed) QKNApp.INSTANCE
					.removeData("Draftdata");
		}
		mFeed = (Feed) getIntent().getSerializableExtra("feed");
		upLoadFiles = new ArrayList<String>();
		btn_option.setText(R.string.send);
		btn_option.setTextColor(getResources().getColor(R.color.gray));
		btn_option.setBackgroundResource(R.drawable.btn_text_selecter);
		// Send stays disabled until the watcher, a picked image or a loaded draft finds text or an
		// image.
		btn_option.setClickable(false);
		tv_title.setText(getString(R.string.post_add));

		// Focusing the text field hides the face pager, and the clear icon is shown only while the
		// field has focus.
		et_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (vp_face.getVisibility() == View.VISIBLE) {
						vp_face.setVisibility(View.GONE);
					}
					iv_clear_name.setVisibility(View.VISIBLE);
				} else {
					iv_clear_name.setVisibility(View.GONE);
				}

			}
		});

		et_comment.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled when the trimmed text is non-empty or an image is held. For
				// example, "   " with no image leaves Send gray and unclickable.
				if (TextUtils.isEmpty(temp.toString().trim())
						&& upLoadFiles.size() == 0) {
					btn_option.setTextColor(getResources().getColor(
							R.color.gray));
					btn_option.setClickable(false);
				} else {
					btn_option.setTextColor(getResources().getColor(
							R.color.black));
					btn_option.setClickable(true);
				}

			}
		});

		SmileFacePagerView.SmileFaceListener smileFaceListener = new SmileFacePagerView.SmileFaceListener() {
			@Override
			public void onSelectedFace(int viewPosition, int position) {
				// Each page covers 20 faces, so the face index is `page * 20 + position`. Page 2,
				// position 5 gives index 45, and the same index picks both the face text and its
				// thumbnail.
				int page = vp_face.getCurrentItem();
				// each face page holds 20 faces
				et_comment.getText().insert(
						et_comment.getSelectionStart(),
						FeedUtil.getSpannableString(
								mContext,
								((FaceEntity) FeedUtil.getfacEntity(mContext)
										.get(0)).getFaces()[page * 20 + position],
								FeedUtil.mThumbIds[page * 20 + position]));
			}
		};
		ArrayList<View> mViewArrayList = new ArrayList<View>();
		// Four pages are built, giving face indices 0 to 79.
		for (int i = 0; i < 4; i++) {
			SmileFacePagerView smileFaceView = new SmileFacePagerView(mContext,
					smileFaceListener, i);
			mViewArrayList.add(smileFaceView.mView);
		}
		vp_face.setAdapter(new FaceViewPagerAdapter(mViewArrayList));
		vp_face.setCurrentItem(0);
		handler = new Handler();
		 if (mParamFeed != null) {
		 btn_option.setClickable(true);
		 et_comment.setText(FaceUtil.textAddFace(mContext,
		 mParamFeed.body));
		 upLoadFiles = mParamFeed.files;
		 // A draft without files gets an empty list, and `setSelectImageView(null)` resets the
		 // image UI to its defaults.
		 if(upLoadFiles == null) {
			 upLoadFiles = new ArrayList<String>();
			 setSelectImageView(null);
		 } else if (upLoadFiles.size() > 0) 
		 setSelectImageView(upLoadFiles.get(0));
		 // By this point `upLoadFiles` is never null, so every loaded draft leaves Send black and
		 // clickable.
		 if (upLoadFiles != null
		 || !TextUtils.isEmpty(mParamFeed.body)) {
		 btn_option.setTextColor(getResources().getColor(
		 R.color.black));
		 btn_option.setClickable(true);
		 }
		
		 } else if (mFeed == null) {
			finish();
		 } else {

			// Feed ids are turned into strings by appending "".
			mParamFeed = new ParamFeed();
			mParamFeed.sysid = mFeed.sysid + "";
			mParamFeed.threadid = mFeed.id + "";
			if (mFeed.foruminfo != null) {
				mParamFeed.forumid = mFeed.foruminfo.id + "";
			}

			if (upLoadFiles.size() > 0) {
				Logger.i(TAG, "imagePath---" + upLoadFiles.get(0));
				mParamFeed.files = upLoadFiles;
			}

		}
	}

	@OnClick({ R.id.btn_back, R.id.btn_option, R.id.iv_clear_name,
			R.id.iv_add_photo, R.id.tv_add_photo, R.id.iv_toolbar_emoji })
	void setOnClickListener(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBack();
			break;
		case R.id.btn_option:
			taskPostAdd();
			break;
		case R.id.iv_clear_name:
			et_comment.setText("");
			break;
		case R.id.tv_add_photo:
		case R.id.iv_add_photo:
			DeviceUtil.closeKeyboard(mContext, et_comment.getWindowToken());
			// Only one image is kept: with none yet the picker dialog opens, otherwise the current
			// image is shown full size.
			if (upLoadFiles.size() == 0) {
				initDialog();
			} else {
				SeePictureActivity.actionLaunch(mContext, upLoadFiles.get(0));
			}
			break;
		case R.id.iv_toolbar_emoji:
			DeviceUtil.closeKeyboard(mContext, et_comment.getWindowToken());
			if (vp_face.getVisibility() == View.VISIBLE) {
				vp_face.setVisibility(View.GONE);
			} else {
				vp_face.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}

	private void taskPostAdd() {

		// Only leading and trailing whitespace is removed; inner spaces and line breaks are kept.
		String content = et_comment.getText().toString().trim();
		try {
			if (content.getBytes("utf-8").length > Constants.MAX_COMMENT) {
				MessageToast.showToast(getResources().getString(R.string.limt_200), Toast.LENGTH_SHORT);
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mParamFeed.body = content;
		if (upLoadFiles.size() > 0) {
			Logger.i(TAG, "imagePath---" + upLoadFiles.get(0));
			mParamFeed.files = upLoadFiles;
		}
		// A draft is removed from the draft store before it is sent again.
		if (isFromDraft) {
			SendDynamicUtil.getInstance(mContext).taskDraftRemoveItem(
					mParamFeed, false);
		}

		// The random-derived id is passed only on the text-only path.
		int taskId = UUID.randomUUID().toString().hashCode();
		// With an image the upload path is taken; without one the text is sent directly.
		if (upLoadFiles.size() > 0) {
			SendDynamicUtil.getInstance(mContext).taskFeedDynamicUpload(
					mParamFeed, isFromDraft);
		} else {
			SendDynamicUtil.getInstance(mContext).taskSendDynamic(taskId,
					mParamFeed, isFromDraft);
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resultFlag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first Back press only closes the face pager; a second press goes to the exit
			// handling.
			if (vp_face.isShown()) {
				vp_face.setVisibility(View.GONE);
			} else {
				onBack();
			}
			resultFlag = false;
		} else {
			resultFlag = super.onKeyDown(keyCode, event);
		}
		return resultFlag;
	}

	/**
	 * Applies the same byte limit as sending, so text that is too long blocks leaving with a
	 * toast. Otherwise it copies body, title and files into `mParamFeed` so the dialog's save
	 * option stores the current state.
	 */
	private void onBack() {
		DeviceUtil.closeKeyboard(mContext, et_comment.getWindowToken());
		if (exitDialg == null) {
			initExitDialog();
		}
		String content = et_comment.getText().toString().trim();
		try {
			if (content.getBytes("utf-8").length > Constants.MAX_COMMENT) {
				MessageToast.showToast(getResources().getString(R.string.limt_200), Toast.LENGTH_SHORT);
				return;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mParamFeed.body = content;
		mParamFeed.title = content;
		mParamFeed.files = upLoadFiles;
		// With no text and no image the screen closes without asking.
		if (!TextUtils.isEmpty(content) || upLoadFiles.size() > 0) {
			exitDialg.show();
		} else {
			finish();
		}
	}

	/**
	 * Built once, the first time onBack runs. Position 0 saves to drafts and closes, 1 closes
	 * without saving, and 2 only dismisses the dialog.
	 */
	private void initExitDialog() {
		String[] itemsExit = new String[] { getString(R.string.save),
				getString(R.string.no_save), getString(R.string.cancel) };

		exitDialg = new SimpleListDialog(mContext,
				getString(R.string.save_drafts_tip), itemsExit,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						switch (position) {
						case 0:
							SendDynamicUtil.getInstance(mContext)
									.saveFeedToDraft(0, false, mParamFeed,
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
							break;
						}
					}
				});

	}

	/**
	 * The chooser is created on first use and reused after that. Position 0 opens the album, 1
	 * opens the camera, and every choice dismisses the dialog first.
	 */
	public void initDialog() {
		if (chooseDialog == null) {
			String[] items = new String[] { getString(R.string.sys_album),
					getString(R.string.choose_photo_pic_tip),
					getString(R.string.cancel) };
			chooseDialog = new SimpleListDialog(mContext,
					getString(R.string.choose_tip), items,
					new ListDialog.IOnListItemClickListener() {
						@Override
						public void onListItemClick(ListDialog dialog,
								int position) {
							dialog.dismiss();
							switch (position) {
							case 0:
								FeedUtil.sendPick(mContext);
								break;
							case 1:
								FeedUtil.sendCamera(mContext);
								break;
							default:
								break;
							}
						}

					});
		}
		chooseDialog.show();

	}

	private void popupInputMethodWindow() {

		// A zero delay still defers the toggle until the current message, here onCreate, has
		// finished. `toggleSoftInput` then shows the keyboard if it is hidden.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String imagePath = "";
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			// After a camera shot the image is resized. The original file is deleted and replaced
			// only when resizing returns a path; otherwise nothing is shown.
			if (requestCode == FeedUtil.PHOTOHRAPH) {
				try {
					imagePath = cameraEntity.getCameraPath();
					String imagePathTemp = FeedUtil.getResizeImage(this,
							imagePath);
					if (!TextUtils.isEmpty(imagePathTemp)) {
						FileUtils.delFile(imagePath);
						imagePath = imagePathTemp;
						setSelectImageView(imagePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A zoom result is first turned into a real crop path and then resized before it is
			// shown.
			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					setSelectImageView(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A crop result is shown at its cropped path without resizing.
			if (requestCode == FeedUtil.CROPRESOULT && data != null) {
				imagePath = FeedUtil.getCropImageTruePath(this, data);
				Logger.i("ZQ", "imagePath==>" + imagePath);
				setSelectImageView(imagePath);
			}
			if (requestCode == SELPICREQ && data != null) {
				imagePath = data.getStringExtra("imagepath");
				setSelectImageView(imagePath);
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Even a cancelled crop result is read, resized and shown.
			if (requestCode == FeedUtil.CROPRESOULT) {
				String imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
				setSelectImageView(imagePath);
			}
		}

	}

	/**
	 * A non-empty path fills slot 0 and shows a thumbnail, read at 40×40 and rounded to 60×60 with
	 * corner radii 5 and 5, then enables Send. A null or empty path clears the list, restores the
	 * default icon and text, and disables Send only if the trimmed text is also blank.
	 */
	private void setSelectImageView(String imagePath) {
		Logger.i(TAG, "选择图片----" + imagePath);
		if (!TextUtils.isEmpty(imagePath)) {
			tv_add_photo.setText("查看图片");
			// Adding only when empty and otherwise replacing index 0 keeps the list at one entry.
			if (upLoadFiles.size() == 0) {
				upLoadFiles.add(imagePath);
			} else if (upLoadFiles.size() > 0) {
				upLoadFiles.set(0,imagePath);
			}
			
			Bitmap bitmap = Util.readBitmap(imagePath, 40, 40);
			bitmap = BitmapUtil.createRoundBitmap(bitmap, 60, 60, 5, 5);
			Logger.i(TAG, "bitmap---" + bitmap);
			iv_add_photo.setImageBitmap(bitmap);
			btn_option.setTextColor(getResources().getColor(R.color.black));
			btn_option.setClickable(true);
		} else {
			upLoadFiles.clear();
			iv_add_photo.setImageResource(R.drawable.v2_feed_add_other);
			tv_add_photo.setText(getString(R.string.add_photo));
			if (TextUtils.isEmpty(et_comment.getText().toString().trim())) {
				btn_option.setTextColor(getResources().getColor(R.color.gray));
				btn_option.setClickable(false);
			}
		}
	}

}
