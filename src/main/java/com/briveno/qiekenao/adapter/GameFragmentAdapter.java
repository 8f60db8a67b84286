/*
 * Lists games in one of two row styles fixed at construction. In follow mode, each item is a Forum
 * shown as an icon, a name and a message marker. In game mode, each item is itself a List of Forum
 * whose first two covers fill two image slots sized from the screen height. Taps are passed, as
 * the tapped Forum, to the OnRefreshImageListener set through setOnRefreshImageListener, and are
 * dropped while none is set. setData replaces the list and refreshes the view.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class GameFragmentAdapter<T> extends BaseAdapter {
	
	private Context mContext;
	private List<T> mList;
	/**
	 * Holds TYPE_FOLLOW_GAME or TYPE_GAME, which decides both the layout inflated and how each
	 * item is cast.
	 */
	private int mType;
	/**
	 * Screen height as returned by DeviceUtil, read once at construction and used to size the
	 * cover images.
	 */
	private int mDeviceHeight;
	private static final int TYPE_FOLLOW_GAME = 1;
	private static final int TYPE_GAME = 2;
	
	private OnRefreshImageListener listener;

	public GameFragmentAdapter(Context context, List<T> list, int type) {
		mDeviceHeight = 0;
		mContext = context;
		mType = type;
		mList = list;
		mDeviceHeight = DeviceUtil.getScreenHight(context);
	}
	
	/**
	 * A null or empty list is ignored, so the current rows stay shown. Otherwise the old list
	 * object, if it differs from the new one, is cleared before it is replaced, which also empties
	 * it for anyone else holding that reference.
	 */
	public void setData(List<T> list) {
		if(list == null || list.size() == 0){
			return;
		}
		if(mList != null && mList != list) {
			mList.clear();
		}
		mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mList != null ? position : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			switch (mType) {
			case TYPE_FOLLOW_GAME:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_game_item_view, null);
				break;
			case TYPE_GAME:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_game_image_item, null);
				break;
			default:
				break;
			}
			// The holder is bound to whichever layout was inflated. Views that layout lacks stay
			// null, since all holder fields are optional.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (mType) {
		case TYPE_FOLLOW_GAME:
			final Forum game = (Forum) mList.get(position);
			holder.ivMsg.setVisibility(View.GONE);
			BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, 
					R.drawable.default_game_icon).loadImageView(
					holder.gameIcon, game.icon);
			holder.gameName.setText(game.name);
			// A msg_flag of 1 shows the message marker; any other value hides it, which also
			// clears it on a reused row.
			if(game.msg_flag==1){
				holder.ivMsg.setVisibility(View.VISIBLE);
			}else {
				holder.ivMsg.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onItemClick(game);
					}
				}
			});
			break;
		case TYPE_GAME:
			ViewGroup.LayoutParams params = holder.ivImageOne.getLayoutParams();
			// Each cover is one eighth of the screen height; for example, a height of 1920 gives
			// 240.
			params.height = (int) (mDeviceHeight*0.125);
			holder.ivImageOne.setLayoutParams(params);
			// The second image receives the same LayoutParams object as the first, so both get the
			// same height.
			holder.ivImageTwo.setLayoutParams(params);
			final List<Forum> list = (List<Forum>) mList.get(position);
			// With a single game, the second slot is loaded with a null address and made
			// INVISIBLE, which keeps its space in the layout. The group needs at least one entry
			// here, because get(0) is read in both branches.
			if (list.size() <= 1) {
				BitmapLoader.getInstance(mContext, R.drawable.default_game_cover_icon, 
						R.drawable.default_game_cover_icon).loadImageView(
						holder.ivImageOne, list.get(0).cover);
				BitmapLoader.getInstance(mContext, R.drawable.default_game_cover_icon, 
						R.drawable.default_game_cover_icon).loadImageView(
						holder.ivImageTwo, null);
				holder.ivImageTwo.setVisibility(View.INVISIBLE);
			} else {
				BitmapLoader.getInstance(mContext, R.drawable.default_game_cover_icon, 
						R.drawable.default_game_cover_icon).loadImageView(
						holder.ivImageOne, list.get(0).cover);
				BitmapLoader.getInstance(mContext, R.drawable.default_game_cover_icon, 
						R.drawable.default_game_cover_icon).loadImageView(
						holder.ivImageTwo, list.get(1).cover);
				holder.ivImageTwo.setVisibility(View.VISIBLE);
			}
			holder.ivImageOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The size checks keep a tap on a slot from reading past the end of the group.
					if(listener != null && list.size() > 0) {
						listener.onItemClick(list.get(0));
					}
				}
			});
			holder.ivImageTwo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null && list.size() > 1) {
						listener.onItemClick(list.get(1));
					}
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

	
	/**
	 * On a successful load, this crops the bitmap to fill the ImageView and shows it; failures are
	 * left to the default handling.
	 */
	private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if(loadedImage != null) {
				((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
				((ImageView) view).setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}
	};
	
	/**
	 * Receives the Forum behind a tapped icon row or cover image.
	 */
	public interface OnRefreshImageListener {
		public void onItemClick(Forum game);
	}
	
	public void setOnRefreshImageListener(OnRefreshImageListener listener) {
		this.listener = listener;
	}
	
	class ViewHolder {
		/*图片部分*/
		@Optional
		@InjectView(R.id.iv_image_one) ImageView ivImageOne;
		@InjectView(R.id.tv_gamename) @Optional TextView gameName;
		@InjectView(R.id.iv_gameicon) @Optional ImageView gameIcon;
		@Optional
		@InjectView(R.id.iv_image_two) ImageView ivImageTwo;
		@Optional
		@InjectView(R.id.iv_msg)ImageView ivMsg;
		
		public ViewHolder(View view) {
			ButterKnife.inject(this,view);
		}
	}
}
