/*
 * Lists the members of one circle in a PK, with the two opponents shown apart at the top.
 * actionLaunch puts the circle id and the PKInfo into the intent, and onCreate reads them back
 * through onReNewIntent before asking CircleApi for the member list. On success, members whose id
 * matches either side of the PKInfo are dropped and both opponents' avatars and names are set. The
 * remaining members go to the inner ListAdapter, which reads the shared mList directly. Pulling
 * the header re-runs the query; the footer does nothing.
 */
package com.briveno.qiekenao.activity.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.PKInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class PKTribeMemberActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "GameTribeMemberActivity";
	private Button mBtn_back;
	private ExpandListView mListView;
	private List<User> mList = null;
	private ListAdapter mAdapter;
	private TextView tvTitle;
	private ImageView ivLeftAvatar, ivRightAvatar;
	private TextView tvLeftName, tvRightName;
	private String circleid;
	/**
	 * Both are set from the launch intent in onReNewIntent. The query sends circleid, and the
	 * success path reads pkInfo.from_info and pkInfo.to_info.
	 */
	private PKInfo pkInfo;

	/**
	 * PKInfo travels as a Serializable extra; onReNewIntent casts it back to PKInfo.
	 */
	public static void actionLaunch(Context context, String circleid,PKInfo pkInfo) {
		Intent i = new Intent(context, PKTribeMemberActivity.class);
		i.putExtra("circleid", circleid);
		i.putExtra("pkInfo", pkInfo);
		context.startActivity(i);
	}
	
	protected void onReNewIntent(Intent intent) {
		circleid = intent.getStringExtra("circleid");
		pkInfo  =(PKInfo) intent.getSerializableExtra("pkInfo");
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_game_tribe_member);
		initView();
	}

	private void initView() {
		// This must run before the query at the end of initView, since taskOnlookerList sends
		// circleid.
		onReNewIntent(getIntent());
		mList = new ArrayList<User>();
		mListView = (ExpandListView) findViewById(R.id.lv_onlookers_listView);
		mBtn_back = (Button) findViewById(R.id.btn_back);
		findViewById(R.id.btn_option).setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivLeftAvatar = (ImageView) findViewById(R.id.iv_left_avatar);
		ivRightAvatar = (ImageView) findViewById(R.id.iv_right_avatar);
		tvLeftName = (TextView) findViewById(R.id.tv_left_name);
		tvRightName = (TextView) findViewById(R.id.tv_right_name);

		
		tvTitle.setText(getString(R.string.tribe_member));
		mBtn_back.setOnClickListener(this);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(refreshListener, true, false);
		isShowDialog(true);
		taskOnlookerList();
	}
	
	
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
			taskOnlookerList();
		}

		@Override
		public void onFootRefresh() {

		}
	};
	
	

	/**
	 * 获取部落成员
	 */
	private void  taskOnlookerList(){
		CircleApi.getInstance(mContext).memberList(circleid, new ResultCallback<Page<User>>() {

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
				// Each success replaces the whole list rather than paging, and a null or empty
				// reply just empties it.
				if (entity.data != null) {
					if (entity.data.list.size() > 0) {
						mList.clear();
						// the two PK opponents are shown separately, not in the list
						for(int i=0;i<entity.data.list.size();i++){
							User user = entity.data.list.get(i);
							// user.userid is a string parsed to int so it can be compared with the
							// int ids in pkInfo. For example, a userid of "42" matching
							// from_info.userid 42 is left out. A non-numeric id throws
							// NumberFormatException out of this callback.
							int id = Integer.valueOf(user.userid);
							if(pkInfo.from_info.userid != id && pkInfo.to_info.userid != id){
								mList.add(user);
							}
						}
						// The opponent header is filled only when the reply has members; a null or
						// empty reply leaves it as the layout drew it.
						initUserView();
						mAdapter.notifyDataSetChanged();
					} else {
						mList.clear();
						mAdapter.notifyDataSetChanged();
					}
				} else {
					mList.clear();
					mAdapter.notifyDataSetChanged();
				} 
				
			}

			
			private void initUserView() {
				// Swaps the first "small" in the avatar URL for "big" to get the larger header
				// image, so ".../small/a.jpg" becomes ".../big/a.jpg". The change is written back
				// into pkInfo, so a later refresh finds no "small" and keeps the URL as it is.
				if(!TextUtils.isEmpty(pkInfo.from_info.avatar) && pkInfo.from_info.avatar.contains("small")){
					pkInfo.from_info.avatar = pkInfo.from_info.avatar.replaceFirst("small", "big");
				}
				BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,R.drawable.default_user_icon).loadImageView(ivLeftAvatar, pkInfo.from_info.avatar);
				tvLeftName.setText(pkInfo.from_info.nickname);
				
				if(!TextUtils.isEmpty(pkInfo.to_info.avatar) && pkInfo.to_info.avatar.contains("small")){
					pkInfo.to_info.avatar = pkInfo.to_info.avatar.replaceFirst("small", "big");
				}
				BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,R.drawable.default_user_icon).loadImageView(ivRightAvatar, pkInfo.to_info.avatar);
				tvRightName.setText(pkInfo.to_info.nickname);
			}

			@Override
			public void onEntityError(Result<Page<User>> err) {
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
			}

			@Override
			public void onException(Result<Page<User>> e) {
				// Unlike onEntityError, this path shows no toast.
				isShowDialog(false);
				mListView.onRefreshHeadComplete();
				mListView.onRefreshFootComplete();
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// When there is no list, this returns a boxed 0 rather than a User.
			return mList != null ? mList.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return mList != null ? position : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and its child views are kept in a ViewHolder tag, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(
								R.layout.activity_game_tribe_member_item, null);
				holder.userIcon = (ImageView) convertView
						.findViewById(R.id.iv_user_icon_item);
				holder.userName = (TextView) convertView
						.findViewById(R.id.tv_user_name_item);
				holder.supportUser = (TextView) convertView
						.findViewById(R.id.tv_support_user);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User mUser = mList.get(position);
			// Same small-to-big swap as the header avatars, stored back into the User so a redrawn
			// row does not redo it.
			if (mUser.avatar.contains("small")) {
				mUser.avatar = mUser.avatar.replaceFirst("small", "big");
			}
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,R.drawable.default_user_icon).loadImageView(holder.userIcon,mUser.avatar);
			
			holder.userName.setText(mUser.nickname);
			// Shows the nickname of the side this member supports.
			holder.supportUser.setText("支持: "+mUser.pk_support_nickname);
			
			return convertView;
		}

		class ViewHolder {
			ImageView userIcon;
			TextView userName; 
			TextView supportUser;
		}
	}

}
