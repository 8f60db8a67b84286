package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.photoview.ViewPagerPhoteActivity;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

/**
 * The picture grid of a thread: one cell per picture URL. It is also the grid's item click
 * listener, opening the full-screen viewer (with saving) at the tapped picture.
 */
public class FeedContentImgAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private List<String> mUrls;
	private Context mContext;

	public FeedContentImgAdapter(List<String> urls, Context context) {
		mUrls = urls;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public String getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView ivImage;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_feed_content_img, parent, false);
			ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(ivImage);
		} else {
			ivImage = (ImageView) convertView.getTag();
		}
		BitmapLoader.getInstance(mContext, R.drawable.default_image, R.drawable.default_image)
				.loadImageView(ivImage, getItem(position));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// fromFlag 1: the viewer offers saving, not deleting.
		ViewPagerPhoteActivity.actionLaunch(mContext, mUrls, "", position, 1);
	}
}
