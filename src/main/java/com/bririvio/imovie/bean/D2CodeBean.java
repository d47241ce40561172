/*
 * Serializable holder with a single name field and its getter and setter.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;

/**
 * 二维码图片信息
 */
public class D2CodeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
