/*
 * Shows the account number passed in the "putnum" intent extra above an input field for a
 * verification code. The back button closes the screen.
 */
package com.briveno.qiekenao.activity.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;

public class VerifyCodeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	TextView account_text;
	EditText verify_code_text;
	Button done_btn;
	TextView title_text;
	Button back_btn;
	String acc_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_code);
		account_text = (TextView) findViewById(R.id.accountNum);
		verify_code_text = (EditText) findViewById(R.id.putVerifyNum);
		done_btn = (Button) findViewById(R.id.done);
		title_text = (TextView) findViewById(R.id.tv_title);
		back_btn = (Button) findViewById(R.id.btn_back);
		
		title_text.setText("" + getString(R.string.validate_code_title));
		// getStringExtra returns null when the launching intent has no "putnum" extra. In that
		// case the account label is left empty.
		acc_text = getIntent().getStringExtra("putnum");
		account_text.setText(acc_text);

		done_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.done) {
			
		} else if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
