/*
 * Shows the members of one circle in a pull-to-refresh list and lets the user invite or remove
 * members through CircleApi. onCreate reads the circle id and an in-tribe flag from the launching
 * intent, builds the views and starts the first member fetch. The same fetch runs again on head
 * refresh and after a successful invite when the signed-in user is the admin. The bottom bar opens
 * SelectFriendActivity, whose result supplies the ids to invite, and a long press asks for
 * confirmation before kicking a member. isModify records any successful invite or kick, so that
 * leaving the screen reports the new member count to the caller.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.TribeMemberAdapter;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.api.ResultCallback;
import common.api.impl.CircleApi;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.List;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qiekenao.ui.info.SelectFriendActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class TirbeMemberActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView tvTitle;
	private Button btnBack;
	private TribeMemberAdapter adapter;
	private RelativeLayout rlBottom;
	private ImageView ivDelete;
	private TextView tvBottomTitle;
	/**
	 * Set true after any successful invite or kick; when set, both the back button and the back
	 * key return REQUEST_MEMBER as the result code together with the current member count.
	 */
	private boolean isModify;

	private SimpleListDialog listDialog;
	/**
	 * Index in mList of the member picked by the last long press, stored together with userId
	 * below for the confirmation dialog.
	 */
	private int position_;
	private String userId;

	/**
	 * Passed to setResult as the result code, not as a request code, when the member list changed.
	 */
	public static final int REQUEST_MEMBER = 100;

	/**
	 * Read from the "inTribeFlag" extra, defaulting to 1; values 1 and 2 show the add-member bar,
	 * and only 2 allows removing members by long press.
	 */
	private int inTribeFlag;
	private String circleId;

	public ExpandListView mListView;
	/**
	 * Backs the adapter and is changed in place by the fetch and kick callbacks, so each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<com.briveno.qknbasic.api.entity.User> mList;
	private LoadingDialog dialog;

	/**
	 * Casts context to Activity so the result returns to the caller; a context that is not an
	 * Activity throws ClassCastException. The circle id travels under the key "cricleId", the same
	 * key onNewIntent reads back.
	 */
	public static void actionLaunch(Context context, String circleId,
			int intribe, int requestCode) {
		Intent i = new Intent(context, TirbeMemberActivity.class);
		i.putExtra("cricleId", circleId);
		i.putExtra("inTribeFlag", intribe);
		((Activity) context).startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the views are built so that circleId and inTribeFlag are set before the
		// first fetch at the end of onCreate.
		onNewIntent(getIntent());
		setContentView(R.layout.activity_tribe_member);
		mList = new ArrayList<com.briveno.qknbasic.api.entity.User>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		rlBottom = (RelativeLayout) findViewById(R.id.ll_bottom);
		ivDelete = (ImageView) findViewById(R.id.iv_bottom_right);
		ivDelete.setVisibility(View.GONE);
		tvBottomTitle = (TextView) findViewById(R.id.tv_bottom_title);
		tvBottomTitle.setText(mContext.getString(R.string.add_tribe_member));
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.add_member_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvBottomTitle.setCompoundDrawables(drawable, null, null, null);
		tvTitle.setText(getResources().getString(R.string.tribe_member));
		adapter = new TribeMemberAdapter(mContext, mList);
		mListView.setAdapter(adapter);
		mListView.setonRefreshListener(refreshListener, true, false);
		mListView.setOnItemLongClickListener(itemLongListener);
		btnBack.setOnClickListener(this);
		rlBottom.setOnClickListener(this);
		if (inTribeFlag != 1 && inTribeFlag != 2) {
			rlBottom.setVisibility(View.GONE);
		} else {
			rlBottom.setVisibility(View.VISIBLE);
		}
		// Item 0 confirms and item 1 cancels; the listener kicks only on index 0, using the userId
		// and position_ saved by the long-press handler.
		String[] items = new String[] { getString(R.string.ok),
				getString(R.string.cancel) };
		listDialog = new SimpleListDialog(mContext, items,
				new ListDialog.IOnListItemClickListener() {
					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						if (position == 0) {
							teskKickedCircle(circleId, userId, position_);
						}
					}
				});
		// The loading dialog stays up until memberListener reaches its success, error or exception
		// callback.
		isShowDialog(true);
		taskTribeMember(circleId);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		circleId = intent.getStringExtra("cricleId");
		inTribeFlag = intent.getIntExtra("inTribeFlag", 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bottom:
			// REQUESTCODE_TRIBE must match the check in onActivityResult, or the picked users are
			// never invited.
			SelectFriendActivity.actionLaunch(mContext, 2, circleId,
					(byte) SelectFriendActivity.REQUESTCODE_TRIBE, null);
			break;

		case R.id.btn_back:
			// Same exit path as onKeyDown, so the caller sees the updated count however the screen
			// is left.
			if (isModify) {
				Intent intent = new Intent(mContext, TribeManagerActivity.class);
				intent.putExtra("number", mList.size());
				setResult(REQUEST_MEMBER, intent);
				finish();
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked: a non-null intent with a non-empty userIds string is
		// enough to send the invite.
		if (requestCode == SelectFriendActivity.REQUESTCODE_TRIBE) {
			if (data != null) {
				String userIds = data.getStringExtra("userIds");
				if (!TextUtils.isEmpty(userIds)) {
					teskInviteAddCircle(circleId, userIds);
				}
			}
		}
	}

	private AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only flag 2 allows removal; any other value just shows a tip toast.
			if (inTribeFlag == 2) {
				// position 0 is the list header
				com.briveno.qknbasic.api.entity.User user = mList.get(position - 1);
				// A row whose userid equals TribeManagerActivity.adminUserId cannot be removed and
				// gets a toast instead of the dialog.
				if (user.userid.equals(TribeManagerActivity.adminUserId)) {
					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.not_remove_oneself),
							Toast.LENGTH_SHORT).show();
				} else {
					listDialog.getTitleView().setText(
							getResources().getString(
									R.string.is_remove_member)
									+ user.nickname);
					listDialog.show();
					// Read later by the dialog listener once the user confirms; for example a long
					// press on list position 3 stores index 2 in position_.
					userId = user.userid;
					position_ = position - 1;
				}
			} else {
				Toast.makeText(mContext,
						getResources().getString(R.string.remove_member_tip),
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	};

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem,
				int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
		}

		@Override
		public void onHeadRefresh() {
			// Reloads the whole list from the server; onRefreshHeadComplete is called in each
			// memberListener outcome to close the header again.
			taskTribeMember(circleId);
		}

		@Override
		public void onFootRefresh() {
		}
	};

	/**
	 * Shared by every member fetch; the error, success and exception paths all dismiss the loading
	 * dialog and complete the header refresh.
	 */
	private ResultCallback<Result<Page<User>>> memberListener = new ResultCallback<Result<Page<User>>>() {

		@Override
		protected void onEntityError(Result<Page<User>> entity) {
			super.onEntityError(entity);
			isShowDialog(false);
			mListView.onRefreshHeadComplete();
			Toast.makeText(mContext, "" + entity.error_msg,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onEntitySuccess(Result<Page<User>> entity) {
			super.onEntitySuccess(entity);
			isShowDialog(false);
			mListView.onRefreshHeadComplete();
			// When total is 0 the list and adapter keep their previous contents.
			if (entity.data.total > 0) {
				mList.clear();
				// Converts the API's User objects into the qknbasic User type by serializing the
				// page list to JSON and parsing it back with Gson, so fields carry over by
				// matching JSON names.
				mList.addAll(new Gson().<List<com.briveno.qknbasic.api.entity.User>>fromJson(new Gson().toJson(entity.data.list), new TypeToken<List<com.briveno.qknbasic.api.entity.User>>() {}.getType()));
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onException(Exception e, ICancelable... cancelables) {
			super.onException(e, cancelables);
			isShowDialog(false);
			mListView.onRefreshHeadComplete();
			Toast.makeText(mContext,
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCanceled() {
			super.onCanceled();
		}

	};

	/**
	 * Fetches the member list for one circle id with the stored access token; results arrive in
	 * memberListener.
	 */
	private void taskTribeMember(String id) {
		CircleApi.ParamMemberList param = new CircleApi.ParamMemberList();
		param.access_token = Users.getAccessToken(mContext);
		param.circleid = id;
		CircleApi.memberList(param, memberListener);
	}

	/**
	 * Sends all picked ids as one string in param.users, exactly as SelectFriendActivity returned
	 * it.
	 */
	private void teskInviteAddCircle(String circleid, String userId) {
		CircleApi.ParamInvite param = new CircleApi.ParamInvite();
		param.access_token = Users.getAccessToken(mContext);
		param.circleid = circleid;
		param.users = userId;
		isShowDialog(true);
		CircleApi.invite(param, new ResultCallback<Result<Void>>() {
			@Override
			protected void onEntityError(Result<Void> entity) {
				super.onEntityError(entity);
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onEntitySuccess(Result<Void> entity) {
				super.onEntitySuccess(entity);
				isShowDialog(false);
				isModify = true;
				// When the signed-in user is the admin the list is refetched to show the new
				// members; otherwise only a toast appears and mList is left unchanged.
				if (TribeManagerActivity.adminUserId.equals(Users
						.getUserid(mContext))) {
					Toast.makeText(
							mContext,
							getResources()
									.getString(R.string.add_friend_success),
							Toast.LENGTH_SHORT).show();
					taskTribeMember(circleId);
				} else {
					Toast.makeText(
							mContext,
							getResources()
									.getString(R.string.invite_sent_success),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				isShowDialog(false);
				Toast.makeText(
						mContext,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onCanceled() {
				super.onCanceled();
			}
		});
	}

	/**
	 * Asks the server to remove userId from the circle and, on success, drops the matching row
	 * from mList without refetching.
	 */
	private void teskKickedCircle(String circleid, final String userId,
			final int position) {
		CircleApi.ParamKick param = new CircleApi.ParamKick();
		param.access_token = Users.getAccessToken(mContext);
		param.circleid = circleid;
		param.userid = userId;
		isShowDialog(true);
		CircleApi.kick(param, new ResultCallback<Result<Void>>() {
			@Override
			protected void onEntityError(Result<Void> entity) {
				super.onEntityError(entity);
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onEntitySuccess(Result<Void> entity) {
				super.onEntitySuccess(entity);
				isShowDialog(false);
				Toast.makeText(
						mContext,
						getResources().getString(R.string.success_kick),
						Toast.LENGTH_SHORT).show();
				isModify = true;
				// The kicked member is looked up by userid, since mList may have been reloaded
				// between the long press and this response.
				for (int i = 0; i < mList.size(); i++) {
					if (userId.equals(mList.get(i).userid)) {
						mList.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				isShowDialog(false);
				Toast.makeText(
						mContext,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onCanceled() {
				super.onCanceled();
			}
		});
	}

	/**
	 * Creates the loading dialog lazily on first use; show and dismiss are skipped once the
	 * activity is finishing, so late callbacks do not touch the dialog of a closing screen.
	 */
	public void isShowDialog(boolean flag) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,
					getString(R.string.main_loading_tips), false);
		}
		if (!isFinishing()) {
			if (flag) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Handles the back key itself and always consumes it, mirroring the back button's result
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isModify) {
				Intent intent = new Intent(mContext, TribeManagerActivity.class);
				intent.putExtra("number", mList.size());
				setResult(REQUEST_MEMBER, intent);
				finish();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
