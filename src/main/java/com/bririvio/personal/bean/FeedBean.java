/*
 * Holds one feedback record: numeric ids, a deletion flag, contact text, a time value and a "new"
 * flag. Every accessor only reads or writes its field. toString joins the fields into one
 * semicolon-separated line.
 */
package com.bririvio.personal.bean;

public class FeedBean {

	private long pmid;// ':',       //pmid
	private long plid;// ':0',      //投诉ID
	private long authorid;// ':0',   //投诉人
	private String message;// ':'',   //反馈内容
	private int delstatus;// ':0',  //删除状态 0未删除1删除
	private String contact;// ':'',  //联系方式
	private long dateline;// ':0',  //时间
	/**
	 * An int flag with no checks, so any value can be stored.
	 */
	private int isnew;// ':0'   //是否显示new

	public long getPmid() {
		return pmid;
	}

	public void setPmid(long pmid) {
		this.pmid = pmid;
	}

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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getDelstatus() {
		return delstatus;
	}

	public void setDelstatus(int delstatus) {
		this.delstatus = delstatus;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("pmid=").append(getPmid()).append(";");
		sb.append("plid=").append(getPlid()).append(";");
		sb.append("authorid=").append(getAuthorid()).append(";");
		sb.append("message=").append(getMessage()).append(";");
		sb.append("delstatus").append(getDelstatus()).append(";");
		sb.append("contact").append(getContact()).append(";");
		sb.append("dateline").append(getDateline()).append(";");
		sb.append("isnew").append(getIsnew());
		return sb.toString();
	}

}
