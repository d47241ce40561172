/*
 * Serializable holder that carries a booking's movie and cinema names and ids, a type string, the
 * service price, the chosen show time and the selected seats as one object. Every field has a
 * getter and setter.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 选座信息（影片、影院、场次和选中的座位）
 */
public class SeatMovieBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String movieName;
	private String cinemaName;
	private String movieid;
	private String cinemaid;
	private String notype;
	/**
	 * Stored as a double, so any arithmetic on it is binary floating point.
	 */
	private double serviceprice;
	/**
	 * Serializing this object also serializes the show time and each SeatBean in the list, so
	 * MovieShowTimeBean and the runtime List implementation must be Serializable too.
	 */
	private MovieShowTimeBean movieTimeBean;
	private List<SeatBean> seatBean;

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getCinemaName() {
		return cinemaName;
	}

	public void setCinemaName(String cinemaName) {
		this.cinemaName = cinemaName;
	}

	public String getMovieid() {
		return movieid;
	}

	public void setMovieid(String movieid) {
		this.movieid = movieid;
	}

	public String getCinemaid() {
		return cinemaid;
	}

	public void setCinemaid(String cinemaid) {
		this.cinemaid = cinemaid;
	}

	public String getNotype() {
		return notype;
	}

	public void setNotype(String notype) {
		this.notype = notype;
	}

	public double getServiceprice() {
		return serviceprice;
	}

	public void setServiceprice(double serviceprice) {
		this.serviceprice = serviceprice;
	}

	public MovieShowTimeBean getMovieTimeBean() {
		return movieTimeBean;
	}

	public void setMovieTimeBean(MovieShowTimeBean movieTimeBean) {
		this.movieTimeBean = movieTimeBean;
	}

	public List<SeatBean> getSeatBean() {
		return seatBean;
	}

	public void setSeatBean(List<SeatBean> seatBean) {
		this.seatBean = seatBean;
	}
}
