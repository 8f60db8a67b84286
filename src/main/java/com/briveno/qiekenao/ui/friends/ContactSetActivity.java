/*
 * Shows the contact sync setting kept through UserHelper and draws its on or off state on a single
 * toggle button. The fromFlag extra picks the mode: 0 hides the back button, shows a complete
 * button and turns sync on at entry, while any other value hides the complete button. The back
 * button, the complete button and the hardware back key all go through goBack, which finishes the
 * screen only outside mode 0.
 */
package com.briveno.qiekenao.ui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.util.UserHelper;

public class ContactSetActivity extends BaseFlingBackActivity implements View.OnClickListener {
	
	
	private Button mBtn_back;
	private Button mBtn_open;
	private Button mBtn_ok;
	public static final String TAG = ContactSetActivity.class.getSimpleName();
	private int fromFlag;
	private Button btnOption;
	private TextView tvTitle;
	
	public static void actionLaunch(Context context,int fromFlag) {
		Intent i = new Intent(context, ContactSetActivity.class);
		i.putExtra("fromFlag", fromFlag);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.contact_set_activity);
		initView();
	}
	
	private void initView() {
        // Defaults to 1 when no extra is given, the mode with a back button and no complete
        // button.
        fromFlag  = getIntent().getIntExtra("fromFlag",1);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.contact_title));

		btnOption = (Button)findViewById(R.id.btn_option);
		btnOption.setVisibility(View.INVISIBLE);

        mBtn_back = (Button) findViewById(R.id.btn_back);
        mBtn_open = (Button) findViewById(R.id.open_btn);
        mBtn_ok = (Button) findViewById(R.id.btn_complete);
        mBtn_back.setOnClickListener(this);
        mBtn_open.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
        // Mode 0 turns sync on before updateStatus runs, so the button opens in the on state.
        if (fromFlag == 0) {
            mBtn_back.setVisibility(View.GONE);
            mBtn_ok.setVisibility(View.VISIBLE);
            //先开启通讯录同步
            UserHelper.getInstance(mContext).setSyn_contact(true);
        }else {
            mBtn_ok.setVisibility(View.GONE);
        }
        // Must run after the buttons are looked up because it styles mBtn_open.
        updateStatus();
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			goBack();
			break;
		case R.id.open_btn:
			// Reads the current flag from the static UserHelper.mUser, which must already be
			// loaded, then stores the opposite value and redraws the button.
			boolean isSyn = UserHelper.mUser.syn_contact;
			if(isSyn){
                UserHelper.getInstance(mContext).setSyn_contact(false);
                updateStatus();
			} else {
                UserHelper.getInstance(mContext).setSyn_contact(true);
                updateStatus();
			}
			break;
			
		case R.id.btn_complete:
		    goBack();
			break;
		}
	}
	
	/**
	 * In mode 0 nothing happens, so the screen stays open.
	 */
	private void goBack() {
	    if (fromFlag == 0) {
	    } else {
	        finish();
	    }
	}
	
	/**
	 * Sets the text, background and text colour together so all three match the flag read from
	 * UserHelper.mUser.
	 */
	public void updateStatus() {
        boolean isSyn = UserHelper.mUser.syn_contact;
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
	    // The back key is consumed by returning true so the system doesn't finish the activity
	    // itself; goBack decides instead.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        goBack();
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
}
