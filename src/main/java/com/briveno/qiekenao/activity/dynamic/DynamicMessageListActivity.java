/*
 * Shows a paged list of dynamic notices from NoticeApi and lets the user open, delete one or
 * delete all of them. On open it also removes local push records for a fixed command code.
 * onCreate binds the views, builds the shared refresh listener and then loads the first page
 * through initData. Paging state lives in start_id, size and last_id: click handlers, pull
 * gestures and onActivityResult set these fields before calling initData again. The callbacks in
 * initData read start_id to decide whether a response replaces the list (0) or is appended to it.
 */
package com.briveno.qiekenao.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.DynamicMessageListAdapter;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.db.api.NormalPushMessageApi;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Ignore;
import com.briveno.qknbasic.api.entity.Notice;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.http.entry.Result;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 动态消息列表页面
 * 
 * 包名：com.briveno.qiekenao.activity.dynamic
 */
public class DynamicMessageListActivity extends BaseFragmentActivity {
	private Button btn_back;
	private Button btn_option;
	private TextView tv_title;
	private TextView tv_ago_message;
	private View v_ago_message_buttom;
	private ExpandListView mListView;
	private SimpleListDialog dialog;
	private DynamicMessageListAdapter adapter;
	private List<Notice> list;
	/**
	 * Paging cursor: 0 requests the newest notices and makes the response replace the list; any
	 * other value is the id of the last notice already loaded.
	 */
	private int start_id = 0;
	/**
	 * Number of notices per request. It comes from the launching intent and becomes 20 once the
	 * user asks for older messages.
	 */
	private int size = 0;
	/**
	 * Id of the last notice in the latest non-empty response. It stays null until such a response
	 * arrives.
	 */
	private String last_id;
	/**
	 * Created in setOnclickListener and registered again by initData, which enables or disables
	 * foot refresh depending on whether more pages remain.
	 */
	private ExpandListView.OnRefreshListener refreshListener;

