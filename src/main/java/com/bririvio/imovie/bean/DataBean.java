/*
 * Generic page of results: count and total as ints and the items of type T in list, all with
 * getters and setters.
 */
package com.bririvio.imovie.bean;

import java.util.List;

/**
 * 分页列表数据
 */
public class DataBean<T> {

	private int count;
	private int total;
	private List<T> list;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
