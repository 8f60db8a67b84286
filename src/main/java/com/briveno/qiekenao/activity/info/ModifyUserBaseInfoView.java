/*
 * Edits one profile or group field, chosen by the integer "type" in the fragment arguments:
 * nickname (5), sex (6), signature (9), group description (14), group-battle declaration (15) or
 * group declaration (16). onCreate copies the arguments into fields. onCreateView inflates the
 * layout, binds widgets and registers listeners, then initView shows the one input section for
 * that mode. The save button first checks the input. Modes 5, 6 and 9 then go to the user edit API
 * and mode 14 to the circle edit API. Modes 15 and 16 hand the text straight back to the host
 * activity as a result. Every path that saves ends by setting a result on the host activity and
 * finishing it.
 */
package com.briveno.qiekenao.activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragment;
import com.briveno.qiekenao.activity.game.GameChallengeActivity;
import com.briveno.qiekenao.activity.tribe.CreateGameTribeActivity;
import com.briveno.qiekenao.activity.tribe.TribeManagerActivity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.LoadingDialog;
import com.briveno.widget.MessageToast;

import common.http.IApiProCallback;
import common.http.entry.Result;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyUserBaseInfoView extends BaseFragment implements View.OnClickListener {
	/**
	 * 编辑模式
	 */
	private int mIntType = 0;
	/**
	 * "昵称"或"签名",或者群组宣言的内容
	 */
	private String content;
	/**
	 * Group id taken from the arguments; it is read only in mode 14, where it is passed to
	 * taskEditTribeInfo.
	 */
	private String circleid;
	/**
	 * 自定义标题栏-修改并保存表单是提交按钮
	 */
	private Button mBtnSave;
	/**
	 * 自定义标题栏-返回按钮
	 */
	private Button mBtnBack;
	/**
	 * 自定义标题栏-修改内容提示文本,如："昵称","签名"等
	 */
	private TextView mTvChangeTopTips;
	/**
	 * 输入框
	 */
	private EditText mEtxEnterContent;
	/**
	 * 输入框里的删除按钮
	 */
	private ImageView mImgDelText;
	/**
	 * 性别单选布局
	 */
	private TableLayout mLayoutSexPart;
	/**
	 * 输入框布局
	 */
	private RelativeLayout mLayoutEtxPart;
	/**
	 * 保密性别布局
	 */
	private RelativeLayout mLayoutGnore;
	/**
	 * 男性别布局
	 */
	private RelativeLayout mLayoutBoy;
	/**
	 * 女性别布局
	 */
	private RelativeLayout mLayoutGirl;
	/**
	 * 保密图标
	 */
	private ImageView mImgGnore;
	/**
	 * 男图标
	 */
	private ImageView mImgBoy;
	/**
	 * 女图标
	 */
	private ImageView mImgGirl;
	/**
	 * 性别，默认值为：男，修改是保存
	 */
	private int mIntSex = 1;
	/**
	 * 简介或者宣言的编辑区布局布局
	 */
	private RelativeLayout mLayoutIntro;
	/**
	 * 简介、描述或宣言的编辑框
	 */
	private EditText mEtIntro;
	/**
	 * 已输入的字数
	 */
	private TextView mTvNum;
	/**
	 * 超过范围提示
	 */
	private TextView tvExceedTip;
	/**
	 * 昵称格式提示
	 */
	private TextView tvFormatTip;
	/**
	 * 记录提交的输入内容
	 */
	private String mStrEtxContent;
	/**
	 * Created lazily by isShowDialog on first use, then reused for every later show and dismiss.
	 */
	private LoadingDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their defaults; mode 0 matches no case in initView or
		// onClick, so the layout stays as inflated and save does nothing.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIntType = bundle.getInt("type");
			content = bundle.getString("content");
			circleid = bundle.getString("circleid");
		}
	}

	/**
	 * Needs the widgets bound by findViewById, so onCreateView calls it afterwards. Each case
	 * shows exactly one of the three sections (text field, sex table, intro box) and hides the
	 * other two.
	 */
	private void initView() {
		switch (mIntType) {
		case 5: // 修改昵称
			mImgDelText.setVisibility(View.VISIBLE);
			mTvChangeTopTips.setText(mContext.getResources().getString(R.string.nickname));
			mLayoutSexPart.setVisibility(View.GONE);
			mLayoutEtxPart.setVisibility(View.VISIBLE);
			mLayoutIntro.setVisibility(View.GONE);
			mEtxEnterContent.setText(content);
			tvFormatTip.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(content)) {
				// Puts the cursor after the prefilled nickname; skipped when content is empty or
				// null, because length() on null would throw.
				mEtxEnterContent.setSelection(content.length());
			}
			break;
		case 6: // 修改性别
			mLayoutEtxPart.setVisibility(View.GONE);
			mLayoutSexPart.setVisibility(View.VISIBLE);
			mLayoutIntro.setVisibility(View.GONE);
			mTvChangeTopTips.setText(mContext.getResources().getString(R.string.sex));
			// An empty value defaults to 0 (secret). Otherwise the text must be an integer or
			// parseInt throws; for example "2" selects the girl icon. Either way this replaces
			// mIntSex's default of 1.
			if (TextUtils.isEmpty(content)) {
				setSex(0);
			} else {
				int sex = Integer.parseInt(content);
				setSex(sex);
			}
			break;
		case 9: // 修改签名
		case 14: // 添加描述
			if (mIntType == 9) {
				mTvChangeTopTips.setText(mContext.getResources().getString(R.string.intro));
			} else {
				mTvChangeTopTips.setText(mContext.getResources().getString(R.string.desc));
			}
			mLayoutEtxPart.setVisibility(View.GONE);
			mLayoutIntro.setVisibility(View.VISIBLE);
			mLayoutSexPart.setVisibility(View.GONE);
			// The counter starts at "0/150". The setText below then fires the intro watcher, which
			// is already registered, and that replaces the counter with the real byte count.
			mTvNum.setText("0/150");
			if (!TextUtils.isEmpty(content)) {
				mEtIntro.setText(content);
			}
			break;
		case 15: // 群组战宣言
			mTvChangeTopTips.setText(mContext.getResources().getString(R.string.fighting_desc));
			mLayoutEtxPart.setVisibility(View.GONE);
			mLayoutIntro.setVisibility(View.VISIBLE);
			mLayoutSexPart.setVisibility(View.GONE);
			mTvNum.setText("0/150");
			if (!TextUtils.isEmpty(content)) {
				mEtIntro.setText(content);
			}
			break;
		case 16: // 群组宣言
			mTvChangeTopTips.setText("群组宣言");
			mLayoutEtxPart.setVisibility(View.GONE);
			mLayoutIntro.setVisibility(View.VISIBLE);
			mLayoutSexPart.setVisibility(View.GONE);
			mTvNum.setText("0/150");
			if (!TextUtils.isEmpty(content)) {
				mEtIntro.setText(content);
			}
			break;
		}
	}

	@Override
	public Activity getContext() {
		return super.getContext();
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is wrapped in a fresh FrameLayout, and that wrapper is the fragment's
		// root view.
		FrameLayout fragmentContainer = new FrameLayout(getContext());
		findViewById(inflater);
		initView();
		fragmentContainer.addView(mView);
		return fragmentContainer;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取View上的控件
	 */
	protected void findViewById(LayoutInflater inflater) {
		// Inflated with no parent, so layout params declared on the layout's root are not applied.
		mView = inflater.inflate(R.layout.modify_user_baseinfo_view, null);
		mEtxEnterContent = (EditText) mView.findViewById(R.id.modify_userinfo_etx);
		mImgDelText = (ImageView) mView.findViewById(R.id.del_text_img);
		mTvChangeTopTips = (TextView) mView.findViewById(R.id.tv_title);
		mBtnBack = (Button) mView.findViewById(R.id.btn_back);
		mBtnSave = (Button) mView.findViewById(R.id.btn_option);
		mBtnSave.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_save_icon_selct));
		mLayoutEtxPart = (RelativeLayout) mView.findViewById(R.id.etx_part_layout); // 输入框布局
		mLayoutSexPart = (TableLayout) mView.findViewById(R.id.sex_part_layout); // 性别修改布局
		mImgGnore = (ImageView) mView.findViewById(R.id.gnore_sex_img);
		mImgBoy = (ImageView) mView.findViewById(R.id.boy_sex_img);
		mImgGirl = (ImageView) mView.findViewById(R.id.girl_sex_img);
		mLayoutGnore = (RelativeLayout) mView.findViewById(R.id.ignore_sex);
		mLayoutBoy = (RelativeLayout) mView.findViewById(R.id.boy_sex);
		mLayoutGirl = (RelativeLayout) mView.findViewById(R.id.girl_sex);
		mLayoutIntro = (RelativeLayout) mView.findViewById(R.id.intro_part_layout);
		mEtIntro = (EditText) mView.findViewById(R.id.et_intro); // 用户签名，群组宣言、群组战宣文本框
		mTvNum = (TextView) mView.findViewById(R.id.tv_num); // 群组宣言和签名的已输入字数
		tvExceedTip = (TextView) mView.findViewById(R.id.tv_exceed_tip);
		tvFormatTip = (TextView) mView.findViewById(R.id.tv_format_tip);

		// 监听事件
		setListener();
	}

	/**
	 * The keyboard is closed before any handling. Every mode other than 5 uses the intro field's
	 * window token, including the sex mode, where that field is hidden but still attached.
	 */
	@Override
	public void onClick(View v) {

		/* 点击事件统一隐藏键盘 */
		if (mIntType == 5) {
			DeviceUtil.closeKeyboard(mContext, mEtxEnterContent.getWindowToken());
		} else if (mIntType == 9) {
			DeviceUtil.closeKeyboard(mContext, mEtIntro.getWindowToken());
		} else {
			DeviceUtil.closeKeyboard(mContext, mEtIntro.getWindowToken());
		}

		switch (v.getId()) {
		case R.id.btn_back: // 标题栏-返回
			if (getActivity() != null) {
				getActivity().finish();
			}
			break;
		case R.id.btn_option: // 标题栏-保存
			switch (mIntType) {
			case 5: // 保存修改的昵称
				// checkNickname returns a code: 0 sends the request, and -1, 1, 2 and 3 each show
				// their own toast without sending.
				mStrEtxContent = mEtxEnterContent.getText().toString();
				int error = checkNickname(mContext, mStrEtxContent);
				switch (error) {
				case 0:
					taskEditUserInfo(mStrEtxContent, mIntType);
					break;
				case -1:
					MessageToast.showToast(mContext.getResources().getString(R.string.nickname_is_null), Toast.LENGTH_SHORT);
					break;
				case 1:
					MessageToast.showToast(mContext.getResources().getString(R.string.nickname_format_tip), Toast.LENGTH_SHORT);
					break;
				case 2:
					MessageToast.showToast(mContext.getResources().getString(R.string.nickname_is_number), Toast.LENGTH_SHORT);
					break;
				case 3:
					MessageToast.showToast(mContext.getResources().getString(R.string.nickname_format_error), Toast.LENGTH_SHORT);
					break;
				}
				break;
			case 6: // 保存修改的性别
				// The text argument is ignored for mode 6; taskEditUserInfo reads the current
				// choice from mIntSex.
				taskEditUserInfo("", mIntType);
				break;
			case 9: // 简介（宣言）
			case 14:
			case 15:
			case 16:
				mStrEtxContent = mEtIntro.getText().toString();
				// Newlines are removed and the ends trimmed before the empty check. For example "
				// hi\n there " becomes "hi there". Text of only spaces or newlines saves nothing
				// and shows no message.
				String introContent = mStrEtxContent.replaceAll("\n", "").trim();
				if (introContent != null && !"".equals(introContent)) {
					if (mIntType == 9) { // 用户更新资料，编辑简介
						taskEditUserInfo(introContent, mIntType);
					} else if (mIntType == 14) { // 更新群组描述
						taskEditTribeInfo(circleid, introContent);
					} else if (mIntType == 15) { // 群组战宣言
						// Modes 15 and 16 do not call the server. The host gets a result code
						// equal to the mode and the text in the "desc" extra. mContext is cast to
						// Activity, so it must be the hosting activity.
						Intent intent = new Intent(mContext, GameChallengeActivity.class);
						intent.putExtra("desc", introContent);
						((Activity) mContext).setResult(15, intent);
						((Activity) mContext).finish();
					} else if (mIntType == 16) { // 群组宣言
						Intent intent = new Intent(mContext, CreateGameTribeActivity.class);
						intent.putExtra("desc", introContent);
						((Activity) mContext).setResult(16, intent);
						((Activity) mContext).finish();
					}
				}
				break;
			}
			break;
		// Tapping the counter clears the intro text, and the watcher then resets the counter and
		// the save button.
		case R.id.tv_num: // 清空输入内容
			mEtIntro.setText("");
			break;
		case R.id.del_text_img: // 清空昵称
			mEtxEnterContent.setText("");
			// Hidden here directly as well; the nickname watcher would also hide it when the text
			// becomes empty.
			mImgDelText.setVisibility(View.GONE);
			break;

		case R.id.ignore_sex: // 保密
			setSex(0);
			break;
		case R.id.boy_sex: // 男
			setSex(1);
			break;
		case R.id.girl_sex: // 女
			setSex(2);
			break;
		}
	}

	/**
	 * Both watchers must be registered before initView prefills the fields, so that the counter
	 * and the delete icon match the initial text.
	 */
	protected void setListener() {
		// 输入简介的editText值改变的监听事件
		mEtIntro.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts UTF-8 bytes of the trimmed text, not characters. For example 50 CJK
				// characters of 3 bytes each count as 150. The limit comes from
				// Constants.MAX_INTRO, while the "/150" label is fixed text.
				String introStr = mEtIntro.getText().toString().trim();
				if (!TextUtils.isEmpty(introStr)) {
					int strLength = 0;
					try {
						// UTF-8 is a required charset on the JVM, so the catch should not run; if
						// it did, strLength would stay 0.
						strLength = introStr.getBytes("utf-8").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mTvNum.setText(strLength + "/150");
					if (strLength > Constants.MAX_INTRO) {
						// 超出长度以红色字体显示，并弹出提示
						tvExceedTip.setVisibility(View.VISIBLE);
						mTvNum.setTextColor(getResources().getColor(R.color.RED));
						// While the text is over the limit, setClickable(false) blocks the save
						// button in any mode until an edit brings the text back within range.
						mBtnSave.setClickable(false); // 禁用保存按钮
					} else {
						tvExceedTip.setVisibility(View.GONE);
						mTvNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
						mBtnSave.setClickable(true); // 开启保存按钮
					}
				} else {
					mBtnSave.setClickable(true);
					mTvNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
					mTvNum.setText("0/150");
					tvExceedTip.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Shows the clear icon only while the nickname field holds at least one character.
		mEtxEnterContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.length();
				if (length > 0) {
					mImgDelText.setVisibility(View.VISIBLE);
				} else {
					mImgDelText.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Every clickable control routes to this fragment's onClick, which tells them apart by
		// view id.
		mImgDelText.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mLayoutGnore.setOnClickListener(this);
		mLayoutBoy.setOnClickListener(this);
		mLayoutGirl.setOnClickListener(this);
		mTvNum.setOnClickListener(this);
	}

	/**
	 * 保密、男、女单选
	 * 
	 * @param sex
	 */
	private void setSex(int sex) {
		// Stores the choice and gives only the chosen icon the blue check. A value outside 0..2 is
		// still stored, but the icons are left as they were.
		mIntSex = sex;
		switch (sex) {
		case 0:
			mImgGnore.setBackgroundResource(R.drawable.v2_check_blue_select);
			mImgBoy.setBackgroundResource(R.drawable.v2_check_gray_unselect);
			mImgGirl.setBackgroundResource(R.drawable.v2_check_gray_unselect);
			break;
		case 1:
			mImgGnore.setBackgroundResource(R.drawable.v2_check_gray_unselect);
			mImgBoy.setBackgroundResource(R.drawable.v2_check_blue_select);
			mImgGirl.setBackgroundResource(R.drawable.v2_check_gray_unselect);
			break;
		case 2:
			mImgGnore.setBackgroundResource(R.drawable.v2_check_gray_unselect);
			mImgBoy.setBackgroundResource(R.drawable.v2_check_gray_unselect);
			mImgGirl.setBackgroundResource(R.drawable.v2_check_blue_select);
			break;
		}
	}

	/**
	 * The checks run in order: empty gives -1, all digits (per GeneralUtil.isNumeric) gives 2, any
	 * character outside ASCII letters, digits, '-', '_' and CJK U+4E00..U+9FA5 gives 3, and a byte
	 * length under 4 or over Constants.MAX_NICKNAME gives 1. Otherwise it returns 0. Example: "ab"
	 * passes the pattern but has 2 bytes, so it returns 1; "123" returns 2 before the pattern is
	 * tried.
	 */
	public static int checkNickname(Context ctx, String nickname) {
		int result = -1;
		if (TextUtils.isEmpty(nickname)) {
			result = -1;
		} else if (GeneralUtil.isNumeric(nickname)) {
			result = 2;
		} else {
			// Uses the platform default charset, which is UTF-8 on Android, so each CJK character
			// counts as 3 bytes. "张三" is 6 bytes and meets the minimum of 4.
			int byteLen = nickname.getBytes().length;
			String regex = "^[-a-zA-Z0-9_\u4E00-\u9FA5]+$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(nickname);
			if (!matcher.matches()) {
				result = 3;
			} else {
				if (byteLen < 4 || byteLen > Constants.MAX_NICKNAME) {
					result = 1;
				} else {
					result = 0;
				}
			}
		}
		return result;

	}

	/**
	 * 修改用户信息
	 * 
	 * @param messageStr
	 *            修改的内容
	 * @param type
	 *            修改类型
	 */
	private void taskEditUserInfo(String messageStr, final int type) {
		// Sets only the field for the given type; any other type sends an empty ParamEdit. A
		// loading dialog covers the request, and each callback dismisses it.
		UserApi.ParamEdit param = new UserApi.ParamEdit();
		switch (type) {
		case 5:
			param.nickname = messageStr;
			break;
		case 6:
			param.sex = "" + mIntSex;
			break;
		case 9:
			param.intro = messageStr;
			break;
		}
		isShowDialog(true);

		UserApi.getInstance(mContext).edit(param, new IApiProCallback<User>() {

			@Override
			public void onSuccess(Result<User> result) {
				isShowDialog(false);
				Intent intent = new Intent(mContext, EditUserInfoActivity.class);
				// The cached user in application data is changed and put back below, so later
				// readers of "data.user" see the new value without reloading.
				User mUser = (User) IndexApplication.INSTANCE.getData("data.user");

				// Switches on the field mIntType rather than the type parameter; onClick passes
				// mIntType, so the two are equal.
				switch (mIntType) {
				// 修改昵称
				case 5:
					intent.putExtra("nickname", mStrEtxContent);
					mUser.nickname = mStrEtxContent;
					Users.setNickName(mContext, mStrEtxContent);
					// Only a nickname change sends "dynamic_refresh_head".
					mContext.sendBroadcast(new Intent("dynamic_refresh_head"));
					break;
				// 修改性别
				case 6:
					intent.putExtra("sex", "" + mIntSex);
					mUser.sex = "" + mIntSex;
					Users.setSex(mContext, "" + mIntSex);
					break;
				// 修改简介
				case 9:
					// Repeats the cleanup from onClick, so the cached and returned signature match
					// exactly what was sent.
					String introContent = mStrEtxContent.replaceAll("\n", "").trim();
					intent.putExtra("intro", introContent);
					mUser.intro = introContent;
					Users.setIntro(mContext, introContent);
					break;
				}
				IndexApplication.INSTANCE.putData("data.user", mUser);
				((Activity) mContext).setResult(Activity.RESULT_OK, intent);
				((Activity) mContext).finish();
			}

			@Override
			public void onError(Result<User> err) {
				isShowDialog(false);
				// The concatenation turns a null error_msg into the text "null" rather than
				// throwing.
				Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}
		});
	}

	/**
	 * 编辑群组信息
	 * 
	 * @param circleid
	 *            群组id
	 * @param description
	 *            群组描述
	 */
	private void taskEditTribeInfo(String circleid, final String description) {
		// access_token is assigned through the class name, so it is a static field shared by all
		// ParamEdit instances rather than set on this one.
		CircleApi.ParamEdit param = new CircleApi.ParamEdit();
		CircleApi.ParamEdit.access_token = Users.getAccessToken(mContext);
		param.circleid = circleid;
		param.description = description;
		isShowDialog(true);
		// There are three outcomes. A server error shows its message. A network exception shows
		// the generic network-error text. Success shows a toast, returns result code 14 with the
		// new "desc", broadcasts "refresh_mytribe" and finishes the host.
		CircleApi.getInstance(mContext).edit(param, new ResultCallback<Void>() {

			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				Messager.showToast(mContext, "" + mContext.getResources().getString(R.string.circle_description_modifiy), Toast.LENGTH_SHORT);
				Intent intent = new Intent(mContext, TribeManagerActivity.class);
				intent.putExtra("desc", description);
				((Activity) mContext).setResult(14, intent);
				Intent circleIntent = new Intent("refresh_mytribe");
				((Activity) mContext).sendBroadcast(circleIntent);
				((Activity) mContext).finish();
			}

			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds the dialog on first call. Later calls only show or dismiss that same instance.
	 */
	private void isShowDialog(boolean flag) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		if (flag) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}
}
