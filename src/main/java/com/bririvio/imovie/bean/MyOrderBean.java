/*
 * Holds one ticket order: three order ids (orderid, alipayorderid, mtxorderid), the buyer, the
 * screening, money amounts, several status codes, creation and update times with IPs, and a list
 * of seat tickets. Ticket is an inner class tied to its enclosing order, so each ticket holds a
 * hidden reference back to it. Two fields, showDeleTag and isShowDeleBT, carry display state for a
 * delete control alongside the order data. Every member is a plain getter or setter; no method
 * derives one value from another.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;
import java.util.List;

public class MyOrderBean implements Serializable {
	/**
	 * Fixed so saved orders remain loadable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -4067130237109724228L;
	private String orderid;
	private String alipayorderid;
	private String mtxorderid;
	private String featureno;

	private String memberid;
	private String did;
	private String mobile;
	private String showtimeid;
	private String title;
	/**
	 * amount, totalamount and discount are set independently; nothing here keeps totalamount
	 * consistent with the others or with the ticket prices.
	 */
	private double amount;
	private double totalamount; // 总金额
	/**
	 * Set independently of the ticket list; no check compares it with the list size.
	 */
	private int total;
	private double discount;
	private String validcode;
	private int integral;
	private int integrallogid;

	private long dateplaytime;
	/**
	 * status, alipaystatus and mtxstatus are separate ints with no meanings defined here; each
	 * defaults to 0 when unset.
	 */
	private int status;
	private int alipaystatus;
	private int mtxstatus;
	private String mtxvalidcode;
	private int expire;// 过期标识:1为过期

	private String updateip;
	private long updatetime;

	private String createip;
	private long createtime;
	private String bak;

	private String movie_cover;

	/**
	 * Null until set; setTicket stores the caller's list reference, so later changes to that list
	 * show through getTicket.
	 */
	private List<Ticket> ticket;
	/**
	 * isrefund and expire are independent ints, so an order can carry both flags at once.
	 */
	private int isrefund;// 退款标志：1为退款
	private int showDeleTag;// 是否显示删除标签
	/**
	 * The explicit false only applies to objects made with new; Java deserialization restores the
	 * stored value instead of running this initializer.
	 */
	private boolean isShowDeleBT = false;

	/**
	 * Non-static inner class: create tickets with order.new Ticket(), and expect serializing a
	 * ticket to write its enclosing order too.
	 */
	public class Ticket implements Serializable {
		private static final long serialVersionUID = -7382595639694933803L;
		private String seatno;
		private String hallname;
		/**
		 * Price is kept as text, unlike the double amounts on the order, so any arithmetic needs
		 * parsing first.
		 */
		private String price;
		private String seatpiece;
		/**
		 * Row and column are strings, separate from seatno; nothing here derives one from the
		 * others.
		 */
		private String seatrow;
		private String seatcol;
		private String moviename;
		private String cinemaname;
		/**
		 * A raw long whose unit is not set here; it is independent of the order's dateplaytime.
		 */
		private long playtime;

		/**
		 * Reports every ticket field; MyOrderBean itself has no toString, so printing an order
		 * falls back to Object's class-and-hash form.
		 */
		@Override
		public String toString() {
			return "Ticket [seatno=" + seatno + ", hallname=" + hallname
					+ ", price=" + price + ", seatpiece=" + seatpiece
					+ ", seatrow=" + seatrow + ", seatcol=" + seatcol
					+ ", moviename=" + moviename + ", cinemaname=" + cinemaname
					+ ", playtime=" + playtime + "]";
		}

		public String getSeatno() {
			return seatno;
		}

		public void setSeatno(String seatno) {
			this.seatno = seatno;
		}

		public String getHallname() {
			return hallname;
		}

		public void setHallname(String hallname) {
			this.hallname = hallname;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getSeatpiece() {
			return seatpiece;
		}

		public void setSeatpiece(String seatpiece) {
			this.seatpiece = seatpiece;
		}

		public String getSeatrow() {
			return seatrow;
		}

		public void setSeatrow(String seatrow) {
			this.seatrow = seatrow;
		}

		public String getSeatcol() {
			return seatcol;
		}

		public void setSeatcol(String seatcol) {
			this.seatcol = seatcol;
		}

		public String getMoviename() {
			return moviename;
		}

		public void setMoviename(String moviename) {
			this.moviename = moviename;
		}

		public String getCinemaname() {
			return cinemaname;
		}

		public void setCinemaname(String cinemaname) {
			this.cinemaname = cinemaname;
		}

		public long getPlaytime() {
			return playtime;
		}

		public void setPlaytime(long playtime) {
			this.playtime = playtime;
		}

	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getAlipayorderid() {
		return alipayorderid;
	}

	public void setAlipayorderid(String alipayorderid) {
		this.alipayorderid = alipayorderid;
	}

	public String getMtxorderid() {
		return mtxorderid;
	}

	public void setMtxorderid(String mtxorderid) {
		this.mtxorderid = mtxorderid;
	}

	public String getFeatureno() {
		return featureno;
	}

	public void setFeatureno(String featureno) {
		this.featureno = featureno;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getShowtimeid() {
		return showtimeid;
	}

	public void setShowtimeid(String showtimeid) {
		this.showtimeid = showtimeid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getTotalamount() {
		return totalamount;
	}

	public void setTotalamount(double totalamount) {
		this.totalamount = totalamount;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public String getValidcode() {
		return validcode;
	}

	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}

	public List<Ticket> getTicket() {
		return ticket;
	}

	public void setTicket(List<Ticket> ticket) {
		this.ticket = ticket;
	}

	public String getBak() {
		return bak;
	}

	public void setBak(String bak) {
		this.bak = bak;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getIntegrallogid() {
		return integrallogid;
	}

	public void setIntegrallogid(int integrallogid) {
		this.integrallogid = integrallogid;
	}

	public long getDateplaytime() {
		return dateplaytime;
	}

	public void setDateplaytime(long dateplaytime) {
		this.dateplaytime = dateplaytime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAlipaystatus() {
		return alipaystatus;
	}

	public void setAlipaystatus(int alipaystatus) {
		this.alipaystatus = alipaystatus;
	}

	public int getMtxstatus() {
		return mtxstatus;
	}

	public void setMtxstatus(int mtxstatus) {
		this.mtxstatus = mtxstatus;
	}

	public String getMtxvalidcode() {
		return mtxvalidcode;
	}

	public void setMtxvalidcode(String mtxvalidcode) {
		this.mtxvalidcode = mtxvalidcode;
	}

	public String getUpdateip() {
		return updateip;
	}

	public void setUpdateip(String updateip) {
		this.updateip = updateip;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public String getCreateip() {
		return createip;
	}

	public void setCreateip(String createip) {
		this.createip = createip;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	/**
	 * @return the expire (0未过期,1已过期)
	 */
	public int getExpire() {
		return expire;
	}

	/**
	 * @param expire
	 *            the expire to set
	 */
	public void setExpire(int expire) {
		this.expire = expire;
	}

	/**
	 * @return the movie_cover
	 */
	public String getMovie_cover() {
		return movie_cover;
	}

	/**
	 * @param movie_cover
	 *            the movie_cover to set
	 */
	public void setMovie_cover(String movie_cover) {
		this.movie_cover = movie_cover;
	}

	/**
	 * @return the isrefund
	 */
	public int getIsrefund() {
		return isrefund;
	}

	/**
	 * @param isrefund
	 *            the isrefund to set
	 */
	public void setIsrefund(int isrefund) {
		this.isrefund = isrefund;
	}

	/**
	 * An int flag, separate from the boolean isShowDeleBT; the two are never synchronised here.
	 */
	public int getShowDeleTag() {
		return showDeleTag;
	}

	public void setShowDeleTag(int showDeleTag) {
		this.showDeleTag = showDeleTag;
	}

	/**
	 * The getter and setter drop the is prefix, so JavaBeans introspection names this property
	 * showDeleBT although the field is isShowDeleBT.
	 */
	public boolean isShowDeleBT() {
		return isShowDeleBT;
	}

	public void setShowDeleBT(boolean isShowDeleBT) {
		this.isShowDeleBT = isShowDeleBT;
	}

}
