/*
 * A LinearLayout that holds a pop-up panel with a title and a list of menu rows, each row showing
 * a string resource. setPopShow makes the panel visible and plays the "out" animation. setPopGone
 * plays the "in" animation; when it ends, the panel calls the listener passed to setPopGone and
 * then hides itself. setData builds the list adapter on its first call and swaps the adapter's
 * array on later calls. A tapped row's position goes to the listener set with
 * setCustomPopListener.
 */
package com.briveno.qiekenao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import common.util.Logger;

public class CustomPopNavigation extends LinearLayout implements AdapterView.OnItemClickListener {
	
	private RelativeLayout mPop_ly;
	private ListView mCustomPopList;
	private CustomPopAdapter mCustomPopAdapter;
	private TextView mTxtTitle;
	private Context mContext;
	private AnimationSet mOutMenuAnimationSet;
	private AnimationSet mInMenuAnimationSet;
	private OnCustomPopClickListener mOnCustomPopClickListener;
	private OnAnimFinishListener mOnAnimFinishListener;
	/**
	 * Holds the last show or hide request: setPopShow sets it true and setPopGone sets it false as
	 * soon as they are called, before any animation finishes.
	 */
	private boolean bVisible;
	
	public CustomPopNavigation(Context context) {
		super(context);
		this.mContext = context;
		init();
		initAnim();
	}

	public CustomPopNavigation(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.mContext = context;
		init();
		initAnim();
	}
	
	private void init()	{
		// Inflated with no parent, so the layout params in the XML root are dropped; the next line
		// supplies match-parent width and wrap-content height before addView.
		View v = LayoutInflater.from(mContext).inflate(R.layout.custom_pop, null);
		v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		mPop_ly = (RelativeLayout)v.findViewById(R.id.pop_ly);
		mTxtTitle = (TextView)v.findViewById(R.id.title);
		mCustomPopList  = (ListView) v.findViewById(R.id.pop_list);
		mCustomPopList.setOnItemClickListener(this);
		addView(v);
	}
	
	private void initAnim()
	{
		// The loaded resource is cast to AnimationSet, so both animation resources must have a set
		// as their root or this cast throws.
		mOutMenuAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.feed_detail_menu_more_out);
		// This listener does nothing, because setPopShow has already made the panel visible before
		// the animation starts.
		mOutMenuAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
		mInMenuAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.feed_detail_menu_more_in);
		mInMenuAnimationSet.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The listener comes from the latest setPopGone call, the only place this
						// animation starts. A null listener throws here before the panel is
						// hidden.
						mOnAnimFinishListener.onFinished();
						mPop_ly.setVisibility(View.GONE);
					}
				});
	}
	
	public void setTitle(String title)	{
		mTxtTitle.setText(title);
	}
	
	public void setPopGone(OnAnimFinishListener listener)
	{
		bVisible = false;
		mOnAnimFinishListener = listener;
		Logger.d("隐藏动画", "===========>");
		mPop_ly.startAnimation(mInMenuAnimationSet);
	}
	
	public void setPopShow()
	{
		bVisible = true;
		Logger.d("显示动画", "===========>");
		mPop_ly.setVisibility(View.VISIBLE);
		mPop_ly.startAnimation(mOutMenuAnimationSet);
	}
	
	public boolean getPopVisible(){
		return bVisible;
	}
	
	/**
	 * Each int is a string resource id. The first call creates the adapter and attaches it; later
	 * calls replace its array and notify the list so it redraws.
	 */
	public void setData(int[] data)
	{
		if(mCustomPopAdapter == null)
		{
			mCustomPopAdapter = new CustomPopAdapter(mContext, data);
			mCustomPopList.setAdapter(mCustomPopAdapter);
		} else {
			mCustomPopAdapter.setData(data);
			mCustomPopAdapter.notifyDataSetChanged();
		}
	}
	
	public void setCustomPopListener(OnCustomPopClickListener listener)	{
		mOnCustomPopClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the row position, which is also the index into the data array. A listener must
		// be set before the first tap.
		mOnCustomPopClickListener.onMenuItemClick(arg2);
	}
	
	class CustomPopAdapter extends BaseAdapter
	{
		Context mContext;
		private int[] mItems;

		public CustomPopAdapter(Context context, int[] items)
		{
			mContext = context;
			mItems = items;
		}
		public void setData(int[] items)
		{
			mItems = items;
		}

		public int getCount()
		{
			return mItems.length;
		}

		public Object getItem(int arg0)
		{
			return mItems[arg0];
		}

		public long getItemId(int arg0)
		{
			return arg0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			if (convertView == null)
			{
				convertView = ViewGroup.inflate(mContext, R.layout.feed_detail_menu_more_item_view, null);
				holder = new Holder();
				holder.message = (TextView) convertView.findViewById(R.id.tip);
				convertView.setTag(holder);
				
			} else
			{
				holder = (Holder) convertView.getTag();
			}
			// Picks the row background by position. Example: with 3 items, positions 0, 1 and 2
			// get top, center and bottom. With a single item, position 0 is both first and last
			// and gets top, because that check comes first.
			if (position == 0)
			{
				convertView.setBackgroundResource(R.drawable.feed_detail_menu_more_list_top_bk);
			} else if (position == mItems.length - 1)
			{
				convertView.setBackgroundResource(R.drawable.feed_detail_menu_more_list_bottom_bk);
			} else
			{
				convertView.setBackgroundResource(R.drawable.feed_detail_menu_more_list_center_bk);
			}
			// A resource whose string is empty hides the text view, so the row shows only its
			// background.
			if (!"".equals(mContext.getString(mItems[position])))
			{
				holder.message.setText(mContext.getString(mItems[position]));
				holder.message.setVisibility(View.VISIBLE);
			} else
			{
				holder.message.setVisibility(View.GONE);
			}
			

			return convertView;
		}

		/**
		 * Cached in the row's tag, so a recycled row skips findViewById.
		 */
		class Holder
		{
			TextView message;

		}

	}
	
	public interface OnCustomPopClickListener
	{
		void onMenuItemClick(int itemPos);
	}
	
	public interface OnAnimFinishListener{
		void onFinished();
	}
}
