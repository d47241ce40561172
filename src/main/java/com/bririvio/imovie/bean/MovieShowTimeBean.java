/*
 * Carries one screening's data: hall, film type, current and original price, play time as text and
 * as a timestamp, purchase limit, unsold seat count, a flat discount value and a list of
 * count-based discount rules. The rules are an inner IntegrationRule type bound to an enclosing
 * instance. Fields are only stored and read back; no method here computes prices or checks limits.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;
import java.util.List;

public class MovieShowTimeBean implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after changes that keep the field layout
	 * compatible; changing it makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = -2145446744030766134L;
	private String showtimeid;// 场次id
	private String hallname;// 影厅名称
	private String movie_type;// 影片类型
	private float price;// 影票价格
	/**
	 * Nothing links this text form to dateplaytime; setting one leaves the other unchanged.
	 */
	private String playtime;// 播放时间
	private String featureno;// 特征编号

	private float oriprice;// 原始价格
	private long dateplaytime;// unix播放时间戳
	private int limitnum;// 限购数量
	// 未售出票数
	private int seat_tosell_amount;

	private long discount;// 打折 （默认0，指不打折）

	/**
	 * Null until set; the list reference passed to the setter is stored as is, and no order or
	 * uniqueness of rules is enforced.
	 */
	private List<IntegrationRule> discount_integration_rule;// 折扣规则

	/**
	 * Non-static inner class, so each rule needs an enclosing MovieShowTimeBean (outer.new
	 * IntegrationRule()), and serializing a rule also writes that enclosing object.
	 */
	public class IntegrationRule implements Serializable {

		private static final long serialVersionUID = -2441623246779443425L;

		private int count;
		private float discount;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public float getDiscount() {
			return discount;
		}

		public void setDiscount(float discount) {
			this.discount = discount;
		}

		@Override
		public String toString() {
			return "IntegrationRule [count=" + count + ", discount=" + discount
					+ "]";
		}

	}

	public String getHallname() {
		return hallname;
	}

	public void setHallname(String hallname) {
		this.hallname = hallname;
	}

	public String getShowtimeid() {
		return showtimeid;
	}

	public void setShowtimeid(String showtimeid) {
		this.showtimeid = showtimeid;
	}

	public String getMovie_type() {
		return movie_type;
	}

	public void setMovie_type(String movie_type) {
		this.movie_type = movie_type;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public String getFeatureno() {
		return featureno;
	}

	public void setFeatureno(String featureno) {
		this.featureno = featureno;
	}

	public float getOriprice() {
		return oriprice;
	}

	public void setOriprice(float oriprice) {
		this.oriprice = oriprice;
	}

	public long getDateplaytime() {
		return dateplaytime;
	}

	public void setDateplaytime(long dateplaytime) {
		this.dateplaytime = dateplaytime;
	}

	public int getLimitnum() {
		return limitnum;
	}

	public void setLimitnum(int limitnum) {
		this.limitnum = limitnum;

	}

	public List<IntegrationRule> getDiscount_integration_rule() {
		return discount_integration_rule;
	}

	public void setDiscount_integration_rule(
			List<IntegrationRule> discount_integration_rule) {
		this.discount_integration_rule = discount_integration_rule;
	}

	public int getSeat_tosell_amount() {
		return seat_tosell_amount;
	}

	public void setSeat_tosell_amount(int seat_tosell_amount) {
		this.seat_tosell_amount = seat_tosell_amount;
	}

	public long getDiscount() {
		return discount;
	}

	public void setDiscount(long discount) {
		this.discount = discount;
	}

	/**
	 * Lists neither seat_tosell_amount nor discount, so those two never show in this output.
	 */
	@Override
	public String toString() {
		return "MovieShowTimeBean [showtimeid=" + showtimeid + ", hallname="
				+ hallname + ", movie_type=" + movie_type + ", price=" + price
				+ ", playtime=" + playtime + ", featureno=" + featureno
				+ ", oriprice=" + oriprice + ", dateplaytime=" + dateplaytime
				+ ", limitnum=" + limitnum + ", discount_integration_rule="
				+ discount_integration_rule + "]";
	}

}
