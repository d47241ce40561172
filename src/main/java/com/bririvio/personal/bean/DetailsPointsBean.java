/*
 * One entry of a points history: a note in bak, the integral amount as an int, and the creation
 * time as a long.
 */
package com.bririvio.personal.bean;

/**
 * 积分明细
 */
public class DetailsPointsBean {

	private String bak;
	private int integral;
	private long createtime;

	public String getBak() {
		return bak;
	}

	public void setBak(String bak) {
		this.bak = bak;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
