/*
 * Shows saved drafts as list rows. getView reuses or inflates a row, then fills it from the
 * ParamFeed at that position: the title or a fixed reply label, the body with faces added, and the
 * formatted time. A tap on the row's right-hand area passes the row position to the
 * IDraftDelListener given at construction. Each removal helper also empties the selectFlag map.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.StringUtil;

import common.http.entry.ParamFeed;
import common.support.widget.ArrayAdapter;

import java.util.HashMap;

public class DraftBoxListAdapter extends ArrayAdapter<Object> {
	private Context mContext;
	private HashMap<String, Integer> selectFlag = new HashMap<String, Integer>();
	private IDraftDelListener mListener;

	public DraftBoxListAdapter(Context mContext,IDraftDelListener mListener) {
		super(mContext, 0);
		this.mContext = mContext;
		this.mListener = mListener;
	}

	/**
	 * After the item is removed, selectFlag is emptied, so no flag set before the removal survives
	 * it.
	 */
	public void removeItem(int position){
		remove(getItem(position));
		selectFlag.clear();
	}
	
	public void cancelRemove(){
		selectFlag.clear();
	}
	
	public void removeAll(){
		clear();
		selectFlag.clear();
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_draft_box_list_item_view, null);
			holder = new Holder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.content = (TextView) view.findViewById(R.id.con);
			holder.time = (TextView) view.findViewById(R.id.tv_swipe_right);
			holder.right = (RelativeLayout) view.findViewById(R.id.item_right);
			holder.left = (RelativeLayout) view.findViewById(R.id.item_left);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		
		// Items are stored as Object and cast here, so a list entry that is not a ParamFeed throws
		// ClassCastException when its row is bound.
		final ParamFeed param = (ParamFeed) getItem(position);
		// When threadid is non-empty, a fixed label is shown in place of param.title.
		if(TextUtils.isEmpty(param.threadid)){
			holder.title.setText(param.title);
		}else{
			holder.title.setText("跟帖");
		}
		holder.content.setText(FaceUtil.textAddFace(mContext, param.body));
		// time can be null, so it is checked first; when null the text is cleared so a recycled
		// row does not keep the previous draft's time.
		if(param.time != null){
			holder.time.setText(StringUtil.fixTimeFormate(param.time+""));
		}else{
			holder.time.setText("");
		}
		// With neither title nor body, the body text set above is replaced by a fixed bracketed
		// placeholder that goes through the same face conversion.
		if(TextUtils.isEmpty(param.title) && TextUtils.isEmpty(param.body)){
			holder.content.setText(FaceUtil.textAddFace(mContext, "[图片]"));
		}
		// A new listener is set on every bind, so the captured position matches the row being
		// shown rather than the row the recycled view was first built for.
		holder.right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.delItem(position);
				
			}
		});
		return view;
	}
	
	class Holder{
		TextView title,content,time;
		RelativeLayout right,left;
	}
	
	public interface IDraftDelListener{
		void delItem(int position);
	}

}
