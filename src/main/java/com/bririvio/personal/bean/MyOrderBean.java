/*
 * Holds one order: ids as strings, money as doubles, status codes as ints, times as longs, and a
 * list of Ticket seat entries. Every getter and setter only copies a value. Nothing checks that a
 * status falls within the codes listed beside it or that the amount fields agree with each other.
 * The bean and its inner Ticket both declare fixed serialVersionUIDs, so their serialized forms
 * stay readable only while those constants and the fields stay the same.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Json解析bean
 *
 * 我的订单
 */
public class MyOrderBean implements Serializable{

    /**
     * Changing this value makes copies serialized before the change fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4067130237109724228L;
    private String orderid;//卖品/电影订单号
    private String alipayorderid;//支付宝订单号
    private String mtxorderid;//猫眼订单号
    private String featureno;//影码库编号
    private String memberid;//用户id
    private String did;//设备号
    private String mobile;//电影手机号
    private String showtimeid;//第三方场次编码
    private String title;
    // ---------------------------
    private double amount;// 总支付金额
    private double totalamount;//总金额

    private double discount;// 总折扣
    private String paytype;// 支付方式
    private String bak;

    // ---------------------
    // 0创建，1未支付，2原始，3已支付，10取消，15无效，10000-卖品发货中；10001-卖品已取
    // 状态随订单生命周期而不断变化
    private int status;
    private int integral;// 积分优惠金额
    private int integrallogid;
    private String validcode;//订单取票码
    /**
     * If the value is in seconds, as its note says, multiply it by 1000 as a long before passing
     * it to java.util.Date, the same way UsedCouponsAdapter handles coupon times.
     */
    private long dateplaytime;//影片播放 秒
    private int alipaystatus;//支付宝状态 -1接口请求失败,0-未支付;1-支付完成
    private int mtxstatus;//猫眼状态 -1接口请求失败, 1-已锁场;2-已出票;3-出票失败;-2-取票码不正确状态;10-已取消;100-已过期
    private String mtxvalidcode;//猫眼取票码 当出票成功时，才会返回取票码。
    /**
     * Null until setTicket is called. The getter returns this same list, so changes made through
     * it alter the bean.
     */
    private List<Ticket> ticket;
        
    private String updateip;
    private long updatetime;
    private String createip;
    private long createtime;
    private int expire;//已过期
    private String movie_cover;
    
    private int total;//卖品/电影个数
    private int isrefund;//是否退款1是0否 -1非个数总数


    /**
     * This is separate from isShowDeleBT, and setting either field does not update the other.
     */
    private int showDeleTag;//1显示退款按钮，0或-1不显示退款按钮


    /**
     * Defaults to false for every new bean.
     */
    private boolean isShowDeleBT = false;

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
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
    public int getExpire() {
        return expire;
    }
    public void setExpire(int expire) {
        this.expire = expire;
    }
    public String getMovie_cover() {
        return movie_cover;
    }
    public void setMovie_cover(String movie_cover) {
        this.movie_cover = movie_cover;
    }


    public int getIsrefund() {
        return isrefund;
    }
    public void setIsrefund(int isrefund) {
        this.isrefund = isrefund;
    }
    public int getShowDeleTag() {
        return showDeleTag;
    }
    public void setShowDeleTag(int showDeleTag) {
        this.showDeleTag = showDeleTag;
    }

    public boolean isShowDeleBT() {
        return isShowDeleBT;
    }

    public void setShowDeleBT(boolean isShowDeleBT) {
        this.isShowDeleBT = isShowDeleBT;
    }

    /**
     * Ticket is a non-static inner class. Each instance therefore holds a reference to an
     * enclosing MyOrderBean and can only be created through one, for example order.new Ticket().
     * Serializing a Ticket also serializes that enclosing order.
     */
    public class Ticket implements Serializable{


        private static final long serialVersionUID = -7382595639694933803L;
        private String seatno;
        private String hallname;
        /**
         * The price is kept as text, not as a number, so it must be parsed before any arithmetic.
         */
        private String price;
        private String seatpiece;
        private String seatrow;
        private String seatcol;
        private String moviename;
        private String cinemaname;
        /**
         * A long with no unit stated here. Check the source of the value before converting it to a
         * date.
         */
        private long playtime;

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

        @Override
        public String toString() {
            // Lists every field in declaration order inside "Ticket [ ... ]". A null field prints
            // as "null" and an unset playtime prints as 0.
            return "Ticket [seatno=" + seatno + ", hallname=" + hallname + ", price=" + price + ", seatpiece=" + seatpiece
                    + ", seatrow=" + seatrow + ", seatcol=" + seatcol + ", moviename=" + moviename + ", cinemaname="
                    + cinemaname + ", playtime=" + playtime + "]";
        }

    }




}
