/*
 * Holds one feedback message with every field stored as a string, plus a flag that marks the
 * message as received. The no-argument constructor leaves every string null and the flag true. The
 * full constructor sets all eight values in one call. The accessors only read or write fields.
 */
package com.bririvio.personal.bean;

public class FeedbackMsgBean {

	private String pmid;// ':',       //pmid
	private String plid;// ':0',      //投诉ID
	private String authorid;// ':0',   //投诉人
	private String message;// ':'',   //反馈内容
	private String delstatus;// ':0',  //删除状态 0未删除1删除
	private String contact;// ':'',  //联系方式
	private String dateline;// ':0',  //时间
	
	/**
	 * Defaults to true, so a bean made with the no-argument constructor counts as received until
	 * setComMeg(false) is called.
	 */
	private boolean isComMeg = true;// 是否为收到的消息
	
	
	public FeedbackMsgBean() {
		super();
	}

	/**
	 * Seven String parameters sit side by side, so two swapped arguments still compile. Order at
	 * each call must match pmid, plid, authorid, message, delstatus, contact, dateline.
	 */
	public FeedbackMsgBean(String pmid, String plid, String authorid, String message, String delstatus, String contact,
			String dateline, boolean isComMeg) {
		super();
		this.pmid = pmid;
		this.plid = plid;
		this.authorid = authorid;
		this.message = message;
		this.delstatus = delstatus;
		this.contact = contact;
		this.dateline = dateline;
		this.isComMeg = isComMeg;
	}


	public String getPmid() {
		return pmid;
	}

	public void setPmid(String pmid) {
		this.pmid = pmid;
	}

	public String getPlid() {
		return plid;
	}

	public void setPlid(String plid) {
		this.plid = plid;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDelstatus() {
		return delstatus;
	}

	public void setDelstatus(String delstatus) {
		this.delstatus = delstatus;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	/**
	 * The accessors are named isComMeg and setComMeg: the field's "is" prefix is dropped,
	 * following boolean bean naming.
	 */
	public boolean isComMeg() {
		return isComMeg;
	}

	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}

}
