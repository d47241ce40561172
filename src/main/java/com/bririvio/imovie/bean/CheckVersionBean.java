/*
 * Version reply holder with four string fields; only url can be set, and force is text rather than
 * a boolean.
 */
package com.bririvio.imovie.bean;

/**
 * 版本信息
 */
public class CheckVersionBean {

	private String version;
	private String msg;
	private String url;
	private String force;

	public String getVersion() {
		return version;
	}

	public String getMsg() {
		return msg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getForce() {
		return force;
	}
}
