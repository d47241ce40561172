/*
 * Serializable holder for an announcement's title, content and creation time.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;

/**
 * 公告
 */
public class AnnouncementBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	/**
	 * Seconds, not milliseconds: AnnouncementAdapter multiplies it by 1000 before making a Date.
	 */
	private long createtime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
