/*
 * Edits either a friend's note or a share link on one screen, choosing the mode from the fromFlag
 * extra that actionLaunch fills with the request code. In note mode a watcher shows the
 * six-character limit live, updatememo checks the limit again and sends the note through
 * FriendApi, and on success the note is returned and refresh broadcasts are sent. In link mode the
 * trimmed text must pass a URL format check. An invalid link opens a dialog to give up or retype,
 * and a changed valid link is returned in the result. initView must run before setOnclickLitener,
 * because the listeners are set on the views it binds.
 */
package com.briveno.qiekenao.ui.info;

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
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.LinkInfo;

import common.http.entry.Result;

public class SetUserNoteActivity extends BaseFlingBackActivity {

    /**
     * Only RESULT_NOTE is tested. A fromFlag equal to it selects note mode, and any other value,
     * including 101 and 102, selects link mode.
     */
    public static final int RESULT_NOTE = 100;
    public static final int RESULT_LINK = 101;
    public static final int RESULT_SHARE_LINK = 102;

    private TextView tv_title;
    private Button btn_back, btn_option;
    private EditText et_modify;
    private TextView tv_linktext_limt, tv_tip_copy_link;
    private LinkInfo linkInfo;
    private String userId;
    private String link;
    private int fromFlag;
    private String mNote;

    /**
     * The request code also serves as the mode flag, so callers pick the mode by the code they
     * pass. context must be an Activity, or the cast throws ClassCastException.
     */
    public static void actionLaunch(Context context, String userId, String link, String userNote, int requestCode) {
        Intent intent = new Intent(context, SetUserNoteActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("link", link);
        intent.putExtra("userNote", userNote);
        intent.putExtra("fromFlag", requestCode);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setuser_note);
        initView();
        setOnclickLitener();
    }
    /**
     * Clear button. In note mode the watcher shows it only while the text is non-empty, and a tap
     * on it empties the field.
     */
    private ImageView ivClear;
    private void initView() {
        et_modify = (EditText) findViewById(R.id.et_modify_note);
        ivClear= (ImageView) findViewById(R.id.iv_clear);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_option = (Button) findViewById(R.id.btn_option);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_linktext_limt = (TextView) findViewById(R.id.tv_linktext_limt);
        tv_tip_copy_link = (TextView) findViewById(R.id.tv_tip_copy_link);
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        // Remaining count for the preloaded note. For example, "abcd" gives 6-4=2, and an
        // 8-character note gives -2, which the label below clamps to 0.
        int len=6;
        mNote = getIntent().getStringExtra("userNote");
        if (!TextUtils.isEmpty(mNote)) {
            // The note is set before the watcher is attached, so it does not trigger
            // afterTextChanged; the initial label comes from len instead.
            et_modify.setText(mNote);
            len=len-mNote.length();
        }
        if (fromFlag == RESULT_NOTE) {  // 备注
            tv_tip_copy_link.setVisibility(View.GONE);
            userId = getIntent().getStringExtra("userId");
            tv_title.setText(getResources().getString(R.string.note_set));
            btn_option.setBackgroundResource(R.drawable.btn_save_selector);
            tv_linktext_limt.setText("您还可以输入"+(len<0?0:len)+"个字符");
            et_modify.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;
                private int editStart;
                private int limitNumber = 6;
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                       // Keeps the new text for afterTextChanged, which TextWatcher calls after
                       // this method.
                       temp = s;
                      }

                     @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                          }

