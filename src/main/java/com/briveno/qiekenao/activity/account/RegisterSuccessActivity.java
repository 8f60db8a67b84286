/*
 * Shown after registration. It displays the stored user id and offers two ways on. Binding a phone
 * opens EditUserInfoActivity with a User holding the current id and nickname and mode 2. Skipping
 * records guide version 1 and opens MainActivity with 4. Neither choice finishes this screen.
 */
package com.briveno.qiekenao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.info.EditUserInfoActivity;
import com.briveno.qiekenao.util.Users;

import com.briveno.qknbasic.api.entity.User;

public class RegisterSuccessActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	TextView title_text;
	Button back_btn;
	TextView userId;
	Button bind_btn;
	Button ignore_btn;
	int bindType;

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, RegisterSuccessActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);

		title_text = (TextView) findViewById(R.id.tv_title);
		back_btn = (Button) findViewById(R.id.btn_back);
		userId = (TextView) findViewById(R.id.userid);
		bind_btn = (Button) findViewById(R.id.go_bind);
		ignore_btn = (Button) findViewById(R.id.ignore);

		title_text.setText("" + getString(R.string.register_successful_title));
		back_btn.setOnClickListener(this);
		bind_btn.setOnClickListener(this);
		ignore_btn.setOnClickListener(this);
		// The id comes from Users, so it must have been stored before this screen opens.
		userId.setText(Users.getUserid(mContext));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.go_bind) {
			// 绑定手机
			User user = new User();
			// Only userid and nickname are filled in. The other User fields keep their defaults.
			user.userid =Users.getUserid(mContext);
			user.nickname=Users.getNickName(mContext);
			EditUserInfoActivity.actionLaunch(RegisterSuccessActivity.this, user, 2);

		} else if (v.getId() == R.id.ignore) {
			int version =1;
			// The guide version is saved before MainActivity starts, so it is already stored when
			// the next screen loads.
			Users.setGuideVersion(RegisterSuccessActivity.this, version);
			MainActivity.actionLaunch(RegisterSuccessActivity.this,4);

		}
	}
}
