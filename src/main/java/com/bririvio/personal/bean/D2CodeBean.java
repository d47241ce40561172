/*
 * Personal-module name for the imovie D2CodeBean; it adds only its own serial version.
 */
package com.bririvio.personal.bean;

/**
 * 二维码图片信息，与影讯的D2CodeBean相同
 */
public class D2CodeBean extends com.bririvio.imovie.bean.D2CodeBean {

	private static final long serialVersionUID = 1L;
}
