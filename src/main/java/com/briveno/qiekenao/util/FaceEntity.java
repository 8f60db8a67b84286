/*
 * Builds the data for a face picker once per process and shares it through getInstance. The
 * constructor loads a string array of face names, makes one row map per id in FeedUtil.mThumbIds,
 * and wraps the rows in a SimpleAdapter, so the getters only return fields that are already
 * filled.
 */
package com.briveno.qiekenao.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.briveno.qiekenao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceEntity extends BaseEntity {

	private static FaceEntity mFaceEntity;
	
	public Context mContext;
	public String[] mFaces = new String[]{};
	public SimpleAdapter mAdapter;

	public List<Map<String, Object>> mFacelist = new ArrayList<Map<String, Object>>();
	public ArrayList<BaseEntity> mFaceEntities = new ArrayList<BaseEntity>();
	
	public FaceEntity(Context context) {
		mContext = context;
		initData();
	}
	
	/**
	 * The first call fixes the shared instance and its context, and later calls return that
	 * instance without using their argument.
	 */
	public static FaceEntity getInstance(Context context) {
		if (mFaceEntity == null) {
			mFaceEntity = new FaceEntity(context);
		}
		return mFaceEntity;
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
		
		mFaces = mContext.getResources().getStringArray(R.array.face_array);
		
		int size = FeedUtil.mThumbIds.length;
		
		for (int i = 0; i < size; i ++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", FeedUtil.mThumbIds[i]);
			mFacelist.add(map);
		}
		
		// SimpleAdapter binds each row's url value to the face_item view in face_list_item.
		mAdapter = new SimpleAdapter(mContext, mFacelist, R.layout.face_list_item,  
	            new String[]{"url" },  
	            new int[]{ R.id.face_item });
		
		// Leaves the entity list holding only this object.
		mFaceEntities.add(this);
	}

}
