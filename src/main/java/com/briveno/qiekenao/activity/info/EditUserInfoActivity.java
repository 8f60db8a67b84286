/*
 * Shows the signed-in user's profile and routes each row to a way of editing it. actionLaunch
 * packs the user and a from flag into the extras. onCreate calls setUp, which reads them through
 * onNewIntent, binds every view and then lets initView fill the screen, where a user cached in
 * IndexApplication replaces the intent's copy. Text fields are edited in ModifyUserInfoActivity
 * and come back through onActivityResult. The avatar and cover come back from the camera or
 * gallery and are uploaded by taskEditUserInfo. Sina and QQ accounts are bound through
 * OauchActivity or unbound through OtherApi. The fields user, mIntSetType, mBindType and imagePath
 * carry state between a click and its later result or callback.
 */
package com.briveno.qiekenao.activity.info;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.IndexApplication;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.MainActivity;
import com.briveno.qiekenao.activity.account.ForgetPwdActivity;
import com.briveno.qiekenao.activity.account.OauchActivity;
import com.briveno.qiekenao.activity.account.OauthUtil;
import com.briveno.qiekenao.util.CameraEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.MyDialog;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.widget.CustomDialog;
import com.briveno.widget.ListDialog;
import com.briveno.widget.SimpleListDialog;

import common.http.IApiProCallback;
import common.http.entry.Result;
import common.util.Logger;

import java.io.File;

public class EditUserInfoActivity extends BaseFragmentActivity implements View.OnClickListener, OauthUtil.BindListener{
	/**
	 * NICKNAME, SEX, LOCATION and INTRO go to ModifyUserInfoActivity as the MODIFYTYPE value and
	 * as the request code, so onActivityResult can tell which field came back. MOBILE and EMAIL go
	 * to ForgetPwdActivity.actionLaunch and are matched there too. AVATAR and COVER are used only
	 * as values of mIntSetType.
	 */
	public static final int NICKNAME = 5;
	public static final int SEX = 6;
	public static final int BIRTHDAY = 7;
	public static final int LOCATION = 8;
	public static final int INTRO = 9;
	public static final int AVATAR = 10;
	public static final int COVER = 11;
	public static final int MOBILE = 12;
	public static final int EMAIL = 13;
	
	/**
	 * Extra key under which onClick sends the field constant to ModifyUserInfoActivity.
	 */
	public static final String MODIFYTYPE="type";
	private TextView tvTitle;
	private Button mBtnBack;
	private Button mBtnOption;
	private TextView mTxtEmail;
	private TextView mTxtTel;
	private TextView mTxtUserId;
	private ImageView mImgAvatar;
	private Button mBtnSetCover;
	private TextView mTxtSetAvatar;
	private TextView mIngotCount;
	private Button mBtnSina;// 新浪绑定解绑
	private Button mBtnQq;// qq绑定解绑
	private TextView mTxtNickname;// 用户昵称
	private TextView mTxtSex;// 用户性别
	private TextView mTxtLocation;// 所在地
	private TextView mTxtIntro;// 简介
	private TextView mTxtBirthday;// 生日
	private TextView mTxtTipTel;//手机绑定提示
	private TextView mTxtTipEmail;//邮箱绑定提示
	private ImageView ivClientImage;
	private ImageView mImgNameArrow;
	private ImageView mImgBirthdayArrow;
	private ImageView mImgSexArrow;
	private ImageView mImgLocationArrow;
	private ImageView mImgInfoArrow;

