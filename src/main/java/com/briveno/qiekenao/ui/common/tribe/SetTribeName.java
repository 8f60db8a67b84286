/*
 * Lets the user edit a circle name and returns it to the caller. The screen is started for a
 * result and prefilled from the "circle" extra. A text watcher keeps the trimmed name within
 * Constants.MAX_TRIBE_NAME UTF-8 bytes. Save returns the trimmed text under "circle" with
 * SET_GROUP_NAME_RESULTCODE, while back finishes without setting a result.
 */
package com.briveno.qiekenao.ui.common.tribe;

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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DeviceUtil;

import java.io.UnsupportedEncodingException;

public class SetTribeName extends BaseFlingBackActivity {

    public static final int SET_GROUP_NAME_RESULTCODE = 22222;
    @InjectView(R.id.btn_back) Button btn_back;
    @InjectView(R.id.btn_option) Button btn_option;
    @InjectView(R.id.tv_title) TextView tv_title;
    @InjectView(R.id.et_circle_name) EditText et_circle_name;

    private String circleName = "";

    /**
     * The context must be an Activity because of the cast below, and the request code is 0.
     */
    public static void actionLaunch(Context context, String circleName) {
        Intent i = new Intent(context, SetTribeName.class);
        i.putExtra("circle", circleName);
        ((Activity) context).startActivityForResult(i, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_tribe_view);
        // Injection has to follow setContentView so the views exist, and initView depends on the
        // injected fields.
        ButterKnife.inject(this);
        initView();
    }

    private void initView() {
        DeviceUtil.openKeyboard(mContext, et_circle_name);
        circleName = getIntent().getStringExtra("circle");
        btn_option.setBackgroundResource(R.drawable.btn_save_selector);
        tv_title.setText(getResources().getString(R.string.tribe_name_title));
        et_circle_name.setFocusable(true);
        et_circle_name.setHint(getResources().getString(R.string.write_group_name));
        et_circle_name.addTextChangedListener(nameTextWatcher);
        // A null or empty name leaves the field blank so the hint shows.
        if (!TextUtils.isEmpty(circleName)) {
            et_circle_name.setText(circleName);
        }
    }

    /**
     * Returns the end index of the longest prefix of whole characters whose UTF-8 form fits in
     * maxBytes.
     */
    private static int utf8PrefixEnd(String str, int maxBytes) {
        int end = 0;
        int bytes = 0;
        while (end < str.length()) {
            // codePointAt reads a surrogate pair as one code point, so a character outside the BMP
            // counts as 4 bytes and is never split in half.
            int cp = str.codePointAt(end);
            // UTF-8 length by code point range. For example, "ab中" with maxBytes 4 counts a=1 and
            // b=2, and 中 would reach 5, so the loop stops and returns 2.
            int n = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
            if (bytes + n > maxBytes) {
                break;
            }
            bytes += n;
            // charCount moves 2 chars past a supplementary code point and 1 past any other.
            end += Character.charCount(cp);
        }
        return end;
    }

    private TextWatcher nameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the trimmed editor text rather than s, so leading and trailing spaces are not
            // counted, and a cut also removes them from the field.
            String introStr = et_circle_name.getText().toString().trim();
            if (!TextUtils.isEmpty(introStr)) {
                int strLength = 0;
                try {
                    // UTF-8 is always supported, so the catch is not expected to run; if it did,
                    // strLength would stay 0 and no cut would happen.
                    strLength = introStr.getBytes("utf-8").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Text over 150 bytes is cut to the longest prefix of whole characters that fits
                // in 150 bytes. The setText call runs this watcher again, but the cut text never
                // exceeds 150 bytes, so it stops there.
                if (strLength > Constants.MAX_TRIBE_NAME) {
                    MessageToast.showToast(getString(R.string.tribe_name_long), Toast.LENGTH_SHORT);
                    int end = utf8PrefixEnd(introStr, Constants.MAX_TRIBE_NAME);
                    et_circle_name.setText(introStr.substring(0, end));
                    // end is a char index into the trimmed text, which equals the new text's
                    // length, so the cursor lands at the end.
                    et_circle_name.setSelection(end);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @OnClick({R.id.btn_back,R.id.btn_option}) void Click(View v) {
    	switch(v.getId()){
    	case R.id.btn_back:
    		DeviceUtil.closeKeyboard(mContext, et_circle_name.getWindowToken());
    		this.finish();
    		break;
    	case R.id.btn_option:
    		DeviceUtil.closeKeyboard(mContext, et_circle_name.getWindowToken());
            // The trimmed name may be empty, and the caller then receives an empty string.
            circleName = et_circle_name.getText().toString().trim();
            Intent i = new Intent();
            i.putExtra("circle", circleName);
            // Leaving through back sets no result, so the caller gets the default canceled result
            // and no "circle" extra.
            setResult(SET_GROUP_NAME_RESULTCODE, i);
            this.finish();
    		break;
    	}
    }
}
