/*
 * Shows the user's friends in a list keyed by the first letter of each nickname, and lets the user
 * search it, jump by letter, and pick friends whose ids, phones or avatars go back to the caller
 * in a result intent. An int flag from the launching intent chooses the source: the local cache
 * and then the server friend list (0, 1), the server's friends outside a circle (2), or paged QQ
 * or Sina friends from an OAuth service (3, 4), who can also be invited. Every loader computes a
 * one-letter key per user with createKey and toPinyinCase and sorts mList by it, so the letter
 * sidebar and a floating letter overlay can find sections. mList holds the full list and mListTemp
 * a search result, with isSearchList saying which one is shown; setFriendAdapter rebuilds the
 * adapter, and the adapter reports selections back through selectFriendListener.
 */
package com.briveno.qiekenao.ui.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.QuanFrindAdapter;
import com.briveno.qiekenao.db.api.DBUserApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.common.account.OauchActivity;
import com.briveno.qiekenao.ui.common.chat.ChatSingleActivity;
import com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity;
import com.briveno.qiekenao.ui.common.tribe.TribeMemberActivity;
import com.briveno.qiekenao.ui.friends.ManagerAddFriendsActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.MyLetterListView;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.GeneralUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.FriendApi;
import com.briveno.qknbasic.api.OtherApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Ids;
import com.briveno.qknbasic.api.entity.OtherUser;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;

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

