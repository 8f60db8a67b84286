/*
 * List adapter that flattens groups of items into one list and marks each item's place in its
 * group as single, first, middle or last. The constructor builds the flat item list and a parallel
 * type list. getView wraps the subclass's createView result in a FrameLayout container, reusing a
 * recycled container and handing its old child back to createView.
 */
package com.briveno.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.briveno.qiekenao.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupAdapter<T> extends BaseAdapter {

	/**
	 * 单独一个项目。不分组
	 */
	private static final int TYPE_SINGLE = 0;

	/**
	 * 项目，一组的第一个
	 */
	private static final int TYPE_START = 1;

	/**
	 * 项目，一组的中间
	 */
	private static final int TYPE_MIDDLE = 2;

	/**
	 * 项目，一组的最后一个
	 */
	private static final int TYPE_END = 3;

	private Context mContext;
	private List<T> mDataList;
	private List<Integer> mDataType;

	/**
	 * Throws NullPointerException when data has no groups or any group is empty. Example: groups
	 * of sizes 1 and 3 give types SINGLE, START, MIDDLE, END at positions 0 to 3.
	 */
	public GroupAdapter(Context context, List<T[]> data) {
		mContext = context;

		mDataList = new ArrayList<T>();
		mDataType = new ArrayList<Integer>();

		int rowLength = data.size();
		if (rowLength == 0) {
			throw new NullPointerException();
		}

		for (int row = 0; row < rowLength; row++) {
			T[] cells = data.get(row);

			int columnLength = cells.length;
			if (columnLength == 0) {
				throw new NullPointerException();
			}

			for (int column = 0; column < columnLength; column++) {
				T cellData = cells[column];

				// 记录数据信息
				mDataList.add(cellData);

				// 设置这个分组的Item类型
				if (columnLength == 1) {
					mDataType.add(TYPE_SINGLE);
				} else if (column == 0) {
					mDataType.add(TYPE_START);
				} else if (column == columnLength - 1) {
					mDataType.add(TYPE_END);
				} else {
					mDataType.add(TYPE_MIDDLE);
				}
			}
		}
	}

	@Override
	public final int getCount() {
		return mDataList.size();
	}

	@Override
	public final T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	public abstract View createView(Context context, int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout container;
		View convertInner = null;

		// Backgrounds are set only when a container is first made. Recycled views are cast back to
		// FrameLayout, which holds because getView only returns FrameLayouts.
		if (convertView == null) {
			container = new FrameLayout(mContext);

			switch (getItemViewType(position)) {
				case TYPE_START:
					container.setBackgroundResource(R.drawable.widget_list_dialog_bg);
				break;
				case TYPE_END:
					container.setBackgroundResource(R.drawable.widget_list_dialog_bg);
				break;
				case TYPE_MIDDLE:
					container.setBackgroundResource(R.drawable.widget_list_dialog_bg);
				break;
				default:
					container.setBackgroundResource(R.drawable.widget_list_dialog_bg);
				break;
			}
		} else {
			container = (FrameLayout) convertView;
			convertInner = container.getChildAt(0);
			// Removing the old child first keeps a single view in each container; createView may
			// return that same child again.
			container.removeAllViews();
		}

		View inner = createView(mContext, position, convertInner);
		container.addView(inner);

		return container;
	}

	@Override
	public final int getItemViewType(int position) {
		return mDataType.get(position);
	}

	/**
	 * Four matches the type values 0 to 3, the range a list view requires of getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}
}
