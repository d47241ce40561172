/*
 * Subclass with no new members; only its own serialVersionUID is declared here.
 */
package com.bririvio.imovie.adapter;

/**
 * 领取的优惠券，与个人中心的Coupons相同
 */
public class Coupons extends com.bririvio.personal.bean.Coupons {

	private static final long serialVersionUID = 1L;
}
