/*
 * Read-only holder for the seat-lock reply: a result code, an error message and a nested Data with
 * the order status and order id.
 */
package com.bririvio.imovie.bean;

/**
 * 锁座下单结果：status 0 需在线支付，2 已订座
 */
public class BookingTicketsBean {

	private int result;
	private String error_msg;
	private Data data;

	public int getResult() {
		return result;
	}

	public String getError_msg() {
		return error_msg;
	}

	public Data getData() {
		return data;
	}

	public static class Data {

		private int status;
		private String orderid;

		public int getStatus() {
			return status;
		}

		public String getOrderid() {
			return orderid;
		}
	}
}
