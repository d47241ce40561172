/*
 * Generic wrapper for a response that carries one object: an int result code, an error message
 * that has only a getter, and a data payload of type T.
 */
package com.bririvio.personal.bean;

/**
 * 单个对象结果
 */
public class ObjectResultBean<T> {

	private int result;
	private String error_msg;
	private T data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getError_msg() {
		return error_msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
