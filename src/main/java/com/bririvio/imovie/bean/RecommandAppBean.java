/*
 * Holder for a recommended app's id, sort order, package identifier, name, icon address and page
 * address.
 */
package com.bririvio.imovie.bean;

/**
 * 推荐应用
 */
public class RecommandAppBean {

	private int appid;
	private int order;
	/**
	 * RecommandAppListener uses this as the package name to find a launch intent, and opens url
	 * when there is none; it has no setter.
	 */
	private String url_identifier;
	private String name;
	private String icon;
	private String url;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getUrl_identifier() {
		return url_identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
