/*
 * Lists CityInfo entries, such as provinces, as rows with a name and an arrow. The row background
 * marks the first, middle and last rows. getCount stores the size in mIntCount, and getView reads
 * it back to find the last row. This relies on the list widget asking for the count before binding
 * rows. The arrow is hidden for entries whose scount is 0. A parent id string is stored for the
 * caller through a getter and setter but plays no part in drawing rows.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

import common.http.entry.CityInfo;

import java.util.List;

public class ModifyUserLocationAdapter extends BaseAdapter{
	
	private List<CityInfo> mProvincesList;
	private Context mContext;
	/**
	 * Only read and written through getmStrParentId and setmStrParentId.
	 */
	private String  mStrParentId  =  "";
	/**
	 * Cached by getCount and used by getView for the last-row test; it stays 0 until getCount has
	 * been called.
	 */
	private int mIntCount = 0;
	
	
	public ModifyUserLocationAdapter(Context context,List<CityInfo> provinceList){
		mProvincesList = provinceList;
		mContext = context;
	}


	public List<CityInfo> getmProvincesList() {
		return mProvincesList;
	}

	
	
	@Override
	public int getCount() {
		// The size is saved here because getView compares positions against it.
		mIntCount = mProvincesList.size();
		return mIntCount;
	}

	@Override
	public Object getItem(int position) {
		return mProvincesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null ){
			holder = new Holder();
			// Inflated with no parent, so the layout's root layout parameters are not applied
			// against the list.
			convertView  = View.inflate(mContext,
						R.layout.location_item_view, null);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.location_part);
			holder.name = (TextView)convertView.findViewById(R.id.location_name);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow_img);

			convertView.setTag(holder);
		}else{
			holder  =  (Holder)convertView.getTag();
		}
		
		// Visibility is reset on each bind because a recycled row may have had its arrow hidden
		// for a previous entry.
		holder.arrow.setVisibility(View.VISIBLE);
		CityInfo  province  =  mProvincesList.get(position);
		holder.name.setText(province.name);
		

		// With 5 entries, position 0 gets the top selector, position 4 gets the bottom, and 1 to 3
		// get the middle. With a single entry, position 0 matches the first test and gets the top
		// selector.
		if (position == 0) {
			holder.layout.setBackgroundResource(R.drawable.skin_set_bg_top_selector);
		} else if (mIntCount - 1 == position) {
			holder.layout.setBackgroundResource(R.drawable.skin_set_bg_bottom_selector);
		} else {
			holder.layout.setBackgroundResource(R.drawable.skin_set_bg_middle_selector);
		}
		
		
		// scount is a numeric string. An entry with no children ("0") has no arrow, so the row
		// does not suggest a deeper level.
		if(Integer.parseInt(province.scount) == 0){
			holder.arrow.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	
	class City{
		String name = "";
		String  scount = "0";
	}
	
	class Holder{
		ImageView arrow;
		TextView  name; 
		RelativeLayout    layout;
	}


	public String getmStrParentId() {
		return mStrParentId;
	}


	public void setmStrParentId(String mStrParentId) {
		this.mStrParentId = mStrParentId;
	}

	

}
