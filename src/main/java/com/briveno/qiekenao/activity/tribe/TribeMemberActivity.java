/*
 * Shows the members of one circle in a grid, lets the user invite friends and, when inTribeFlag is
 * 2, remove members, then reports changes back to whoever opened it. circleId and inTribeFlag come
 * from the launch extras, and CircleApi.memberList fills mList, which the grid adapter shares. A
 * long press stores the chosen userId and position_ for the confirm dialog, and its OK choice runs
 * the kick call. The bottom bar opens SelectFriendActivity, whose result feeds the invite call. A
 * successful invite or kick sets isModify, and only then does leaving return the new member count.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.adapter.TribeMemberAdapter;
import com.briveno.qiekenao.util.Users;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.ListDialog;
import com.briveno.widget.SimpleListDialog;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class TribeMemberActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private String circleId;
	private List<User> mList;
	private GridView mGridView;
	private TribeMemberAdapter adapter;
	private SimpleListDialog listDialog;
	private String userId;
	private Button btnBack;
	private TextView tvTitle;
	private RelativeLayout rlBottom;
	private TextView tvBottomTitle;
	private ImageView ivDelete;
	/**
	 * Launch flag: 1 or 2 shows the add-member bar, and only 2 allows removing members by long
	 * press.
	 */
	private int inTribeFlag;
	/**
	 * Grid position of the member picked for removal, read by the dialog's OK handler together
	 * with userId.
	 */
	private int position_;
	/**
	 * Set after a successful invite or kick; it decides whether leaving sets a result.
	 */
	private boolean isModify;
	/**
	 * Result code given to setResult when members changed, with the member count in the number
	 * extra.
	 */
	public static final int REQUEST_MEMBER = 100;

	/**
	 * Starts the screen for a result, so context must be an Activity because it is cast for
	 * startActivityForResult. The extra keys must match the ones read in onNewIntent.
	 */
	public static void actionLaunch(Context context, String circleId,
			int inTribeFlag, int requestCode) {
		Intent i = new Intent(context, TribeMemberActivity.class);
		i.putExtra("cricleId", circleId);
		i.putExtra("inTribeFlag", inTribeFlag);
		((Activity) context).startActivityForResult(i, requestCode);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the extras first so circleId and inTribeFlag are set before the views and the
		// first request use them. A missing flag defaults to 1.
		onNewIntent(getIntent());
		setContentView(R.layout.activity_tribe_member);
		mList = new ArrayList<User>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		mGridView = (GridView) findViewById(R.id.tribe_member_grid);
		rlBottom = (RelativeLayout) findViewById(R.id.ll_bottom);
		ivDelete = (ImageView) findViewById(R.id.iv_bottom_right);
		ivDelete.setVisibility(View.GONE);
		findViewById(R.id.btn_option).setVisibility(View.GONE);

		tvBottomTitle = (TextView) findViewById(R.id.tv_bottom_title);
		tvBottomTitle.setText(mContext.getString(R.string.add_tribe_member));
		Drawable drawable = mContext.getResources().getDrawable(
				R.drawable.add_member_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tvBottomTitle.setCompoundDrawables(drawable, null, null, null);
		tvTitle.setText(getResources().getString(R.string.tribe_member));
		adapter = new TribeMemberAdapter(mContext, mList);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(itemListener);
		mGridView.setOnItemLongClickListener(itemLongListener);
		btnBack.setOnClickListener(this);
		rlBottom.setOnClickListener(this);
		if (inTribeFlag == 1 || inTribeFlag == 2) {
			rlBottom.setVisibility(View.VISIBLE);
		} else {
			rlBottom.setVisibility(View.GONE);
		}
		// A two-item confirm dialog built once and reused: position 0 confirms the removal, and
		// position 1 only closes it.
		String[] items = { getString(R.string.ok), getString(R.string.cancel) };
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
		// The progress dialog opened here is closed by each of the member-list callbacks.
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
			SelectFriendActivity.actionLaunch(mContext, 2, circleId, SelectFriendActivity.REQUESTCODE_TRIBE, null);
			break;
		case R.id.btn_back:
			// A result is set only when something changed, and its count is taken from mList after
			// any kicks and reloads.
			if (isModify) {
				Intent intent = new Intent(mContext, TribeManagerActivity.class);
				intent.putExtra("number", mList.size());
				setResult(REQUEST_MEMBER, intent);
				finish();
			} else {
				finish();
			}
			break;
		}

	}

	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Positions map straight onto mList because the adapter draws that same list.
			User user = mList.get(position);
			UserInfoFragmentActivity.actionLaunch(mContext, user.userid);

		}
	};
	private AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// With flag 2, a long press asks to remove the member, except the circle admin, who
			// gets a refusal toast; any other flag only shows a tip.
			if (inTribeFlag == 2) {
				User user = mList.get(position);
				if (user.userid.equals(TribeManagerActivity.adminUserId)) {
					Toast.makeText(
							mContext,
							getResources().getString(
									R.string.not_remove_oneself),
							Toast.LENGTH_SHORT).show();
				} else {
					listDialog
							.getTitleView()
							.setText(
									getResources().getString(
											R.string.is_remove_member)
											+ user.nickname);
					listDialog.show();
					// Saved for the dialog callback, which passes both to teskKickedCircle.
					userId = user.userid;
					position_ = position;
				}
			} else {
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.remove_member_tip), Toast.LENGTH_SHORT).show();
			}
			// Returning true consumes the press, so the item click does not also open the profile.
			return true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUESTCODE_TRIBE is the request code used when SelectFriendActivity is opened from the bottom bar.
		if (requestCode == SelectFriendActivity.REQUESTCODE_TRIBE && data != null) {
			String userIds = data.getStringExtra("userIds");
			if (!TextUtils.isEmpty(userIds)) {
				teskInviteAddCircle(circleId, userIds);
			}
		}
	}

	/**
	 * Fetches the member page; a total of 0 leaves mList and the grid as they were, otherwise the
	 * list is replaced whole. Each callback hides the progress dialog.
	 */
	private void taskTribeMember(String id) {
		CircleApi.getInstance(mContext).memberList(id,
				new ResultCallback<Page<User>>() {

					@Override
					public void onEntityError(Result<Page<User>> entity) {
						isShowDialog(false);
						Toast.makeText(mContext, "" + entity.error_msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEntitySuccess(Result<Page<User>> entity) {
						isShowDialog(false);
						if (entity.data.total > 0) {
							mList.clear();
							mList.addAll(entity.data.list);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onException(Result<Page<User>> entity) {
						isShowDialog(false);
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Sends the ids returned by SelectFriendActivity as one string to the invite call.
	 */
	private void teskInviteAddCircle(String circleid, String userId) {
		isShowDialog(true);
		CircleApi.getInstance(mContext).invite(circleid, userId,
				new ResultCallback<Void>() {

					@Override
					public void onEntityError(Result<Void> entity) {
						isShowDialog(false);
						Toast.makeText(mContext, "" + entity.error_msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEntitySuccess(Result<Void> entity) {
						isShowDialog(false);
						isModify = true;
						// When the current user is the circle admin, a success toast is shown and
						// the list reloads; for anyone else only an invitation notice appears and
						// the list is not reloaded.
						if (TribeManagerActivity.adminUserId
								.equals(Users.getUserid(mContext))) {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.add_friend_success),
									Toast.LENGTH_SHORT).show();
							taskTribeMember(circleId);
						} else {
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.invite_sent_success),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onException(Result<Void> entity) {
						isShowDialog(false);
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Removes one member on the server and, on success, drops the entry at the position captured
	 * at the long press, so the grid updates without a reload.
	 */
	private void teskKickedCircle(String circleid, String userId,
			final int position) {
		isShowDialog(true);
		CircleApi.getInstance(mContext).kick(circleid, userId,
				new ResultCallback<Void>() {

					@Override
					public void onEntityError(Result<Void> entity) {
						isShowDialog(false);
						Toast.makeText(mContext, "" + entity.error_msg,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEntitySuccess(Result<Void> entity) {
						isShowDialog(false);
						Toast.makeText(
								mContext,
								getResources().getString(R.string.success_kick),
								Toast.LENGTH_SHORT).show();
						isModify = true;
						mList.remove(position);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onException(Result<Void> entity) {
						isShowDialog(false);
						Toast.makeText(
								mContext,
								getResources().getString(
										R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * The hardware back key follows the same result rules as the back button.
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
