/*
 * Generic paged reply: result code, error message, and a DataBean<T> holding the count, total and
 * items.
 */
package com.bririvio.imovie.bean;

/**
 * 分页列表结果
 */
public class ResultBean<T> {

	private int result;
	private String error_msg;
	private DataBean<T> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getError_msg() {
		return error_msg;
	}

	public DataBean<T> getData() {
		return data;
	}

	public void setData(DataBean<T> data) {
		this.data = data;
	}
}
