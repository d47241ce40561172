/*
 * Push result with an int result code and a PushInfoBean payload, which is the imovie
 * PushMessageBean under a nested name.
 */
package com.bririvio.personal.bean;

import com.bririvio.imovie.bean.PushMessageBean;

/**
 * 推送结果
 */
public class PushMsgBean {

	private int result;
	private PushInfoBean data;

	public int getResult() {
		return result;
	}

	public PushInfoBean getData() {
		return data;
	}

	public static class PushInfoBean extends PushMessageBean {
	}
}
