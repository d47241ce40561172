/*
 * Serializable record of the points held in one app: its title, its appid, and the integral
 * amount, which is kept as a String unlike the int integral of DetailsPointsBean.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;

/**
 * 各应用积分
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String appid;
	private String integral;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}
}
