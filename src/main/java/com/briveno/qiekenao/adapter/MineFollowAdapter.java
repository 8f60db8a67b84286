/*
 * Fills a list widget with one row per Forum, showing the forum name, its post and comment counts,
 * and its icon. getView reuses a recycled row by reading the ViewHolder from the view's tag.
 * Otherwise it inflates mine_follow_item and lets ButterKnife fill a new holder, which it stores
 * in the tag. The Forum list is kept by reference, not copied, so the caller owns its contents.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

public class MineFollowAdapter extends BaseAdapter{

		private List<Forum> mList;
		private Context mContext;


		public MineFollowAdapter(Context context, List<Forum> list){
			mList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are the positions themselves, so an item's id changes when items before it are
			// added or removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// A recycled row already carries the holder that was tagged when it was inflated, so
			// the view lookups run only once per row view.
			if(convertView != null){
				holder = (ViewHolder)convertView.getTag();
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mine_follow_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			Forum forum = mList.get(position);
			holder.tv_game_name.setText(forum.name);

			// The post and comment labels are looked up on each bind and passed, with the matching
			// count and the Orange colour resource, to FaceUtil.textChangeNumColor.
			String post = mContext.getResources().getString(R.string.follow_postcnt);
			String cmt = mContext.getResources().getString(R.string.follow_cmtcnt);
			holder.tv_game_dy_number.setText(FaceUtil.textChangeNumColor(mContext,R.color.Orange,post,forum.postcnt));
			holder.tv_game_dy_comment.setText(FaceUtil.textChangeNumColor(mContext,R.color.Orange,cmt,forum.cmtcnt));

			// The loader is fetched on every bind with ic_launcher as both drawable arguments.
			// loadImageView then sets the recycled ImageView from this forum's icon, so a reused
			// row never keeps the previous icon reference.
			BitmapLoader imgLoader = BitmapLoader.getInstance(mContext, R.drawable.ic_launcher, R.drawable.ic_launcher);
			imgLoader.loadImageView(holder.iv_avatar, forum.icon);

			return convertView;
		}

		/**
		 * The fields are package-private so that MineFollowAdapter$ViewHolder$$ViewInjector can
		 * assign them when ButterKnife.inject runs in the constructor.
		 */
		static class ViewHolder{
			@InjectView(R.id.iv_avatar)
			ImageView iv_avatar;
			@InjectView(R.id.tv_game_name)
			TextView tv_game_name;
			@InjectView(R.id.tv_game_dy_comment)
			TextView tv_game_dy_comment;
			@InjectView(R.id.tv_game_dy_number)
			TextView tv_game_dy_number;
			public ViewHolder(View view){
				ButterKnife.inject(this,view);
			}
		}

}