	private String modifyType;
	private User user;
	/**
	 * Set to AVATAR or COVER before the photo chooser opens. It must still hold that value when
	 * the image result returns, because taskEditUserInfo and setImage read it then. While it is
	 * -1, neither of them picks a target.
	 */
	private int mIntSetType = -1;// 设置选择的类型
	/**
	 * Holds the latest picked or cropped image. The upload success callback reads this field, not
	 * its own argument, when it redraws the picture.
	 */
	private String imagePath = null;
	private ImageButton mIb_camera_avatar;
	private LinearLayout mLayoutArver;
	private RelativeLayout mLayoutUserId;
	private RelativeLayout mLayoutNickname;
	private RelativeLayout mLayoutSex;
	private RelativeLayout mLayoutBirthday;
	private RelativeLayout mLayoutLocation;
	private RelativeLayout mLayoutIntro;
	private RelativeLayout mLayoutBindSina;
	private RelativeLayout mLayoutBindTencent;
	private RelativeLayout mLayoutModifyPwd;
	private RelativeLayout mLayoutPhone;
	private RelativeLayout mLayoutEmail;
	private RelativeLayout mLayoutCardCode;
	private RelativeLayout mLayoutCover;
	/**
	 * Read from the launch extras. onBack acts only on 1 or 2.
	 */
	private int fromFlag;
	
