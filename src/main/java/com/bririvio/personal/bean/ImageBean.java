/*
 * Serializable pair of image URLs, a normal one and a big one; big_url has a getter but no setter.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;

/**
 * 剧照
 */
public class ImageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String big_url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBig_url() {
		return big_url;
	}
}
