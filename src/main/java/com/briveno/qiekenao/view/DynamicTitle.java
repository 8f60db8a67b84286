/*
 * Builds a horizontal tab bar of three equal-width tabs, each an icon beside a label, separated by
 * thin grey dividers. Index i links titles, imgs and types, and the views list holds only the tab
 * layouts, so a position in views matches those array indexes. A click or setCurrentItem marks one
 * tab selected, clears the rest and passes that tab's types string to the listener.
 * setOnTitleChangeListener must be called first, because mListener is used without a null check.
 */
package com.briveno.qiekenao.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briveno.qiekenao.R;

import java.util.ArrayList;
import java.util.List;

public class DynamicTitle extends LinearLayout implements OnClickListener {

	/**
	 * titles, types and imgs are parallel arrays and must have the same length, since one loop
	 * index reads all three.
	 */
	private String[] titles = {"最新","关注","最热"};
	private String[] types = {"date","follow","hot"};
	/**
	 * Only a loop temporary; after construction it refers to the last tab built.
	 */
	private LinearLayout view;
	private List<LinearLayout> views;
	private ITitleChangeListener mListener;
	private int[] imgs={R.drawable.icon_new_selector,R.drawable.icon_follow_selector,R.drawable.icon_hot_selector};

	public DynamicTitle(Context context) {
		super(context);
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);
		initTabTitle();

	}

	public DynamicTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);
		initTabTitle();
	}

	private void initTabTitle(){
		// Clearing both the children and the list makes a rebuild replace the tabs instead of
		// appending to them.
		this.removeAllViews();
		if(views==null){
			views=new ArrayList<LinearLayout>();
		}
		views.clear();
		int size=titles.length;
		for(int i=0;i<size;i++){
			view=createTabTitle(titles[i],imgs[i]);
			view.setOnClickListener(this);
			views.add(view);
			// Dividers go only between tabs, so the child order is tab, line, tab, line, tab.
			if(i!=size-1){
				createDivider();
			}
		}
	}

	/**
	 * A position outside 0–2 selects nothing and notifies no one.
	 */
	public void setCurrentItem(int position){
		for(int i=0;i<views.size();i++){
			if(i==position){
				views.get(i).setSelected(true);
				mListener.onTitleChange(types[position]);
			}else{
				views.get(i).setSelected(false);
			}
		}
	}

	private LinearLayout createTabTitle(String title,int imgId){
		LinearLayout layout=new LinearLayout(getContext());
		layout.setOrientation(HORIZONTAL);
		// Zero width with weight 1 splits the bar's width equally among the tabs.
		LinearLayout.LayoutParams layoutparams=new LayoutParams(0,LayoutParams.MATCH_PARENT);
		layoutparams.weight=1;
		layout.setGravity(Gravity.CENTER);
		// The background and text-colour selectors change with the state set by setSelected.
		layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_selector));
		addView(layout,layoutparams);

		ImageView image=new ImageView(getContext());
		LinearLayout.LayoutParams imgparams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		image.setImageDrawable(getResources().getDrawable(imgId));
		layout.addView(image,imgparams);

		TextView titleTV=new TextView(getContext());
		LinearLayout.LayoutParams titleparams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleTV.setText(title);
		titleTV.setTextColor(getResources().getColorStateList(R.color.dynamic_square_tab_selector));
		titleTV.setPadding(10, 0, 0, 0);
		layout.addView(titleTV,titleparams);
		return layout;
	}

	private void createDivider(){
		View line=new View(getContext());
		LinearLayout.LayoutParams lineparams=new LayoutParams(1,LayoutParams.MATCH_PARENT);
		// The 10 px top and bottom margins keep the divider shorter than the bar.
		lineparams.setMargins(0, 10, 0, 10);
		line.setBackgroundColor(Color.LTGRAY);
		addView(line, lineparams);
	}

	@Override
	public void onClick(View v) {
		for(int i=0;i<views.size();i++){
			// The listener fires even when the clicked tab was already selected.
			if(v.equals(views.get(i))){
				views.get(i).setSelected(true);
				mListener.onTitleChange(types[i]);
			}else{
				views.get(i).setSelected(false);
			}
		}
	}

	public void setOnTitleChangeListener(ITitleChangeListener l){
		this.mListener=l;
	}

	public interface ITitleChangeListener{
		void onTitleChange(String tab);
	}

}
