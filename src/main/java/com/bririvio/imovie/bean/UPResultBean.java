/*
 * Payment reply holder: int result code, error message and a data string; only error_msg has no
 * setter.
 */
package com.bririvio.imovie.bean;

/**
 * 支付结果：data为银联流水号或建行支付地址
 */
public class UPResultBean {

	private int result;
	private String error_msg;
	private String data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getError_msg() {
		return error_msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
