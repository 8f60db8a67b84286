/*
 * Builds a titled page that shows a game's HTML description and a horizontal gallery of its
 * screenshot URLs, with each image loaded by BitmapLoader into a recycled row. createView reads
 * the GameEntity and inflater passed to the constructor and uses the constructor's context rather
 * than its own argument.
 */
package com.briveno.qiekenao.activity.game;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.tribe.GamePositionBottomItem;
import com.briveno.qiekenao.view.MyGallery;

import common.api.impl.entity.GameEntity;
import common.cache.bitmap.display.BitmapLoader;
import common.support.widget.ArrayAdapter;

public class GameIntroView extends GamePositionBottomItem {
	
	private Context mContext = null;
	private View mView = null;
	private LayoutInflater mInflater = null;
	private MyGallery imageGallery;
	private TextView tvIntro;
	private ImageAdapter adapter = null;
	private GameEntity mGameEntity;
	
	public GameIntroView(LayoutInflater layoutInflater, Context context, GameEntity gameEntity) {
		super(layoutInflater);
		this.mContext = context;
		this.mInflater = layoutInflater;
		this.mGameEntity = gameEntity;
	}

	@Override
	public String getTitle() {
		return mContext.getResources().getString(R.string.game_intro_title);
	}

	@Override
	public View createView(Context context) {
		mView = mInflater.inflate(R.layout.gmae_introduce_view, null);
		imageGallery = (MyGallery) mView.findViewById(R.id.image_gallery);
		imageGallery.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				// Stops ancestors from taking over the gesture so swipes stay with the gallery;
				// returning false still lets the gallery handle the event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		tvIntro = (TextView) mView.findViewById(R.id.tv_game_intro);
		tvIntro.setText(Html.fromHtml(mGameEntity.description));
		adapter = new ImageAdapter(mContext);
		// A null screenshot list leaves the gallery empty.
		if (mGameEntity.screenlist != null)
			adapter.addAll(mGameEntity.screenlist);
		imageGallery.setAdapter(adapter);
		return mView;
	}
	
	class ImageAdapter extends ArrayAdapter<String> {

		public ImageAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Rows are reused through the ViewHolder stored as the view's tag, so only a new row
			// is inflated and looked up.
			if (convertView == null) {
				convertView = mInflater.inflate( R.layout.game_introduce_image_view, null);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_game_image);
				holder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_game_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = getItem(position);
			BitmapLoader.load(url,holder.ivImage, R.drawable.default_image ,R.drawable.default_image );

			return convertView;
		}

		class ViewHolder {
			ImageView ivImage;
			LinearLayout llImage;
		}

	}

}