	/**
	 * The keys "user" and "fromFlag" must match the ones onNewIntent reads, because setUp feeds
	 * this same intent through it.
	 */
	public static void actionLaunch(Context context,User userInfo,int from) {
		Intent intent = new Intent(context,EditUserInfoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("user", userInfo);
		mBundle.putInt("fromFlag", from);
		intent.putExtras(mBundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Built on the first avatar or cover tap and reused afterwards for both. mIntSetType, set just
	 * before it shows, records which image is being replaced.
	 */
	private SimpleListDialog photoDialog;// 选择图片的dialog
	
	/**
	 * Runs inside initView, after onNewIntent, so a user stored under "data.user" wins over the
	 * one passed in the intent. When the store has nothing, the intent's user stays.
	 */
	private void initData() {
		User userInfo = (User)IndexApplication.INSTANCE.getData("data.user");
		if (userInfo != null)
			user = userInfo;
	}

	/**
	 * onNewIntent is called by hand first so that user and fromFlag exist before initView reads
	 * them. The extras are read without a null check, so the screen has to be started with the
	 * bundle that actionLaunch builds.
	 */
	protected void setUp() {
		onNewIntent(getIntent());
		setContentView(R.layout.edit_user_info_view);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.user_info));
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnOption = (Button) findViewById(R.id.btn_option);
		mBtnOption.setVisibility(View.GONE);
		mBtnSetCover = (Button) findViewById(R.id.btn_set_cover);//设置底图...
		mBtnSina = (Button) findViewById(R.id.sina_btn);
		mBtnQq = (Button) findViewById(R.id.qq_btn);
		mIb_camera_avatar = (ImageButton) findViewById(R.id.ib_camera_avatar);
		mTxtSetAvatar = (TextView) findViewById(R.id.tv_modify_avatar);
		mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
		mTxtEmail = (TextView) findViewById(R.id.tv_email);
		mTxtTel = (TextView) findViewById(R.id.tv_tel);
		mTxtTipEmail = (TextView) findViewById(R.id.tv_tip_email);
		mTxtTipTel = (TextView) findViewById(R.id.tv_tip_tel);
		mTxtUserId = (TextView) findViewById(R.id.tv_userId);
		mIngotCount = (TextView) findViewById(R.id.tv_ingot_count);
		mTxtNickname = (TextView) findViewById(R.id.tv_nickname);
		mTxtSex = (TextView) findViewById(R.id.tv_sex);
		mTxtLocation = (TextView) findViewById(R.id.tv_location);
		mTxtIntro = (TextView) findViewById(R.id.tv_intro);
		mTxtBirthday = (TextView) findViewById(R.id.tv_birthday);
		ivClientImage = (ImageView) findViewById(R.id.iv_client_image);
		
		mImgNameArrow = (ImageView) findViewById(R.id.iv_nickname_arrow);
		mImgSexArrow = (ImageView) findViewById(R.id.iv_sex_arrow);
		mImgBirthdayArrow = (ImageView) findViewById(R.id.iv_birthday_arrow);
		mImgLocationArrow = (ImageView) findViewById(R.id.iv_location_arrow);
		mImgInfoArrow = (ImageView) findViewById(R.id.iv_intro_arrow);
		
		mLayoutArver = (LinearLayout) findViewById(R.id.layout_avatar);
		mLayoutBindSina = (RelativeLayout) findViewById(R.id.rl_bind_sina);
		mLayoutBindTencent = (RelativeLayout) findViewById(R.id.rl_bind_tencent);
		mLayoutUserId = (RelativeLayout) findViewById(R.id.layout_userId);
		mLayoutNickname = (RelativeLayout) findViewById(R.id.layout_nickname);
		mLayoutCardCode = (RelativeLayout) findViewById(R.id.layout_card_code);
		mLayoutModifyPwd = (RelativeLayout) findViewById(R.id.layout_modify_pwd);
		mLayoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
		mLayoutBirthday = (RelativeLayout) findViewById(R.id.layout_birthday);
		mLayoutLocation = (RelativeLayout) findViewById(R.id.layout_location);
		mLayoutIntro = (RelativeLayout) findViewById(R.id.layout_intro);
		mLayoutCover = (RelativeLayout) findViewById(R.id.layout_user_cover);//设置公屏头部底图画面...
		mLayoutEmail = (RelativeLayout) findViewById(R.id.layout_email);
		mLayoutPhone = (RelativeLayout) findViewById(R.id.layout_tel);
		mLayoutPhone.setOnClickListener(this);
		mLayoutEmail.setOnClickListener(this);
		mLayoutUserId.setOnClickListener(this);
		mLayoutBindSina.setOnClickListener(this);
		mLayoutBindTencent.setOnClickListener(this);
		mLayoutBirthday.setOnClickListener(this);
		mLayoutIntro.setOnClickListener(this);
		mLayoutLocation.setOnClickListener(this);
		mIngotCount.setOnClickListener(this);
		mLayoutNickname.setOnClickListener(this);
		mLayoutCardCode.setOnClickListener(this);
		mLayoutModifyPwd.setOnClickListener(this);
		mLayoutArver.setOnClickListener(this);
		mLayoutSex.setOnClickListener(this);
		mImgAvatar.setOnClickListener(this);
		mBtnSina.setOnClickListener(this);
		mBtnQq.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnSetCover.setOnClickListener(this);
		mTxtSetAvatar.setOnClickListener(this);
		mIb_camera_avatar.setOnClickListener(this);
		// Created before any click can reach the Sina or QQ branch. Its bind listener is attached
		// only when a bind actually starts.
		mOauthUtil = new OauthUtil(this);
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle mBundle = intent.getExtras();
		user = (User) mBundle.getSerializable("user");
		fromFlag = mBundle.getInt("fromFlag");
	}

	@Override
	public void onClick(View v) {
		// Built on every click but used only by the nickname, sex, location and intro branches.
		Intent intent = new Intent(mContext, ModifyUserInfoActivity.class);
		switch (v.getId()) {
		case R.id.btn_back:
			onBack();
			break;
		case R.id.tv_modify_avatar:
		case R.id.ib_camera_avatar:
			// 修改头像
			mIntSetType = AVATAR;
			// showPhotoDialog builds the dialog and shows it in one call, so only later taps need
			// show().
			if (photoDialog == null) {
				showPhotoDialog();
			} else {
				photoDialog.show();
			}
			break;
		case R.id.btn_set_cover:
			// 设置底图...
			mIntSetType = COVER;
			if (photoDialog == null) {
				showPhotoDialog();
			} else {
				photoDialog.show();
			}
			break;
		case R.id.layout_card_code:
			// 跟二维码名片...
			BusinessCardActivity.actionLaunch(mContext);
			break;
		case R.id.layout_modify_pwd:
			// 设置密码...
			String phone_ = Users.getMobile(this);
			String email_ = Users.getEmail(this);
			if ((!TextUtils.isEmpty(phone_)) && (!TextUtils.isEmpty(email_))) {
				selectDialog();
			} else if (!TextUtils.isEmpty(email_)) {
				modifyType = "email";
				launchActivity();
			} else if (!TextUtils.isEmpty(phone_)) {
				modifyType = "mobile";
				launchActivity();
			} else{
				noBindDialog();
			}
			break;
		case R.id.layout_email:
			// 添加邮箱
			if (user != null) {
				String email = user.email;
				if (TextUtils.isEmpty(email)) {
					String url = "https://q2.example/"
							+ "wap/account/bind?access_token="+Users.getAccessToken(mContext)+"&type=email";
					ForgetPwdActivity.actionLaunch(mContext,
							getString(R.string.bind_email), url, EMAIL);
				}
			}
			break;
		case R.id.layout_tel:
			// 添加手机
			if (user != null) {
				String mobile = user.mobile;
				if (TextUtils.isEmpty(mobile)) {
					String url = "https://q2.example/"	+ "wap/account/bind?access_token="+Users.getAccessToken(mContext)+"&type=mobile";
					ForgetPwdActivity.actionLaunch(mContext,
							getString(R.string.bind_phone), url,
							MOBILE);
				}
			}
			break;
		case R.id.sina_btn:// 绑定或解绑
			// mBindType is set before either branch because the unbind dialog and unBindListener
			// later read it to know which account to clear. A stored type equal to "sina_weibo"
			// counts as bound, so the tap offers unbinding; any other value starts the OAuth
			// screen.
			mBindType = "sina_weibo";
			if(!Users.getSinaType(this).equals("sina_weibo")){
				mOauthUtil.setBindListener(this);
				OauchActivity.actionLaunch(this, 2, true);
			}else{
				// 显示是否解除对话框
				if (bindDialog == null) {
					showBindDialog();
				}
				bindDialog.show();
			}
			break;
		case R.id.qq_btn:// 绑定或解绑
			mBindType = "qq_weibo";
			if(!Users.getQQType(this).equals("qq_weibo")){
				mOauthUtil.setBindListener(this);
				OauchActivity.actionLaunch(this, 1, true);
			}else{
				if (bindDialog == null) {
					showBindDialog();
				}
				bindDialog.show();
			}
			break;
		case R.id.layout_nickname:
			// 修改昵称
			intent.putExtra(MODIFYTYPE, NICKNAME);
			// The current nickname is attached as "content" only when it is not null.
			if (user.nickname != null) {
				intent.putExtra("content", user.nickname);
			}
			((EditUserInfoActivity) mContext)
					.startActivityForResult(intent, NICKNAME);
			break;
		case R.id.layout_sex:
			// 修改性别
			intent.putExtra(MODIFYTYPE, SEX);
			if (user.sex != null) {
				intent.putExtra("content", user.sex);
			}
			((EditUserInfoActivity) mContext).startActivityForResult(intent,
					SEX);
			break;
		case R.id.layout_birthday:
			// 修改生日
			ModifyUserBirthdayView birthdayView = new ModifyUserBirthdayView(mContext );
			MyDialog.Builder builder = new MyDialog.Builder(R.style.MyDialog,birthdayView.getView(),mContext);
			MyDialog myDialog = builder.create();
			birthdayView.setmDialog(myDialog);
			birthdayView.setmTvBirthday(mTxtBirthday,user);
			Window mwindow = myDialog.getWindow();
			WindowManager.LayoutParams lp = mwindow.getAttributes();
			lp.x = 0;
			lp.y = 500;
			mwindow.setAttributes(lp);
			myDialog.show();
			break;
		case R.id.layout_location:
			// 修改位置
			intent.putExtra(MODIFYTYPE, LOCATION);
			((EditUserInfoActivity) mContext).startActivityForResult(intent,
					LOCATION);
			break;
		case R.id.layout_intro:
			// 修改简介
			intent.putExtra(MODIFYTYPE, INTRO);
			if (user.intro != null) {
				intent.putExtra("content", user.intro);
			}
			((EditUserInfoActivity) mContext).startActivityForResult(intent,
					INTRO);
			break;
		}
	}
	/**
	 * Both the back button and the hardware back key land here. Flag 1 just finishes. Flag 2 opens
	 * MainActivity first, setting guide version 1 when Users.getIsNew is "1". Any other flag does
	 * nothing, so the screen stays.
	 */
	private void onBack(){
		if(fromFlag==1){
			finish();
		}else if(fromFlag==2){
			if(Users.getIsNew(mContext).equals("1")){
				Users.setGuideVersion(this, 1);
				MainActivity.actionLaunch(this,0);
			}else{
				MainActivity.actionLaunch(mContext,0);
			}
			finish();
		}
	}
	/**
	 * modifyType must already be "email" or "mobile", because it becomes the type parameter next
	 * to the access token.
	 */
	private void launchActivity() {
		// 修改密码或者绑定密码跳转到内嵌页
		String url = "https://q2.example/" + "wap/account/modifypwd?access_token=" + Users.getAccessToken(mContext)
				+ "&type="+modifyType;
		ForgetPwdActivity.actionLaunch(mContext,
				getString(R.string.modify_password), url, 0);
	}

	private void selectDialog(){
		// Position 0 picks email and 1 picks mobile. Position 2, cancel, falls through the switch
		// and only dismisses.
		String[] items = {getString(R.string.email), getString(R.string.phone), getString(R.string.cancel)};
		SimpleListDialog dialog = new SimpleListDialog(mContext, getString(R.string.select_modify_title), items, new ListDialog.IOnListItemClickListener(){
			@Override
			public void onListItemClick(ListDialog dialog, int position) {
				dialog.dismiss();
				switch (position) {
				case 0:
					modifyType = "email";
					launchActivity();
					break;

				case 1:
					modifyType = "mobile";
					launchActivity();
					break;
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * A notice with a single acknowledge button, shown when neither phone nor email is bound.
	 */
	private void noBindDialog(){
		CustomDialog dialog = new CustomDialog(mContext, getString(R.string.prompt_dialog_title),
				getString(R.string.no_bind_tel_or_email), false, new CustomDialog.IOnClickLinstener(){
					@Override
					public void onClick(Dialog dialog, int position) {
						dialog.dismiss();
					}
				});
		dialog.setPositiveButton(getString(R.string.know));
		dialog.setNegativeBtnGONE();
		dialog.show();
	}

	/**
	 * Does nothing when user is null. Each bind tip is visible only while its field is empty.
	 */
	private void initView() {
		initData();
		if (user != null) {
			if(TextUtils.isEmpty(user.email)){
				mTxtTipEmail.setVisibility(View.VISIBLE);
			}else{
				mTxtTipEmail.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(user.mobile)){
				mTxtTipTel.setVisibility(View.VISIBLE);
			}else{
				mTxtTipTel.setVisibility(View.GONE);
			}
			// 新浪微博和QQ的绑定状态
			updateBindStatus();
			// 性别显示
			if(!TextUtils.isEmpty(user.sex)){
				// Sex codes map "1" to boy, "2" to girl and "0" to secret, and any other non-empty
				// code clears the text. An empty code leaves the view as the layout set it.
				if(user.sex.equals("1")){
					mTxtSex.setText(getResources().getString(R.string.boy));
				}else if(user.sex.equals("2")){
					mTxtSex.setText(getResources().getString(R.string.girl));
				}else if(user.sex.equals("0")){
					mTxtSex.setText(getResources().getString(R.string.secrecy));
				}else{
					mTxtSex.setText("");
				}
			}
			mTxtEmail.setText(user.email);
			mTxtTel.setText(user.mobile);
			mTxtUserId.setText(String.valueOf(user.userid));
			// Checkincnt is the count shown in the ingot label.
			mIngotCount.setText("已获得"+user.checkincnt+"个金元宝");
			mTxtNickname.setText(user.nickname);
			mTxtBirthday.setText(user.birthday);
			mTxtLocation.setText(user.location);
			mTxtIntro.setText(user.intro);
			// Swaps the first "small" in the avatar URL for "big", so ".../small/a.jpg" becomes
			// ".../big/a.jpg". This also changes user.avatar itself.
			if (!TextUtils.isEmpty(user.avatar)) {
				if(user.avatar.contains("small"))
				user.avatar = user.avatar.replaceFirst("small", "big");
			}
			BitmapLoader.getInstance(mContext).loadImageView(mImgAvatar,
					user.avatar, R.drawable.default_user_icon,
					R.drawable.default_user_icon);
			BitmapLoader.getInstance(mContext).loadImageView(ivClientImage,
					user.cover_client, R.drawable.info_view_bg,
					R.drawable.info_view_bg);
			
		}
	}

	/**
	 * Each button's look depends only on whether a token is stored. A non-empty token gets the
	 * bind text with the "on" background and white text, and an empty one gets the unbind text
	 * with the "off" background and gray text.
	 */
	private void updateBindStatus() {
		String sinaToken = Users.getSinaToken(mContext);
		String qqToken = Users.getQQToken(mContext);
		if (!TextUtils.isEmpty(sinaToken)) {
			mBtnSina.setText(getResources().getString(R.string.bind));
			mBtnSina.setBackgroundResource(R.drawable.bind_icon_on);
			mBtnSina.setTextColor(getResources().getColor(R.color.WHITE));
		} else {
			mBtnSina.setText(getResources().getString(R.string.unbind));
			mBtnSina.setBackgroundResource(R.drawable.bind_icon_off);
			mBtnSina.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
		}
		if (!TextUtils.isEmpty(qqToken)) {
			mBtnQq.setText(getResources().getString(R.string.bind));
			mBtnQq.setBackgroundResource(R.drawable.bind_icon_on);
			mBtnQq.setTextColor(getResources().getColor(R.color.WHITE));
		} else {
			mBtnQq.setText(getResources().getString(R.string.unbind));
			mBtnQq.setBackgroundResource(R.drawable.bind_icon_off);
			mBtnQq.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("back", "requestCode:"+requestCode+",resultCode:"+resultCode);
		if(data != null){
			switch (requestCode) {
			case NICKNAME:
				refreshUserInfo();
				String name = data.getStringExtra("nickname");
				user.nickname = name;
				mTxtNickname.setText(name);
				break;
			case SEX:
				refreshUserInfo();
				String sex = data.getStringExtra("sex");
				user.sex = sex;
				// The sex code comes back as text and is parsed. "2" becomes 2 and shows girl,
				// while a non-numeric value would throw NumberFormatException.
				mTxtSex.setText(updateSex(Integer.parseInt(sex)));
				break;
			case LOCATION:
				// The location result updates user and the view only, and sends no refresh
				// broadcast.
				String location = data.getStringExtra("location");
				user.location = location;
				mTxtLocation.setText(user.location);
				break;
			case INTRO:
				refreshUserInfo();
				String intro = data.getStringExtra("intro");
				user.intro = intro;
				mTxtIntro.setText(intro);
				break;
				case MOBILE:
					refreshUserInfo();
					// Mobile and email both come back under the "phonemail" key. An empty value
					// keeps the tip visible and leaves the stored value unchanged.
					String phone = data.getStringExtra("phonemail");
					if(TextUtils.isEmpty(phone)){
						mTxtTipTel.setVisibility(View.VISIBLE);
					}else{
						mTxtTipTel.setVisibility(View.GONE);
						user.mobile = phone;
						mTxtTel.setText(user.mobile);
					}
					break;
				case EMAIL:
					refreshUserInfo();
					String email = data.getStringExtra("phonemail");
					if(TextUtils.isEmpty(email)){
						mTxtTipEmail.setVisibility(View.VISIBLE);
					}else{
						mTxtTipEmail.setVisibility(View.GONE);
						user.email = email;
						mTxtEmail.setText(user.email);
					}
					break;
			}
		}
		//以下支持选择图像和拍照后截图
		if (resultCode == RESULT_OK) {
			// A camera result uses the path kept by FeedUtil and resizes it. A PHOTOZOOM result
			// takes the cropped path and resizes it. A CROPRESOULT result uploads the crop without
			// resizing. Exceptions in the first two are printed and nothing is uploaded.
			CameraEntity cameraEntity=FeedUtil.getCameraEntity();
			if(requestCode==FeedUtil.PHOTOHRAPH){
				try{
					imagePath = cameraEntity.getCameraPath();
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskEditUserInfo(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == FeedUtil.PHOTOZOOM) {
				try{
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskEditUserInfo(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == FeedUtil.CROPRESOULT && data!=null) {
				imagePath = FeedUtil.getCropImageTruePath(this, data);
				Logger.i("ZQ", "imagePath==>"+imagePath);
				taskEditUserInfo(imagePath);
			}
		}else if (resultCode == RESULT_CANCELED) {
			// A cancelled crop still resizes and uploads whatever crop path FeedUtil reports.
			if(requestCode == FeedUtil.CROPRESOULT){
				imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
				taskEditUserInfo(imagePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Null or empty paths leave the current picture in place.
	 */
	private void updateCameraView(String imagePath) {
		if (imagePath != null && !imagePath.equals("")) {
			setImage(imagePath);
		}
	}

	/**
	 * Only AVATAR and COVER draw anything. With mIntSetType at -1, nothing is drawn.
	 */
	public void setImage(String imagePath) {
		if (mIntSetType == AVATAR) {
			BitmapLoader.getInstance(mContext).loadImageView(mImgAvatar,
					imagePath, R.drawable.default_user_icon, 50);
		} else if (mIntSetType == COVER) {
			BitmapLoader.getInstance(mContext).loadImageView(ivClientImage,
					imagePath, R.drawable.info_view_bg, 0);
		}
	}

	/**
	 * Codes other than 0, 1 and 2 give an empty string.
	 */
	private String updateSex(int sex) {
		String sexStr = "";

		switch (sex) {
		case 0:
			sexStr = getResources().getString(R.string.secrecy);
			break;
		case 1:
			sexStr = getResources().getString(R.string.boy);
			break;
		case 2:
			sexStr = getResources().getString(R.string.girl);
			break;
		}

		return sexStr;
	}
	/**
	 * Type 0 sends the file as avatar and type 1 as cover. With mIntSetType at -1, neither field
	 * is filled. The progress dialog stays up until a callback hides it.
	 */
	private void taskEditUserInfo(String path){
		UserApi.ParamEdit param = new UserApi.ParamEdit();
		if (mIntSetType == AVATAR) {
			param.avatar = new File(path);
			param.type = 0;
		} else if (mIntSetType == COVER) {
			param.cover_client = new File(path);
			param.type = 1;
		}
		isShowDialog(true);
		UserApi.getInstance(mContext).edit(param, new IApiProCallback<User>() {
			@Override
			public void onSuccess(Result<User> obj) {
				// On success the local image is shown first. Then the returned URL is copied into
				// user, into the Users store and into the cached application user. After
				// "dynamic_refresh_head" and "refresh_info" are broadcast, other screens can
				// reload.
				isShowDialog(false);
				updateCameraView(imagePath);
				User mUser = (User) IndexApplication.INSTANCE.getData("data.user");
				if (mIntSetType == AVATAR) {
					user.avatar = obj.data.avatar;
					Users.setAvatar(mContext, obj.data.avatar);
					if (mUser != null)
						mUser.avatar = obj.data.avatar;
					sendBroadcast(new Intent("dynamic_refresh_head"));
				} else if (mIntSetType == COVER) {
					user.cover_client = obj.data.cover_client;
					Users.setCoverClient(mContext, obj.data.cover_client);
					if (mUser != null)
						mUser.cover_client = obj.data.cover_client;
					sendBroadcast(new Intent("dynamic_refresh_head"));
				}
				if (mUser != null)
					IndexApplication.INSTANCE.putData("data.user",mUser);
				refreshUserInfo();
			}
			@Override
			public void onError(Result<User> err) {
				isShowDialog(false);
				// Prefixing "" turns a null message into the text "null" instead of failing.
				Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}
		});
	}
	/**
	 * Empty until a Sina or QQ button is tapped. unBindListener compares it to "sina_weibo" or
	 * "qq_weibo".
	 */
	private String mBindType = "";
	private OauthUtil mOauthUtil = null;
	@Override
	public void bindSinaQQ() {
		updateBindStatus();
	}
	/**
	 * On success, clears the open id, type and token of the unbound account. The next tap then
	 * takes the bind path, and the button redraws as unbound. Every callback hides the progress
	 * dialog first.
	 */
	private ResultCallback<Void> unBindListener = new ResultCallback<Void>(){
		@Override
		public void onEntityError(Result<Void> entity) {
			isShowDialog(false);
			Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEntitySuccess(Result<Void> entity) {
			isShowDialog(false);
			if (mBindType.equals("sina_weibo")) {
				Users.setSinaOpenId(mContext, "");
				Users.setSinaType(mContext, "");
				Users.setSinaToken(mContext, "");
			} else if (mBindType.equals("qq_weibo")) {
				Users.setQQOpenId(mContext, "");
				Users.setQQType(mContext, "");
				Users.setQQToken(mContext, "");
			}
			updateBindStatus();
		}

		@Override
		public void onException(Result<Void> e) {
			isShowDialog(false);
			Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Shows the progress dialog, which unBindListener hides in each of its callbacks.
	 */
	private void taskUnBind(String type){
		String other_type = type;
		isShowDialog(true);
		OtherApi.getInstance(mContext).unbind(other_type, unBindListener);
	}
	
	/**
	 * Carries no extras, so receivers reload rather than read values from it.
	 */
	public void refreshUserInfo(){
		Intent intent = new Intent("refresh_info");
		sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Position 0 opens the camera, 1 the gallery, and 2, cancel, only dismisses. onActivityResult
	 * handles the FeedUtil request codes that follow.
	 */
	public void showPhotoDialog() {
		String[] items = {getString(R.string.choose_photo_pic_tip), getString(R.string.choose_photo_location_tip), getString(R.string.cancel)};
		photoDialog = new SimpleListDialog(mContext, getString(R.string.choose_operator), items, new ListDialog.IOnListItemClickListener(){
					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						if (position == 0) {
							FeedUtil.sendCamera(mContext);
						}else if (position == 1) {
							FeedUtil.sendPick(mContext);
						}
					}
		});
		photoDialog.show();
	}
	private SimpleListDialog bindDialog;// 解除绑定的dialog
	/**
	 * Builds the dialog without showing it, so callers call show(). Confirming unbinds the account
	 * named by mBindType at that moment.
	 */
	public void showBindDialog() {
		String[] items = {getString(R.string.ok), getString(R.string.cancel) };
		bindDialog = new SimpleListDialog(mContext, getString(R.string.unbind_tip), items, new ListDialog.IOnListItemClickListener() {
			@Override
			public void onListItemClick(ListDialog dialog, int position) {
				dialog.dismiss();
				if (position == 0){						
					taskUnBind(mBindType);
				}
			}
		});
	}

}
