/*
 * Shows a feed of Armory records, each with an avatar, a nickname, title text run through
 * FaceUtil, and a grid of picture thumbnails. For every bound row, getView builds a new nested
 * TribeImageAdapter over that record's pictures and gives the grid a height for one or two rows.
 * Both adapters use the thumbnail side mWidth and the inflater of the outer instance. Tapping a
 * thumbnail opens PictureViewerActivity with every small_url of the record, its title and the
 * tapped position.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.gallery.PictureViewerActivity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.StringUtil;

import common.api.impl.entity.Armory;
import common.api.impl.entity.Picture;
import common.cache.bitmap.display.BitmapLoader;
import common.support.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import com.briveno.qiekenao.util.FaceUtil;

public class TribeRecordAdapter extends ArrayAdapter<Armory> {

	private static final String TAG = "TribeRecordAdapter";

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * The value 100 is replaced in the constructor and acts only as an initial value.
	 */
	private int mWidth = 100;

	public TribeRecordAdapter(Context context) {
		super(context, 0);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Thumbnail side is a third of the screen width minus 80 px: 1080 gives (1080-80)/3 = 333.
		mWidth = (DeviceUtil.getScreenWidth(context) - 80) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tribe_record_item_view, null);
			mHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tvInfo = (TextView) convertView.findViewById(R.id.tv_intro);
			mHolder.gvImage = (GridView) convertView.findViewById(R.id.gv_image);
			convertView.setTag(mHolder);
		}
		else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Armory armory = getItem(position);
		if (armory != null) {
			String avatarPath = armory.userinfo.avatar;
			BitmapLoader
			    .load(avatarPath, mHolder.ivAvatar, R.drawable.default_user_icon, R.drawable.default_user_icon, 65);
			List<Picture> picList = armory.pics;
			if (picList != null && picList.size() > 0) {
				// The constructor builds the URL list from picList, and addAll fills the adapter
				// items from the same list, so a click position indexes both alike.
				TribeImageAdapter imageAdapter = new TribeImageAdapter(mContext, picList, armory.title);
				imageAdapter.addAll(picList);

				RelativeLayout.LayoutParams gvParams = (RelativeLayout.LayoutParams) mHolder.gvImage.getLayoutParams();
				gvParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				// More than three pictures get two rows of height, and at most three get one. With
				// mWidth 333, four pictures give 333*2+30 = 696 and two give 333+18 = 351.
				if (imageAdapter.getCount() > 3) {
					gvParams.height = (mWidth * 2) + 30;
				}
				else {
					gvParams.height = mWidth + 18;
				}
				mHolder.gvImage.setLayoutParams(gvParams);
				mHolder.gvImage.setAdapter(imageAdapter);
			}
			else {
				// Clearing the adapter keeps a recycled row from showing the previous record's
				// thumbnails when this record has none.
				mHolder.gvImage.setAdapter(null);
			}
			// Prefixing "" shows a null nickname as the text "null" instead of passing null.
			mHolder.tvName.setText(""+armory.userinfo.nickname);
			mHolder.tvInfo.setText(FaceUtil.textAddFace(context, armory.title));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvInfo;
		GridView gvImage;
	}

	class TribeImageAdapter extends ArrayAdapter<Picture> {

		private String mTitle = "";
		private List<String> mPicUrl;
		private int mCount;
		public TribeImageAdapter(Context context,List<Picture> pic,String title) {
			super(context, 1);
			this.mTitle = title;
			mPicUrl = new ArrayList<String>();
			// pic must be non-null; the outer getView creates this adapter only after checking for
			// a non-empty list.
			for(int i = 0;i < pic.size();i++){
				mPicUrl.add(pic.get(i).small_url);
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageHolder holder = null;
			if (convertView == null) {
				convertView = TribeRecordAdapter.this.mInflater.inflate(R.layout.tribe_record_image_item_view, null);
				holder = new ImageHolder();
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_tribe_image);
				convertView.setTag(holder);
			}
			else {
				holder = (ImageHolder) convertView.getTag();
			}
			LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.ivImage.getLayoutParams();
			// Each thumbnail is forced to a square of the outer mWidth, which matches the row
			// height used in the grid sizing above.
			imageParams.width = TribeRecordAdapter.this.mWidth;
			imageParams.height = TribeRecordAdapter.this.mWidth;
			holder.ivImage.setLayoutParams(imageParams);
			Picture pic = getItem(position);
			if (pic != null) {
				String imagePath = pic.small_url;
				BitmapLoader.load(imagePath, holder.ivImage, R.drawable.default_image, R.drawable.default_image);
				// A new listener is attached on every bind, so a recycled thumbnail opens its
				// current position and not the one it showed before.
				holder.ivImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						    PictureViewerActivity.actionLaunch(TribeRecordAdapter.this.mContext, mPicUrl, mTitle, position, 1);
					}
				});
			}
			return convertView;
		}

	}

	class ImageHolder {
		ImageView ivImage;
	}
}
