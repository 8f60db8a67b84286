/*
 * A friend picker screen whose launch mode, fromFlag, chooses where the list comes from. Mode 0 or
 * 1 shows the local database cache and then reloads from the server. Mode 2 fetches friends not
 * yet in a circle, and modes 3 and 4 page through QQ or Sina weibo friends with pull-to-refresh.
 * Mode 5 reads phone contacts and may drop those the server reports back. Each loaded User gets a
 * one-character index key in mFrindPy from createKey and toPinyinCase, mList is sorted by it, and
 * setFriendAdapter wraps the list in a fresh QuanFrindAdapter. The adapter reports selections back
 * through selectFriendListener, and the OK button returns them as comma-joined ids or phone
 * numbers in the result intent.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragment;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.account.ManagerAddFriendsActivity;
import com.briveno.qiekenao.activity.account.OauchActivity;
import com.briveno.qiekenao.activity.account.OauthUtil;
import com.briveno.qiekenao.activity.chat.ChatSingleActivity;
import com.briveno.qiekenao.adapter.QuanFrindAdapter;
import com.briveno.qiekenao.support.api.DBUserApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.qiekenao.view.MyLetterListView;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ids;
import com.briveno.qknbasic.api.entity.OtherUser;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.CustomDialog;
import com.google.gson.Gson;

import common.database.string.DBString;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;
import common.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class SelectFriendActivity extends BaseFragmentActivity implements View.OnClickListener,
		QuanFrindAdapter.SelectFriendListener, MyLetterListView.OnTouchingLetterChangedListener, OauthUtil.BindListener {

	/**
	 * Log tag passed to Logger.
	 */
	public static final String TAG = "SelectFriendActivity";
	private ExpandListView mListView;
	/**
	 * Master list that every loading path fills and sorts by mFrindPy; search results are taken
	 * from it, and clearing the search box shows it again.
	 */
	private ArrayList<User> mList;
	/**
	 * Search hits copied from mList; it is set only by searchFriendList, and item clicks index it
	 * instead of mList while isSearchList is true.
	 */
	private ArrayList<User> mListTemp;
	/**
	 * Copy of the latest selection the adapter reported; it stays null until the first report,
	 * which the OK button treats the same as an empty selection.
	 */
	private ArrayList<User> mSelectArrayList;
	private QuanFrindAdapter mChatListAdapter;
	private ImageView ivClear;
	private TextView mOverlay, tvTitle;
	private Button btnBack, btnSearch, btnOK;
	private MyLetterListView mLetterListView;
	/**
	 * Hides the overlay 500 ms after a letter-bar touch; it is kept apart from
	 * mOverlayHandlerCallback so each removeCallbacks cancels only its own pending hide.
	 */
	private OverlayThread mOverlayThread;
	private WindowManager mWindowManager;
	/**
	 * Hides the overlay 500 ms after invokeOverlay; it is created in onCreate together with the
	 * overlay window.
	 */
	private Runnable mOverlayHandlerCallback;
	private InvokeOverlayCallback mInvokeOverlayCallback;
	/**
	 * Created together with the activity on the main thread, so the delayed overlay hides run
	 * there.
	 */
	private Handler mHandler = new Handler();
	private AsyncQueryHandler asyncQuery;
	/**
	 * True while mListTemp is on screen; it decides which list item clicks index and whether
	 * clearing the search box restores mList.
	 */
	private boolean isSearchList;
	/**
	 * Sent only to tesklistByNotCircle in mode 2; it is read from the CircleId extra and is null
	 * when the extra is absent.
	 */
	private String mCircleId = "";// 圈群id
	/**
	 * Keys of the ContentValues built for each contact row in MyAsyncQueryHandler.
	 */
	private static final String SORT_KEY = "sort_key";
	private static final String NAME = "name";
	private static final String NUMBER = "number";
	private AutoCompleteTextView etSearch;
	/**
	 * Callers pass these request codes through actionLaunch; onClick picks the result intent's
	 * target class from REQUESTCODE_TRIBE, REQUESTCODE_CREATE and REQUESTCODE_ADD_FRIEND.
	 */
	public static final int REQUESTCODE_TRIBE = 101;
	public static final int REQUESTCODE_CREATE = 102;
	public static final int REQUESTCODE_ADD_FRIEND = 103;
	public static final int REQUESTCODE_REGISTER = 104;
	public static final int REQUESTCODE_ADD_FRIEND_TRIBE = 105;
	public static final int REQUESTCODE_FRIENDS = 106;

	// 界面启动方式 0：我的好友，1：同行创建圈，2：邀请好友进圈，3：腾讯微博建圈，4新浪微博建圈，5：手机通讯录
	private int fromFlag;
	/**
	 * onNewIntent always overwrites this with the extra, which defaults to 0 when missing.
	 */
	private int requestCode = -1;

	/**
	 * Current weibo page. onFootRefresh increments it before the request, and a failed or empty
	 * page greater than 1 rolls it back.
	 */
	private int page = 1;
	private int pageSize = 200;
	/**
	 * Uppercase A to Z set that toPinyinCase checks a leading letter against; setFontLetter fills
	 * it in onCreate, or lazily if it is still null.
	 */
	private HashMap<String, String> htFont = null;
	/**
	 * Ids to show as already selected. They are read from the intent only in mode 1 and rewritten
	 * on every selection change, so a rebuilt adapter marks the same users again.
	 */
	private String[] selectUser;// 已选择的好友ID
	/**
	 * Registers this activity as the bind listener before the re-authorization screen is launched.
	 */
	private OauthUtil mOauthUtil = null;

	/**
	 * mContext must be an Activity, because it is cast. The request code goes both to
	 * startActivityForResult and into the requestCode extra, which onClick reads to choose the
	 * result's target class.
	 */
	public static void actionLaunch(Context mContext, int fromFlag, String CircleId, int requestCode, String[] userId) {
		Intent intent = new Intent(mContext, SelectFriendActivity.class);
		intent.putExtra("CircleId", CircleId);
		intent.putExtra("fromFlag", fromFlag);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("selectUser", userId);
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The fragment receives the result under request code 0, while the requestCode extra still
	 * carries the caller's code for onClick.
	 */
	public static void actionLaunch(Context mContext, BaseFragment fragment, int fromFlag, String CircleId, int requestCode, String[] userId) {
		Intent intent = new Intent(mContext, SelectFriendActivity.class);
		intent.putExtra("CircleId", CircleId);
		intent.putExtra("fromFlag", fromFlag);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("selectUser", userId);
		fragment.startActivityForResult(intent, 0);
	}
	
	/**
	 * Starts without expecting a result; CircleId and requestCode are absent, so mCircleId becomes
	 * null and requestCode 0.
	 */
	public static void actionLaunch(Context mContext, int fromFlag) {
		Intent intent = new Intent(mContext, SelectFriendActivity.class);
		intent.putExtra("fromFlag", fromFlag);
		mContext.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWindowManager.removeView(mOverlay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_friend_activity);
		// Extras are read first, so fromFlag, mCircleId and selectUser are set before the title,
		// buttons and data source are chosen from them.
		onNewIntent(getIntent());
		setFontLetter();
		mOauthUtil = new OauthUtil(this);
		mList = new ArrayList<User>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.select_contacts));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOK = (Button) findViewById(R.id.btn_option);
		etSearch = (AutoCompleteTextView) findViewById(R.id.et_search);
		etSearch.setHint(getResources().getString(R.string.search_friend_connect));
		btnSearch = (Button) findViewById(R.id.btn_search);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		ivClear.setVisibility(View.VISIBLE);
		mLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		mListView = (ExpandListView) findViewById(R.id.mListView);
		// Starting adapter over the still empty mList; setFriendAdapter replaces it once data
		// arrives.
		mChatListAdapter = new QuanFrindAdapter(mContext, mList, this, mInvokeOverlayCallback, fromFlag);
		mListView.setAdapter(mChatListAdapter);

		// 0：我的好友，1：同行创建圈，2：邀请好友进圈，3：腾讯微博建圈，4新浪微博建圈，5：手机通讯录
		if (fromFlag == 0) {//我的好友
			tvTitle.setText(R.string.my_friend);
			btnOK.setVisibility(View.GONE);
		} else if (fromFlag == 3 || fromFlag == 4) {//微博第三方朋友
			btnOK.setVisibility(View.GONE);
			// Weibo modes turn on both header and footer refresh, which refreshListener turns into
			// page reloads and next-page requests.
			mListView.setonRefreshListener(refreshListener, true, true);
		} else if (fromFlag == 5) {//本地联系人
			btnOK.setVisibility(View.VISIBLE);
			btnOK.setBackgroundResource(R.drawable.btn_send_feed_selector);
		}else {
			btnOK.setVisibility(View.VISIBLE);
			btnOK.setBackgroundResource(R.drawable.btn_save_icon_selector);
		}
		mLetterListView.setOnTouchingLetterChangedListener(this);
		btnBack.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		try {
			// 切换字母时在屏幕中间显示当前字母
			initOverlay();
			mOverlayThread = new OverlayThread();
			mInvokeOverlayCallback = new InvokeOverlayCallback();
			mOverlayHandlerCallback = new Runnable() {
				@Override
				public void run() {
					mOverlay.setVisibility(View.GONE);
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 从不同的入口进入
		if (fromFlag == 0 || fromFlag == 1) {// 0：我的好友，1：同行创建圈
			loadFriendsData();
		} else if (fromFlag == 2) {// 2：邀请好友进圈
			isShowDialog(true);
			tesklistByNotCircle(mCircleId);
		} else if (fromFlag == 3) {// 3：腾讯微博建圈
			isShowDialog(true);
			taskOauthFriendList(Users.getQQToken(mContext), Users.getQQOpenId(mContext), "qq_weibo", 1, page);
		} else if (fromFlag == 4) {// 4新浪微博建圈
			isShowDialog(true);
			taskOauthFriendList(Users.getSinaToken(mContext), Users.getSinaOpenId(mContext),
					"sina_weibo", 1, page);
		} else if (fromFlag == 5) {// 5：手机通讯录
			// The dialog shown here is closed from onQueryComplete or from teskLocalContact,
			// depending on the contact sync state.
			isShowDialog(getString(R.string.contactnotice_tip), true);
			asyncQuery = new MyAsyncQueryHandler(getContentResolver());
			Uri uri = Uri.parse("content://com.android.contacts/data/phones");
			// sort_key must stay the fourth column, because onQueryComplete reads it by index 3
			// instead of by name.
			String[] projection = new String[] { "_id", "display_name", "data1", "sort_key" };
			asyncQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
		}
		// Clearing the box after a search restores mList and turns weibo refresh back on, since
		// searchFriendList switched it off while results were shown.
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 当手机清空输入的文字时换回原来的列表数据
				if (TextUtils.isEmpty(s) && isSearchList) {
					isSearchList = false;
					if (fromFlag == 3 || fromFlag == 4) {
						mListView.setonRefreshListener(refreshListener, true, true);
					}
					setFriendAdapter(mList);
				}
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the default editor
				// handling still run.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
					onSeachClick();
				}
				return false;
			}
		});
		// Any scroll state change, start or stop, hides the soft keyboard.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * 滚动的时候收起软键盘
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Logger.d(TAG, "onScrollStateChanged:");
				DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			mCircleId = intent.getStringExtra("CircleId");
			fromFlag = intent.getIntExtra("fromFlag", 0);
			requestCode = intent.getIntExtra("requestCode", 0);
			if (fromFlag == 1) {// 同行创建圈时需要标记
				selectUser = intent.getStringArrayExtra("selectUser");
			}
		}
	}

	private void initOverlay() {
		// The letter overlay is a separate window that cannot take focus or touches, so touches
		// still reach the list under it. It starts invisible, and if addView throws, the exception
		// is printed and the view stays unattached.
		mOverlay = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_select_friend_overlay, null);
		mOverlay.setVisibility(View.INVISIBLE);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		try {
			mWindowManager.addView(mOverlay, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new adapter is built on every call. Preselected ids are marked before the rows are added,
	 * so they show as selected at once. An empty list skips both steps and shows no rows.
	 */
	private void setFriendAdapter(ArrayList<User> frindArrayList) {
		mChatListAdapter = new QuanFrindAdapter(mContext, frindArrayList, this, mInvokeOverlayCallback, fromFlag);
		if (frindArrayList.size() > 0) {
			if (selectUser != null) {
				mChatListAdapter.remarkSelectStatus(selectUser);
			}
			mChatListAdapter.addAll(frindArrayList);
		}
		mChatListAdapter.setmSelectFriendListener(this);
		mListView.setAdapter(mChatListAdapter);
	}

	/**
	 * Every call restarts the 500 ms hide timer. For example, calls at 0 ms and 300 ms keep the
	 * overlay up until 800 ms.
	 */
	private void invokeOverlay(String nick) {
		if (!isFinishing()) {
			mOverlay.setVisibility(View.VISIBLE);
			mOverlay.setText(nick);
			mHandler.removeCallbacks(mOverlayHandlerCallback);
			mHandler.postDelayed(mOverlayHandlerCallback, 500);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			finish();
			break;
		case R.id.btn_option:// 确定选择
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			// All three result extras are always sent, and they stay empty unless the mode fills
			// them.
			String userIds = "";
			String telphone = "";
			String number = "";
			if (mSelectArrayList != null && mSelectArrayList.size() > 0) {
				// In modes 1 and 2, both builders get the same comma-joined user ids: ids a, b and
				// c give "a,b,c" in both userIds and number, with no trailing comma.
				if (fromFlag == 1 || fromFlag == 2) {// 同行创建或添加好友进圈时
					StringBuilder stringBuilder1 = new StringBuilder();
					StringBuilder stringBuilder2 = new StringBuilder();
					for (int i = 0; i < mSelectArrayList.size(); i++) {
						if (i == mSelectArrayList.size() - 1) {
							stringBuilder1.append(mSelectArrayList.get(i).userid);
							stringBuilder2.append(mSelectArrayList.get(i).userid);
						} else {
							stringBuilder1.append(mSelectArrayList.get(i).userid).append(",");
							stringBuilder2.append(mSelectArrayList.get(i).userid).append(",");
						}
					}
					userIds = stringBuilder1.toString();
					number = stringBuilder2.toString();
				} else if (fromFlag == 5) {// 手机通讯录
					StringBuilder stringBuilder1 = new StringBuilder();
					for (int i = 0; i < mSelectArrayList.size(); i++) {
						if (i == mSelectArrayList.size() - 1) {
							stringBuilder1.append(mSelectArrayList.get(i).phone);
						} else {
							stringBuilder1.append(mSelectArrayList.get(i).phone).append(",");
						}
					}
					telphone = stringBuilder1.toString();
				}
				// If requestCode matches none of the three codes, the intent has no component and
				// only carries the extras back to the caller.
				Intent intent = new Intent();
				if (requestCode == REQUESTCODE_TRIBE) {// 返回圈成员界面
					intent = new Intent(this, TribeMemberActivity.class);
				} else if (requestCode == REQUESTCODE_CREATE) {// 进入创建活动界面选择好友
					intent = new Intent(this, CreateGameTribeActivity.class);
				}else if (requestCode == REQUESTCODE_ADD_FRIEND ) {// 从通讯录加好友界面添加好友
					intent = new Intent(this, ManagerAddFriendsActivity.class);
					intent.putExtra("type", "Contacts");
				}
				intent.putExtra("userIds", userIds);
				intent.putExtra("telPhone", telphone);
				intent.putExtra("number", number);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// With nothing selected, only mode 1 launched with REQUESTCODE_CREATE returns, and
				// it returns result code 1000, not RESULT_OK. Mode 1 with any other request code
				// does nothing, and all other modes show a toast.
				if (fromFlag == 1) {// 同行创建圈时，没选择一个朋友也可以创建圈
					if (requestCode == REQUESTCODE_CREATE) {
						Intent intent2 = new Intent(mContext, CreateGameTribeActivity.class);
						intent2.putExtra("userIds", "");
						intent2.putExtra("number", "");
						setResult(1000, intent2);
						((Activity) mContext).finish();
					}
				} else {
					Messager.showToast(mContext, mContext.getResources().getString(R.string.please_choose_friends)	, Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.iv_clear:// 清空搜索
			etSearch.setText("");
			break;
		case R.id.btn_search:// 搜索
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			onSeachClick();
			break;
		}

	}

	private void onSeachClick() {
		// Trimmed text is searched, so input made only of spaces counts as empty and shows a tip
		// instead.
		String nickName = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(mContext, getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
		} else {
			searchFriendList(nickName);
		}
	}

	// 选择的朋友
	@Override
	public void selectFriendListener(ArrayList<User> friendList) {
		mSelectArrayList = new ArrayList<User>(friendList);
		selectUser = new String[friendList.size()];
		for (int i = 0; i < friendList.size(); i++) {
			selectUser[i] = friendList.get(i).userid;
		}
	}

	@Override
	public void inviteFriend(String nickname) {
		if (fromFlag == 3) {
			teskInviteAddFriend("qq_weibo", nickname);
		} else if (fromFlag == 4) {
			teskInviteAddFriend("sina_weibo", nickname);
		}
	}

	@Override
	public void onItemClickLinstener(int position) {
		Logger.d(TAG, "onItemClickListener position:" + position);
		User frind;
		if (isSearchList) {
			frind = mListTemp.get(position);
		} else {
			frind = mList.get(position);
		}
		if (frind != null) {
			ChatSingleActivity.actionLaunch(mContext, frind);
		}
	}

	private void loadFriendsData() {
		// Shows the cached friends first, each given an index key and sorted, with the list swap
		// posted to the UI thread. Whether the cache succeeded, was empty or threw, the server
		// list is then fetched with init false, so no dialog appears; a cancelled load fetches
		// nothing.
		DBUserApi.getInstance().loadUsersOrder(Users.getUserid(this), new IDBCallback<List<User>>() {

			@Override
			public void success(List<User> callback, ICancelable... cancelables) {
				// 先显示本地缓存的好友，再从服务器重新获取
				ArrayList<User> list = new ArrayList<User>();
				if (callback != null && callback.size() > 0) {
					for (int i = 0; i < callback.size(); i++) {
						User frind = callback.get(i);
						frind.mFrindPy = toPinyinCase(createKey(frind.nickname));
						list.add(frind);
					}
					Collections.sort(list, new Comparator<User>() {
						@Override
						public int compare(User lhs, User rhs) {
							return lhs.mFrindPy.compareTo(rhs.mFrindPy);
						}
					});
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mList.clear();
							mList.addAll(list);
							setFriendAdapter(mList);
						}
					});
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.temp_no_friend), Toast.LENGTH_SHORT).show();
				}
				teskGetFriendList(Users.getUserid(mContext), false);
			}

			@Override
			public void canceled() {
			}

			@Override
			public void exception(Exception e, ICancelable... cancelables) {
				teskGetFriendList(Users.getUserid(mContext), false);
			}

		});

	}

	// 添加了朋友后重新获取朋友数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only after RESULT_OK from request code 2001 or the chat screen. In search mode
		// it reruns the current query over mList as it stands instead of refetching.
		if (resultCode == RESULT_OK && (requestCode == 2001 || requestCode == ChatSingleActivity.REQUEST_CODE)) {// 添加朋友成功后返回回来
			if (isSearchList) {
				onSeachClick();
			} else {
				teskGetFriendList(Users.getUserid(mContext), false);
			}
		}
	}

	/**
	 * Matches are case-sensitive substrings of the nickname, and users without a nickname are
	 * skipped. With no match, the toast appears while the shown list, isSearchList and refresh
	 * settings stay as they were. With matches, refresh is turned off while the results are shown.
	 */
	private void searchFriendList(String charSequence) {
		mListTemp = new ArrayList<User>();
		for (int i = 0; i < mList.size(); i++) {
			User frind = mList.get(i);
			if (!TextUtils.isEmpty(frind.nickname) && frind.nickname.contains(charSequence)) {
				mListTemp.add(frind);
			}
		}
		if (mListTemp.size() > 0) {
			isSearchList = true;
			mListView.setonRefreshListener(refreshListener, false, false);
			setFriendAdapter(mListTemp);
		} else {
			Toast.makeText(mContext, getResources().getString(R.string.no_find_friend), Toast.LENGTH_SHORT).show();
		}
	}

	/******************************************************************************************************
	 * 访问网络
	 ******************************************************************************************************/
	private void teskGetFriendList(final String id, final boolean init) {
		if (init)
			isShowDialog(true);
		FriendApi api = FriendApi.getInstance(mContext);
		api.list(id, new ResultCallback<Page<User>>() {
			@Override
			public void onEntityError(Result<Page<User>> entity) {
				if (init)
					isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				if (init)
					isShowDialog(false);
				mList.clear();
				if (entity.data.total > 0) {
					for (int i = 0; i < entity.data.list.size(); i++) {
						User frind = entity.data.list.get(i);
						frind.mFrindPy = toPinyinCase(createKey(frind.nickname));
						mList.add(frind);
					}
					Collections.sort(mList, new Comparator<User>() {
						@Override
						public int compare(User lhs, User rhs) {
							return lhs.mFrindPy.compareTo(rhs.mFrindPy);
						}
					});
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.temp_no_friend), Toast.LENGTH_SHORT).show();
				}
				setFriendAdapter(mList);
				DBUserApi.getInstance().saveUsersToCacheAsync(id, entity.data.list, new IDBCallback<DBString>() {
					@Override
					public void success(DBString callback, ICancelable... cancelables) {
					}

					@Override
					public void canceled() {
					}

					@Override
					public void exception(Exception e, ICancelable... cancelables) {
					}
				});
			}

			@Override
			public void onException(Result<Page<User>> e) {
				if (init)
					isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Uploads the contacts as JSON. Each id in the comma-separated reply is looked up in mList
	 * using a throwaway User that holds just that id, and at most one entry is removed per id.
	 * With ids "7,9", for example, the rows matching 7 and 9 are dropped and the list refreshed.
	 */
	public void teskLocalContact(String contact) {
		OtherApi api = OtherApi.getInstance(mContext);
		api.contact(contact, new ResultCallback<Ids>() {
			@Override
			public void onEntityError(Result<Ids> entity) {
				isShowDialog(getString(R.string.contactnotice_tip), false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Ids> entity) {
				isShowDialog(getString(R.string.contactnotice_tip), false);
				if (!TextUtils.isEmpty(entity.data.ids)) {
					String[] id = entity.data.ids.split(",");
					for (int i = 0; i < id.length; i++) {
						User userEntity = new User();
						userEntity.userid = id[i];
						int index = mList.indexOf(userEntity);
						if (index != -1)
							mList.remove(index);
					}
					refreshList();
				} else {
					mChatListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onException(Result<Ids> e) {
				isShowDialog(getString(R.string.contactnotice_tip), false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Adds to mList without clearing it first; in mode 2 this runs once from onCreate, when mList
	 * is still empty.
	 */
	public void tesklistByNotCircle(final String id) {
		FriendApi api = FriendApi.getInstance(mContext);
		api.listByNotCircle(id, new ResultCallback<Page<User>>() {
			@Override
			public void onEntityError(Result<Page<User>> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				isShowDialog(false);
				if (entity.data.total > 0) {
					for (int i = 0; i < entity.data.list.size(); i++) {
						User frind = entity.data.list.get(i);
						frind.mFrindPy = toPinyinCase(createKey(frind.nickname));
						mList.add(frind);
					}
					Collections.sort(mList, new Comparator<User>() {
						@Override
						public int compare(User lhs, User rhs) {
							return lhs.mFrindPy.compareTo(rhs.mFrindPy);
						}
					});
					setFriendAdapter(mList);
				} else {
					Toast.makeText(mContext, getResources().getString(R.string.temp_no_friend_add), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onException(Result<Page<User>> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Callers always pass type 1. Error codes 25001 and 25002 open the token dialog, with 1 in QQ
	 * mode and 2 otherwise. Other failures roll the page field back only when it still equals the
	 * requested page and is above 1, so a stale reply cannot undo a newer page change.
	 */
	private void taskOauthFriendList(String toKen, String openId, String otherType, int type, final int page) {
		OtherApi.ParamOauthFriend param = new OtherApi.ParamOauthFriend();
		param.other_token = toKen;
		param.other_openid = openId;
		param.other_type = otherType;
		param.type = String.valueOf(type);
		param.page = String.valueOf(page);
		OtherApi api = OtherApi.getInstance(mContext);
		api.oauthFriend(param, new ResultCallback<Page<OtherUser>>() {
			@Override
			public void onEntityError(Result<Page<OtherUser>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				if (entity.error_code.equals("25001") || entity.error_code.equals("25002")) {
					if (fromFlag == 3) {
						getTokenDialog(1);
					} else {
						getTokenDialog(2);
					}
				} else {
					if (page > 1 && SelectFriendActivity.this.page == page) SelectFriendActivity.this.page--;
					Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onEntitySuccess(Result<Page<OtherUser>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				if (entity.data.list != null && entity.data.list.size() > 0) {
					// Page 1 replaces the whole list, and later pages are added to it.
					// notifyDataSetChangeds then re-sorts all rows, so new rows land under their
					// letters instead of at the end.
					if (page == 1) {
						mList.clear();
						for (int i = 0; i < entity.data.list.size(); i++) {
							OtherUser otherUser = entity.data.list.get(i);
							try {
								updateView(otherUser.nickname, otherUser.name, otherUser.avatar, otherUser.userid, "", createKey(otherUser.nickname));
							} catch (OutOfMemoryError e) {
								System.gc();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						notifyDataSetChangeds();
					} else {
						for (int i = 0; i < entity.data.list.size(); i++) {
							OtherUser otherUser = entity.data.list.get(i);
							updateView(otherUser.nickname, otherUser.name, otherUser.avatar, otherUser.userid, "", createKey(otherUser.nickname));
						}
						notifyDataSetChangeds();
					}
				} else if (page > 1 && SelectFriendActivity.this.page == page) {
					SelectFriendActivity.this.page--;
				}
			}

			@Override
			public void onException(Result<Page<OtherUser>> e) {
				if (page > 1 && SelectFriendActivity.this.page == page) SelectFriendActivity.this.page--;
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

		});

	}

	private void teskInviteAddFriend(String type, String nickname) {
		isShowDialog(true);
		OtherApi api = OtherApi.getInstance(mContext);
		api.invite(type, nickname, new ResultCallback<Void>() {
			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.invite_sent_success), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/******************************************************************************************************
	 * 自定义功能
	 ******************************************************************************************************/
	// 刷新列表
	private void notifyDataSetChangeds() {
		Collections.sort(mList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return lhs.mFrindPy.compareTo(rhs.mFrindPy);
			}
		});
		refreshList();
	}

	// 创建拼音key
	private String createKey(String name) {
		String fontStr = "";
		if (TextUtils.isEmpty(name)) {
			fontStr = "#";
		} else {
			String keys = name.substring(0, 1);
			if (TextUtil.containsChinese(keys)) {
				String[] pinyin;
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(keys.charAt(0));
					if (pinyin != null) {
						fontStr = toPinyinCase(pinyin[0]);
					}
				} catch (OutOfMemoryError e) {
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				fontStr = toPinyinCase(keys);
			}
		}
		return fontStr;
	}

	/**
	 * The result is always "#" or one uppercase letter A to Z. Brackets, digits, underscores and
	 * dashes map to "#", and other characters are uppercased and kept only if htFont holds them:
	 * "zhang" gives "Z", "9x" gives "#". A null or empty key throws inside the try, and the
	 * exception is swallowed, leaving "#". Running a result through again gives the same value.
	 */
	private String toPinyinCase(String key) {
		String fontStr = "#";
		try {
			String str = "" + key.charAt(0);
			if (str.equals("(")) {
				fontStr = "#";
			} else if (GeneralUtil.isNumeric(str)) {
				fontStr = "#";
			} else if (str.equals("#")) {
				fontStr = str;
			} else if (str.equals("_")) {
				fontStr = "#";
			} else if (str.equals("-")) {
				fontStr = "#";
			} else {
				if (htFont == null) {
					setFontLetter();
				}
				String letter = htFont.get(str.toUpperCase());
				if (TextUtils.isEmpty(letter)) {
					fontStr = "#";
				} else {
					fontStr = str.toUpperCase();
				}
			}
		} catch (Exception e) {
		}
		return fontStr;
	}

	// 绑定数据
	private void updateView(String nickname, String name, String avatar, String userId, String tellphone, String sort) {
		User frind = new User();
		frind.nickname = nickname;
		frind.mFrindPy = toPinyinCase(sort);
		frind.avatar = avatar;
		frind.userid = userId;
		frind.phone = tellphone;
		frind.name = name;
		mList.add(frind);
	}

	/**
	 * One entry of the JSON body for teskLocalContact; equality and hashing look only at id.
	 */
	private static class Contact {
		private String id;
		private String mobile;
		private String name;

		private static Contact valueOf(User entity) {
			Contact contact = new Contact();
			contact.id = entity.userid;
			contact.mobile = entity.phone;
			contact.name = entity.nickname;
			return contact;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Contact other = (Contact) obj;
			if (id == null) {
				if (other.id != null) {
					return false;
				}
			} else if (!id.equals(other.id)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Gson writes each Contact's fields by name, giving a JSON array of objects with id, mobile
	 * and name. A null or empty list gives "[]".
	 */
	private String toRequestParam(ArrayList<User> list) {
		List<Contact> param = new ArrayList<Contact>();
		if (list != null) {
			for (User entity : list) {
				param.add(Contact.valueOf(entity));
			}
		}
		Gson json = new Gson();
		return json.toJson(param);
	}

	/******************************************************************************************************
	 * 控件触动监听
	 ******************************************************************************************************/
	public class InvokeOverlayCallback {
		public void onCallback(String nick) {
			invokeOverlay(nick);
		}
	}

	@Override
	public void onTouchingLetterChanged(String key) {
		final ArrayList<User> mList = mChatListAdapter.getQuanList();
		for (int j = 0, count = mList.size(); j < count; j++) {
			if (mList.get(j).mFrindPy.equals(key)) {
				mListView.setSelection(j);
				if (!((BaseFragmentActivity) mContext).isFinishing()) {
					mOverlay.setText(key);
					mOverlay.setVisibility(View.VISIBLE);
					mHandler.removeCallbacks(mOverlayThread);
					mHandler.postDelayed(mOverlayThread, 500);
				}
				break;
			}
		}

	}

	/**
	 * A Runnable posted on mHandler, not a thread of its own, so it runs on the main thread.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if (!((BaseFragmentActivity) mContext).isFinishing()) {
				mOverlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取内容提供者数据
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A leading +86 is removed from each number before it is stored. The contact row _id
			// becomes the userid, and sort_key is reduced to its index letter.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					ContentValues cv = new ContentValues();
					cursor.moveToPosition(i);
					String ID = cursor.getString(cursor.getColumnIndex("_id"));
					String name = cursor.getString(cursor.getColumnIndex("display_name"));
					String number = cursor.getString(cursor.getColumnIndex("data1"));
					String sort_key = cursor.getString(3);
					if (number.startsWith("+86")) {
						cv.put(SelectFriendActivity.NAME, name);
						cv.put(SelectFriendActivity.NUMBER, number.substring(3));
						cv.put(SelectFriendActivity.SORT_KEY, sort_key);
						number = number.substring(3);
					} else {
						cv.put(SelectFriendActivity.NAME, name);
						cv.put(SelectFriendActivity.NUMBER, number);
						cv.put(SelectFriendActivity.SORT_KEY, sort_key);
					}
					String fontStr = toPinyinCase(sort_key);
					updateView(name, "", null, ID, number, fontStr);
				}
				// If contacts were synced before, the list goes to the server, which replies with
				// ids to drop; otherwise it is shown as it is. The dialog is closed on both paths,
				// teskLocalContact closing it in its callbacks.
				if (mList != null) {
					boolean isSyn = Users.getSynContact(mContext);// 是否已经同步过用户的通信录
					if (isSyn) {
						String contact = toRequestParam(mList);
						teskLocalContact(contact);
					} else {
						isShowDialog(getString(R.string.contactnotice_tip), false);
						refreshList();
					}
				}
			} else {
				isShowDialog(getString(R.string.contactnotice_tip), false);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Only which keys are present matters, because toPinyinCase returns the uppercased character
	 * itself, not the stored value.
	 */
	public void setFontLetter() {
		htFont = new HashMap<String, String>();
		htFont.put("A", "A");
		htFont.put("B", "B");
		htFont.put("C", "C");
		htFont.put("D", "D");
		htFont.put("E", "E");
		htFont.put("F", "F");
		htFont.put("G", "G");
		htFont.put("H", "H");
		htFont.put("I", "I");
		htFont.put("J", "J");
		htFont.put("K", "K");
		htFont.put("L", "L");
		htFont.put("M", "M");
		htFont.put("N", "N");
		htFont.put("O", "O");
		htFont.put("P", "P");
		htFont.put("Q", "Q");
		htFont.put("R", "R");
		htFont.put("S", "S");
		htFont.put("T", "T");
		htFont.put("U", "U");
		htFont.put("V", "V");
		htFont.put("W", "W");
		htFont.put("X", "X");
		htFont.put("Y", "Y");
		htFont.put("Z", "Z");
	}

	/**
	 * Weibo list paging: the header resets to page 1, which replaces the list, and the footer asks
	 * for the next page by incrementing the counter first.
	 */
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

		}

		@Override
		public void onItemClickListener(View view, int position) {

		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			if (fromFlag == 3) {
				taskOauthFriendList(Users.getQQToken(mContext), Users.getQQOpenId(mContext), "qq_weibo", 1,
						page);
			} else {
				taskOauthFriendList(Users.getSinaToken(mContext), Users.getSinaOpenId(mContext),
						"sina_weibo", 1, page);
			}
		}

		@Override
		public void onFootRefresh() {// 加载下一页
			if (fromFlag == 3) {
				taskOauthFriendList(Users.getQQToken(mContext), Users.getQQOpenId(mContext), "qq_weibo", 1,
						++page);
			} else {
				taskOauthFriendList(Users.getSinaToken(mContext), Users.getSinaOpenId(mContext),
						"sina_weibo", 1, ++page);
			}
		}
	};

	@Override
	public void bindSinaQQ() {
		if (fromFlag == 3 && !TextUtils.isEmpty(Users.getQQToken(mContext))) {
			taskOauthFriendList(Users.getQQToken(mContext), Users.getQQOpenId(mContext), "qq_weibo", 1,
					page);
		} else if (fromFlag == 4 && !TextUtils.isEmpty(Users.getSinaToken(mContext))) {
			taskOauthFriendList(Users.getSinaToken(mContext), Users.getSinaOpenId(mContext), "sina_weibo",
					1, page);
		}
	}

	// 获取token过期对话框
	public void getTokenDialog(final int type) {
		CustomDialog dialog = new CustomDialog(mContext, getString(R.string.prompt_dialog_title), getString(R.string.oauth_expired), false,
				new CustomDialog.IOnClickLinstener() {
					@Override
					public void onClick(Dialog dialog, int position) {
						dialog.dismiss();
						switch (position) {
						case 0:// 绑定微博
							try {
								mOauthUtil.setBindListener(SelectFriendActivity.this);
								OauchActivity.actionLaunch(SelectFriendActivity.this, type, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 1:// 取消对话框
							break;
						}
					}
				});
		dialog.show();
	}

	/**
	 * Network and query callbacks call this, so the adapter refresh is posted to the UI thread.
	 */
	public void refreshList() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mChatListAdapter.notifyDataSetChanged();
			}
		});
	}

}
