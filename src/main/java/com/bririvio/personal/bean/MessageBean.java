/*
 * Holder of one message-box message. It has ids for the conversation, author, app and related
 * content, a message type, subject and text, a dateline timestamp, status and operate_status, an
 * isnew flag, a member count and a type code. Every field has a plain getter and setter, and
 * nothing here checks or converts values.
 */
package com.bririvio.personal.bean;

/**
 * 消息盒子消息
 */
public class MessageBean {

	/**
	 * Ids are long here, whereas Comment and Coupons keep their ids as Strings.
	 */
	private long plid;
	private long authorid;
	private long appid;
	private int pmtype;
	private String subject;
	private long dateline;
	private int status;
	private int ts;
	private long contentid;
	/**
	 * operate_status is a String while status is an int; they are separate fields, and nothing
	 * here keeps them in step.
	 */
	private String operate_status;
	private String message;
	/**
	 * isnew is an int flag rather than a boolean; its values are set by the code that fills the
	 * bean.
	 */
	private int isnew;
	private int members;
	private int type;

	public long getPlid() {
		return plid;
	}

	public void setPlid(long plid) {
		this.plid = plid;
	}

	public long getAuthorid() {
		return authorid;
	}

	public void setAuthorid(long authorid) {
		this.authorid = authorid;
	}

	public long getAppid() {
		return appid;
	}

	public void setAppid(long appid) {
		this.appid = appid;
	}

	public int getPmtype() {
		return pmtype;
	}

	public void setPmtype(int pmtype) {
		this.pmtype = pmtype;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTs() {
		return ts;
	}

	public void setTs(int ts) {
		this.ts = ts;
	}

	public long getContentid() {
		return contentid;
	}

	public void setContentid(long contentid) {
		this.contentid = contentid;
	}

	public String getOperate_status() {
		return operate_status;
	}

	public void setOperate_status(String operate_status) {
		this.operate_status = operate_status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public int getMembers() {
		return members;
	}

	public void setMembers(int members) {
		this.members = members;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
