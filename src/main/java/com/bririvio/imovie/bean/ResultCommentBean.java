/*
 * Serializable reply whose items sit directly in data, with count and total at the top level
 * rather than inside a DataBean as in ResultBean. Only error_msg has no setter.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 列表结果（列表直接在data中）
 */
public class ResultCommentBean<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int result;
	private String error_msg;
	private int count;
	private int total;
	/**
	 * Serializing requires the runtime List and its T elements to be Serializable as well.
	 */
	private List<T> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getError_msg() {
		return error_msg;
	}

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

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