                      @Override
                      public void afterTextChanged(Editable s) {
                     if(TextUtils.isEmpty(s.toString())){
                         ivClear.setVisibility(View.GONE);
                     }else{
                         ivClear.setVisibility(View.VISIBLE);
                     }
                     editStart = et_modify.getSelectionStart();
                     // Counts the untrimmed text, so spaces use up the limit here while updatememo
                     // checks the trimmed text. For example, " abcdef " shows as over the limit
                     // yet saves as "abcdef".
                     int currentChar = limitNumber - temp.length();
                     if(currentChar >= 0){
                         tv_linktext_limt.setText("您还可以输入"+currentChar+"个字符");
                     }else{
                         tv_linktext_limt.setText("您输入的字符超过了限制");
                         int tempSelection = editStart;
                         et_modify.setSelection(editStart);
                     }

                }
            });
        } else {    // 分享连接
            link = getIntent().getStringExtra("link");
            tv_title.setText(R.string.share_link_title);
            btn_option.setText(R.string.ok);
            btn_option.setBackgroundResource(R.drawable.btn_text_selecter);
            btn_option.setPadding(20, 0, 20, 0);
            et_modify.setHint(R.string.hint_paste_link_explanation);
            // With an empty link the field stays empty, so the paste hint shows.
            if (!TextUtils.isEmpty(link)) {
                et_modify.setText(link);
            }
            tv_linktext_limt.setVisibility(View.GONE);
            tv_tip_copy_link.setVisibility(View.VISIBLE);
        }

    }

    private void setOnclickLitener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back:
                        // Closes the keyboard using the field's window token before finishing, so
                        // it does not stay open after the activity ends.
                        DeviceUtil.closeKeyboard(mContext, et_modify.getWindowToken());
                        finish();
                        break;
                    case R.id.btn_option:
                        DeviceUtil.closeKeyboard(mContext, et_modify.getWindowToken());
                        // Uses the same mode test as initView, so the button either saves a note
                        // or checks a link.
                        if (fromFlag == RESULT_NOTE) {
                            updatememo();
                        } else {
                            onSetLink();
                        }
                        break;
                    case R.id.iv_clear:
                        et_modify.setText("");
                        break;
                    default:
                        break;
                }
            }
        };
        btn_option.setOnClickListener(onClickListener);
        btn_back.setOnClickListener(onClickListener);
        ivClear.setOnClickListener(onClickListener);
        tv_tip_copy_link.setOnClickListener(onClickListener);
    }

    private void onSetLink() {
        String links = et_modify.getText().toString().trim();
        boolean isMatch;

        isMatch = GeneralUtil.isFormatUrlAddress(links);
        if (!isMatch) {
            linkInvalidateDialog();
            return;
        } else {
            // Resubmitting the original link finishes without setResult, so the caller gets the
            // Activity default RESULT_CANCELED and no link extra.
            if (!TextUtils.isEmpty(link)) {
                if (link.equals(links)) {
                    finish();
                    return;
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("link", links);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updatememo() {
        final String note = et_modify.getText().toString().trim();
        // The length check is on the trimmed text, and an empty note passes, so a note can be
        // cleared. For example, "  abc " trims to "abc" and is sent.
        if(!TextUtils.isEmpty(note)&&note.length()>6){
            MessageToast.showToast("备注最多输入6个字符",Toast.LENGTH_SHORT);
            return;
        }
        // Each of the three callbacks hides this progress dialog, so every outcome of the request
        // ends it.
        isShowDialog(true);
        FriendApi.getInstance(mContext).updatememo(userId, note, new ResultCallback<Void>() {
            @Override
            public void onException(Result<Void> e) {
                // On a transport failure the screen stays open, so the user can try again.
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                MessageToast.showToast(R.string.modify_success, Toast.LENGTH_SHORT);
                // 将备注名称返回给调用方
                Intent data = new Intent();
                // Returns the trimmed note that was submitted, not the field's current text.
                data.putExtra("note", note);
                setResult(RESULT_OK, data);
                // Two broadcasts with plain action strings ask other screens to reload; a receiver
                // must register these exact actions.
                Intent i1 = new Intent("refresh_dynamic_list");
                mContext.sendBroadcast(i1);
                Intent addFriendIntent = new Intent(
                        "refresh_friend_info");
                mContext.sendBroadcast(addFriendIntent);
                finish();
            }

            @Override
            public void onEntityError(Result<Void> err) {
                isShowDialog(false);
                // Shows the message carried by the error result and keeps the screen open.
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void linkInvalidateDialog() {

        // Item order matters: position 0 gives up and position 1 retypes, matching the switch
        // below.
        String items[] = new String[]{getString(R.string.give_up), getString(R.string.resume_load)};
        String title = getResources().getString(R.string.url_format_tip);
        SimpleListDialog simpleListDialog = new SimpleListDialog(mContext, title, items, new ListDialog.IOnListItemClickListener() {
            @Override
            public void onListItemClick(ListDialog dialog, int position) {
                // The dialog is dismissed first for either choice. Giving up finishes without a
                // result; retyping clears the field, focuses it and opens the keyboard.
                dialog.dismiss();
                switch (position) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        et_modify.setText("");
                        et_modify.requestFocus();
                        DeviceUtil.openKeyboard(mContext, et_modify);
                        break;
                    default:
                        break;
                }
            }
        });
        // The title passed to the constructor is set again on the title view, and then the gray
        // text style is applied.
        simpleListDialog.getTitleView().setText(title);
        simpleListDialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
        simpleListDialog.show();
    }
}
