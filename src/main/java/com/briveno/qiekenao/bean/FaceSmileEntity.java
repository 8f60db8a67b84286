/*
 * Builds, for one of four face pages chosen by position 0 to 3, the matching string array from
 * resources and a SimpleAdapter that binds each entry of the page's FeedUtil thumbnail array into
 * face_list_item under the key url. The constructor stores the context and position and only then
 * runs initData, which needs both. Any other position leaves mFaces empty and the adapter wrapping
 * an empty list.
 */
package com.briveno.qiekenao.bean;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.FeedUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class FaceSmileEntity extends BaseEntity {
	
	private static FaceSmileEntity mFaceEntity;
	public Context mContext;
	public String[] mFaces = new String[] {};
	public List<Map<String, Object>> mFacelist = new ArrayList<Map<String, Object>>();
	public ArrayList<BaseEntity> mFaceEntities = new ArrayList<BaseEntity>();
	public SimpleAdapter mAdapter;
	/**
	 * Page selector read by initData; values outside 0 to 3 match no branch.
	 */
	public int mPosition = 0;

	public FaceSmileEntity(Context context,int position) {
		mContext = context;
		mPosition = position;
		initData();
	}
	
	public SimpleAdapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * you can get faces info
	 * @return 
	 */
	public String[] getFaces() {
		return mFaces;
	}
	
	/**
	 * you can get the FaceEntity info in this list
	 * @return
	 */
	public ArrayList<BaseEntity> getFaceEntitiesList() {
		return this.mFaceEntities;
	}
	
	/**
	 * Each branch fills mFaces and adds one map per thumbnail entry; the adapter is created after
	 * the branches, so it always wraps mFacelist, even when that list is empty.
	 */
	private void initData() {
		if(mPosition == 0){
			mFaces = mContext.getResources().getStringArray(R.array.face_one_array);
			for(int i = 0, count = FeedUtil.mThumbOneIds.length; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", FeedUtil.mThumbOneIds[i]);
				mFacelist.add(map);
			}
		}else if(mPosition == 1){
			mFaces = mContext.getResources().getStringArray(R.array.face_two_array);
			for(int i = 0, count = FeedUtil.mThumbTwoIds.length; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", FeedUtil.mThumbTwoIds[i]);
				mFacelist.add(map);
			}
		}else if(mPosition == 2){
			mFaces = mContext.getResources().getStringArray(R.array.face_three_array);
			for(int i = 0, count = FeedUtil.mThumbThreeIds.length; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", FeedUtil.mThumbThreeIds[i]);
				mFacelist.add(map);
			}
		}else if(mPosition == 3){
			mFaces = mContext.getResources().getStringArray(R.array.face_four_array);
			for(int i = 0, count = FeedUtil.mThumbFourIds.length; i < count; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", FeedUtil.mThumbFourIds[i]);
				mFacelist.add(map);
			}
		}
		
		mAdapter = new SimpleAdapter(mContext, mFacelist, R.layout.face_list_item,
				new String[] { "url" }, new int[] { R.id.face_item });
		// The list holds only this object, added once per construction.
		mFaceEntities.add(this);
	}

}
