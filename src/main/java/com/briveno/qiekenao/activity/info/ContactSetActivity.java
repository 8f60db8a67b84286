/*
 * Lets the user turn contact syncing on or off; the setting is stored through Users, and
 * updateStatus redraws the toggle button from that stored value. The launch extra fromFlag picks
 * the mode: 0 hides the back button, shows a complete button, switches syncing on at entry and
 * makes back-key presses do nothing. Any other value is the usual mode, with a back button and no
 * complete button.
 */
package com.briveno.qiekenao.activity.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.util.Users;

/**
 * 通讯录设置
 * 
 * 
 */
public class ContactSetActivity extends BaseFragmentActivity implements View.OnClickListener{

	public static final String TAG = ContactSetActivity.class.getSimpleName();
	private Button mBtn_back;
	private Button btnOption;
	private Button mBtn_open;
	private TextView tvTitle;
	private Button mBtn_ok;
	/**
	 * Read from the launch extra; 0 means the screen is a required step, and any other value means
	 * it can be closed with back.
	 */
	private int fromFlag;

	public static void actionLaunch(Context context,int fromFlag) {
		Intent intent = new Intent(context, ContactSetActivity.class);
		intent.putExtra("fromFlag", fromFlag);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_set_activity); 
		initView();
	}

	private void initView(){
		// Defaults to 1 when no extra was given, so a plain launch opens in the closable mode.
		fromFlag = getIntent().getIntExtra("fromFlag", 1);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.contact_title));
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.GONE);
		mBtn_back = (Button) findViewById(R.id.btn_back);
		mBtn_open = (Button) findViewById(R.id.open_btn);
		mBtn_ok = (Button) findViewById(R.id.btn_complete);
		
		mBtn_back.setOnClickListener(this);
		mBtn_open.setOnClickListener(this);
		mBtn_ok.setOnClickListener(this);
		if(0==fromFlag){
			mBtn_back.setVisibility(View.GONE);
			mBtn_ok.setVisibility(View.VISIBLE);
			// In the required mode syncing is switched on before updateStatus runs, so the toggle
			// already shows the on state when the screen opens.
			Users.setSynContact(mContext, true);
		}else{
			mBtn_ok.setVisibility(View.GONE);
		}
		
		updateStatus();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			goBack();
			break;
		case R.id.open_btn:{
			// Reads the stored flag and writes its opposite; updateStatus then reads it back
			// again, so the button always shows what was stored.
			boolean isSyn = Users.getSynContact(mContext);
			if (isSyn) {
				Users.setSynContact(mContext, false);
				updateStatus();
			} else {
				Users.setSynContact(mContext, true);
				updateStatus();
			}
			break;
		}
		case R.id.btn_complete:
			// This button is visible only when fromFlag is 0, and there it is the only control
			// that closes the screen.
			finish();
			break;
		
		default:
			break;
		}

	}
	
	
	/**
	 * The back button and the back key both end here, so with fromFlag 0 neither of them closes
	 * the screen.
	 */
	private void goBack(){
		// fromFlag:0：从登陆注册页面转过来（必须打开开关）；1：从个人信息页面转过来
		if(0!=fromFlag){
			finish();
		}
	}
	
	
	/**
	 * Sets the button's text, background and text colour from the stored flag: on gives the on
	 * image with white text, and off gives the off image with small gray text.
	 */
	public void updateStatus() {
		boolean isSyn = Users.getSynContact(mContext);
		if (isSyn) {
			mBtn_open.setText(getResources().getString(R.string.has_open));
			mBtn_open.setBackgroundResource(R.drawable.bind_icon_on);
			mBtn_open.setTextColor(getResources().getColor(R.color.WHITE));

		} else {
			mBtn_open.setText(getResources().getString(R.string.has_not_open));
			mBtn_open.setBackgroundResource(R.drawable.bind_icon_off);
			mBtn_open.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to goBack and returns true, which consumes the event so the default
		// back handling cannot close the screen; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
