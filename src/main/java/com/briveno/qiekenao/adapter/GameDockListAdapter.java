package com.briveno.qiekenao.adapter;

import android.content.Context;

import com.briveno.qknbasic.api.entity.User;

import java.util.List;

/**
 * The docks (official accounts of games) the user follows: the rows of FindGameDockListAdapter
 * (avatar, name and introduction), in the order of the caller's list, which it sorts by the latest
 * message.
 */
public class GameDockListAdapter extends FindGameDockListAdapter {

	public GameDockListAdapter(Context context, List<User> list) {
		super(context, list);
	}
}
