/*
 * Builds one page of the emoji picker by inflating a grid layout into mView, labelling it with its
 * 1-based page number and filling the grid from a FaceSmileEntity for that position. Taps on the
 * grid are forwarded to a SmileFaceListener. The host adds mView, not this View, to its pager.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.util.BaseEntity;
import com.briveno.qiekenao.util.FaceSmileEntity;

import java.util.ArrayList;

/**
 * 表情选择页视图
 * @ClassName: SmileFacePagerView
 */
public class SmileFacePagerView extends View implements AdapterView.OnItemClickListener
{
	private Context mContext = null;
	private ArrayList<BaseEntity> smileList = null;
	private LayoutInflater mInflater = null;
	private GridView mGvFace = null;
	/**
	 * Page position of this instance, as given to the constructor.
	 */
	private int mPosition = 0;
	private TextView tvPage;
	private TextView tvFourPage;
	public View mView = null;
	private SmileFaceListener mListener = null;
	
	public interface SmileFaceListener
	{
		public void onSelectedFace(int viewPosition, int position);
	}

	public SmileFacePagerView(Context context, SmileFaceListener listener, int position)
	{
		super(context);
		mContext = context;
		mListener = listener;
		mPosition = position;
		// The context must be an Activity, since the inflater is taken from it by a cast.
		mInflater = ((Activity)mContext).getLayoutInflater();
		mView = mInflater.inflate(R.layout.face_view_pager_view, null);
		tvPage = (TextView)mView.findViewById(R.id.tv_page);
		tvFourPage = (TextView)mView.findViewById(R.id.tv_four_page);
		// Position 3 uses its own label view; both labels show position + 1, so position 3 reads
		// as page 4.
		if(mPosition == 3)
		{
			tvPage.setVisibility(View.GONE);
			tvFourPage.setVisibility(View.VISIBLE);
			tvFourPage.setText(mContext.getResources().getString(R.string.page, mPosition + 1));
		}else
		{
			tvFourPage.setVisibility(View.GONE);
			tvPage.setVisibility(View.VISIBLE);
			tvPage.setText(mContext.getResources().getString(R.string.page, mPosition + 1));
		}
		mGvFace = (GridView) mView.findViewById(R.id.face);
		// The grid adapter comes from the first entry of the FaceSmileEntity built for this page
		// position.
		FaceSmileEntity fe = new FaceSmileEntity(this.mContext, mPosition);
		mGvFace.setAdapter(((FaceSmileEntity) fe.getFaceEntitiesList().get(0)).getAdapter());
		mGvFace.setOnItemClickListener(this);
	}

	public void setFaceData ( ArrayList<BaseEntity> list )
	{
		smileList = list;
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id)
	{
		// Sends the grid position within the page. The first argument is this page's position.
		mListener.onSelectedFace(mPosition, position);
	}

}
