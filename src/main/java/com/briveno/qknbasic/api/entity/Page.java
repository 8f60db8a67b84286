/*
 * Generic serializable page of results: the list for the current page, Integer paging counters
 * that can be null unlike int, and a Recode reference.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

public class Page<T> implements Serializable {

	public Integer total; // 总记录数
	public Integer page_total; // 总页数
	public Integer page; // 当前页
	public Integer size; // 总条数
	public List<T> list;
	public Recode myrecode;
	
	@Override
	public String toString() {
		return "Page [total=" + total + ", page_total=" + page_total
				+ ", page=" + page + ", size=" + size + ", list=" + list + "]";
	}

}
