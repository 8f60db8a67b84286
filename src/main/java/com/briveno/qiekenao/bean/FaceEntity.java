package com.briveno.qiekenao.bean;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.FeedUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * if you want to get face then you can use this class
 */
@SuppressWarnings("serial")
public class FaceEntity extends BaseEntity {

	/**
	 * shared instance returned by {@link #getInstance(Context)}
	 */
	private static FaceEntity mFaceEntity;
	public Context mContext;
	public String[] mFaces = new String[]{};
	public List<Map<String, Object>> mFacelist = new ArrayList<Map<String,Object>>();
	public ArrayList<BaseEntity> mFaceEntities = new ArrayList<BaseEntity>();
	public SimpleAdapter mAdapter;
	
	/**
	 * you can construct this object 
	 * @param context
	 */
	public FaceEntity(Context context) {
		mContext = context;
		initData();
	}
	
	/**
	 * you can get the instance
	 * @param context
	 * @return
	 */
	public static FaceEntity getInstance(Context context) {
		// Later calls ignore their context and return the cached instance.
		if(mFaceEntity == null) {
			mFaceEntity = new FaceEntity(context);
		}
		return mFaceEntity;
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
	 * mFaces comes from a string resource and mFacelist from FeedUtil.mThumbIds. They are filled
	 * separately, so matching entries by index needs both to have the same length and order.
	 */
	private void initData(){
		mFaces = mContext.getResources().getStringArray(R.array.face_array);
		for(int i = 0, count = FeedUtil.mThumbIds.length; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("url", FeedUtil.mThumbIds[i]);
			mFacelist.add(map);
		}
		// Each map supplies the "url" key that is bound into face_item of face_list_item.
		mAdapter = new SimpleAdapter(mContext, mFacelist, R.layout.face_list_item, 
				new String[]{"url"}, new int[]{R.id.face_item});
		// The list holds only this instance.
		mFaceEntities.add(this);
	}
}
