/*
 * Screen for creating a tribe under a forum. The user picks an icon from the album or camera, sets
 * a name and a description on child screens, and can pick friends before submitting. Results from
 * the child screens arrive in onActivityResult, which stores them in fields and updates the views.
 * On completion the shown name is checked with checkNickname, and taskCreateCircle refuses to
 * submit without an existing icon file. It then uploads through CircleApi. On success the static
 * mCircleListener, if one is set, is told to refresh, and the screen finishes.
 */
package com.briveno.qiekenao.ui.common.tribe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.set.ModifyUserInfoActivity;
import com.briveno.qiekenao.ui.game.forum.CircleFragment;
import com.briveno.qiekenao.ui.info.SelectFriendActivity;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.IApiProCallback;
import common.http.entry.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class CreateGameTribeActivity extends BaseFlingBackActivity implements
		View.OnClickListener {

	public static final String TAG = CreateGameTribeActivity.class
			.getSimpleName();
	/**
	 * Built by showBottomDialog during initLayout, so a tap on tv_change_icon normally just shows
	 * it again.
	 */
	private SimpleListDialog listDialog;
	public static final String EXTRA_ENTITY = "BaseEntity";
	/**
	 * Serves both as the "type" extra telling ModifyUserInfoActivity what to edit and as the
	 * request code matched in onActivityResult.
	 */
	public static final int CREATE_DECLARATION = 16;

	/**
	 * context must be an Activity, since the result is requested through it with request code 0.
	 * It clears mCircleListener, so no earlier launch's listener is called.
	 */
	public static void actionLaunch(Context context, String forumId) {
		mCircleListener = null;
		Intent mIntent = new Intent(context, CreateGameTribeActivity.class);
		mIntent.putExtra("id", forumId);
		((Activity) context).startActivityForResult(mIntent, 0);
	}

	/**
	 * Read from the "id" extra and may be null. When taskCreateCircle concatenates it, null
	 * becomes the text "null".
	 */
	private String forumId;

	/**
	 * initLayout also calls this directly with the launch intent. It does not call setIntent, so
	 * getIntent keeps returning the first intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		forumId = intent.getStringExtra("id");
	}

	@InjectView(R.id.tv_change_icon)
	TextView tvChangeIcon;
	@InjectView(R.id.tv_circle_name)
	TextView etCircleName;
	@InjectView(R.id.layout_addfriend)
	RelativeLayout layoutAddFriend;
	@InjectView(R.id.btn_option)
	Button btnOption;
	@InjectView(R.id.iv_game_icon)
	ImageView ivGameIcon;
	@InjectView(R.id.btn_complete)
	Button btnComplete;
	@InjectView(R.id.ll_manager_content)
	LinearLayout llManagerContent;
	@InjectView(R.id.tv_title)
	TextView tvTitle;
	@InjectView(R.id.tv_desc_content)
	TextView tvdesccontent;
	@InjectView(R.id.rl_circle_name)
	RelativeLayout rlCircleName;
	@InjectView(R.id.btn_back)
	Button btnBack;
	@InjectView(R.id.layout_desc)
	RelativeLayout layoutDesc;

	/**
	 * Entries from the comma-separated "number" extra of the last friend pick. They are handed
	 * back to SelectFriendActivity and are null when nothing was returned.
	 */
	private String[] selectNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before inject, because the injector throws on any id it can't
		// find.
		setContentView(R.layout.create_game_tribe_activity_view);
		ButterKnife.inject(this);
		initLayout();
	}

	public void initLayout() {
		onNewIntent(getIntent());
		btnOption.setVisibility(View.INVISIBLE);
		tvTitle.setText(getResources().getString(R.string.create_member));
		// Builds the icon-source dialog up front, so later taps reuse it.
		showBottomDialog();
	}

	/**
	 * Set only by updateCameraView. taskCreateCircle won't submit while it is null or the file no
	 * longer exists.
	 */
	private File tribeIconFile;
	/**
	 * Last name returned by SetTribeName, passed back to it when the name is edited again.
	 */
	private String circlename;
	/**
	 * Raw "userIds" extra from the friend pick, sent unchanged as the users parameter. It is null
	 * if no friends were returned.
	 */
	private String userIds;
	/**
	 * Description returned by the edit screen, passed back as "content" when it is edited again.
	 */
	private String pkDesc;
	@OnClick({ R.id.btn_back, R.id.btn_complete, R.id.tv_change_icon,
			R.id.rl_circle_name, R.id.layout_desc, R.id.layout_addfriend })
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext, etCircleName.getWindowToken());
			finish();
			break;
		case R.id.btn_complete:
			// Name and description are read from the labels rather than from circlename or pkDesc,
			// so what is submitted is what is shown.
			String circleName = etCircleName.getText().toString().trim();
			String description = tvdesccontent.getText().toString().trim();
			// A name found numeric (2) is submitted just like a valid one (0). An empty name (-1)
			// or a bad length or character (1) only shows a toast.
			switch (checkNickname(mContext, circleName)) {
			case -1:
				MessageToast.showToast(
						mContext.getResources().getString(
								R.string.not_tribe_name), Toast.LENGTH_SHORT);
				break;
			case 1:
				MessageToast
						.showToast(
								mContext.getResources().getString(
										R.string.circlename_format_error),
								Toast.LENGTH_SHORT);
				break;
			case 0:
			case 2:
				taskCreateCircle(circleName, description, userIds);
				break;
			}
			break;
		case R.id.tv_change_icon:
			if (listDialog == null) {
				showBottomDialog();
			} else {
				listDialog.show();
			}
			break;
		case R.id.rl_circle_name:
			// The new name returns through onActivityResult with SET_GROUP_NAME_RESULTCODE.
			SetTribeName.actionLaunch(mContext, circlename);
			break;
		case R.id.layout_desc:
			intent = new Intent(mContext, ModifyUserInfoActivity.class);
			intent.putExtra("type", CREATE_DECLARATION);
			intent.putExtra("content", pkDesc);
			startActivityForResult(intent, CREATE_DECLARATION);
			break;
		// selectNumber passes the previous selection back. REQUESTCODE_CREATE must match the request code checked
		// in onActivityResult.
		case R.id.layout_addfriend:
			SelectFriendActivity
					.actionLaunch(mContext, 1, "", SelectFriendActivity.REQUESTCODE_CREATE, selectNumber);
			break;
		default:
			break;
		}
	}

	/**
	 * 说明 -1:不能为空 0:合法 1：长度小于4或大于150，或有特殊字符(仅支持中英文字符、字母、数字和下划线) 2:纯数字
	 */
	public static int checkNickname(Context ctx, String nickname) {
		if (TextUtils.isEmpty(nickname)) {
			return -1;
		}

		// Anything GeneralUtil.isNumeric accepts returns 2 here, so such a name skips both the
		// length check and the character check.
		if (GeneralUtil.isNumeric(nickname)) {
			return 2;
		}

		String strName = nickname;
		int chineseCount = countChinese(strName);
		int nickLen = strName.length();

		// 中文字符按3个长度计算
		int enLen = nickLen - chineseCount;
		// Each character isChinese accepts weighs 3, every other character 1. For example, "ab中"
		// counts 2 + 3 = 5 and passes the lower bound, while "abc" counts 3, is below 4, and
		// returns 1.
		int Count = enLen + (chineseCount * 3);

		if ((Count < 4) || (Count > Constants.MAX_TRIBE_NAME)) {
			return 1;
		}

		// Allows only ideographs U+4E00 to U+9FA5, underscore, ASCII letters, digits and hyphen.
		// Characters that isChinese counts but the pattern excludes, such as fullwidth
		// punctuation, end at 1.
		String nickNameFormat = "^[\u4e00-\u9fa5_a-zA-Z0-9-]*$";
		if (!nickname.matches(nickNameFormat)) {
			return 1;
		}

		return 0;
	}

	/**
	 * Works on UTF-16 chars. Each half of a surrogate pair falls in a surrogate block and is not
	 * counted.
	 */
	public static int countChinese(String strName) {
		int count = 0;
		char[] ch = strName.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			if (isChinese(c)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Besides CJK ideographs, this is true for general punctuation, CJK symbols and
	 * halfwidth/fullwidth forms, so those characters also weigh 3 in checkNickname.
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);

		if ((ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)) {
			return true;
		}
		if ((ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
			return true;
		}

		return false;
	}

	/**
	 * A null or empty path is ignored, keeping the previous preview and tribeIconFile. Otherwise
	 * the preview loads with default_image as its placeholder, and the same path becomes the file
	 * to upload.
	 */
	private void updateCameraView(String imagePath) {
		if (imagePath != null && !imagePath.equals("")) {
			BitmapLoader.getInstance(mContext, R.drawable.default_image,
					R.drawable.default_image).loadImageView(ivGameIcon,
					imagePath);
			tribeIconFile = new File(imagePath);
		}
	}

	/** 任务创建部落 **/
	private void taskCreateCircle(String circleName, String description,
			String users) {
		CircleApi.ParamAdd param = new CircleApi.ParamAdd();
		param.circlename = circleName;
		param.description = description;
		param.fileName = "circleicon";
		param.users = users;
		param.forumid = forumId + "";
		// This check runs after the name has passed validation. When the icon is missing, no
		// request is sent and no progress dialog is shown.
		if (tribeIconFile == null || !tribeIconFile.exists()) {
			MessageToast
					.showToast(
							"" + getString(R.string.create_circle_pic_no_null),
							Toast.LENGTH_SHORT);
			return;
		}
		param.circleicon = tribeIconFile;
		// Both callbacks of addCircleLinstener hide this dialog again.
		isShowDialog(true);
		CircleApi.getInstance(mContext).add(param, addCircleLinstener);
	}

	/**
	 * Upload progress is ignored. Only the final result changes the UI.
	 */
	private IApiProCallback<Circle> addCircleLinstener = new IApiProCallback<Circle>() {
		@Override
		public void onProgress(int bytesWritten, int totalSize) {
		}

		@Override
		public void onSuccess(Result<Circle> obj) {
			isShowDialog(false);
			Toast.makeText(mContext,
					"" + mContext.getString(R.string.create_circle_successful),
					Toast.LENGTH_SHORT).show();
			// Null when the screen was opened through the two-argument actionLaunch.
			if (mCircleListener != null) {
				mCircleListener.onRefreshCircle();
			}
			finish();
		}

		@Override
		public void onError(Result<Circle> err) {
			isShowDialog(false);
			// The over-limit case is recognised by an exact match on error_msg, and code 10003 by
			// error_code. Any other error shows the server's message as it is.
			if (!TextUtils.isEmpty(err.error_msg)
					&& "Create circle over the limit max:20"
							.equals(err.error_msg)) {
				Toast.makeText(mContext, R.string.max_circle,
						Toast.LENGTH_SHORT).show();
			} else if ("10003".equals(err.error_code)) {
				Toast.makeText(mContext, "部落名称已经存在", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(mContext, err.error_msg, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	/**
	 * Static, because an intent can't carry it. The next launch replaces or clears it, and so does
	 * this screen when it finishes.
	 */
	private static CircleFragment.IZOnRefreshCircleListener mCircleListener;

	/**
	 * Same launch as the two-argument form, but it stores the listener that onSuccess calls.
	 * context must be an Activity.
	 */
	public static void actionLaunch(Context context, String forumId, CircleFragment.IZOnRefreshCircleListener zOnRefreshCircleListener) {
		mCircleListener = zOnRefreshCircleListener;
		Intent mIntent = new Intent(context, CreateGameTribeActivity.class);
		mIntent.putExtra("id", forumId);
		((Activity) context).startActivityForResult(mIntent, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing separates a real close from a destroy for a configuration change, where the
		// recreated screen still needs the listener.
		if (isFinishing()) {
			mCircleListener = null;
		}
	}

	/**
	 * 保存当前的状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the icon path survives recreation, and onRestoreInstanceState applies it again. The
		// name, description and friend selection are not saved.
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putString(IMAGE_PATH, imagePath);
		}
	}

	private static final String IMAGE_PATH = "ImagePath";
	/**
	 * Path of the current icon image. In the camera branch it stays the original photo when
	 * resizing returns no path.
	 */
	private String imagePath = "";

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Null if the key is absent. updateCameraView then leaves the icon unchanged.
			imagePath = savedInstanceState.getString(IMAGE_PATH);
			updateCameraView(imagePath);
		}
	}

	public void showBottomDialog() {

		// Positions 0 and 1 start the album or the camera. Position 2 (cancel) only dismisses the
		// dialog.
		String[] items = new String[] { getString(R.string.sys_album),
				getString(R.string.choose_creame_pic_tip),
				getString(R.string.cancel) };

		listDialog = new SimpleListDialog(mContext, items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						if (position == 0) {
							// Both pickers report back through onActivityResult with FeedUtil's
							// request codes.
							FeedUtil.sendPick(mContext);
						} else if (position == 1) {
							FeedUtil.sendCamera(mContext);
						}
					}
				});

		listDialog.getTitleView().setText(getString(R.string.choose_operator));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SET_GROUP_NAME_RESULTCODE carries the new name in the "circle" extra. It is checked whatever the request
		// code.
		if (resultCode == SetTribeName.SET_GROUP_NAME_RESULTCODE && data != null) {
			circlename = data.getStringExtra("circle");
			etCircleName.setText(circlename);
		}
		// A friend pick is recognised by request code alone. A result with null data keeps the
		// previous selection.
		if (requestCode == SelectFriendActivity.REQUESTCODE_CREATE) {
			if (data != null) {
				userIds = data.getStringExtra("userIds");
				String number = data.getStringExtra("number");
				ArrayList<String> list = data
						.getStringArrayListExtra("imageList");
				// Only a non-empty image list redraws the avatars, so an empty one leaves the old
				// previews in place.
				if (list != null && list.size() > 0) {
					initViewContent(list);
				}
				if (TextUtils.isEmpty(number)) {
					selectNumber = null;
				} else {
					// For example, "12,34" becomes {"12", "34"}.
					selectNumber = number.split(",");
				}
			}
		} else if (requestCode == CREATE_DECLARATION && data != null) {
			pkDesc = data.getStringExtra("desc");
			tvdesccontent.setText(pkDesc);
		}
		String imagePathTemp = "";
		// Image results need RESULT_OK. The three FeedUtil checks are separate ifs, so the request
		// code alone decides which of them runs.
		if (resultCode == Activity.RESULT_OK) {
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();

			if (requestCode == FeedUtil.PHOTOHRAPH) {
				try {
					imagePath = cameraEntity.getCameraPath();
					// The raw camera shot is resized. When that yields a path, the original file
					// is deleted and the resized copy becomes the icon. When it yields an empty
					// path, imagePath stays the original and the preview isn't updated.
					imagePathTemp = FeedUtil.getResizeImage(this, imagePath);
					if (!TextUtils.isEmpty(imagePathTemp)) {
						FileUtils.delFile(imagePath);
						updateCameraView(imagePathTemp);
						imagePath = imagePathTemp;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					// The picked image is resolved to a file path and resized. Unlike the camera
					// branch, the resized path is kept even if empty, and updateCameraView then
					// skips it.
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					updateCameraView(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == FeedUtil.CROPRESOULT) {
				if (data != null) {
					// The cropped file is used directly, without resizing.
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					updateCameraView(imagePath);
				}
			}
		}

	}

	/**
	 * Shows at most four avatars. A list of 6 draws the first 4, and a list of 2 draws both. The
	 * 60 and 5 passed to the layout parameters are raw pixels, not density-scaled.
	 */
	private void initViewContent(List<String> list) {
		// Clearing first makes a new selection replace the previous avatars instead of adding to
		// them.
		llManagerContent.removeAllViews();
		int size = 4;
		if (list.size() >= 4) {
			size = 4;
		} else {
			size = list.size();
		}
		for (int i = 0; i < size; i++) {
			String url = list.get(i);
			ImageView image = new ImageView(mContext);
			LinearLayout.LayoutParams iv_param = new LinearLayout.LayoutParams(60, 60);
			iv_param.setMargins(5, 0, 0, 0);
			image.setLayoutParams(iv_param);
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
					R.drawable.default_user_icon).loadImageView(image, url);
			llManagerContent.addView(image);
		}

	}

}
