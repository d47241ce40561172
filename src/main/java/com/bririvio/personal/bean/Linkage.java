/*
 * One node of a region list: its id, display name, an order value kept as a String, and parentid,
 * which names the node it sits under.
 */
package com.bririvio.personal.bean;

/**
 * 地区（区、街道、社区）
 */
public class Linkage {

	private String linkageid;
	private String name;
	private String order;
	private String parentid;

	public String getLinkageid() {
		return linkageid;
	}

	public void setLinkageid(String linkageid) {
		this.linkageid = linkageid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
}
