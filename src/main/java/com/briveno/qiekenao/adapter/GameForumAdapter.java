/*
 * Shows one of three kinds of list row, chosen for the whole adapter by TYPE: forum posts, circles
 * or players. The list items must match that kind: Feed for plates, Circle for circles and User
 * for players. getView inflates the layout for the current TYPE and stores a ButterKnife-bound
 * holder in the view tag. It then fills the holder and sets click handlers that report the row
 * position to the OnForumListener given through setOnForumListener. setData replaces the list and
 * the kind together and refreshes the view.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.game.OnForumListener;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

public class GameForumAdapter<T> extends BaseAdapter {
	public static final int TYPE_PLATE = 1;
	public static final int TYPE_CIRCLE = 2;
	public static final int TYPE_USERPLAYER = 3;
	
	private List<T> list;
	private Context context;
	
	/**
	 * This field is public and mutable. getView reads it on every call, and setData changes it
	 * along with the list.
	 */
	public int TYPE = 0;
	
	/**
	 * Only the value 1 matters here: with it, the first plate row shows its margin view.
	 */
	private int plateType;
	
	private OnForumListener listener;
	
	/**
	 * The listener stays null until setOnForumListener is called. The handlers for plate rows,
	 * content areas and avatars call it directly, so it must be set before those are tapped.
	 */
	public GameForumAdapter(Context context,List<T> list,int type){
		this.context = context;
		this.list = list;
		this.TYPE = type;
	}
	
	public void setData(List<T> list,int type){
		this.list = list;
		this.TYPE = type;
		notifyDataSetChanged();
	}
	
	public void setPlateType(int plateType){
		this.plateType = plateType;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder holders = null;
		ViewHolder holder = null;
		if (convertView == null) {
			// Circles and players share one layout and holder type. A reused view is assumed to
			// carry the holder for the current TYPE, so that the tag cast matches.
			switch (TYPE) {
			case TYPE_PLATE:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_forum_plate_item, null);
				holders = new ItemViewHolder(convertView);
				convertView.setTag(holders);
				break;
			case TYPE_CIRCLE:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_find_game_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_USERPLAYER:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_find_game_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
		} else {
			switch (TYPE) {
			case TYPE_PLATE:
				holders = (ItemViewHolder) convertView.getTag();
				break;
			case TYPE_CIRCLE:
				holder = (ViewHolder) convertView.getTag();
				break;
			case TYPE_USERPLAYER:
				holder = (ViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (TYPE) {
		case TYPE_PLATE:
			// For example, with plateType 1, row 0 shows tvMargin and rows 1 and later hide it;
			// with any other plateType every row hides it.
			if(plateType == 1&&position==0){
				holders.tvMargin.setVisibility(View.VISIBLE);
			}else{
				holders.tvMargin.setVisibility(View.GONE);
			}
			Feed item = (Feed) list.get(position);
			if(item.good_flag == 1){
				holders.ivGood.setVisibility(View.VISIBLE);
			}else{
				holders.ivGood.setVisibility(View.GONE);
			}
			// Any top_flag of 1 or more shows ivTop, while ivGood needs good_flag to be exactly 1.
			if(item.top_flag >=1){
				holders.ivTop.setVisibility(View.VISIBLE);
			}else{
				holders.ivTop.setVisibility(View.GONE);
			}
			holders.tv_msg.setText(item.title);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(position);
				}
			});
			break;
		case TYPE_CIRCLE:
			final Circle circle = (Circle)list.get(position);
			// A non-null title makes this row start a titled section. The new-circle entry is
			// shown only when that row is also position 0.
			if (circle.title != null) {
				holder.tvTitle.setText(circle.title);
				holder.llTitle.setVisibility(View.VISIBLE);
				if(position==0){
					holder.llNewCircle.setVisibility(View.VISIBLE);
				}else{
					holder.llNewCircle.setVisibility(View.GONE);
				}
			} else {
				holder.llTitle.setVisibility(View.GONE);
			}
			BitmapLoader.getInstance(context, R.drawable.default_tribe_icon,
					R.drawable.default_tribe_icon, 0).loadImageView(
					holder.ivIcon, circle.icon);
			holder.tvName.setText(circle.circlename);
			holder.tvContent.setText(circle.description);
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvText.setTextColor(context.getResources().getColor(R.color.Orange));
			// Shows the member count over the limit; for example, counts of 12 and 50 give 12/50.
			holder.tvText.setText(circle.membercnt+"/"+circle.max_member_cnt);
			holder.llNewCircle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onNewCircle();
					}
				}
			});
			holder.rlContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(position);
				}
			});
			break;
		case TYPE_USERPLAYER:
			final User player = (User)list.get(position);
			// Player section headers always hide the new-circle entry, which the shared layout
			// also contains.
			if (player.title != null) {
				holder.llTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(player.title);
				holder.llNewCircle.setVisibility(View.GONE);
			} else {
				holder.llTitle.setVisibility(View.GONE);
			}
			holder.tvName.setText(player.nickname);
			BitmapLoader.getInstance(context, R.drawable.default_user_icon,
					R.drawable.default_user_icon).loadImageView(holder.ivIcon,
					player.avatar);
			holder.tvText.setText(player.intro);
			// tvContent is hidden here and made visible again by circle rows, since both kinds use
			// the same layout.
			holder.tvContent.setVisibility(View.GONE);
			holder.rlContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(position);
				}
			});
			// The avatar has its own handler, which reports onAvatarClick instead of onItemClick
			// for the same position.
			holder.ivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAvatarClick(position);
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}
	/**
	 * 版块部分
	 */
	class ItemViewHolder {
		@InjectView(R.id.iv_top) ImageView ivTop;
		@InjectView(R.id.iv_good) ImageView ivGood;
		@InjectView(R.id.tv_margin) TextView tvMargin;
		@Optional
		@InjectView(R.id.tv_forum_msg) TextView tv_msg;
		public ItemViewHolder(View view) {
			ButterKnife.inject(this,view);
		}
	}
	/**
	 * 圈子、玩家部分
	 */
	class ViewHolder {
		/*内容部分*/
		@Optional
		@InjectView(R.id.tv_name) TextView tvName;
		@Optional
		@InjectView(R.id.tv_content) TextView tvContent;
		@Optional
		@InjectView(R.id.tv_text) TextView tvText;
		@Optional
		@InjectView(R.id.iv_icon) ImageView ivIcon;
		@Optional
		@InjectView(R.id.rl_content) RelativeLayout rlContent;
		@Optional
		@InjectView(R.id.ll_new_circle) LinearLayout llNewCircle;
		@Optional
		@InjectView(R.id.rl_title) RelativeLayout llTitle;
		@Optional
		@InjectView(R.id.tv_title) TextView tvTitle;
		public ViewHolder(View view) {
			ButterKnife.inject(this,view);
		}
	}
	public void setOnForumListener(OnForumListener listener){
		this.listener = listener;
	}
}
