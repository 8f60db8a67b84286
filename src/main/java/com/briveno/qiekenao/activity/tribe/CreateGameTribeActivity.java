/*
 * Collects the fields for a new circle (name, game, description, icon and invited friends) and
 * submits them through CircleApi. The launch extras set selectFlag and appInfo, which decide
 * whether the game is preset or must be chosen. Child screens for game choice, description
 * editing, friend selection and photo capture or pick report back through onActivityResult. That
 * method fills the shared fields userIds, selectNumber, pkDesc, appInfo and tribeIconFile. On
 * Done, checkNickname validates the name, taskCreateCircle sends the request only when an icon
 * file exists, and the success callback closes the screen.
 */
package com.briveno.qiekenao.activity.tribe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.account.GameListActivity;
import com.briveno.qiekenao.activity.info.ModifyUserInfoActivity;
import com.briveno.qiekenao.util.CameraEntity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.entity.AppInfo;
import com.briveno.qknbasic.api.entity.AppKey;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.widget.ListDialog;
import com.briveno.widget.MessageToast;
import com.briveno.widget.SimpleListDialog;

import common.http.IApiProCallback;
import common.http.entry.Result;

import java.io.File;
import java.io.UnsupportedEncodingException;

@SuppressLint("ShowToast")
public class CreateGameTribeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public final static String TAG = "CreateGameTribeActivity";
	public static final String EXTRA_ENTITY = "BaseEntity";
	/**
	 * Request code for the description editor and also the "type" extra passed to it;
	 * onActivityResult reads the "desc" extra back under this code.
	 */
	public static final int CREATE_DECLARATION = 16; //维护说明修改

	private TextView etGameName, tvNumber, tvTitle, tvChangeIcon, tvdesccontent;
	private EditText etCircleName;
	private ImageView ivGameIcon,ivGoto;
	private Button btnComplete, btnBack, btnOption;
	private RelativeLayout rlGameName, layoutAddFriend , layoutDesc;
	private SimpleListDialog listDialog;
	private String userIds;
	/**
	 * Set only by updateCameraView; taskCreateCircle refuses to submit while it is null or points
	 * to a file that does not exist.
	 */
	private File tribeIconFile;
	private String pkDesc;
	private static final String IMAGE_PATH = "ImagePath";
	private String imagePath = "";
	private AppInfo appInfo;

	private String gameNameTemp = "";
	/**
	 * Ids from the last friend-picker result, split on commas; they are passed back into the
	 * picker on the next launch, and the field is null when nothing was chosen.
	 */
	private String[] selectNumber;
	/**
	 * 1 means the game is fixed by appInfo; 2 and 3 mean the user picks it; 3 also sends the
	 * "refresh_mytribe" broadcast after a successful create.
	 */
	private int selectFlag;

	/**
	 * onNewIntent reads both extras back, and initLayout uses selectFlag to show either the preset
	 * game name or the chooser placeholder.
	 */
	public static void actionLaunch(Context context, AppInfo appInfo,
			int selectFlag) {
		Intent i = new Intent(context, CreateGameTribeActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("appInfo", appInfo);
		b.putInt("selectFlag", selectFlag);
		i.putExtras(b);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.create_game_tribe_activity_view);
		initLayout();
	}

	public void initLayout() {
		// The extras must be read first because selectFlag and appInfo are checked at the end of
		// this method.
		onNewIntent(getIntent());
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.create_member));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.GONE);
		rlGameName = (RelativeLayout) findViewById(R.id.rl_game_name);
		rlGameName.setOnClickListener(this);
		ivGameIcon = (ImageView) findViewById(R.id.iv_game_icon);
		tvChangeIcon = (TextView) findViewById(R.id.tv_change_icon);
		tvNumber = (TextView) findViewById(R.id.tv_num);
		ivGoto = (ImageView) findViewById(R.id.arrow_icon);
		etGameName = (TextView) findViewById(R.id.tv_game_name);
		etCircleName = (EditText) findViewById(R.id.et_circle_name);
		btnComplete = (Button) findViewById(R.id.btn_complete);
		layoutAddFriend = (RelativeLayout) findViewById(R.id.layout_addfriend);
		layoutDesc = (RelativeLayout)findViewById(R.id.layout_desc);
		layoutDesc.setOnClickListener(this);
		tvdesccontent = (TextView)findViewById(R.id.tv_desc_content);
		// Builds the photo-source dialog up front, so a click on the change-icon view usually just
		// shows it again.
		showBottomDialog();
		btnBack.setOnClickListener(this);
		tvChangeIcon.setOnClickListener(this);
		layoutAddFriend.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		etCircleName.addTextChangedListener(nameTextWatcher);
		// Any other flag value leaves the game label as the layout set it.
		if (selectFlag == 1) {
			etGameName.setText(appInfo.appname);
			etGameName.setTextColor(getResources().getColor(R.color.BLACK));
		} else if (selectFlag == 2  || selectFlag == 3) {
			ivGoto.setVisibility(View.VISIBLE);
			etGameName.setText(getResources().getString(R.string.choose_name));
			etGameName.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			DeviceUtil.closeKeyboard(mContext,  etCircleName.getWindowToken());
			finish();
			break;
		case R.id.tv_change_icon: {
			if (listDialog == null) {
				showBottomDialog();
			} else {
				listDialog.show();
			}
			break;
		}
		case R.id.btn_complete:// 完成
			String circleName = etCircleName.getText().toString().trim();
			String description = tvdesccontent.getText().toString().trim();
			String gameName = etGameName.getText().toString().trim();
			// 0 means a valid name and 2 an all-numeric one, and both proceed; -1 means empty, and
			// 1 means the name failed the length or character rules.
			int error = checkNickname(mContext, circleName);
			switch (error) {
			case -1:
				MessageToast.showToast(
						mContext.getResources().getString(
								R.string.not_tribe_name), Toast.LENGTH_SHORT);
				break;
			case 0:
			case 2:
				// The placeholder text stands for no game chosen, so it is cleared to reach the
				// missing-game toast instead of being sent as a name.
				if(gameName.equals(getResources().getString(R.string.choose_name))){
					gameName="";
				}
				if (!TextUtils.isEmpty(gameName)) {
					taskCreateCircle(gameName, circleName, description,
							appInfo, userIds);
				} else {
					Messager.showToast(
							this,
							getResources().getString(R.string.not_game_name),
							Toast.LENGTH_SHORT);
				}
				break;
			case 1:
				MessageToast.showToast(
						mContext.getResources().getString(
								R.string.circlename_format_error),
						Toast.LENGTH_SHORT);
				break;
			}
			break;
		case R.id.rl_game_name:
			// REQUESTCODE_CHOOSE must match the game branch in onActivityResult.
			GameListActivity.actionLaunch(mContext, GameListActivity.REQUESTCODE_CHOOSE);
			break;
		case R.id.layout_desc:
			// 维护说明
			Intent intent = new Intent(mContext, ModifyUserInfoActivity.class);
			intent.putExtra("type", CREATE_DECLARATION);
			intent.putExtra("content", pkDesc);
			startActivityForResult(intent, CREATE_DECLARATION);
			break;
		case R.id.layout_addfriend:
			// 选择朋友
			SelectFriendActivity.actionLaunch(mContext, 1, "", SelectFriendActivity.REQUESTCODE_CREATE,
					selectNumber);
			break;
		default:
			break;
		}
	}



	/**
	 * Returns -1 for empty and 2 for purely numeric, which is checked before any length rule;
	 * otherwise it returns 0 for valid and 1 for anything else. Each char counted by isChinese
	 * weighs 2 and every other char weighs 1; the weighted total must be 4 to 20, and every char
	 * must be a CJK ideograph, letter, digit, underscore or hyphen. Example: "ab中文" has 2 Chinese
	 * chars, so 2 + 2*2 = 6 and the result is 0; "abc" weighs 3 and the result is 1.
	 */
	public static int checkNickname(Context ctx, String nickname) {
		int flag = 1;
		if (TextUtils.isEmpty(nickname)) {
			flag = -1;
		} else if (GeneralUtil.isNumeric(nickname)) {
			flag = 2;
		} else {
			int chineseCount = countChinese(nickname);
			int nickLen = nickname.length();
			int enLen = nickLen - chineseCount;
			int Count = enLen + chineseCount * 2;

			if (Count >= 4 && Count <= 20) {
				String nickNameFormat = "^[\u4e00-\u9fa5_a-zA-Z0-9-]*$";
				if (nickname.matches(nickNameFormat)) {
					flag = 0;
				}
			}

		}
		return flag;
	}

	/**
	 * Counts chars in every block that isChinese accepts, which includes punctuation and
	 * full-width forms, not only ideographs.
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

	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		// getExtras() returns null for an intent that carries no extras, so this screen relies on
		// being started through actionLaunch.
		selectFlag = bundle.getInt("selectFlag");
		appInfo = (AppInfo) bundle.getSerializable("appInfo");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Friend picker: the "number" extra is a comma-separated id list whose count appears in
		// the badge; an empty value hides the badge and clears the selection.
		if (requestCode == SelectFriendActivity.REQUESTCODE_CREATE) {
			if (data != null) {
				userIds = data.getStringExtra("userIds");
				String number = data.getStringExtra("number");
				if (TextUtils.isEmpty(number)) {
					selectNumber = null;
					tvNumber.setVisibility(View.GONE);

				} else {
					// Example: "7,12,30" gives three ids, and the badge shows 3.
					selectNumber = number.split(",");
					tvNumber.setText(String.valueOf(selectNumber.length));
					tvNumber.setVisibility(View.VISIBLE);
				}
			}

		} else if (requestCode == GameListActivity.REQUESTCODE_CHOOSE) {
			if (data != null) {
				String gameName = data.getStringExtra("gameName");
				// A name chosen from the list sets appInfo to null, so taskCreateCircle sends the
				// name as free text with an empty appid.
				if (!TextUtils.isEmpty(gameName)) {
					gameNameTemp = gameName;
					appInfo = null;
					etGameName.setText(gameNameTemp);
					etGameName.setTextColor(getResources().getColor(
							R.color.BLACK));
				}
			} else {
				// With no result intent, the choice comes from an AppKey held on the application
				// object under "appKey"; its keyname is shown and its appInfo becomes the game
				// sent on create.
				AppKey appkey = (AppKey) IndexApplication.INSTANCE
						.removeData("appKey");
				gameNameTemp = appkey.keyname;
				etGameName.setText(gameNameTemp);
				etGameName.setTextColor(getResources().getColor(
						R.color.BLACK));
				appInfo = appkey.appInfo;
			}
			

		} else if (requestCode == CREATE_DECLARATION) {
			if (data != null) {
				pkDesc = data.getStringExtra("desc");
				tvdesccontent.setText(pkDesc);
			}
		}
		// The image branches run after the request-code chain above and independently of it, and
		// only for a successful result.
		if (resultCode == Activity.RESULT_OK) {
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			// Camera capture: the path comes from FeedUtil's stored camera entity rather than from
			// the result intent, and is then resized.
			if (requestCode == FeedUtil.PHOTOHRAPH) {
				try {
					imagePath = cameraEntity.getCameraPath();
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					updateCameraView(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					updateCameraView(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// A crop result is used as returned, without the resize step that the other two
			// branches apply.
			if (requestCode == FeedUtil.CROPRESOULT) {
				if (data != null) {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					updateCameraView(imagePath);
				}
			}
		}


	}

	/**
	 * Null or empty paths are ignored, which leaves the previous preview and tribeIconFile in
	 * place.
	 */
	private void updateCameraView(String imagePath) {
		if (imagePath != null && !imagePath.equals("")) {
			BitmapLoader.getInstance(mContext).loadImageView(ivGameIcon,
					imagePath,
					R.drawable.default_image,
					R.drawable.default_image);
			tribeIconFile = new File(imagePath);

		}
	}

	/* 创建圈子 */
	private void taskCreateCircle(String gameName, String circleName,
			String description, AppInfo appInfo, String users) {
		CircleApi.ParamAdd param = new CircleApi.ParamAdd();
		param.circlename = circleName;
		param.description = description;
		param.fileName = "circleicon";
		// Without appInfo, the game name goes into appkey with an empty appid; with appInfo, both
		// values come from it.
		if (appInfo == null) {
			param.appid = "";
			param.appkey = gameName;
		} else {
			param.appid = appInfo.appid;
			param.appkey = appInfo.appname;
		}
		param.users = users;
		// The icon is required: with no existing file, a toast is shown, no request is sent and
		// the loading dialog is never opened.
		if (tribeIconFile != null && tribeIconFile.exists()) {
			param.circleicon = tribeIconFile;
			isShowDialog(true);
			CircleApi.getInstance(mContext).add(param, addCircleLinstener);
		} else {
			Messager.showToast(
					this,
					""
							+ getString(R.string.create_circle_pic_no_null),
					Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Both result paths close the loading dialog opened in taskCreateCircle; an error shows the
	 * server's error_msg and keeps the screen open for another try.
	 */
	private IApiProCallback<Circle> addCircleLinstener = new IApiProCallback<Circle>() {
		@Override
		public void onSuccess(Result<Circle> obj) {
			isShowDialog(false);
			Toast.makeText(
					mContext,
					""
							+ mContext
									.getString(R.string.create_circle_successful),
					Toast.LENGTH_SHORT).show();
			if (selectFlag == 3) {
				Intent circleIntent = new Intent("refresh_mytribe");
				sendBroadcast(circleIntent);
			}
			finish();
		}

		@Override
		public void onError(Result<Circle> err) {
			isShowDialog(false);
			Toast.makeText(mContext, err.error_msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {

		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Only imagePath is saved; onRestoreInstanceState reloads the preview and rebuilds
			// tribeIconFile from it.
			outState.putString(IMAGE_PATH, imagePath);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString(IMAGE_PATH);
			updateCameraView(imagePath);
		}
	}

	private TextWatcher nameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Measures the trimmed name in UTF-8 bytes, so each common CJK character counts as
			// three bytes against Constants.MAX_TRIBE_NAME.
			String introStr = etCircleName.getText().toString().trim();
			if (!TextUtils.isEmpty(introStr)) {
				int strLength = 0;
				try {
					strLength = introStr.getBytes("utf-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (strLength > Constants.MAX_TRIBE_NAME) {
					MessageToast.showToast(
							getString(R.string.tribe_name_long),
							Toast.LENGTH_SHORT);
					// Cuts the text to its first 50 chars and puts the cursor at the end; setText
					// fires this watcher again with the shorter text.
					etCircleName.setText(introStr.substring(0, 50));
					etCircleName.setSelection(50);
				}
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

	public void showBottomDialog() {
		// The item order matters: position 0 opens the camera, 1 opens the picker, and 2, the
		// cancel item, only dismisses the dialog.
		String items[] = new String[3];
		items[0] = getString(R.string.choose_photo_pic_tip);
		items[1] = getString(R.string.choose_photo_location_tip);
		items[2] = getString(R.string.cancel);

		listDialog = new SimpleListDialog(mContext,
				items, new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						if (position == 0) {
							FeedUtil.sendCamera(mContext);
						} else if (position == 1) {
							FeedUtil.sendPick(mContext);
						}
					}
				});

		listDialog.getTitleView().setText(getString(R.string.choose_operator));
	}
}
