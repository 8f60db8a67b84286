/*
 * Edits either a friend's note or a link with a description. The integer passed in at launch picks
 * the mode. In note mode, the save button sends the trimmed note through FriendApi. On success it
 * returns the note to the caller with RESULT_OK, broadcasts "refresh_dynamic" and closes. In link
 * mode, the save button is hidden, and the back button or back key runs the checks in onBack,
 * returning the link and description under RESULT_LINK. Text watchers on both fields keep one
 * shared counter label and the clear icons in step with what is typed.
 */
package com.briveno.qiekenao.activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.widget.ListDialog;
import com.briveno.widget.MessageToast;
import com.briveno.widget.SimpleListDialog;

import common.http.entry.Result;

/**
 * 设置用户备注
 */
public class SetUserNoteActivity extends BaseFragmentActivity {

	private Button btn_back;
	private Button btn_option;
	private TextView tv_title;
	private EditText et_modify;
	private EditText et_modify_explanation;
	private String userId;
	private String mNote;
	private String mLinkExplanation;
	/**
	 * Copy of the launch request code. RESULT_NOTE selects note mode and any other value selects
	 * link mode; it is checked both when building the views and in onBack.
	 */
	private int fromFlag;
	private TextView tv_linktext_limt;
	private ImageView ivClear;
	private ImageView ivClearExplan;
	
	/**
	 * Serves as the mode flag and request code for note mode; note mode itself replies with
	 * Activity.RESULT_OK, not this value.
	 */
	public static final int RESULT_NOTE = 100;
	/**
	 * Result code returned with the "link" and "link_desc" extras when link mode finishes with
	 * valid input.
	 */
	public static final int RESULT_LINK = 101;

	/**
	 * The context is cast to Activity so it can be started for a result, so callers must pass an
	 * Activity. reqCode serves both as the request code and as the "fromFlag" extra that picks the
	 * mode.
	 */
	public static void actionLaunch(Context c, String id, String note,String explanation, int reqCode) {
		Intent i = new Intent(c, SetUserNoteActivity.class);
		i.putExtra("userId", id);
		i.putExtra("userNote", note);
		i.putExtra("mLinkExplanation", explanation);
		i.putExtra("fromFlag", reqCode);
		((Activity) c).startActivityForResult(i, reqCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setuser_note);
		initView();
		setOnclickLitener();
	}

