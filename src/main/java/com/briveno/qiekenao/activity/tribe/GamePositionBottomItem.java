/*
 * Base for one tab page: subclasses supply a title and build their view, and use the inflater kept
 * here for their rows.
 */
package com.briveno.qiekenao.activity.tribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 底部选项
 */
public abstract class GamePositionBottomItem {
	protected LayoutInflater inflater;

	public GamePositionBottomItem(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public abstract String getTitle();

	public abstract View createView(Context context);
}
