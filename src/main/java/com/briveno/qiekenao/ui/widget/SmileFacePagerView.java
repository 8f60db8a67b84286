/*
 * Builds one page of a face picker. It inflates a page layout held in mView, labels the page with
 * its one-based number and fills a grid with the faces for that page index. Taps on the grid are
 * forwarded to a listener as a page index and a cell index. The View itself draws nothing; callers
 * use mView.
 */
package com.briveno.qiekenao.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.bean.BaseEntity;
import com.briveno.qiekenao.bean.FaceSmileEntity;

import java.util.ArrayList;

public class SmileFacePagerView extends View implements
		AdapterView.OnItemClickListener {
	private Context mContext = null;
	private ArrayList<BaseEntity> smileList = null;
	private int mPosition = 0;
	private LayoutInflater mInflater = null;
	private GridView mGvFace = null;
	public View mView = null;
	
	private SmileFaceListener mListener = null;

	public SmileFacePagerView(Context context, SmileFaceListener SmileFaceListener,
			int position) {
		super(context);
		mContext = context;
		mListener = SmileFaceListener;
		mPosition = position;
		// The context is cast to Activity, so the view can only be built with an activity context.
		mInflater = ((Activity) mContext).getLayoutInflater();
		mView = mInflater.inflate(R.layout.face_view_pager_view, null);
		tvPage = (TextView) mView.findViewById(R.id.tv_page);
		tvFourPage = (TextView) mView.findViewById(R.id.tv_four_page);
		// Page index 3, the fourth page, shows its label in a separate TextView; every other page
		// uses tvPage. Both labels pass mPosition + 1, so index 0 reads as page 1.
		if(mPosition == 3) {
		    tvPage.setVisibility(View.GONE);
		    tvFourPage.setVisibility(View.VISIBLE);
		    tvFourPage.setText(mContext.getResources().getString(R.string.page,mPosition + 1));
		} else {
		    tvFourPage.setVisibility(View.GONE);
		    tvPage.setVisibility(View.VISIBLE);
		    tvPage.setText(mContext.getResources().getString(R.string.page,mPosition + 1));
		}
		mGvFace = (GridView) mView.findViewById(R.id.face);
		
		// The grid adapter is taken from the first entry of the face list built for this page
		// index.
		FaceSmileEntity smileEntity = new FaceSmileEntity(mContext, mPosition);
		
			mGvFace.setAdapter(((FaceSmileEntity) smileEntity.getFaceEntitiesList().get(0)).getAdapter());
		
		mGvFace.setOnItemClickListener(this);
	}

	public void setFaceData(ArrayList<BaseEntity> data) {
		smileList = data;
	}

	private TextView tvPage;
	private TextView tvFourPage;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reports this page's index together with the tapped grid cell, leaving the listener to
		// map both to a face.
		mListener.onSelectedFace(mPosition, position);
	}

	public interface SmileFaceListener {

		public void onSelectedFace(int currentIndex, int selectedIndex);
	}
}
