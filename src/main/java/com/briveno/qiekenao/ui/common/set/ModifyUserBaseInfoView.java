/*
 * Edits one profile or group field, chosen by the integer type in the fragment arguments: nickname
 * (5), sex (6), personal intro (9), group description (14) or the description of a group being
 * created (16). onCreate reads the arguments, onCreateView inflates the layout, binds the
 * listeners and shows the section for the type, and onClick validates and saves when the save
 * button is tapped. Types 5, 6 and 9 go through UserApi and update the cached user, type 14 goes
 * through CircleApi, and type 16 only hands the text back. Each successful save sets the host
 * activity's result and finishes it.
 */
package com.briveno.qiekenao.ui.common.set;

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
import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qiekenao.ui.info.EditUserInfoActivity;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;

import common.http.IApiProCallback;
import common.http.entry.Result;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <Pre>
 * 功能说明：修改用户信息
 * </Pre>
 */
public class ModifyUserBaseInfoView extends BaseFragment implements View.OnClickListener {
	/**
	 * Page type from the arguments. It stays 0 when no arguments are given, and then initView
	 * shows no section and save does nothing.
	 */
	private int mIntType = 0;

	private RelativeLayout mLayoutEtxPart;
	private TableLayout mLayoutSexPart;
	
	private EditText mEtxEnterContent;
	private ImageView mImgDelText;
	private TextView mTvChangeTopTips;
	private Button mBtnBack, mBtnSave;
	private ImageView mImgGnore, mImgBoy, mImgGirl;
	private RelativeLayout mLayoutGnore, mLayoutBoy, mLayoutGirl;
	private RelativeLayout mLayoutIntro;
	private EditText mEtIntro;
	private TextView mTvNum;
	private TextView tvExceedTip;//see string.xml key:user_intro_less
	private TextView tvFormatTip;//see string.xml key:user_name_less
	
	/**
	 * Initial value to show and, for type 14, the group id sent with the edit; both stay null
	 * without arguments.
	 */
	private String content,circleid;
	
	private LoadingDialog dialog;
	
