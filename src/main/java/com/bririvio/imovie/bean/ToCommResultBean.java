/*
 * Holds just the int result code of posting a comment.
 */
package com.bririvio.imovie.bean;

/**
 * 发表评论结果
 */
public class ToCommResultBean {

	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
