package com.briveno.qiekenao.activity.info;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.friends.ContactSetActivity;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.BlackListAdapter;
import com.briveno.qiekenao.bean.UserEntity;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ids;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.google.gson.Gson;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's blacklist page by page and lets entries be removed. It also opens the contact
 * settings and uploads phone contacts.
 */
public class FriendSetActivity extends BaseFragmentActivity implements
		View.OnClickListener, BlackListAdapter.IOnClickLinstener {

	public static final String TAG = FriendSetActivity.class.getSimpleName();

	public static void actionLaunch(Context context) {
		Intent action = new Intent(context, FriendSetActivity.class);
		context.startActivity(action);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private AsyncQueryHandler asyncQuery;
	private static final String NAME = "name";
	private static final String SORT_KEY = "sort_key";
	private static final String NUMBER = "number";
	private TextView tvTitle;
	private Button mBtn_back;
	private ImageView ivArrowIcon;
	private RelativeLayout mRl_contactSet;
	private RelativeLayout mRl_syncContact;
	private ExpandListView mListView;
	private int page;
	private BlackListAdapter mAdapter;
	private List<User> mList;
	private ArrayList<UserEntity> mMemberArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_set_activity);
		mList = new ArrayList<User>();
		initView();
	}

	private void initView() {
		mMemberArrayList = new ArrayList<UserEntity>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.friend_set_title));
		mBtn_back = (Button) findViewById(R.id.btn_back);
		ivArrowIcon = (ImageView) findViewById(R.id.iv_arrow_icon);
		mRl_contactSet = (RelativeLayout) findViewById(R.id.contact_set);
		mRl_syncContact = (RelativeLayout) findViewById(R.id.sync_contact_set);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		mListView.setonRefreshListener(refreshListener, true, true);
		mAdapter = new BlackListAdapter(mContext, mList, this);
		mListView.setAdapter(mAdapter);
		ivArrowIcon.setOnClickListener(this);
		mBtn_back.setOnClickListener(this);
		mRl_contactSet.setOnClickListener(this);
		mRl_syncContact.setOnClickListener(this);
		isShowDialog(true);
		// The first load uses the field's default page value of 0.
		taskBlackList(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.contact_set:
			ContactSetActivity.actionLaunch(mContext, 1);
			break;
		case R.id.sync_contact_set:
			// The upload only runs when contact sync is switched on; otherwise the user is told to
			// enable it.
			boolean isSyn=Users.getSynContact(mContext);
			if (isSyn) {
				// Read the phone contacts asynchronously and upload them once loaded
				mMemberArrayList.clear();
				asyncQuery = new MyAsyncQueryHandler(
						getContentResolver());
				Uri uri = Uri
						.parse("content://com.android.contacts/data/phones");
				String[] projection = { CommonDataKinds.Phone._ID,
						CommonDataKinds.Phone.DISPLAY_NAME,
						CommonDataKinds.Phone.NUMBER, "sort_key" };
				// Results are delivered to onQueryComplete on the thread that created the handler,
				// which here is the UI thread.
				asyncQuery.startQuery(0, null, uri, projection, null, null,
						"sort_key COLLATE LOCALIZED asc");
			}else{
				MessageToast.showToast(R.string.tip_open_syn_contact,Toast.LENGTH_SHORT);
			}

			break;
		case R.id.iv_arrow_icon:
			// The arrow collapses or expands the blacklist and swaps its icon to match.
			if (mListView.isShown()) {
				ivArrowIcon.setImageResource(R.drawable.arrow_close);
				mListView.setVisibility(View.GONE);
			} else {
				ivArrowIcon.setImageResource(R.drawable.arrow_open);
				mListView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

		}

		@Override
		public void onItemClickListener(View v, int position) {

		}

		@Override
		public void onHeadRefresh() {
			// Pulling the header always restarts from page 1, which replaces the list.
			page = 1;
			taskBlackList(page);
		}

		@Override
		public void onFootRefresh() {
			taskBlackList(++page);
		}
	};

	private void taskBlackList(int page) {
		FriendApi.getInstance(mContext).blackList(Users.getUserid(mContext),
				new ResultCallback<Page<User>>() {

					@Override
					public void onException(Result<Page<User>> e) {
						// Every outcome hides the dialog and ends both header and footer refresh,
						// so neither indicator is left running.
						isShowDialog(false);
						mListView.onRefreshHeadComplete();
						mListView.onRefreshFootComplete();
						Toast.makeText(mContext,
								getResources().getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEntitySuccess(Result<Page<User>> entity) {
						isShowDialog(false);
						mListView.onRefreshHeadComplete();
						mListView.onRefreshFootComplete();
						if (entity.data.list != null && entity.data.list.size() > 0) {
							// Inside this callback, page is the argument passed to taskBlackList,
							// not the field. Only page 1 replaces the shown list; any other value
							// appends to it.
							if (page == 1) {
								mList.clear();
								mList.addAll(entity.data.list);
								mAdapter.notifyDataSetChanged();
							} else {
								mList.addAll(entity.data.list);
								mAdapter.notifyDataSetChanged();
							}
							// The list is re-registered with its last flag depending on whether
							// the server reports more pages. For example, page 3 of page_total 3
							// gives false, and page 2 of 3 gives true.
							if (entity.data.page >= entity.data.page_total) {
								mListView.setonRefreshListener(refreshListener, true,
										false);
							} else {
								mListView.setonRefreshListener(refreshListener, true,
										true);
							}

						} else {
							MessageToast.showToast(R.string.no_have_blacklist,Toast.LENGTH_SHORT);
							mList.clear();
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onEntityError(Result<Page<User>> err) {
						isShowDialog(false);
						mListView.onRefreshHeadComplete();
						mListView.onRefreshFootComplete();
						Toast.makeText(mContext, "" + err.error_msg,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void taskRemoveBlacklist(String id) {
		isShowDialog(true);
		FriendApi.getInstance(mContext).removeblacklist(id,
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
						// After a removal the list is reloaded from page 1 so the removed user
						// disappears.
						page = 1;
						taskBlackList(page);
					}

					@Override
					public void onException(Result<Void> e) {
						isShowDialog(false);
						Toast.makeText(mContext,
								getResources().getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Sends the JSON contact list built by toRequestParam. The dialog is hidden on success, on
	 * error and on network failure.
	 */
	public void teskLocalContact(String contact) {
		isShowDialog(true);
		OtherApi.getInstance(mContext).contact(contact,
				new ResultCallback<Ids>() {

					@Override
					public void onEntityError(Result<Ids> entity) {
						isShowDialog(false);
						MessageToast.showToast(""+entity.error_msg,Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Ids> entity) {
						isShowDialog(false);
						MessageToast.showToast(R.string.sync_success,Toast.LENGTH_SHORT);
					}

					@Override
					public void onException(Result<Ids> e) {
						isShowDialog(false);
						MessageToast.showToast(getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRecover(String userId) {
		taskRemoveBlacklist(userId);
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor uploads nothing and shows no dialog.
			if (cursor != null && cursor.getCount() > 0) {
				Logger.d(TAG, "cursor getCount" + cursor.getCount());
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					ContentValues cv = new ContentValues();
					cursor.moveToPosition(i);
					String ID = cursor.getString(cursor
							.getColumnIndex(CommonDataKinds.Phone._ID));
					String name = cursor
							.getString(cursor
									.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
					String number = cursor
							.getString(cursor
									.getColumnIndex(CommonDataKinds.Phone.NUMBER));
					// The sort key is read by position 3 because "sort_key" is the fourth entry in
					// the projection built in onClick; the two must stay in the same order.
					String sortKey = cursor.getString(3);
					if (number.startsWith("+86")) {
						cv.put(NAME, name);
						cv.put(NUMBER, number.substring(3));
						cv.put(SORT_KEY, sortKey);
						
					} else {
						cv.put(NAME, name);
						cv.put(NUMBER, number);
						cv.put(SORT_KEY, sortKey);
					}
					UserEntity user = new UserEntity();
					user.phone = cv.getAsString(NUMBER);
					user.mStrNickname = name;
					user.mStrUserid = ID;
					mMemberArrayList.add(user);
				}
				
				Logger.d(TAG, "mMemberArrayList size"+mMemberArrayList.size());
				if(mMemberArrayList != null){
					String contact = toRequestParam(mMemberArrayList);
					teskLocalContact(contact);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A null list gives "[]". Each entry becomes {"id":..,"mobile":..,"name":..}, and Gson leaves
	 * out null fields by default.
	 */
	private String toRequestParam(ArrayList<UserEntity> list) {
		List<Contact> param = new ArrayList<Contact>();
		if (list != null) {
			for (UserEntity entity : list) {
				param.add(Contact.valueOf(entity));
			}
		}
		return new Gson().toJson(param);
	}

	/**
	 * The field names are the JSON keys sent to the server, so renaming them changes the request.
	 */
	private static class Contact {

		private String id;

		private String mobile;

		private String name;

		private static Contact valueOf(UserEntity entity) {
			Contact contact = new Contact();
			contact.id = entity.mStrUserid;
			contact.mobile = entity.phone;
			contact.name = entity.mStrNickname;
			return contact;
		}

		/**
		 * The hash depends only on id, matching equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		/**
		 * Two contacts with the same id are equal even if their name or number differs. Two null
		 * ids also count as equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Contact other = (Contact) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}
	}
}