	/**
	 * Sex picked on the type 6 page, coded as in setSex; for that page initView overwrites the
	 * default 1 before anything is shown.
	 */
	private int mIntSex = 1;
	/**
	 * Text read from the editor when save is tapped for types 5, 9, 14 and 16; the success
	 * callback of taskEditUserInfo reads it again instead of using its own parameter.
	 */
	private String mStrEtxContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are read here, before onCreateView, because initView depends on the type and
		// content.
		Bundle bundle = getArguments();
		if(bundle != null) {
			mIntType = bundle.getInt("type");
			content = bundle.getString("content");
			circleid = bundle.getString("circleid");
			
		}
	}
	/**
	 * 初始化
	 */
	private void initView() {
		// Each case sets the title and shows exactly one of three sections (single-line field,
		// intro area, sex table), so the views bound by findViewById must already exist.
		switch (mIntType) {
		case 9:
		case 14:
			if(mIntType == 9){
				mTvChangeTopTips.setText(mContext.getResources().getString(R.string.intro));
			}else{
				mTvChangeTopTips.setText(mContext.getResources().getString(R.string.desc));
			}
			mLayoutEtxPart.setVisibility(View.GONE);
			mLayoutIntro.setVisibility(View.VISIBLE);
			mLayoutSexPart.setVisibility(View.GONE);
			
			// The counter starts at 0; setText below fires the watcher from setListener, which
			// replaces it with the real byte count.
			mTvNum.setText("0/150");
			if (!TextUtils.isEmpty(content)) {
				mEtIntro.setText(content);
			}
			break;
		case 6:
			mLayoutEtxPart.setVisibility(View.GONE);
			mLayoutSexPart.setVisibility(View.VISIBLE);
			mLayoutIntro.setVisibility(View.GONE);
			mTvChangeTopTips.setText(mContext.getResources().getString(R.string.sex));

			if (TextUtils.isEmpty(content)) {
				setSex(0);
			} else {
				// content must hold a decimal integer here, otherwise parseInt throws
				// NumberFormatException.
				int intSex = Integer.parseInt(content);
				setSex(intSex);
			}
			break;
		case 5:
			mImgDelText.setVisibility(View.VISIBLE);
			mTvChangeTopTips.setText(mContext.getResources().getString(R.string.nickname));
			mLayoutSexPart.setVisibility(View.GONE);
			mLayoutEtxPart.setVisibility(View.VISIBLE);
			mLayoutIntro.setVisibility(View.GONE);
			mEtxEnterContent.setText(content);
			tvFormatTip.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(content)){
				// Puts the cursor after the prefilled nickname; skipped for null or empty content,
				// since content.length() would throw on null.
				mEtxEnterContent.setSelection(content.length());
			}
			break; 
		case 16:
			// Uses the same intro section as types 9 and 14, but the title is a fixed string
			// rather than a resource.
			mEtIntro.setFocusable(true);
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
    
	/*
	 * 获取Context
	 */
	@Override
	public Activity getContext() {
		return super.getContext();
	}
	/*
	 * 获取LayoutInflater
	 */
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
		// findViewById has to run before initView, which writes to the views it binds; the
		// inflated mView is then wrapped in a new FrameLayout.
		FrameLayout fragmentContainer = new FrameLayout(getContext());
		findViewById(inflater);
		initView();
		fragmentContainer.addView(mView);
		// Opens the soft keyboard on the intro editor, whatever the type.
		DeviceUtil.openKeyboard(mContext, mEtIntro);
		return fragmentContainer;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @param inflater
	 */
	protected void findViewById(LayoutInflater inflater) {
		// With a null parent, the root element's layout parameters from the XML are not applied.
		mView = inflater.inflate(R.layout.modify_user_baseinfo_view, null);
		
		mEtxEnterContent = (EditText) mView.findViewById(R.id.modify_userinfo_etx);
		mImgDelText = (ImageView) mView.findViewById(R.id.del_text_img);
		mTvChangeTopTips = (TextView) mView.findViewById(R.id.tv_title);
		mBtnBack = (Button) mView.findViewById(R.id.btn_back);
		mBtnSave = (Button) mView.findViewById(R.id.btn_option);
		mBtnSave.setBackgroundResource(R.drawable.btn_save_selector);

		mLayoutEtxPart = (RelativeLayout) mView.findViewById(R.id.etx_part_layout);
		mLayoutSexPart = (TableLayout) mView.findViewById(R.id.sex_part_layout);
		mImgGnore = (ImageView) mView.findViewById(R.id.gnore_sex_img);
		mImgBoy = (ImageView) mView.findViewById(R.id.boy_sex_img);
		mImgGirl = (ImageView) mView.findViewById(R.id.girl_sex_img);
		mLayoutGnore = (RelativeLayout) mView.findViewById(R.id.ignore_sex);
		mLayoutBoy = (RelativeLayout) mView.findViewById(R.id.boy_sex);
		mLayoutGirl = (RelativeLayout) mView.findViewById(R.id.girl_sex);
		
		mLayoutIntro = (RelativeLayout) mView.findViewById(R.id.intro_part_layout);
		mEtIntro = (EditText) mView.findViewById(R.id.et_intro);
		mTvNum = (TextView) mView.findViewById(R.id.tv_num);
		tvExceedTip = (TextView) mView.findViewById(R.id.tv_exceed_tip);
		tvFormatTip = (TextView) mView.findViewById(R.id.tv_format_tip);

		// Listeners are attached only after every view is bound, since setListener dereferences
		// them.
		setListener();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden through the window token of the editor in use: the single-line
		// field for type 5 and the intro area for every other type.
		if (mIntType == 5) {
			DeviceUtil.closeKeyboard(mContext, mEtxEnterContent.getWindowToken());
		} else if(mIntType == 9){
			DeviceUtil.closeKeyboard(mContext, mEtIntro.getWindowToken());
		}else {
			DeviceUtil.closeKeyboard(mContext, mEtIntro.getWindowToken());
		}
		switch (v.getId()) {
		case R.id.btn_back:
			if(getActivity()!=null){
				getActivity().finish();
			}

			break;
		case R.id.btn_option:
			switch (mIntType) {
			case 5:
				mStrEtxContent = mEtxEnterContent.getText().toString();
			    // Result codes follow checkNickname; only 0 sends the request, and every other
			    // code shows its toast and leaves the page open.
			    int error=checkNickname(mContext, mStrEtxContent);
			    switch (error) {
				case -1:
					MessageToast.showToast(mContext.getResources().getString(R.string.nickname_is_null), Toast.LENGTH_SHORT);
					break;
				case 0:
					taskEditUserInfo(mStrEtxContent, mIntType);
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
			case 6:
				// The sex value is taken from mIntSex inside taskEditUserInfo, so no text is
				// passed.
				taskEditUserInfo("", mIntType);
				break;
			case 9:
			case 14:
			case 16:
				mStrEtxContent = mEtIntro.getText().toString();
				// Line breaks are removed and outer whitespace is trimmed before saving; for
				// example "hi\nthere " becomes "hithere".
				String introContent=mStrEtxContent.replaceAll("\n", "").trim();
				if(introContent!=null || !"".equals(introContent)){
					if(mIntType==9){
						taskEditUserInfo(introContent, mIntType);
					}else if(mIntType==14){
						taskEditTribeInfo(circleid, introContent);
					}else if(mIntType==16){
						// Type 16 makes no request: the text goes back to the caller under "desc"
						// with result code 16.
						Intent intent = new Intent(mContext, CreateGameTribeActivity.class);
						intent.putExtra("desc", introContent);
						((Activity) mContext).setResult(16, intent);
						((Activity) mContext).finish();
					}
				}
				break;
			}
			
			break;
		case R.id.del_text_img:
			// Clearing the field also fires the nickname watcher, which hides this icon as well.
			mEtxEnterContent.setText("");
			mImgDelText.setVisibility(View.GONE);
			break;
		case R.id.ignore_sex:
			// Tapping a row changes only the local selection; nothing is sent until save.
			setSex(0);
			break;
		case R.id.boy_sex:
			setSex(1);
			break;
		case R.id.girl_sex:
			setSex(2);
			break;
		case R.id.tv_num:
			// Tapping the counter clears the intro, and the watcher then resets the counter to
			// "0/150".
			mEtIntro.setText("");
			break;
		}
	}

	/**
	 * 
	 * @Description: 设置监听
	 * 
	 * @return void
	 */
	protected void setListener() {
		mEtIntro.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count is the UTF-8 byte length of the trimmed text, not its character count:
				// "ab中" gives 2 + 3 = 5 bytes and is shown as "5/" followed by MAX_INTRO.
				String introStr=mEtIntro.getText().toString().trim();
				if(!TextUtils.isEmpty(introStr)){
					int strLength=0;
					try {
						// 中文一般utf8 3字节， gbk为2字节
						strLength=introStr.getBytes("utf-8").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mTvNum.setText(strLength+"/"+Constants.MAX_INTRO);
					// Above the limit the counter turns red, the tip appears and save stops taking
					// taps; at exactly MAX_INTRO bytes or fewer, all three are restored.
					if(strLength>Constants.MAX_INTRO){
						tvExceedTip.setVisibility(View.VISIBLE);
						mTvNum.setTextColor(getResources().getColor(R.color.RED));
						mBtnSave.setClickable(false);
					}else{
						tvExceedTip.setVisibility(View.GONE);
						mTvNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
						mBtnSave.setClickable(true);
					}
				}else{
					// Empty or whitespace-only text resets the counter and lets save be tapped
					// again.
					mBtnSave.setClickable(true);
					mTvNum.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
					mTvNum.setText("0/150");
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
		});
		mEtxEnterContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is shown only while the nickname field holds text.
				int lengh = s.length();
				if (lengh > 0) {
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
		mImgDelText.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mLayoutGnore.setOnClickListener(this);
		mLayoutBoy.setOnClickListener(this);
		mLayoutGirl.setOnClickListener(this);
		mTvNum.setOnClickListener(this);
	}

	// 0: 保密, 1: 男, 2: 女
	private void setSex(int Sex) {
		// The value is stored even when it is outside 0 to 2, but then no check image changes.
		this.mIntSex = Sex;
		switch (Sex) {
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
	 * 
	 *@Description: 检查nickname合法性
	 *
	 * @return -1 为空, 0 合法, 1 长度不符, 2 纯数字, 3 含非法字符
	 */
	public static int checkNickname(Context ctx, String nickname) {
		// The checks run in a fixed order and the first failing rule wins, so a digit-only name
		// returns 2 before any character or length check.
		if (TextUtils.isEmpty(nickname)) {
			return -1;
		} else if (GeneralUtil.isNumeric(nickname)) {
			return 2;
		} else {
			// Byte length uses the platform default charset, which is UTF-8 on Android, so each
			// Chinese character in the allowed range counts as 3: "ab" (2 bytes) returns 1, while
			// "张三" (6 bytes) passes the lower bound of 4.
			int len=nickname.getBytes().length;
			// 只允许字母、数字、下划线、连字符和汉字
			String regex="^[-a-zA-Z0-9_\u4E00-\u9FA5]+$";
			Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(nickname);
            if (!matcher.matches()) {
               return 3;
            }else{
            	// The length rule is applied only after the pattern matches, so a name that is too
            	// short and has an illegal character returns 3, not 1.
            	if(len < 4 || len >Constants.MAX_NICKNAME){
    				return 1;
    			}
            }
		}
		return 0;
	}
	/**
	 * @param messageStr
	 * @param type
	 */
	private void taskEditUserInfo(final String messageStr, final int type) {
		// Only the field for the given type is filled in; the other edit parameters keep their
		// defaults.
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
			public void onSuccess(Result<User> obj) {
				// The handler reads mIntType and mStrEtxContent, not its parameters, so both must
				// still hold the values from the tap that started the request.
				isShowDialog(false);
				final Intent intent = new Intent(mContext, EditUserInfoActivity.class);
				// The cached user is patched in place and stored back under the same key; the new
				// value is also written through UserHelper and returned to the caller in the
				// result intent.
				User mUser=(User)QKNApp.INSTANCE.getData("data.user");
				switch (mIntType) {
				case 5:
					intent.putExtra("nickname", mStrEtxContent);
					mUser.nickname = mStrEtxContent;
					UserHelper.getInstance(mContext).setNickname(mStrEtxContent);
					break;
				case 6:
					intent.putExtra("sex", "" + mIntSex);
					mUser.sex = "" + mIntSex;
					UserHelper.getInstance(mContext).setSex("" + mIntSex);
					break;
				case 9:
					String introContent=mStrEtxContent.replaceAll("\n", "").trim();
					intent.putExtra("intro", introContent);
					mUser.intro = introContent;
					UserHelper.getInstance(mContext).setIntro(introContent);
					break;
				}
				// Broadcast so that other screens reload the header; the caller then receives
				// RESULT_OK with the changed field as an extra.
				mContext.sendBroadcast(new Intent("dynamic_refresh_head"));
				QKNApp.INSTANCE.putData("data.user", mUser);
				((Activity) mContext).setResult(Activity.RESULT_OK, intent);
				((Activity) mContext).finish();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

			}

			@Override
			public void onError(Result<User> err) {
				isShowDialog(false);
				// Shows the server's error message and leaves the page open for another try.
				Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	
	/**
	 * @param circleid
	 * @param description
	 */
	private void taskEditTribeInfo(final String circleid, final String description) {
		// Sends only the group id from the arguments and the new description.
		CircleApi.ParamEdit param = new CircleApi.ParamEdit();
		param.circleid = circleid;
		param.description = description;
		
		isShowDialog(true);
		CircleApi.getInstance(mContext).edit(param, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				MessageToast.showToast("" + mContext.getResources().getString(R.string.circle_description_modifiy), Toast.LENGTH_SHORT);
				final Intent mIntent = new Intent(mContext, TribeManagerActivity.class);
				// The caller receives the description under "desc" with result code 14, and a
				// "refresh_List" broadcast goes out before the activity finishes.
				mIntent.putExtra("desc", description);
				((Activity) mContext).setResult(14, mIntent);
				
				final Intent intent=new Intent("refresh_List");
				((Activity) mContext).sendBroadcast(intent);
				
				((Activity) mContext).finish();
			}

			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				// A failure without a server reply shows a generic network error instead of
				// error_msg.
				Toast.makeText(mContext,mContext.getResources().getString(R.string.network_error) , Toast.LENGTH_SHORT).show();
			}
			
		});

	}
	
	private void isShowDialog(boolean flag){
		// One LoadingDialog is created lazily and reused, so show and dismiss calls for the same
		// request act on the same dialog.
		if(dialog==null){
			dialog=new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		if(flag){
			dialog.show();
		}else{
			dialog.dismiss();
		}
	}

}
