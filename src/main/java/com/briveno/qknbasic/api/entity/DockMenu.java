/*
 * Menu node whose children are DockMenu nodes, forming a tree; toString returns only typename,
 * which is null when unset.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

public class DockMenu implements Serializable {

	public String key;	//"key":"developer",
	public String typeid;	//":"1",
	public String typename;// ":"开发者工具",
	public List<DockMenu> children;

	@Override
	public String toString()
	{
		return typename;
	}

}
