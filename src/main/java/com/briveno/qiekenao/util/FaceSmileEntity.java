/*
 * Builds the data for one page of a face picker, chosen by the position passed to the constructor.
 * Unlike FaceEntity, each constructor call makes a new object. initData runs during construction
 * and fills the name array, the row maps and the SimpleAdapter before any getter can be called.
 */
package com.briveno.qiekenao.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.briveno.qiekenao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceSmileEntity extends BaseEntity {

	public Context mContext;
	public String[] mFaces = new String[]{};
	public SimpleAdapter mAdapter;

	public List<Map<String, Object>> mFacelist = new ArrayList<Map<String, Object>>();
	public ArrayList<BaseEntity> mFaceEntities = new ArrayList<BaseEntity>();
	public int mPosition = 0;
	
	public FaceSmileEntity(Context context, int position) {
		mContext = context;
		mPosition = position;
		initData();
	}

	public SimpleAdapter getAdapter() {
		return mAdapter;
	}
	
	public String[] getFaces() {
		return mFaces;
	}
	
	public ArrayList<BaseEntity> getFaceEntitiesList() {
    	return mFaceEntities;
    }

	private void initData() {
		
		int size;
		
		// Position picks a pair of resources. For example, 2 loads face_three_array as names and
		// adds one row map per entry of FeedUtil.mThumbThreeIds, keyed url. A position outside 0
		// to 3 matches no branch, so mFaces stays the empty array and no rows are added.
		if (mPosition == 0) {
			mFaces = mContext.getResources().getStringArray(R.array.face_one_array);
			size = FeedUtil.mThumbOneIds.length;
			for (int i = 0; i < size; i ++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", FeedUtil.mThumbOneIds[i]);
				mFacelist.add(map);
			}
		} else if (mPosition == 1) {
			mFaces = mContext.getResources().getStringArray(R.array.face_two_array);
			size = FeedUtil.mThumbTwoIds.length;
			for (int i = 0; i < size; i ++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", FeedUtil.mThumbTwoIds[i]);
				mFacelist.add(map);
			}
		} else if (mPosition == 2) {
			mFaces = mContext.getResources().getStringArray(R.array.face_three_array);
			size = FeedUtil.mThumbThreeIds.length;
			for (int i = 0; i < size; i ++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", FeedUtil.mThumbThreeIds[i]);
				mFacelist.add(map);
			}
		} else if (mPosition == 3) {
			mFaces = mContext.getResources().getStringArray(R.array.face_four_array);
			size = FeedUtil.mThumbFourIds.length;
			for (int i = 0; i < size; i ++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", FeedUtil.mThumbFourIds[i]);
				mFacelist.add(map);
			}
		}
		
		// Runs for every position, so an out-of-range page still gets an adapter, just one with
		// zero rows. Each row's url value is bound to the face_item view.
		mAdapter = new SimpleAdapter(mContext, mFacelist, R.layout.face_list_item,  
	            new String[]{"url" },  
	            new int[]{ R.id.face_item });
		
		// Leaves the entity list holding only this object.
		mFaceEntities.add(this);
	}

}
