package com.briveno.qiekenao.adapter;

import android.view.View;

import java.util.List;

/**
 * The game details' screenshots: pages over ready-made views, one view a page, in list order, as
 * the face picker's pages.
 */
public class GalleryViewPagerAdapter extends FaceViewPagerAdapter {

	public GalleryViewPagerAdapter(List<View> views) {
		super(views);
	}
}
