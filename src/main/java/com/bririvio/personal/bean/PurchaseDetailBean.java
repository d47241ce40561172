/*
 * Holds one coupon's purchase details as a plain serializable value object. Every private field
 * has a matching getter and setter that stores or returns it unchanged, with no validation and no
 * derived state, so unset fields keep Java's defaults: null, 0 or 0.0. Prices are doubles while
 * the discount is kept as text, and the three timestamps are longs whose unit the class does not
 * fix. The serialVersionUID is fixed, so renaming or retyping a field changes the serialized form
 * while the UID stays the same, and previously written streams may no longer read back.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;

public class PurchaseDetailBean implements Serializable{

	/**
	 * Kept constant so deserialization checks against this value rather than one computed from the
	 * class shape.
	 */
	private static final long serialVersionUID = 3503505520539261153L;
	//优惠券编号
	private String couponid;
	//app模块编号
	private String moduleid;
	//内容编号
	private String contentid;
	//优惠券名称
	private String name;
	//所属模块名称
	private String modulename;
	//折扣
	private String discount;
	//原价
	private double oriprice;
	//现价
	private double price;
	//原数量
	private int oritotal;
	//数量
	private int total;
	//优惠券图片
	private String image;
	//使用说明
	private String introduce;
	//优惠券描述
	private String bak;
	//是否显示的顶部状态
	private String istop;
	//优惠券时间
	private long starttime;
	/**
	 * End of the coupon's time window, paired with starttime; no setter checks that it comes after
	 * starttime.
	 */
	private long endtime;
	private long createtime;
	/**
	 * A text value, unlike the int counters below; its setter accepts any string, including null.
	 */
	private String has_use;
	//限制购买数量
	private int limitnum;
	//购买数量
	private int has_buy;
	
	
	public String getCouponid() {
		return couponid;
	}
	public void setCouponid(String couponid) {
		this.couponid = couponid;
	}
	public String getModuleid() {
		return moduleid;
	}
	public void setModuleid(String moduleid) {
		this.moduleid = moduleid;
	}
	public String getContentid() {
		return contentid;
	}
	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getModulename() {
		return modulename;
	}
	public void setModulename(String modulename) {
		this.modulename = modulename;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public double getOriprice() {
		return oriprice;
	}
	public void setOriprice(double oriprice) {
		this.oriprice = oriprice;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public int getOritotal() {
		return oritotal;
	}
	public void setOritotal(int oritotal) {
		this.oritotal = oritotal;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	public String getBak() {
		return bak;
	}
	public void setBak(String bak) {
		this.bak = bak;
	}
	public String getIstop() {
		return istop;
	}
	public void setIstop(String istop) {
		this.istop = istop;
	}
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	
	public String getHas_use() {
		return has_use;
	}
	public void setHas_use(String has_use) {
		this.has_use = has_use;
	}
	public int getLimitnum() {
		return limitnum;
	}
	public void setLimitnum(int limitnum) {
		this.limitnum = limitnum;
	}
	/**
	 * Kept apart from limitnum; nothing in this class compares the two, so enforcing the purchase
	 * limit is up to the caller.
	 */
	public int getHas_buy() {
		return has_buy;
	}
	public void setHas_buy(int has_buy) {
		this.has_buy = has_buy;
	}
	
	
	/**
	 * Lists every field except limitnum and has_buy, so those two never appear in this string.
	 */
	@Override
	public String toString() {
		return "PurchaseDetailBean [couponid=" + couponid + ", moduleid="
				+ moduleid + ", contentid=" + contentid + ", name=" + name
				+ ", modulename=" + modulename + ", discount=" + discount
				+ ", oriprice=" + oriprice + ", price=" + price + ", oritotal="
				+ oritotal + ", total=" + total + ", image=" + image
				+ ", introduce=" + introduce + ", bak=" + bak + ", istop="
				+ istop + ", starttime=" + starttime + ", endtime=" + endtime
				+ ", createtime=" + createtime + ", has_use=" + has_use + "]";
	}
	
	
}
