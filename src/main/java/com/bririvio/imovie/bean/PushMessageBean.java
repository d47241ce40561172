/*
 * Serializable push message holder: id, an int type, the id of the content it refers to, and the
 * text. Only id lacks a setter.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;

/**
 * 推送消息
 */
public class PushMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Kept as an int, unlike the string ids beside it.
	 */
	private int type;
	private String contentid;
	private String content;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
