/*
 * Plain holder for an ad: its name, link, two picture addresses, display time, sort order and
 * start time. Only name, url and starttime have setters; the other fields are read-only here.
 */
package com.bririvio.imovie.bean;

/**
 * 广告
 */
public class ADBean {

	private String name;
	private String url;
	private String bigpicurl;
	private String true_picurl;
	private long adtime;
	private int listorder;
	private long starttime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBigpicurl() {
		return bigpicurl;
	}

	public String getTrue_picurl() {
		return true_picurl;
	}

	public long getAdtime() {
		return adtime;
	}

	public int getListorder() {
		return listorder;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
}
