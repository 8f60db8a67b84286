/*
 * Shows one game's details: a header with its description and a swipeable screenshot gallery, and,
 * when the game's qkn_flag is "1", a paged list of friends loaded through GameCenterApi. onCreate
 * must run first, reading the game from the fragment arguments under the key "gameEntity".
 * onCreateView then builds the list, and initView adds the header and starts loading page 1.
 * Pull-down and pull-up refreshes go through refreshListener into taskFriendPlayer. Its callbacks
 * share the page counter and mList with the listener: they replace or extend mList and turn
 * further paging on or off.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.GameDetailsAdapter;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.qiekenao.view.MyGallery;
import com.briveno.qknbasic.api.GameCenterApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.widget.LoadingDialog;
import com.briveno.widget.MessageToast;

import common.http.entry.Result;
import common.support.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class DetailsFragment extends Fragment {
	private static final String TAG = "GameDetailsActivity";

	private ExpandListView mListView;

	private Context mContext;
	private LoadingDialog dialog;
	private TextView btn_dock;
	private TextView btn_tribal;
	private GameDetailsAdapter mAdapter;
	/**
	 * Never assigned in the shown code, so it stays 0 and the check in initLayout passes whenever
	 * gameEntity is present.
	 */
	private int fromFlag;
	private MyGallery imageGallery;
	private TextView gameDescription;
	private LinearLayout llRanking;
	private View headView;
	/**
	 * Number of the last page requested; onHeadRefresh resets it to 1, onFootRefresh increments it
	 * before requesting.
	 */
	private int page = 1;
	private GameEntity gameEntity;
	/**
	 * Backing list handed to GameDetailsAdapter; page 1 results replace its contents, later pages
	 * are appended.
	 */
	private List<User> mList = new ArrayList<User>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		
			// Throws if the fragment was created without arguments; a missing "gameEntity" entry
			// leaves the field null, and then no header or ranking is built.
			gameEntity = (GameEntity) getArguments().getSerializable("gameEntity");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View detailsView = inflater.inflate(R.layout.fragment_game_ranking_view, null);
		initLayout(detailsView);
		return detailsView;
	}

	private void initLayout(View view) {
		btn_dock = (TextView) view.findViewById(R.id.game_dock);
		btn_tribal = (TextView) view.findViewById(R.id.game_tribal);
		mListView = (ExpandListView) view
				.findViewById(R.id.game_paihang_listView);
		mListView.setonRefreshListener(refreshListener, true, true);
		btn_dock.setVisibility(View.GONE);
		btn_tribal.setVisibility(View.GONE);
		// Without a game there is no header and no request, only the empty list view.
		if (gameEntity != null) {
			if (fromFlag == 0 || fromFlag == 1) {
				initView(gameEntity);
			}
		}
	}

	private void initView(GameEntity gameEntity) {		
		headView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_game__details_headview, null);
		gameDescription = (TextView) headView
				.findViewById(R.id.introduce_content);
		llRanking = (LinearLayout) headView.findViewById(R.id.ll_ranking);
		// Only games with flag "1" show the ranking section and load friends; others get the
		// description and gallery only.
		if ("1".equals(gameEntity.qkn_flag)) {
			llRanking.setVisibility(View.VISIBLE);
		} else {
			llRanking.setVisibility(View.GONE);
		}
		gameDescription.setText(gameEntity.description);
		initGallery(gameEntity);
		mAdapter = null;
		// The header is added before setAdapter is called.
		mListView.addHeaderView(headView);

		mAdapter = new GameDetailsAdapter(mList, mContext);
		mListView.setAdapter(mAdapter);
		if ("1".equals(gameEntity.qkn_flag)) {
			// Paging stays off until the first response reports whether more pages exist.
			mListView.setonRefreshListener(refreshListener, true, false);
			isShowDialog(true);
			taskFriendPlayer(1);
		} else {
			mListView.setonRefreshListener(refreshListener, false, false);
		}
	}

	private LayoutInflater mInflater = null;
	private ImageAdapter adapter = null;
	private void initGallery(GameEntity gameEntity) {
		mInflater = LayoutInflater.from(mContext);
		imageGallery = (MyGallery) headView.findViewById(R.id.image_gallery);

		// Asks the parent not to intercept touches on the gallery, so horizontal swipes reach it
		// and are not taken by the scrolling list. Returning false leaves the event to the
		// gallery's own handling.
		imageGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(android.view.View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		adapter = new ImageAdapter(mContext);
		// A game without screenshots gets an empty gallery rather than a crash.
		if (gameEntity.screenlist != null)
			adapter.addAll(gameEntity.screenlist);
		imageGallery.setAdapter(adapter);
	}


	class ImageAdapter extends ArrayAdapter<String> {
		public ImageAdapter(Context context) {
			super(context, 0);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.game_introduce_image_view, null);
				viewHolder = new ViewHolder();
				viewHolder.ivImage = (ImageView) convertView
						.findViewById(R.id.iv_game_image);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String url  = getItem(position);
			// Loads each screenshot URL asynchronously, showing default_image while loading and if
			// loading fails.
			BitmapLoader.getInstance(mContext).loadImageView(viewHolder.ivImage, url, R.drawable.default_image, R.drawable.default_image);
			return convertView;
		}

		class ViewHolder {
			ImageView ivImage;
		}
	}




	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener(){

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

		}

		@Override
		public void onItemClickListener(View view, int position) {

		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			taskFriendPlayer(page);
		}

		@Override
		public void onFootRefresh() {
			// Pre-increments the shared counter so the request and the field agree, e.g. page 2
			// becomes 3 and page 3 is requested.
			taskFriendPlayer(++page);
		}

	};

	/**
	 * The final page parameter lets each callback know which page it answered, independent of
	 * later changes to the page field.
	 */
	public void taskFriendPlayer(final int page){
		GameCenterApi.ParamFriend param = new GameCenterApi.ParamFriend();
		// An install state of 3 is sent as install_flag 1; every other value sends 0.
		if (gameEntity.isInstall == 3) {
			param.install_flag = 1;
		}else {
			param.install_flag = 0;
		}
		param.gameid = gameEntity.gameid;
		param.page = page + "";
		GameCenterApi.getInstance(mContext).friend(param, new ResultCallback<Page<User>>() {
			@Override
			public void onException(Result<Page<User>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();//停止刷新
				mListView.onRefreshFootComplete();//停止刷新
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				// Rolls the counter back only if no newer request has changed it, so the next
				// pull-up retries the same page. For example, page 3 fails while the field is 3,
				// the field becomes 2, and the next onFootRefresh asks for 3 again.
				if (page > 1 && DetailsFragment.this.page == page) DetailsFragment.this.page = page - 1;
			}

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();//停止刷新
				mListView.onRefreshFootComplete();//停止刷新
				// An empty or missing result leaves mList as it was, even for page 1, and only
				// refreshes the view.
				if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
					if(page == 1){
						mList.clear();
					}
					mList.addAll(entity.data.list);
					mAdapter.lvList = mList;
					mAdapter.notifyDataSetChanged();
					// When the reported page has reached page_total, pull-up loading is switched
					// off; otherwise it stays on for the next page.
					if (entity.data.page >= entity.data.page_total) {//没有更多数据
						mListView.setonRefreshListener(refreshListener, true, false);
					}else { //有更多数据
						mListView.setonRefreshListener(refreshListener, true, true);
					}
				}else {
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onEntityError(Result<Page<User>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();//停止刷新
				mListView.onRefreshFootComplete();//停止刷新
				MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
				if (page > 1 && DetailsFragment.this.page == page) DetailsFragment.this.page = page - 1;
			}
		});

	}
	private void isShowDialog(boolean flag) {
		// One dialog is created lazily and reused for every show and dismiss call.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext,
					getString(R.string.main_loading_tips), false);
		}
		if (flag) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}
}
