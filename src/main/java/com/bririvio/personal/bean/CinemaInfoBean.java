/*
 * Serializable holder of one cinema's details: id, name, address, phone, opening hours and bus
 * info, a ticket-sale value as an int, a service price, and a list of environment photos as
 * CinemaInfoEnvPhotosBean entries.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 影院
 */
public class CinemaInfoBean implements Serializable {

	/**
	 * A fixed serial version, so serialized instances stay compatible while this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String cinemaid;
	private String name;
	private String address;
	private String tel;
	private String open_hours;
	private String bus;
	private int saleticket;
	private String notype;
	private double serviceprice;
	/**
	 * This is null until assigned, and no setter is shown, so callers of getEnv_photos must allow
	 * a null list.
	 */
	private List<CinemaInfoEnvPhotosBean> env_photos;

	public String getCinemaid() {
		return cinemaid;
	}

	public void setCinemaid(String cinemaid) {
		this.cinemaid = cinemaid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public String getOpen_hours() {
		return open_hours;
	}

	public String getBus() {
		return bus;
	}

	public int getSaleticket() {
		return saleticket;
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

	public List<CinemaInfoEnvPhotosBean> getEnv_photos() {
		return env_photos;
	}
}
