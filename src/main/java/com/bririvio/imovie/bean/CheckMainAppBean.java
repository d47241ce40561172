/*
 * Adds three read-only string fields to CheckVersionBean; oldcanuse is kept as text rather than a
 * boolean.
 */
package com.bririvio.imovie.bean;

/**
 * 启动时的版本信息：appname、urlactivity为要打开的应用，oldcanuse为旧版本是否可继续使用
 */
public class CheckMainAppBean extends CheckVersionBean {

	private String appname;
	private String urlactivity;
	private String oldcanuse;

	public String getAppname() {
		return appname;
	}

	public String getUrlactivity() {
		return urlactivity;
	}

	public String getOldcanuse() {
		return oldcanuse;
	}
}
