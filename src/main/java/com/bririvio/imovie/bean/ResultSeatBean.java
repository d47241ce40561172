/*
 * Read-only seat-map reply: result code, error message, the member's bought ticket count for the
 * show, and a nested Data whose planSiteState holds the seats as SeatBean objects.
 */
package com.bririvio.imovie.bean;

import java.util.List;

/**
 * 座位图结果：buyticketnumber为本会员已购该场次的票数
 */
public class ResultSeatBean {

	private int result;
	private String error_msg;
	private int buyticketnumber;
	private Data data;

	public int getResult() {
		return result;
	}

	public String getError_msg() {
		return error_msg;
	}

	public int getBuyticketnumber() {
		return buyticketnumber;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private List<SeatBean> planSiteState;

		public List<SeatBean> getPlanSiteState() {
			return planSiteState;
		}
	}
}
