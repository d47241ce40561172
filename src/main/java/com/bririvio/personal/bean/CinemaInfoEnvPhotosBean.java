/*
 * Serializable holder for the URL of one photo, the element type of CinemaInfoBean's env_photos
 * list.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;

/**
 * 影院环境照片
 */
public class CinemaInfoEnvPhotosBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
