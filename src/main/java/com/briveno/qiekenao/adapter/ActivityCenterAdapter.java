/*
 * Shows activity-center entries in a list. Each row has a cover image, a participant count and a
 * button whose label and style depend on StringUtil.isExpire(endtime). getView reuses rows through
 * a ButterKnife-injected ViewHolder stored in the view tag. Tapping the button opens the entry's
 * url in PageWebViewActivity.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qknbasic.api.entity.ActivityCenter;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class ActivityCenterAdapter extends BaseAdapter{
	public ActivityCenterAdapter(Context context , List<ActivityCenter> list ){
		mContext = context;
		// Entries are copied into the adapter's own list, so later changes to the caller's list do
		// not show until setData.
		mList.addAll(list);
	}
	protected static final String TAG = null;
	private Context mContext;
	private List<ActivityCenter> mList = new ArrayList<ActivityCenter>();
	@Override
	public int getCount() {
		return mList != null ? mList.size():0;
	}
	public void setData(List<ActivityCenter> list){
		// A null or empty list is ignored and the old items stay shown, so setData cannot clear
		// the list.
		if(list == null||list.size()==0){
			return;
		}
		mList.clear();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return mList != null ? position:0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A new row is inflated only when none is recycled; passing parent with false applies the
		// layout params without attaching the row twice.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_dynamic_center_item, parent, false);
			mHolder = new ViewHolder(convertView);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();					
		}
		final	ActivityCenter activity = mList.get(position);

		BitmapLoader.getInstance(mContext, R.drawable.activity_bg,
				R.drawable.activity_bg, -1).loadImageView(mHolder.cover,
				activity.cover);
		// Builds the count text; usercnt 12 gives "共12参加".
		mHolder.CenterCount.setText("共"+activity.usercnt+"参加");
		// When isExpire returns true the button gets the join label in white on the blue selector;
		// otherwise it gets the end label in dark text on the gray selector.
		if(StringUtil.isExpire(activity.endtime)){
			mHolder.Join.setText(R.string.activity_join);
			mHolder.Join.setTextColor(mContext.getResources().getColor(R.color.white));
			mHolder.Join.setBackgroundResource(R.drawable.btn_blue_rect_selector);
		}else{
			mHolder.Join.setText(R.string.activity_end);
			mHolder.Join.setTextColor(mContext.getResources().getColor(R.color.trans_black));
			mHolder.Join.setBackgroundResource(R.drawable.btn_gray_rect_selector);
		}
		// The listener is set again on every bind, so a recycled row opens the url of the item it
		// now shows.
		mHolder.Join.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                PageWebViewActivity.actionLaunch(mContext,
                        mContext.getString(R.string.news_detail),
                        4, activity.url);
			}
		});

		return convertView;
	}
	
	 class ViewHolder {
			@InjectView(R.id.iv_centercover)
			@Optional ImageView cover;
			@InjectView(R.id.btn_join)
			@Optional Button Join;
			@InjectView(R.id.tv_centercount)
			@Optional TextView CenterCount;

			public ViewHolder(View view) {
				ButterKnife.inject(this, view);
			}
	 }
}