// 选择好友
public class SelectFriendActivity extends BaseFlingBackActivity
		implements View.OnClickListener, QuanFrindAdapter.SelectFriendListener, MyLetterListView.OnTouchingLetterChangedListener
{
	public static final String TAG = "SelectFriendActivity";
	/**
	 * Created with the activity, so it runs on the main thread; used to hide the letter overlay
	 * 500 ms later, and cleared in onDestroy.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Request codes passed through actionLaunch; onClick uses TRIBE, CREATE and ADD_FRIEND to
	 * choose the result intent's target class, and CREATE also decides the empty-selection path
	 * for fromFlag 1.
	 */
	public static final int REQUESTCODE_TRIBE = 101;
	public static final int REQUESTCODE_CREATE = 102;
	public static final int REQUESTCODE_ADD_FRIEND = 103;
	public static final int REQUESTCODE_REGISTER = 104;
	public static final int REQUESTCODE_ADD_FRIEND_TRIBE = 105;
	public static final int REQUESTCODE_FRIENDS = 106;

	private MyLetterListView mLetterListView;
	/**
	 * Full key-sorted list for the current mode; loaders clear it or append to it, and the adapter
	 * and sidebar read what is built from it.
	 */
	private ArrayList<User> mList;
	/**
	 * Latest selection reported by the adapter; it stays null until the first report, and onClick
	 * treats null like an empty selection.
	 */
	private ArrayList<User> mSelectArrayList;
	private ExpandListView mListView;
	private QuanFrindAdapter mChatListAdapter;
	private Button btnBack;
	private Button btnOption;
	private ImageView ivClear;
	private EditText etSearch;
	private Button btnSearch;
	private TextView tvTitle;
	SwipeRefreshLayout mPullToRefreshLayout;

	/**
	 * True while the adapter shows mListTemp; item clicks and clearing the search box use it to
	 * choose between mListTemp and mList.
	 */
	private boolean isSearchList;
	private ArrayList<User> mListTemp;

	/**
	 * Circle id from the intent, used only by the fromFlag 2 query.
	 */
	private String mCircleId = "";
	/**
	 * Mode chosen by the launching intent, 0 when absent; onCreate shows which loader each value
	 * starts.
	 */
	private int fromFlag;
	/**
	 * Replaced in onNewIntent by the intent's value, which reads as 0 when the extra is absent.
	 */
	private int requestCode = -1;

	/**
	 * 1-based page of OAuth friends last requested; foot refresh raises it before the call and
	 * failures step it back.
	 */
	private int page = 1;

	/**
	 * User ids to mark when the adapter is rebuilt; read from the intent only for fromFlag 1 and
	 * 2, then replaced by every selection report.
	 */
	private String[] selectUser;

	/**
	 * Set of uppercase A to Z that toPinyinCase uses to test whether a first letter gets its own
	 * section.
	 */
	private HashMap<String, String> htFont = null;

	private SwipeRefreshLayout.OnRefreshListener onHeadRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
		/***
		 * 设置刷新数据
		 */
		@Override
		public void onRefresh()
		{
			// Only mode 0 reloads from the server on swipe; other modes just stop the spinner, and
			// modes 3 and 4 refresh through refreshListener instead.
			switch (fromFlag) {
				case 0:
					teskGetFriendList(UserHelper.mUser.userid, false);
					break;
				default:
					mPullToRefreshLayout.setRefreshing(false);
					break;
			}
		}
	};

	/**
	 * Head and foot pull handlers of the list view, installed for modes 3 and 4; both fetch from
	 * QQ when fromFlag is 3 and from Sina otherwise.
	 */
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener(){

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem)
		{

		}

		@Override
		public void onItemClickListener(View v, int position)
		{
		}

		@Override
		public void onHeadRefresh()
		{
			// Head refresh restarts at page 1, which makes taskOauthFriendList clear mList before
			// adding.
			page = 1;
			if (fromFlag == 3)
			{
				taskOauthFriendList(UserHelper.mUser.QQToken, UserHelper.mUser.QQOpenId, "qq_weibo", 1, page);
			}
			else
			{
				taskOauthFriendList(UserHelper.mUser.SinaToken, UserHelper.mUser.SinaOpenId, "sina_weibo", 1, page);
			}
		}

		@Override
		public void onFootRefresh()
		{
			if (fromFlag == 3)
			{
				// Pre-increment stores the new page before the request, e.g. 1 becomes 2, so a
				// failure handler can roll it back by comparing the field with the page it asked
				// for.
				taskOauthFriendList(UserHelper.mUser.QQToken, UserHelper.mUser.QQOpenId, "qq_weibo", 1, ++page);
			}
			else
			{
				taskOauthFriendList(UserHelper.mUser.SinaToken, UserHelper.mUser.SinaOpenId, "sina_weibo", 1, ++page);
			}
		}

	};

	private TextView mOverlay;
	private WindowManager mWindowManager;
	private InvokeOverlayCallback mInvokeOverlayCallback;
	private Runnable mOverlayHandlerCallback;
	private OverlayThread mOverlayThread;

	/**
	 * Starts the screen for a result, using requestCode both as the extra and as the activity
	 * request code; mContext must be an Activity because of the cast.
	 */
	public static void actionLaunch(Context mContext, int fromFlag, String circleId, int requestCode, String[] selectUser)
	{
		Intent intent = new Intent(mContext, SelectFriendActivity.class);
		intent.putExtra("CircleId", circleId);
		intent.putExtra("fromFlag", fromFlag);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("selectUser", selectUser);
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}

	/**
	 * Fragment variant: the fragment receives the result under request code 0, while the
	 * requestCode extra still decides how onClick builds the result.
	 */
	public static void actionLaunch(Context mContext, BaseFragment fragment, int fromFlag, String circleId, int requestCode, String[] selectUser)
	{
		Intent intent = new Intent(mContext, SelectFriendActivity.class);
		intent.putExtra("CircleId", circleId);
		intent.putExtra("fromFlag", fromFlag);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("selectUser", selectUser);
		fragment.startActivityForResult(intent, 0);
	}

	/**
	 * Plain launch with no result; CircleId is absent and requestCode reads as 0, so a save in
	 * onClick builds a bare intent.
	 */
	public static void actionLaunch(Context mContext, int fromFlag)
	{
		Intent intent = new Intent(mContext, SelectFriendActivity.class);
		intent.putExtra("fromFlag", fromFlag);
		mContext.startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes the overlay window added in initOverlay and drops pending hide runnables so none
		// of them runs after destruction.
		mWindowManager.removeView(mOverlay);
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_friend_activity);
		// Reads the extras first, because fromFlag, selectUser and requestCode drive the adapter
		// and layout choices below.
		onNewIntent(getIntent());
		setFontLetter();

		mList = new ArrayList<User>();

		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.select_contacts));
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);

		// The search bar is added as a list header, so it scrolls with the list.
		View hardView = getLayoutInflater().inflate(R.layout.layout_search_view, null);
		btnSearch = (Button) hardView.findViewById(R.id.btn_search);
		etSearch = (EditText) hardView.findViewById(R.id.et_search);
		etSearch.setHint(R.string.search_friend);
		ivClear = (ImageView) hardView.findViewById(R.id.iv_clear);
		ivClear.setVisibility(View.VISIBLE);

		mLetterListView = (MyLetterListView) this.findViewById(R.id.MyLetterListView01);

		mListView = (ExpandListView) findViewById(R.id.mListView);
		mListView.addHeaderView(hardView);

		// This first adapter wraps the still-empty mList; loaders later replace it through
		// setFriendAdapter or notify it through refreshList.
		mChatListAdapter = new QuanFrindAdapter(mContext, mList, this, mInvokeOverlayCallback, fromFlag);
		mListView.setAdapter(mChatListAdapter);

		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mPullToRefreshLayout.setOnRefreshListener(onHeadRefreshListener);
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);

		// Mode 0 is a plain friend list with no save button, modes 3 and 4 turn on head and foot
		// paging, and other modes show the save button that returns the selection.
		if (fromFlag == 0)
		{
			tvTitle.setText(R.string.my_friend);
			btnOption.setVisibility(View.INVISIBLE);
		}
		else if (fromFlag == 3 || fromFlag == 4)
		{
			btnOption.setVisibility(View.INVISIBLE);
			mListView.setonRefreshListener(refreshListener, true, true);
		}
		else
		{
			btnOption.setVisibility(View.VISIBLE);
			btnOption.setBackgroundResource(R.drawable.btn_save_selector);
		}

		mLetterListView.setOnTouchingLetterChangedListener(this);
		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		btnSearch.setOnClickListener(this);

		// Overlay setup failures are only logged, and the list works without the floating letter.
		try
		{
			initOverlay();
			mOverlayThread = new OverlayThread();
			mInvokeOverlayCallback = new InvokeOverlayCallback();
			// Hide runnable used by invokeOverlay; the sidebar uses mOverlayThread instead.
			mOverlayHandlerCallback = new Runnable(){
				public void run()
				{
					mOverlay.setVisibility(View.GONE);
				}
			};
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Each mode starts its own loader: modes 2 to 4 show a blocking dialog that their
		// callbacks close, modes 0 and 1 show cached data first, and any other flag value starts
		// no loader.
		if (fromFlag == 0 || fromFlag == 1)
		{
			loadFriendsData();
		} else if (fromFlag == 2)
		{
			isShowDialog(true);
			tesklistByNotCircle(mCircleId);
		} else if (fromFlag == 3)
		{
			isShowDialog(true);
			taskOauthFriendList(UserHelper.mUser.QQToken, UserHelper.mUser.QQOpenId, "qq_weibo", 1, page);
		} else if (fromFlag == 4)
		{
			isShowDialog(true);
			taskOauthFriendList(UserHelper.mUser.SinaToken, UserHelper.mUser.SinaOpenId, "sina_weibo", 1, page);
		}

		etSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Clearing the box after a search restores mList and turns paging back on for
				// modes 3 and 4, which searchFriendList switched off; typing alone never starts a
				// search.
				if (TextUtils.isEmpty(s))
				{
					if (isSearchList)
					{
						isSearchList = false;

						if (fromFlag == 3 || fromFlag == 4)
						{

							mListView.setonRefreshListener(refreshListener, true, true);
						}

						setFriendAdapter(mList);
					}
				}

			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (EditorInfo.IME_ACTION_SEARCH == actionId)
				{
					DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
					onSeachClick();
				}
				// Returning false leaves the IME's default handling of the action in place.
				return false;
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				Logger.d(TAG, "onScrollStateChanged:");
				// Any change of scroll state hides the keyboard.
				DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}

		});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Missing extras give fromFlag 0 and requestCode 0; selectUser is kept only for the
		// selecting modes 1 and 2.
		if (intent != null)
		{
			mCircleId = intent.getStringExtra("CircleId");
			fromFlag = intent.getIntExtra("fromFlag", 0);
			requestCode = intent.getIntExtra("requestCode", 0);
			if (fromFlag == 1 || fromFlag == 2)
			{
				selectUser = intent.getStringArrayExtra("selectUser");
			}
		}
	}

	/**
	 * Adds a TextView as a separate application window over the activity; it neither takes focus
	 * nor receives touches, so it never blocks the list, and it stays invisible until a letter is
	 * shown.
	 */
	private void initOverlay()
	{
		mOverlay = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_select_friend_overlay, null);
		mOverlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		try
		{
			mWindowManager.addView(mOverlay, lp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh adapter for the given list and swaps it in; stored selectUser ids are applied
	 * first, through setInitSelectNum in mode 2 and remarkSelectStatus otherwise, so the adapter
	 * receives the current selection before its items. An empty list gets an adapter with nothing
	 * added.
	 */
	private void setFriendAdapter(ArrayList<User> list)
	{
		mChatListAdapter = new QuanFrindAdapter(mContext, list, this, mInvokeOverlayCallback, fromFlag);

		if (list.size() > 0)
		{
			if (selectUser != null)
			{
				if (fromFlag == 2)
				{
					mChatListAdapter.setInitSelectNum(selectUser);
				}
				else
				{
					mChatListAdapter.remarkSelectStatus(selectUser);
				}
			}

			mChatListAdapter.addAll(list);
		}

		// Each new adapter must be given this activity as its listener again.
		mChatListAdapter.setmSelectFriendListener(this);
		mListView.setAdapter(mChatListAdapter);
	}

	/**
	 * Posted through mHandler 500 ms after a sidebar letter is shown; hides the overlay unless the
	 * activity is finishing.
	 */
	private class OverlayThread implements Runnable
	{
		public void run()
		{
			if (!((BaseFlingBackActivity) mContext).isFinishing())
				mOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Handed to QuanFrindAdapter so it can show a letter in the overlay through invokeOverlay.
	 */
	public class InvokeOverlayCallback
	{
		public void onCallback(String key)
		{
			invokeOverlay(key);
		}
	}

	/**
	 * Shows key in the overlay and restarts its 500 ms hide timer; removing the pending runnable
	 * first means rapid calls keep it visible until 500 ms after the last one.
	 */
	private void invokeOverlay(String key)
	{
		if (!isFinishing())
		{
			mOverlay.setVisibility(View.VISIBLE);
			mOverlay.setText(key);
			mHandler.removeCallbacks(mOverlayHandlerCallback);
			mHandler.postDelayed(mOverlayHandlerCallback, 500);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.btn_back:
				DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
                finish();
                break;
			case R.id.btn_option:
				DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());

				// Empty strings are the values sent when a mode builds no list, e.g. telPhone in
				// modes 1 and 2.
				String userIds = "";
				String telphone = "";
				String numberIds = "";
				if (mSelectArrayList != null && mSelectArrayList.size() > 0)
				{
					// Modes 1 and 2 join user ids with commas and no trailing comma, e.g. ids 7
					// and 9 give "7,9"; userIds and number carry the same text.
					if (fromFlag == 1 || fromFlag == 2)
					{
						StringBuilder userIdBuilder = new StringBuilder();
						StringBuilder numBuilder = new StringBuilder();
                        for (int i = 0; i < mSelectArrayList.size(); i++) {
                            if (i == (mSelectArrayList.size() - 1)) {
                                userIdBuilder.append(mSelectArrayList.get(i).userid);
                                numBuilder.append(mSelectArrayList.get(i).userid);
                            } else {
                                userIdBuilder.append(mSelectArrayList.get(i).userid).append(",");
                                numBuilder.append(mSelectArrayList.get(i).userid).append(",");
                            }
                        }
                        userIds = userIdBuilder.toString();
                        numberIds = numBuilder.toString();

					}
					else if (fromFlag == 5)
					{
						// Mode 5 joins phone numbers the same way instead.
						StringBuilder telBuilder = new StringBuilder();
                        for (int i = 0; i < mSelectArrayList.size(); i++) {
                            if (i == (mSelectArrayList.size() - 1)) {
                                telBuilder.append(mSelectArrayList.get(i).phone);
                            } else {
                                telBuilder.append(mSelectArrayList.get(i).phone).append(",");
                            }
                        }
                        telphone = telBuilder.toString();
                    }
                    // The intent is only result data, so naming a target class does not start it.
                    // requestCode picks the class, CREATE adds the selected avatars in selection
                    // order as imageList, ADD_FRIEND adds type Contacts, and other codes keep a
                    // bare intent.
                    Intent intent = new Intent();
                    if (requestCode == REQUESTCODE_TRIBE) {
                        intent = new Intent(this, TribeMemberActivity.class);
                    } else if (requestCode == REQUESTCODE_CREATE) {
                        intent = new Intent(this, CreateGameTribeActivity.class);
                        ArrayList<String> imageList = new ArrayList<String>();
                        for (int i = 0; i < mSelectArrayList.size(); i++) {
                            imageList.add(mSelectArrayList.get(i).avatar);
                        }
                        intent.putStringArrayListExtra("imageList", imageList);
                    } else if (requestCode == REQUESTCODE_ADD_FRIEND) {
                        intent = new Intent(this, ManagerAddFriendsActivity.class);
                        intent.putExtra("type", "Contacts");
                    }

					if (userIds != null)
					{
						intent.putExtra("userIds", userIds);
					}
					intent.putExtra("telPhone", telphone);
					intent.putExtra("number", numberIds);
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					// With nothing selected, mode 1 launched with REQUESTCODE_CREATE still
					// finishes and returns result code 1000 with empty ids; mode 1 with other
					// codes does nothing, and other modes show a toast.
					if (fromFlag == 1)
					{
						if (requestCode == REQUESTCODE_CREATE)
						{
							Intent intent = new Intent(mContext, CreateGameTribeActivity.class);
							intent.putExtra("userIds", "");
							intent.putExtra("number", "");

							setResult(1000, intent);
							((Activity) mContext).finish();
						}
					}
					else
					{
						MessageToast.showToast(mContext.getResources().getString(R.string.please_choose_friends), Toast.LENGTH_SHORT);
					}
				}
				break;
			case R.id.iv_clear:
				// Clearing the text fires afterTextChanged, which restores the full list if a
				// search was shown.
				etSearch.setText("");
				break;
			case R.id.btn_search:
				DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
				onSeachClick();
				break;
		}
	}

	private void onSeachClick()
	{
		// Blank or whitespace-only input only shows a toast; otherwise the trimmed text is
		// searched.
		String nickName = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(nickName))
		{
			Toast.makeText(mContext, getResources().getString(R.string.tip_input_content), Toast.LENGTH_SHORT).show();
		}
		else
		{
			searchFriendList(nickName);
		}
	}

	@Override
	public void selectFriendListener(ArrayList<User> array)
	{
		// The adapter reports its whole current selection; the copy is separate from the adapter's
		// list, and selectUser is rebuilt from it so setFriendAdapter can mark the same ids again.
		mSelectArrayList = new ArrayList<User>(array);
		selectUser = new String[array.size()];
		for (int i = 0; i < array.size(); i++)
		{
			selectUser[i] = array.get(i).userid;
		}
	}

	@Override
	public void inviteFriend(String userAccount)
	{
		// Invites exist only in the OAuth modes; other modes ignore the call.
		if (fromFlag == 3)
		{
			teskInviteAddFriend("qq_weibo", userAccount);
		}
		else if (fromFlag == 4)
		{
			teskInviteAddFriend("sina_weibo", userAccount);
		}
	}

	@Override
	public void onItemClickLinstener(int position)
	{
		Logger.d(TAG, "onItemClickListener position:" + position);
		User user = null;
		// position indexes the list the adapter was built from, so the search list is used while a
		// search is shown.
		if (isSearchList)
		{
			user = mListTemp.get(position);
		}
		else
		{
			user = mList.get(position);
		}
		if (user != null)
		{
			ChatSingleActivity.actionLaunch(mContext, user, 0);
		}
	}

	private void loadFriendsData()
	{
		// Shows cached friends first, then always refreshes from the server without a dialog; a
		// cache error goes straight to the server.
		DBUserApi.getInstance().loadUsersOrder(UserHelper.mUser.userid,new IDBCallback<List<User>>() {
			@Override
			public void exception(Exception exception, ICancelable... cancelable) {
				teskGetFriendList(UserHelper.mUser.userid, false);
			}

			@Override
			public void canceled() {

			}

			@Override
			public void success(final List<User> callback, ICancelable... cancelable) {
				final ArrayList<User> list = new ArrayList<>();

				if (callback != null && callback.size() > 0) {
					for (int i = 0; i < callback.size(); i++) {
						User user = callback.get(i);
						user.mFrindPy = toPinyinCase(createKey(user.nickname));
						list.add(user);
					}

					Collections.sort(list, new Comparator<User>() {
						public int compare(User lhs, User rhs) {
							return lhs.mFrindPy.compareTo(rhs.mFrindPy);
						}
					});

					// Keys are computed and sorted on a separate list, and mList is replaced only
					// inside runOnUiThread, so the swap lands on the UI thread whichever thread
					// delivers the callback.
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

				// Runs after both an empty and a filled cache, and replaces mList with the server
				// copy when it arrives.
				teskGetFriendList(UserHelper.mUser.userid, false);
			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// For USER_REQUEST_CODE, a search in progress is re-run over the current mList. Otherwise the list is
		// refreshed from the server if the caller set "isRefresh".
		if (requestCode == PersonalHomeActivity.USER_REQUEST_CODE)
		{
			if (isSearchList)
			{
				onSeachClick();
			}
			else
			{
				if (data != null && !"".equals(data))
				{
					boolean isRefresh = data.getBooleanExtra("isRefresh", false);
					if (isRefresh)
					{
						teskGetFriendList(UserHelper.mUser.userid, false);
					}
				}
			}
		}
	}

	private void searchFriendList(String key)
	{
		// Case-sensitive substring match on nickname over the full mList, never over an earlier
		// result, so each search starts fresh; users without a nickname never match. With hits,
		// paging is switched off and the results are shown; with none, a toast appears and the
		// current list stays.
		mListTemp = new ArrayList<User>();
		for (int i = 0; i < mList.size(); i++)
		{
			User entity = mList.get(i);
			if (!TextUtils.isEmpty(entity.nickname))
			{
				if (entity.nickname.contains(key))
				{
					mListTemp.add(entity);
				}
			}
		}

		if (mListTemp.size() > 0)
		{
			isSearchList = true;
			mListView.setonRefreshListener(refreshListener, false, false);
			setFriendAdapter(mListTemp);
		}
		else
		{
			Toast.makeText(mContext, getResources().getString(R.string.no_find_friend), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取好友列表数据
	 */
	private void teskGetFriendList(final String userId, final boolean init)
	{
		// init decides whether this call shows and hides the blocking dialog; every outcome stops
		// the swipe spinner.
		if(init){
			isShowDialog(true);
		}
		FriendApi.getInstance(mContext).list(userId, new ResultCallback<Page<User>>(){
			@Override
			public void onEntityError(Result<Page<User>> entity)
			{
				mPullToRefreshLayout.setRefreshing(false);

				if(init) {
					isShowDialog(false);
				}
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<User>> entity)
			{
				mPullToRefreshLayout.setRefreshing(false);

				if(init) {
					isShowDialog(false);
				}
				// A success replaces mList entirely, even with zero friends, where the list ends
				// up empty and a toast is shown.
				mList.clear();
				if (entity.data.total > 0)
				{
					for (int i = 0; i < entity.data.list.size(); i++)
					{
						User userEntity = entity.data.list.get(i);
						userEntity.mFrindPy = toPinyinCase(createKey(userEntity.nickname));
						mList.add(userEntity);
					}

					// The sort puts "#" before any letter, since '#' sorts below 'A', and
					// Collections.sort keeps server order within one letter.
					Collections.sort(mList, new Comparator<User>(){

						public int compare(User lhs, User rhs)
						{
							return lhs.mFrindPy.compareTo(rhs.mFrindPy);
						}
					});
				}
				else
				{
					Toast.makeText(mContext, getResources().getString(R.string.temp_no_friend), Toast.LENGTH_SHORT).show();
				}
				// Showing the fresh list ends any search view.
				isSearchList = false;
				setFriendAdapter(mList);
				// The raw server list is cached for the next loadFriendsData; the outcome of the
				// save is ignored.
				DBUserApi.getInstance().saveUsersToCacheAsync(userId, entity.data.list, new IDBCallback<DBString>() {
					@Override
					public void success(DBString callback, ICancelable... cancelable) {

					}
					@Override
					public void exception(Exception exception, ICancelable... cancelable) {
					}
					@Override
					public void canceled() {
					}
				});

			}

			@Override
			public void onException(Result<Page<User>> entity)
			{
				mPullToRefreshLayout.setRefreshing(false);

				if(init) {
					isShowDialog(false);
				}
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 上传手机通讯录
	 */
	public void teskLocalContact(String journal)
	{
		// Uploads journal; the reply lists comma-separated ids that are then dropped from mList.
		OtherApi.getInstance(mContext).contact(journal, new ResultCallback<Ids>(){
			@Override
			public void onEntityError(Result<Ids> entity)
			{
				isShowDialog(getString(R.string.contactnotice_tip), false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Ids> entity)
			{
				isShowDialog(getString(R.string.contactnotice_tip), false);

				if (!TextUtils.isEmpty(entity.data.ids))
				{
					String[] id = entity.data.ids.split(",");
					for (int i = 0; i < id.length; i++)
					{
						User userEntity = new User();
						userEntity.userid = id[i];
						// indexOf matches through User.equals on a probe holding only userid, so
						// removal depends on how User defines equality.
						int index = mList.indexOf(userEntity);
						if (index != -1)
						{
							mList.remove(index);
						}
					}
					refreshList();
				}
				else
				{
					mChatListAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onException(Result<Ids> entity)
			{
				isShowDialog(getString(R.string.contactnotice_tip), false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/***
	 * 获取圈子不存在的好友列表
	 * @param id
	 */
	public void tesklistByNotCircle(String id){

		// Appends to mList without clearing it, then sorts and rebuilds the adapter; onCreate
		// calls it once for mode 2.
		FriendApi.getInstance(mContext).listByNotCircle(id, new ResultCallback<Page<User>>() {
			@Override
			public void onEntityError(Result<Page<User>> entity)
			{
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<User>> entity)
			{
				isShowDialog(false);

				if (entity.data.total > 0)
				{
					for (int i = 0; i < entity.data.list.size(); i++)
					{
						User userEntity = entity.data.list.get(i);
						userEntity.mFrindPy = toPinyinCase(createKey(userEntity.nickname));
						mList.add(userEntity);
					}

					Collections.sort(mList, new Comparator<User>(){
						public int compare(User lhs, User rhs)
						{
							return lhs.mFrindPy.compareTo(rhs.mFrindPy);
						}
					});

					setFriendAdapter(mList);
				}
				else
				{
					Toast.makeText(mContext, getResources().getString(R.string.temp_no_friend_add), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onException(Result<Page<User>> entity)
			{
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});

	}

	/***
	 * 查询授权好友
	 * @param otherType    "sina_weibo"或"qq_weibo"
	 */
	private void taskOauthFriendList(String token, String otherOpenId, String otherType, int type, final int page)
	{
		// type goes out as a string parameter; every caller here passes 1.
		OtherApi.ParamOauthFriend param = new OtherApi.ParamOauthFriend();
		param.other_token = token;
		param.other_openid = otherOpenId;
		param.other_type = otherType;
		param.type = String.valueOf(type);
		param.page = String.valueOf(page);

		OtherApi.getInstance(mContext).oauthFriend(param, new ResultCallback<Page<OtherUser>>(){
			@Override
			public void onEntityError(Result<Page<OtherUser>> entity)
			{
				// Both refresh indicators are closed whichever pull started the call.
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();

				// 25001、25002：授权失效，提示重新授权
				if (entity.error_code.equals("25001") || entity.error_code.equals("25002"))
				{
					// getTokenDialog gets 1 in mode 3, the QQ mode, and 2 otherwise.
					if (SelectFriendActivity.this.fromFlag == 3)
					{
						getTokenDialog(1);
					}
					else
					{
						getTokenDialog(2);
					}
				}
				else
				{
					// Rolls back a failed later page only while page still equals the requested
					// one, e.g. a failed request for 3 with page at 3 sets it to 2; if a head
					// refresh has since set page to 1, it stays 1.
					if (page > 1 && SelectFriendActivity.this.page == page) SelectFriendActivity.this.page--;
					Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onEntitySuccess(Result<Page<OtherUser>> entity)
			{
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();

				// An empty page leaves mList untouched and rolls page back, so the next foot pull
				// asks for the same page again.
				if (entity.data.list == null || entity.data.list.size() <= 0)
				{
					if (page > 1 && SelectFriendActivity.this.page == page) SelectFriendActivity.this.page--;
					return;
				}

				// Page 1 replaces mList and later pages append to it; either way the whole list is
				// sorted again afterwards.
				if (page == 1)
				{
					mList.clear();

					for (int i = 0; i < entity.data.list.size(); i++)
					{
                        try {
                            OtherUser otherUser = entity.data.list.get(i);

                            // Each user goes through updateView; on page 1 an OutOfMemoryError or
                            // exception on one item skips only that item.
                            updateView(otherUser.nickname, otherUser.name, otherUser.avatar, otherUser.userid, "", createKey(otherUser.nickname));
                        } catch( OutOfMemoryError err ) {
                            System.gc();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

					notifyDataSetChangeds();
				}
				else
				{

					for (int i = 0; i < entity.data.list.size(); i++)
					{

						OtherUser otherUser = entity.data.list.get(i);

						updateView(otherUser.nickname, otherUser.name, otherUser.avatar, otherUser.userid, "", createKey(otherUser.nickname));
					}

					notifyDataSetChangeds();
				}
			}

			@Override
			public void onException(Result<Page<OtherUser>> entity)
			{
				if (page > 1 && SelectFriendActivity.this.page == page) SelectFriendActivity.this.page--;
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void teskInviteAddFriend(String type, String inviteeNum)
	{
		// Sends an invite for an account on the given provider behind a blocking dialog; the list
		// is not changed.
		isShowDialog(true);
		OtherApi.getInstance(mContext).invite(type, inviteeNum, new ResultCallback<Void>(){
			@Override
			public void onEntityError(Result<Void> entity)
			{
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Void> entity)
			{
				isShowDialog(false);
				Toast.makeText(mContext, SelectFriendActivity.this.getResources().getString(R.string.invite_sent_success), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Result<Void> entity)
			{
				isShowDialog(false);
				Toast.makeText(mContext, SelectFriendActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void notifyDataSetChangeds()
	{
		// Sorts all of mList by key again, needed because updateView appends users unsorted, then
		// notifies the adapter.
		Collections.sort(mList, new Comparator<User>(){

			public int compare(User lhs, User rhs)
			{
				return lhs.mFrindPy.compareTo(rhs.mFrindPy);
			}
		});

		refreshList();
	}


	private String createKey(String name)
	{
		// Gives the key source for a name: an empty or null name gives "#"; a first char seen as
		// Chinese goes through its first Hanyu pinyin reading, other first chars pass as they are,
		// both through toPinyinCase, e.g. "bob" gives "B". If pinyin4j returns null, the result
		// stays empty, which toPinyinCase later turns into "#".
		String str = "";
		if(!TextUtils.isEmpty(name))
		{

			String qx = name.substring(0, 1);
			if (TextUtil.containsChinese(qx))
			{
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(qx.charAt(0));
                    if (pinyins != null) {
                        str = toPinyinCase(pinyins[0]);
                    }
                } catch( OutOfMemoryError err ) {
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                str = toPinyinCase(qx);
            }
        }else
		{
			str = "#";
		}
		return str;
	}

	private String toPinyinCase(String pinyin)
	{
		// Maps a string to a section key by its first char: A to Z in either case gives the
		// uppercase letter, e.g. "zhang" gives "Z"; "#", "(", "_", "-", chars
		// GeneralUtil.isNumeric accepts and anything whose uppercase is not in htFont give "#".
		// Null or empty input throws inside the try and also yields "#". Every output maps to
		// itself, so calling it twice changes nothing.
		String str = "#";
		try
		{
			String first = String.valueOf(pinyin.charAt(0));
			if (first.equals("("))
			{
				str = "#";
			}
			else if (GeneralUtil.isNumeric(first))
			{
				// 如果为数字
				str = "#";
			}
			else if (first.equals("#"))
			{
				str = first;
			}
			else if (first.equals("_"))
			{
				str = "#";
			}
			else if (first.equals("-"))
			{
				str = "#";
			}
			else
			{
				// htFont is built in onCreate; this builds it again if it is still null.
				if (htFont == null)
				{
					setFontLetter();
				}

				String temp_str = htFont.get(first.toUpperCase());
				if (TextUtils.isEmpty(temp_str))
				{
					str = "#";
				}
				else
				{
					str = first.toUpperCase();
				}
			}
		}
		catch (Exception e)
		{
		}

		return str;
	}

	private void updateView(String nickName, String name, String head, String userId, String telphone, String keystr)
	{
		// Builds a User from OAuth fields and appends it to mList without notifying; callers sort
		// and refresh once per page. keystr passes through toPinyinCase again, so an empty key
		// becomes "#".
		User userEntity = new User();
		userEntity.nickname = nickName;
		userEntity.mFrindPy = toPinyinCase(keystr);
		userEntity.avatar = head;
		userEntity.userid = userId;
		userEntity.phone = telphone;
		userEntity.name = name;

		mList.add(userEntity);
	}

	/**
	 * 滑动字母sidebar的回调方法
	 */
	@Override
	public void onTouchingLetterChanged(final String s)
	{
		// Scans the shown list for the first user whose key equals the touched letter and jumps
		// there; a letter with no users leaves the list and overlay unchanged. The scan relies on
		// the sorted order keeping each letter's users together.
		ArrayList<User> quanList = mChatListAdapter.getQuanList();
		int size = quanList.size();
		for (int i = 0; i < size; i++)
		{
			if (quanList.get(i).mFrindPy.equals(s))
			{
				final int position = i;

				mListView.setSelection(position);
				if (!((BaseFlingBackActivity) mContext).isFinishing())
				{
					mOverlay.setText(s);
					mOverlay.setVisibility(View.VISIBLE);
					mHandler.removeCallbacks(mOverlayThread);
					mHandler.postDelayed(mOverlayThread, 500);
				}
				break;
			}
		}
	}

	public void setFontLetter()
	{
		// Rebuilt from scratch on each call; onCreate calls it, and toPinyinCase calls it when the
		// map is null.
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
	 * 显示授权过期dialog
	 * @param oauth 验证方式（新浪微博或者QQ）
	 */
	public void getTokenDialog(final int oauth)
	{
		CustomDialog dialog = new CustomDialog(mContext, getString(R.string.prompt_dialog_title), getString(R.string.oauth_expired), false,
				new CustomDialog.IOnClickLinstener(){

					@Override
					public void onClick(Dialog dialog, int id)
					{

						dialog.dismiss();
						// Only button id 0 opens the OAuth screen; any other id just closes the
						// dialog.
						if (0 == id)
						{
							try{

								// The bind listener is registered with OauchActivity before the
								// launch, so a completed bind can run mBindListener.
								OauchActivity.setBindListener(mBindListener);
								// 授权过期 打开oauth页面
								OauchActivity.actionLaunch(SelectFriendActivity.this, oauth, true);
							}catch (Exception e){
								e.printStackTrace();
							}
						}

					}
				});

		dialog.show();
	}

	/**
	 * After a bind, fetches the current page again for the mode's provider, but only when that
	 * provider's token is now non-empty.
	 */
	private OauchActivity.BindListener mBindListener = new OauchActivity.BindListener(){

		@Override
		public void bindSinaQQ()
		{
			if (SelectFriendActivity.this.fromFlag == 3 && !TextUtils.isEmpty(UserHelper.mUser.QQToken))
			{
				taskOauthFriendList(UserHelper.mUser.QQToken, UserHelper.mUser.QQOpenId, "qq_weibo", 1, page);

			}
			else if (SelectFriendActivity.this.fromFlag == 4 && !TextUtils.isEmpty(UserHelper.mUser.SinaToken))
			{
				taskOauthFriendList(UserHelper.mUser.SinaToken, UserHelper.mUser.SinaOpenId, "sina_weibo", 1, page);
			}
		}
	};

	public void refreshList()
	{
		// Posts notifyDataSetChanged to the UI thread, so network callbacks can call it; unlike
		// setFriendAdapter it keeps the current adapter.
		runOnUiThread(new Runnable(){
			public void run()
			{
                mChatListAdapter.notifyDataSetChanged();
            }
        });
    }

}
