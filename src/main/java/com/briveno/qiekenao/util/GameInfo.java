/*
 * Holds a title and a list of GameEntity items; the list starts empty, not null.
 */
package com.briveno.qiekenao.util;

import com.briveno.qiekenao.bean.BaseEntity;

import common.api.impl.entity.GameEntity;

import java.util.ArrayList;

public class GameInfo extends	BaseEntity {

	private static final long serialVersionUID = 1L;
	public String title;
	public ArrayList<GameEntity> list = new ArrayList<GameEntity>();
}