	private void initView() {
		et_modify = (EditText) this.findViewById(R.id.et_modify_note);
		et_modify_explanation = (EditText) this.findViewById(R.id.et_modify_explanation);
		ivClear = (ImageView)findViewById(R.id.iv_clear);
		ivClearExplan = (ImageView)findViewById(R.id.iv_clear_explanation);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_option = (Button) this.findViewById(R.id.btn_option);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_linktext_limt = (TextView)findViewById(R.id.tv_linktext_limt);
		
		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		mNote = getIntent().getStringExtra("userNote");
		// Remaining allowance for a 6-character note, shown on the counter. For example, a preset
		// note of 4 characters leaves 2, and one of 8 gives -2, which the label clamps to 0.
		int len = 6;
		if (!TextUtils.isEmpty(mNote)) {
			et_modify.setText(mNote);
			len = 6- mNote.length();
		}
		
		if(fromFlag==RESULT_NOTE){
			userId = getIntent().getStringExtra("userId");
			tv_title.setText(getResources().getString(R.string.note_set));
			btn_option.setBackgroundResource(R.drawable.btn_save_icon_selct);
			et_modify_explanation.setVisibility(View.GONE);
			ivClearExplan.setVisibility(View.GONE);
			
			tv_linktext_limt.setText("您还可以输入"+  (len<0?0:len) +"个字符");
			// The note field gets a counter only in note mode. Text past the limit is not cut off,
			// so the length is checked again in updatememo.
			et_modify.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;  
		        private int editStart;  
		        private int editEnd;  
		        private int limitNumber = 6;
		        @Override  
		        public void onTextChanged(CharSequence s, int start, int before, int count) {  
		        	// Keeps the latest text so afterTextChanged can measure it; for the same edit,
		        	// onTextChanged runs before afterTextChanged.
		        	temp = s;
		        }			
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					if (TextUtils.isEmpty(s.toString())) {
						ivClear.setVisibility(View.GONE);
					} else {
						ivClear.setVisibility(View.VISIBLE);
					}
					
					editStart = et_modify.getSelectionStart();
		            editEnd = et_modify.getSelectionEnd();  
		            // Remaining characters against the limit of 6. Typing a 7th character gives
		            // -1, switches the label to the over-limit message and places the cursor at
		            // the selection start.
		            int currentChar = limitNumber-temp.length();
		            if(currentChar>=0){
		            	tv_linktext_limt.setText("您还可以输入"+currentChar+"个字符");
		            }else{
		            	tv_linktext_limt.setText("您输入的字符超过了限制");
		            	int tempSelection=editStart;
		                et_modify.setSelection(tempSelection);
		            }
				}
			});
		} else {
			btn_option.setVisibility(View.GONE);
			et_modify_explanation.setVisibility(View.VISIBLE);
			tv_title.setText(getResources().getString(R.string.relation_title));
			et_modify.setHint(R.string.hint_relation_title);
			et_modify_explanation.setHint(R.string.input_link_explanation);
			mLinkExplanation = getIntent().getStringExtra("mLinkExplanation");
			// Fixed starting text for link mode, whatever description was passed in; the watcher
			// below recalculates it on the first edit of the description.
			tv_linktext_limt.setText("您还可以输入20个字符");
			et_modify_explanation.setText(mLinkExplanation);
		}
		
		// Registered in both modes, though in note mode its field is hidden. It writes to the same
		// counter label as the note watcher, with a limit of 20.
		et_modify_explanation.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;  
	        private int editStart;  
	        private int editEnd;  
	        private int limitNumber = 20;
	        @Override  
	        public void onTextChanged(CharSequence s, int start, int before, int count) {  
	        	temp = s;
	        }			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if (TextUtils.isEmpty(s.toString())) {
					ivClearExplan.setVisibility(View.GONE);
				} else {
					ivClearExplan.setVisibility(View.VISIBLE);
				}
				
				editStart = et_modify_explanation.getSelectionStart();
	            editEnd = et_modify_explanation.getSelectionEnd();  
	            // For example, a 15-character description leaves 5, while 21 characters gives -1
	            // and shows the over-limit message instead.
	            int currentChar = limitNumber-temp.length();
	            if(currentChar>=0){
	            	tv_linktext_limt.setText("您还可以输入"+currentChar+"个字符");
	            }else{
	            	tv_linktext_limt.setText("您输入的字符超过了限制");
	            	int tempSelection=editStart;
	                et_modify_explanation.setSelection(tempSelection);
	            }
			}
		});
	}
	
	private void setOnclickLitener(){
		// One listener serves all four views and dispatches on view id. btn_option is hidden in
		// link mode, so updatememo is reached only in note mode.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					onBack();
					break;
				case R.id.btn_option:
					updatememo();
					break;
				case R.id.iv_clear:
					et_modify.setText("");
					break;
				case R.id.iv_clear_explanation:
					et_modify_explanation.setText("");
					break;
				default:
					break;
				}

			}
		};
		
		btn_option.setOnClickListener(listener);
		btn_back.setOnClickListener(listener);
		ivClear.setOnClickListener(listener);
		ivClearExplan.setOnClickListener(listener);
	}
	
	/**
	 * Note mode closes without setting a result. Link mode checks in order: a description over 20
	 * characters keeps the page open with the over-limit message, and an empty link closes with no
	 * result. A link failing GeneralUtil.isFormatUrlAddress opens linkInvalidateDialog, and a
	 * valid link with an empty description asks for one by toast. Otherwise both trimmed values
	 * are returned under RESULT_LINK.
	 */
	private void onBack(){
		if(fromFlag==RESULT_NOTE){
			finish();
		} else {
			String link = et_modify.getText().toString().trim();
			String link_desc = et_modify_explanation.getText().toString().trim();
			if(link_desc.length()>20){
				tv_linktext_limt.setText("您输入的字符超过了限制");
			} else {
				if(TextUtils.isEmpty(link)){
					finish();
				} else {
					boolean isMatch = GeneralUtil.isFormatUrlAddress(link);
					if(!isMatch){
						linkInvalidateDialog();
					} else if(TextUtils.isEmpty(link_desc)){
						MessageToast.showToast(R.string.input_link_explanation, Toast.LENGTH_SHORT);
					} else {
						Intent data = new Intent();
						data.putExtra("link", link);
						data.putExtra("link_desc", link_desc);
						setResult(RESULT_LINK, data);
						finish();
					}
				}
			}
		}
	}

	/**
	 * An empty note passes the check and is still sent; only a trimmed note longer than 6
	 * characters is stopped here. The progress dialog shown before the request is hidden again in
	 * each of the three callbacks.
	 */
	private void updatememo() {
		final String note = et_modify.getText().toString().trim();
		if (!TextUtils.isEmpty(note)) {
			if (note.length() > 6) {
				MessageToast.showToast("备注最多输入6个字符", Toast.LENGTH_SHORT);
				return;
			}
		}
		isShowDialog(true);
		FriendApi.getInstance(mContext).updatememo(userId, note, new ResultCallback<Void>() {

			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				MessageToast.showToast(R.string.modify_success, Toast.LENGTH_SHORT);
				Intent data = new Intent();
				data.putExtra("note", note);
				setResult(Activity.RESULT_OK, data);
				// Sent alongside the activity result, so any receiver registered for the
				// "refresh_dynamic" action gets it, not only the caller.
				Intent intent = new Intent("refresh_dynamic");
				mContext.sendBroadcast(intent);
				finish();
			}

			@Override
			public void onEntityError(Result<Void> err) {
				isShowDialog(false);
				// The server's error message is shown as it comes.
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to onBack instead of the default handling, so link mode runs its
		// checks before leaving; other keys fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	/**
	 * Shown when the link fails the URL check. The first item finishes without a result,
	 * discarding the edit, and the second clears the link field so it can be typed again.
	 */
	private void linkInvalidateDialog() {
		String[] items = new String[] { getString(R.string.give_up), getString(R.string.resume_load) };
		String title = getResources().getString(R.string.url_format_tip);
		SimpleListDialog dialog = new SimpleListDialog(mContext, title, items,
				new ListDialog.IOnListItemClickListener() {
					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:
							finish();
							break;
						case 1:
							et_modify.setText("");
							break;
						default:
							break;
						} 
					}
				});
		// The title is set again on the dialog's title view and restyled after the dialog is
		// built.
		dialog.getTitleView().setText(title);
		dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
		dialog.show();
	}
}
