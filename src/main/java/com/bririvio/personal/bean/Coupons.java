/*
 * Serializable holder of one coupon. It has the module and content it belongs to, a name, discount
 * text, image and introduction, a validity window in starttime and endtime, a consume code, int
 * status and expire codes, and timestamps for use, creation and expiry. Each field is read and
 * written through a plain getter and setter pair, except usertime.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;

/**
 * 优惠券
 */
public class Coupons implements Serializable {

	private static final long serialVersionUID = 1L;

	private String consumeid;
	private String moduleid;
	private String modulename;
	private String contentid;
	private String name;
	/**
	 * The discount is text, not a number, so no arithmetic is done on it here.
	 */
	private String discount;
	private String image;
	private String introduce;
	/**
	 * Times are long values; nothing in this class sets or converts their unit or epoch.
	 */
	private long starttime;
	private long endtime;
	private String consumecode;
	private int status;
	private int expire;
	/**
	 * There is only a setter, so the value can be stored but not read back through this class.
	 */
	private long usertime;
	private long createtime;
	private long expiretime;

	public String getConsumeid() {
		return consumeid;
	}

	public void setConsumeid(String consumeid) {
		this.consumeid = consumeid;
	}

	public String getModuleid() {
		return moduleid;
	}

	public void setModuleid(String moduleid) {
		this.moduleid = moduleid;
	}

	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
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

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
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

	public String getConsumecode() {
		return consumecode;
	}

	public void setConsumecode(String consumecode) {
		this.consumecode = consumecode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public void setUsertime(long usertime) {
		this.usertime = usertime;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(long expiretime) {
		this.expiretime = expiretime;
	}
}
