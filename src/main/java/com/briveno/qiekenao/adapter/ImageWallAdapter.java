/*
 * Shows each Picture in a list as a square image tile. getView reuses row views through a
 * ViewHolder stored in the view tag, sizes the tile from the screen width read at construction,
 * and passes the picture's file_url to BitmapLoader. BitmapLoader gets the same default drawable
 * for both of its drawable arguments.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.DeviceUtil;

import common.api.impl.entity.Picture;
import common.cache.bitmap.display.BitmapLoader;

import java.util.List;

public class ImageWallAdapter extends BaseAdapter {

	/**
	 * Raw List: getView casts every element to Picture, so the list must hold only Picture
	 * objects.
	 */
	private List imageData = null;
	private Context mContext = null;
	private int mWidth = 0;
	
	public ImageWallAdapter(Context context, List images) {
		mContext = context;
		imageData = images;
		// The screen width is read once here, and every tile getView sizes comes from this stored
		// value.
		mWidth = DeviceUtil.getScreenWidth(mContext);
	}

	/**
	 * @param imageData
	 *            the imageData to set
	 */
	public void setImageData(List imageData) {
		// Only the reference is swapped; the view shows the new data once notifyDataSetChanged is
		// called.
		this.imageData = imageData;
	}

	@Override
	public int getCount() {
		return imageData == null ? 0 : imageData.size();
	}

	@Override
	public Object getItem(int position) {
		return imageData == null ? null : imageData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position while a list is set, and 0 when it is not.
		return imageData == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_wall_item_view, null);
			mHolder = new ViewHolder();
			mHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			mHolder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_iamge);
			convertView.setTag(mHolder);
		}
		else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Picture picture = (Picture) imageData.get(position);
		// A quarter of the screen width minus 30 px, with integer division: 1080 gives (1080-30)/4
		// = 262.
		int width = (mWidth-30)/4;
		// This cast requires the ll_iamge view to sit inside a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.llImage.getLayoutParams();
		params.width = width;
		params.height = width;
		mHolder.llImage.setLayoutParams(params);
		// Prefixing "" makes a null file_url the string "null" rather than a null argument.
		BitmapLoader.load("" + picture.file_url, mHolder.ivImage, R.drawable.default_image,
		    R.drawable.default_image);

		return convertView;
	}

	class ViewHolder {
		private LinearLayout llImage;
		private ImageView ivImage;
	}

}
