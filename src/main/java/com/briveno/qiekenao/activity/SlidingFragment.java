/*
 * Builds the sliding side panel: an eight-cell menu grid over a news list that is filled first
 * from a per-user cache and then replaced by the newest page from the server, with read flags
 * carried over. Grid taps open other screens, show a share dialog, or run a check-in request that
 * toggles a shared loading dialog and then refreshes the user stored in app data under
 * "data.user". newsList backs the news adapter. It is rewritten on each fetch and each tap and
 * then saved back to the cache. The layout must be inflated into mView before initView runs,
 * because every view lookup goes through it.
 */
package com.briveno.qiekenao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.friends.ManagerAddFriendsActivity;
import com.briveno.qiekenao.ui.common.download.DownloadManagerActivity;
import com.briveno.qiekenao.activity.game.TribeMyPKActivity;
import com.briveno.qiekenao.ui.info.EditUserInfoActivity;
import com.briveno.qiekenao.activity.info.FriendsTribeListActivity;
import com.briveno.qiekenao.activity.info.HotFunctionActivity;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.common.set.SetActivity;
import com.briveno.qiekenao.ui.info.SelectFriendActivity;
import com.briveno.qiekenao.adapter.NewsAdapter;
import com.briveno.qiekenao.adapter.SlidingMenuAdapter;
import com.briveno.qiekenao.db.api.DBUserApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.ShareOauthUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qknbasic.api.PublicApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.News;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.database.string.DBString;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SlidingFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = SlidingFragment.class.getSimpleName();

	private View mView;
	private ImageView btnSet;
	private ImageView btnAddFriend;
	private GridView mGradView;
	private List<MenuItem> mList;
	private SlidingMenuAdapter mAdapter;
	private LoadingDialog dialog;
	private ListView mlistView;
    private NewsAdapter newsAdapter;
    private List<News> newsList;
    private User mUser;
	
	private Intent mIntent;
	private ShareOauthUtil shareUtil;
	private WXObjectModel mWXObjectModel;
	private TextView tvVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is set here so that it exists before onCreateView calls initView, which uses it
		// for the version text, both adapters and the cache key.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent and then added to a new FrameLayout, which is
		// what the fragment returns as its view.
		FrameLayout fragmentContainer = new FrameLayout(getContext());
		mView = inflater.inflate(R.layout.activity_sliding, null);

		initView();
		fragmentContainer.addView(mView);
		return fragmentContainer;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	private void initView() {
		// mUser starts as the user object held in app data. It is passed to EditUserInfoActivity
		// after a check-in and is replaced when taskGetUser succeeds.
		mUser = (User) QKNApp.INSTANCE.getData("data.user");
		newsList = new ArrayList<News>();
		mList = new ArrayList<SlidingFragment.MenuItem>();

		btnAddFriend = (ImageView) mView
				.findViewById(R.id.iv_manage_add_friend);
		
		tvVersion = (TextView) mView.findViewById(R.id.tv_version);
		tvVersion.setText("V" + ClientUtil.getVersionName(mContext));
		btnSet = (ImageView) mView.findViewById(R.id.btn_set);

		mGradView = (GridView) mView.findViewById(R.id.gridview);
		mlistView = (ListView) mView.findViewById(R.id.listView);
		// mList must be filled before it is handed to the grid adapter below.
		initData();
		newsAdapter = new NewsAdapter(mContext, newsList);
		mlistView.setAdapter(newsAdapter);
		mAdapter = new SlidingMenuAdapter(mContext, mList);
		mGradView.setAdapter(mAdapter);
		mGradView.setOnItemClickListener(onItemClickListener);
		mlistView.setOnItemClickListener(onNewsItemClickListener);
		btnAddFriend.setOnClickListener(this);
		btnSet.setOnClickListener(this);
		
		// This runs last because it may replace newsAdapter and reset the list's adapter, which
		// needs mlistView to exist already.
		GetActivitylist();
	}

	private void initData() {
		// The index decides each cell's place in the grid, and onItemClickListener switches on
		// that same position, so reordering cases here means reordering them there too.
		for (int i = 0; i < 8; i++) {
			MenuItem item = new MenuItem();
			switch (i) {
			case 0:
				item.itemName = getString(R.string.my_friend);
				item.itemResource = R.drawable.v2_manager_my_friend;
				break;
			case 1:
				item.itemName = getString(R.string.my_circle_title);
				item.itemResource = R.drawable.v2_manager_my_tribe;
				break;
			case 2:
				item.itemName = getString(R.string.pk_record);
				item.itemResource = R.drawable.v2_manager_pk_record;
				break;
			case 3:
				item.itemName = getString(R.string.personal_info);
				item.itemResource = R.drawable.v2_manager_preson_info;
				break;
			case 4:
				item.itemName = getString(R.string.share_qiekenao);
				item.itemResource = R.drawable.v2_manager_share_icon;
				break;
			case 5:
				item.itemName = getString(R.string.download_manage);
				item.itemResource = R.drawable.v2_manager_download_manage;
				break;
			case 6:
				item.itemName = getString(R.string.hotspot_function);
				item.itemResource = R.drawable.v2_manager_hot_function;
				break;
			case 7:
				item.itemName = getString(R.string.sign);
				item.itemResource = R.drawable.v2_sign_big_icon;
				break;

			// Not reached, since i only takes 0 to 7. Every pass adds exactly one item, so the
			// grid always has eight cells.
			default:
				break;
			}
			mList.add(item);
		}
	}

	/**
	 * Positions match the cell order set in initData: 0 friends, 1 tribe, 2 PK record, 3 personal
	 * info, 4 share, 5 downloads, 6 hot functions, 7 sign-in.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/**
			 * 我的好友、我的部落、PK记录、个人信息、分享切克闹、下载管理、热点功能、签到
			 **/
			switch (position) {
			case 0:
				SelectFriendActivity.actionLaunch(mContext, SlidingFragment.this, 0, "", SelectFriendActivity.REQUESTCODE_FRIENDS, null);
				break;
			case 1:
				FriendsTribeListActivity.actionLaunch(mContext,
						Users.getUserid(mContext), "0");
				break;
			case 2:
				TribeMyPKActivity.actionLaunch(mContext,SlidingFragment.this);
				break;
			case 3:
				EditUserInfoActivity.actionLaunch(mContext, null,
						1);
				break;
			case 4:
				// The share model is built on the first tap only and kept in shareUtil. Later taps
				// reuse it, so the nickname and user id formatted here stay fixed for the life of
				// the fragment.
				if (shareUtil == null) {
					mWXObjectModel = new WXObjectModel();
					mWXObjectModel.title = "分享切克闹";
					mWXObjectModel.type = "qkn_invite";
					mWXObjectModel.webpageUrl = getString(R.string.share_qiekenao_url);
					String contentWechat = String.format(
							getString(R.string.share_qiekenao_to_wechat),
							Users.getNickName(mContext),
							Users.getUserid(mContext));
					String contentWeibo = String.format(
							getString(R.string.share_qiekenao_to_weibo),
							Users.getNickName(mContext),
							Users.getUserid(mContext));
					mWXObjectModel.contentWechat = contentWechat;
					mWXObjectModel.contentWeibo = contentWeibo;
					String filePath = FileUtils.getFailPath(mContext,
							"briveno/screenshot/");
					String fileName = "qiekenao_logo.jpg";
					// If drawing or saving the logo throws IOException, thumbDataPath stays unset
					// and the share dialog is still built and shown.
					try {
						Bitmap bitmap = BitmapUtil.drawableToBitmap(getResources()
								.getDrawable(R.drawable.share_logo));
						BitmapUtil.saveFile(bitmap, fileName, filePath);
						mWXObjectModel.thumbDataPath = filePath + fileName;
					} catch (IOException e) {
						e.printStackTrace();
					}

					shareUtil = new ShareOauthUtil(mContext,
							getActivity().getIntent(), mWXObjectModel);
				}
				shareUtil.showDialog();
				break;
			case 5:
				DownloadManagerActivity.actionLaunch(mContext);
				break;
			case 6:
				HotFunctionActivity.actionLaunch(mContext);
				break;
			case 7:
				// The loading dialog is shown before the request starts. Each of the three
				// callbacks in taskCheckIn hides it first.
				isShowDialog(true);
				taskCheckIn();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Sends a check-in request. A network exception shows an error toast. An entity error shows a
	 * one-button notice. Success refreshes the user in the background and offers to view the user
	 * info.
	 */
	private void taskCheckIn() {
		UserApi.getInstance(mContext).checkin(new ResultCallback<User>() {

			@Override
			public void onException(Result<User> e) {
				isShowDialog(false);
				MessageToast.showToast(
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT);
			}

			@Override
			public void onEntitySuccess(Result<User> entity) {
				isShowDialog(false);
				// 刷新User信息
				taskGetUser();
				// 弹出签到成功消息
				CustomDialog dialog = new CustomDialog(mContext,
						getString(R.string.prompt_dialog_title),
						getString(R.string.ingot_collected_tip), false,
						new CustomDialog.IOnClickLinstener() {

							@Override
							public void onClick(Dialog dialog, int position) {
								// Position 0 closes the dialog. Any other position opens
								// EditUserInfoActivity in mode 2 with the current mUser and leaves
								// the dialog as it is.
								if (position == 0) {// 关闭
									dialog.dismiss();
								} else {
									EditUserInfoActivity.actionLaunch(mContext,
											mUser, 2);
								}
							}
						});
				dialog.setPositiveButton(getResources()
						.getString(R.string.close));
				dialog.setNegativeButton(getResources().getString(
						R.string.view));
				dialog.show();
			}

			@Override
			public void onEntityError(Result<User> err) {
				isShowDialog(false);
				CustomDialog dialog = new CustomDialog(mContext,
						getString(R.string.prompt_dialog_title),
						getString(R.string.ingot_tip), false,
						new CustomDialog.IOnClickLinstener() {

							@Override
							public void onClick(Dialog dialog, int position) {
								dialog.dismiss();
							}

						});
				// The error notice hides the negative button, so only one button is offered.
				dialog.setNegativeBtnGONE();
				dialog.show();
			}

		});
	}

	private void taskGetUser() {

		// The user is re-fetched by mUser.userid. A non-null result replaces mUser and is written
		// back under the same key initView reads, so later reads of "data.user" see the new data.
		// Errors and exceptions are ignored.
		UserApi.getInstance(mContext).info(mUser.userid, "", "all",
				new ResultCallback<User>() {

					@Override
					public void onException(Result<User> e) {

					}

					@Override
					public void onEntitySuccess(Result<User> entity) {
						if (entity.data != null) {
							mUser = entity.data;
							QKNApp.INSTANCE.putData("data.user",
									mUser);
						}
					}

					@Override
					public void onEntityError(Result<User> err) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加好友
		case R.id.iv_manage_add_friend:
			ManagerAddFriendsActivity.actionLaunch(mContext, this);
			break;
		// 设置
		case R.id.btn_set:
			SetActivity.actionLaunch(mContext);
			break;
		default:
			break;
		}
	}
	
	private void GetActivitylist() {
		// Cached news is shown at once so the list is not empty while the request is pending.
		// savedNews is final so that the callback can compare read flags against it.
		final List<News> savedNews = DBUserApi.getInstance().getNewsFromCache(Users.getUserid(mContext));
		if (savedNews != null && savedNews.size() > 0) {
			newsList.clear();
			newsList.addAll(savedNews);
			newsAdapter = new NewsAdapter(mContext, newsList);
			mlistView.setAdapter(newsAdapter);
		}
		PublicApi.getInstance(mContext).newest("1",
				new ResultCallback<Page<News>>() {

					@Override
					public void onEntitySuccess(Result<Page<News>> entity) {
						// A missing or empty server list leaves the cached entries on screen and
						// the cache unchanged.
						if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
							newsList.clear();
							newsList.addAll(entity.data.list);
							if (savedNews != null && savedNews.size() > 0) {
								// Read flags are copied only where the same index holds the same
								// id. For example, cache [A,B] and server [A,C] keep A's flag. But
								// cache [A,B] and server [X,A,B] match at no index, so every flag
								// comes from the server data even though A and B were read.
								for(int i=0;i<savedNews.size() && i<newsList.size();i++){
									if(savedNews.get(i).id.equals(newsList.get(i).id)){
										newsList.get(i).is_read = savedNews.get(i).is_read;
									}
								}
							}
							// A new adapter is set instead of notifying the old one, because
							// newsAdapter may still be the one created before the cache load.
							newsAdapter = new NewsAdapter(mContext, newsList);
							mlistView.setAdapter(newsAdapter);
							
							// The merged list, read flags included, is saved for the next panel
							// load. newsCallback ignores the outcome.
							DBUserApi.getInstance().saveNewsToCacheAsync(Users.getUserid(mContext),
									newsList, newsCallback);
						}
					}

					@Override
					public void onEntityError(Result<Page<News>> err) {

					}

					@Override
					public void onException(Result<Page<News>> e) {

					}
				});

	}
	
	private AdapterView.OnItemClickListener onNewsItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Logger.d(TAG, "onItemClick position" + position);
			// The tapped item is marked read and the adapter is refreshed. The whole list is then
			// saved so the flag survives the next fetch, as long as that item keeps the same
			// index. After that, a web page built from the item's id opens.
			News news = newsList.get(position);
			news.is_read = true;
			newsAdapter.notifyDataSetChanged();
			newsList.get(position).is_read = true;
			DBUserApi.getInstance().saveNewsToCacheAsync(Users.getUserid(mContext),
					newsList, newsCallback);
			String url = "http://q2.app.example/html/activityinfo?id="+news.id;
			PageWebViewActivity.actionLaunch(mContext,
					getResources().getString(R.string.news_activity), 8, url);
		}
	};

	/**
	 * Holds one grid cell's label and drawable resource id. As a non-static inner class, each
	 * instance keeps a reference to its fragment.
	 */
	public class MenuItem {
		public String itemName;
		public int itemResource;

		public MenuItem() {

		}

		public MenuItem(String itemName, int itemResource) {
			this.itemName = itemName;
			this.itemResource = itemResource;
		}
	}
	
	
	/**
	 * Shared by every cache save in this class. All three callbacks are empty, so both save
	 * failures and cancellations go unnoticed.
	 */
	public IDBCallback<DBString> newsCallback = new IDBCallback<DBString>() {

		@Override
		public void success(DBString result, ICancelable... cancelables) {
		}

		@Override
		public void exception(Exception e, ICancelable... cancelables) {
		}

		@Override
		public void canceled() {
		}
	};
	
	/**
	 * 
	 * 描述：显示或隐藏加载对话框 <br>
	 */
	private void isShowDialog(boolean flag) {
		// One LoadingDialog is created on first use and then reused, so show and dismiss always
		// act on the same instance.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,
					getString(R.string.main_loading_tips), false);
		}
		if (flag)
			dialog.show();
		else
			dialog.dismiss();
	}
	/**
	 * Declares left and right option callbacks for a layer, to be implemented outside this class.
	 */
	public interface IOnLayerClickLinstener {
		void onLayerLeftOption();

		void onLayerRightOption();
	}
}
