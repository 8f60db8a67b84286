package com.briveno.qiekenao.ui.game;

/**
 * Row callbacks of GameForumAdapter. Every method does nothing by default, so a page overrides
 * only the events its rows raise. Positions index the list the adapter was given.
 */
public abstract class OnForumListener {

	public void onItemClick(int position){};
	//头像点击
	public void onAvatarClick(int position){};
	//新建圈子
	public void onNewCircle(){};
}
