/*
 * Shows the user's business card: the nickname, intro, sex icon and avatar come from the profile
 * kept by Users. The QR code image address is then requested from the server through
 * UserApi.generateqr. The progress dialog stays up until one of the three callbacks closes it. On
 * success the returned address goes to BitmapLoader, which fills the code image.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.widget.MessageToast;

import common.http.entry.Result;

/**
 * 显示个人名片码
 * 
 * 
 */
public class BusinessCardActivity extends BaseFragmentActivity implements
		View.OnClickListener{
	public static final String TAG = BusinessCardActivity.class.getSimpleName();

	private TextView tvTitle;
	private Button btnOption;
	private ImageView ivCardCode;
	private Button btnBack;
	private TextView tvNickname;
	private TextView tvIntro;
	private ImageView ivSex;
	private ImageView ivAvatar;

	public static void actionLaunch(Context context) {
		Intent intent = new Intent(context, BusinessCardActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_code);
		
		initView();
	}

	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.dimen_code_name_card));
		
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.GONE);
		btnBack = (Button) findViewById(R.id.btn_back);
		
		tvNickname = (TextView) findViewById(R.id.tv_nickname);
		tvIntro = (TextView) findViewById(R.id.tv_intro);
		ivSex = (ImageView) findViewById(R.id.iv_sex);
		ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		
		ivCardCode= (ImageView) findViewById(R.id.iv_card_code);
		btnBack.setOnClickListener(this);

		tvNickname.setText(Users.getNickName(mContext));
		tvIntro.setText(Users.getIntro(mContext));
		String sex = Users.getSex(mContext);
		// Sex "1" shows the male icon and "2" the female icon. Any other non-empty value hides the
		// icon. An empty or null value leaves the icon view as the layout defines it.
		if (!TextUtils.isEmpty(sex)) {
			if (sex.equals("1")) {
				ivSex.setImageResource(R.drawable.male_icon);
			} else if (sex.equals("2")) {
				ivSex.setImageResource(R.drawable.female_icon);
			} else {
				ivSex.setVisibility(View.GONE);
			}
		}
		
		String avatar = Users.getAvatar(mContext);
		// The default user icon is passed as both fallback images, so the default picture appears
		// whenever the avatar address cannot be shown.
		BitmapLoader.getInstance(mContext).loadImageView(ivAvatar, avatar, R.drawable.default_user_icon,
				R.drawable.default_user_icon);
		// The request runs last, after every view is bound, because the success callback writes
		// into ivCardCode.
		teskGenerateqr();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;

		default:
			break;
		}

	}

	public void teskGenerateqr(){
		isShowDialog(true);
		UserApi.getInstance(mContext).generateqr(new ResultCallback<String>() {
			
			@Override
			public void onEntityError(Result<String> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, ""+entity.error_msg, Toast.LENGTH_SHORT).show();

			}
			
			@Override
			public void onEntitySuccess(Result<String> entity) {
				isShowDialog(false);
				// The data of a successful result is used directly as the image address of the QR
				// code.
				BitmapLoader.getInstance(mContext).loadImageView(ivCardCode, entity.data, R.drawable.default_image,
						R.drawable.default_image);
			}
			
			@Override
			public void onException(Result<String> e) {
				isShowDialog(false);
				MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);

				
			}

		});
	}
}
