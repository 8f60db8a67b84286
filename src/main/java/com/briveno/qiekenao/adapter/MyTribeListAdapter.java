package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;

import common.api.impl.entity.Circle;

import java.util.HashMap;
import java.util.List;

/**
 * The user's tribes: the rows of ChooseTribeAdapter, the name with its unread message count.
 * The unread counts are keyed by circle id.
 */
public class MyTribeListAdapter extends ChooseTribeAdapter {

	private HashMap<Integer, Long> mUnReadMsg;

	public MyTribeListAdapter(Context context, List<Circle> list) {
		super(context, list);
	}

	public void setUnReadMsg(HashMap<Integer, Long> unReadMsg) {
		mUnReadMsg = unReadMsg;
	}

	@Override
	protected String nameOf(Circle circle) {
		long unread = 0;
		if (mUnReadMsg != null && !TextUtils.isEmpty(circle.circleid)) {
			Long count = mUnReadMsg.get(Integer.valueOf(circle.circleid));
			unread = count == null ? 0 : count;
		}
		return unread > 0 ? circle.circlename + " (" + unread + ")" : circle.circlename;
	}
}
