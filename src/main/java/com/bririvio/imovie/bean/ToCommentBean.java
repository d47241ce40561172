/*
 * Holds the reply to a comment submission: status, new comment id, error code and error text;
 * unlike the other beans it is not Serializable.
 */
package com.bririvio.imovie.bean;

/**
 * 评论
 */
public class ToCommentBean {

	/**
	 * Defaults to 0, the success value, so a bean whose status was never set reads as successful.
	 */
	private int status;// 0 成功 1存在异常
	private String commentid;// commentid
	private String errornum;// 错误代码
	private String errormessage;// 错误代码说明

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getErrornum() {
		return errornum;
	}

	public void setErrornum(String errornum) {
		this.errornum = errornum;
	}

	public String getErrormessage() {
		return errormessage;
	}

	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}

}