	/**
	 * @param mContext
	 * @param size
	 *            获取动态消息的条数
	 */
	public static void actionLaunch(Context mContext, int size) {
		// The count travels as the "size" extra, which initView reads.
		Intent intent = new Intent(mContext, DynamicMessageListActivity.class);
		intent.putExtra("size", size);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.dynamic_message_list);
		// Views must be found before listeners are attached, and setOnclickListener must create
		// refreshListener before initData's callbacks hand it back to the list view.
		findViewById();
		setOnclickListener();
		initView();
		initData(true,true);
	}

	private void findViewById() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_option = (Button) findViewById(R.id.btn_option);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_ago_message = (TextView) findViewById(R.id.tv_ago_message);
		v_ago_message_buttom = findViewById(R.id.v_ago_message_buttom);
		mListView = (ExpandListView) findViewById(R.id.mListView);
	}

	private void initView() {
		// Falls back to 1 when the launcher gave no count.
		size = getIntent().getIntExtra("size", 1);
		tv_title.setText(getResources().getString(R.string.message_list));
		btn_option.setBackgroundResource(R.drawable.delete_all_selector);
		list = new ArrayList<Notice>();
		adapter = new DynamicMessageListAdapter(mContext, list);
		mListView.setAdapter(adapter);
		// 清除本地的动态消息推送记录
		updateMessageStatus();
	}

	private void updateMessageStatus() {
		// Every callback is empty, so a failed local delete goes unnoticed and never blocks the
		// list.
		NormalPushMessageApi.getInstance().deleteNormalFromCmd(
				Users.getUserid(this), 2006, new IDBCallback<Void>() {
					@Override
					public void success(Void callback,
							ICancelable... cancelables) {
					}

					@Override
					public void exception(Exception e,
							ICancelable... cancelables) {
					}

					@Override
					public void canceled() {
					}
				});
	}

	/**
	 * isFirst decides whether the older-messages link stays visible on the last page; isShowDialog
	 * wraps the request in the progress dialog.
	 */
	private void initData(final boolean isFirst,final boolean isShowDialog) {
		if (isShowDialog)
			isShowDialog(true);
		// Asks for size notices starting after start_id; the callbacks run later and read start_id
		// as it is at that time.
		NoticeApi.getInstance(mContext).feedsNoticelist(start_id, size,
				new ResultCallback<Page<Notice>>() {

					@Override
					public void onException(Result<Page<Notice>> e) {
						if (isShowDialog)
							isShowDialog(false);
						// A start_id of 0 means a head refresh or first load, so the head
						// indicator is completed; otherwise the foot indicator is.
						if (start_id == 0)
							mListView.onRefreshHeadComplete();
						else
							mListView.onRefreshFootComplete();
						mListView.onRefreshHeadComplete();
						MessageToast.showToast(R.string.network_error,Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Page<Notice>> entity) {
						if (isShowDialog)
							isShowDialog(false);
						if (entity.data != null && entity.data.list != null
								&& entity.data.list.size() > 0) {
							if (start_id == 0) {
								// A head load replaces the old rows instead of appending to them.
								list.clear();
								mListView.onRefreshHeadComplete();
							} else {
								mListView.onRefreshFootComplete();
							}
							// Notices without feeds_info are dropped from display, but last_id
							// below still comes from the raw response, so the cursor moves past
							// dropped notices too.
							for (Notice notice : entity.data.list) {
								if (notice.feeds_info != null)
									list.add(notice);
							}
							// Example: a response whose last notice has id "57" sets last_id to
							// "57", and the next foot refresh sends start_id 57.
							last_id = entity.data.list.get(entity.data.list.size() - 1).id;
							adapter.setData(list);
							// Last page reached. The third argument, false here and true in the
							// other branch, is the only difference between the two registrations.
							if (entity.data.page >= entity.data.page_total) {
								mListView.setonRefreshListener(refreshListener,
										true, false);
								// Only the very first load keeps the older-messages link visible
								// on the last page, so the user can still pull 20 older notices.
								// Later loads hide it.
								if (!isFirst) {
									v_ago_message_buttom.setVisibility(View.GONE);
									tv_ago_message.setVisibility(View.GONE);
								} else {
									v_ago_message_buttom.setVisibility(View.VISIBLE);
									tv_ago_message.setVisibility(View.VISIBLE);
								}
							} else {
								mListView.setonRefreshListener(refreshListener,
										true, true);
								v_ago_message_buttom.setVisibility(View.VISIBLE);
								tv_ago_message.setVisibility(View.VISIBLE);
							}
						} else {
							// An empty first page clears whatever was shown, while an empty later
							// page keeps the rows already loaded. Both cases hide the link and
							// show a toast.
							if (start_id == 0) {
								list.clear();
								adapter.setData(list);
								mListView.setonRefreshListener(refreshListener,
										true, false);
								mListView.onRefreshHeadComplete();
							} else {
								mListView.onRefreshFootComplete();
							}
							v_ago_message_buttom.setVisibility(View.GONE);
							tv_ago_message.setVisibility(View.GONE);
							MessageToast.showToast(R.string.no_age_message,
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onEntityError(Result<Page<Notice>> err) {
						if (isShowDialog)
							isShowDialog(false);
						if (start_id == 0)
							mListView.onRefreshHeadComplete();
						else
							mListView.onRefreshFootComplete();
						mListView.onRefreshHeadComplete();
						// The server's error_msg is shown as is.
						MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
					}
				});
	}

	private void setOnclickListener() {
		refreshListener = new ExpandListView.OnRefreshListener() {

			@Override
			public void onHeadRefresh() {
				// Resetting the cursor to 0 makes the response replace the list.
				start_id = 0;
				initData(false,false);
			}

			@Override
			public void onFootRefresh() {
				// The paging cursor is the id of the last notice returned, so notice ids must parse
				// as int.
				start_id = Integer.parseInt(last_id);
				initData(false,false);
			}

			@Override
			public void onScrollListener(int firstitem, int visibleitem,
					int totalitem) {

			}

			@Override
			public void onItemClickListener(View v, int position) {
				// List-view positions are one past list indices, hence the subtraction here and in
				// the long-click handler.
				Feed feed = list.get(position - 1).feeds_info;
				if (feed != null)
					DynamicDetailsPlusActivity.actionLaunch(mContext,
							feed.feedid, 0,position-1,new IDynamicListener());
			}
		};
		mListView.setonRefreshListener(refreshListener, true, false);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A long press asks to delete just this notice, by its id and list index.
				isDeleteMessage(false, list.get(arg2 - 1).id, arg2 - 1);
				return true;
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_option:
					// Joins every loaded notice id with commas, so ids 3, 5 and 9 give "3,5,9". An
					// empty list gives "", which delDynamicMessage ignores.
					StringBuilder sb = new StringBuilder();
					for (Notice notice : list)
						sb.append(notice.id + ",");
					isDeleteMessage(true,
							sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1)
									.toString() : "", 0);
					break;
				case R.id.tv_ago_message:
					// Continues after last_id with a page of 20 and the progress dialog. isFirst
					// is false, so the link hides once this reaches the last page.
					if (last_id != null) {
						start_id = Integer
								.parseInt(last_id);
						size = 20;
						initData(false,true);
					}
					break;
				}
			}
		};
		btn_back.setOnClickListener(listener);
		btn_option.setOnClickListener(listener);
		tv_ago_message.setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		// Only this request/result pair triggers a full reload from the newest notice.
		if (requestCode == 100 && resultCode == 101) {
			start_id = 0;
			initData(false,true);
		}
	}

	/**
	 * @param isAll
	 *            是否删除全部消息，If true 删除全部 ，else false 删除指定一条
	 * @param mPosition
	 */
	private void isDeleteMessage(Boolean isAll, String ids, int mPosition) {
		int title = R.string.clear_one_dynamic_message;
		if (isAll)
			title = R.string.clear_all_dynamic_message;
		int[] items = new int[] { R.string.ok, R.string.cancel };
		// Item 0 (ok) performs the delete; item 1 (cancel) only dismisses the dialog.
		SimpleListDialog dialog = new SimpleListDialog(mContext, title, items,
				new ListDialog.IOnListItemClickListener() {

					@Override
					public void onListItemClick(ListDialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:
							delDynamicMessage(isAll, ids, mPosition);
							break;
						}
					}
				});
		dialog.getTitleView().setText(getResources().getString(title));
		dialog.getTitleView().setTextAppearance(mContext,
				R.style.Text_Gray_Slight);
		dialog.show();

	}

	/**
	 * 删除动态消息
	 * 
	 * @param ids
	 *            消息id，多条以逗号分隔
	 * @param isAll
	 *            是否删除全部消息，If true 删除全部 ，else false 删除指定一条
	 */
	private void delDynamicMessage(final Boolean isAll, String ids,
			final int position) {
		// An empty id string does nothing at all.
		if (!TextUtils.isEmpty(ids)) {
			// Deleting all shows progress and closes the screen on success. Deleting one removes
			// the row at once, before the server replies, and the row is not put back on error.
			if (isAll)
				isShowDialog(true);
			else {
				list.remove(position);
				adapter.setData(list);
			}
			NoticeApi.getInstance(mContext).ignore(ids, "0",
					new ResultCallback<Ignore>() {
						@Override
						public void onEntitySuccess(Result<Ignore> entity) {
							isShowDialog(false);
							if (isAll)
								finish();
						}

						@Override
						public void onEntityError(Result<Ignore> err) {
							isShowDialog(false);
							MessageToast.showToast(err.error_msg,
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onException(Result<Ignore> e) {
							isShowDialog(false);
							MessageToast.showToast(R.string.network_error,
									Toast.LENGTH_SHORT);
						}
					});
		}
	}

	/**
	 * Callback passed to the detail screen. It removes the row at position and ignores type and
	 * feedId.
	 */
	public class IDynamicListener extends DynamicListener {
		@Override
		public void deleteSubject(int type, int position, String feedId) {
			list.remove(position);
			adapter.setData(list);
		}
	}
}
