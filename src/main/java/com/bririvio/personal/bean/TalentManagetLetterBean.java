/*
 * Serializable letter record with a send time, source, message id, title and URL. sendtime, source
 * and msgid have setters only, so through this class only title and url can be read back.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;

/**
 * 人才应用的管理员信件
 */
public class TalentManagetLetterBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sendtime;
	private String source;
	private String msgid;
	private String title;
	private String url;

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
