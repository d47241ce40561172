/*
 * Serializable holder for a movie id, its name and its list of show times.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一部影片一天的场次
 */
public class OneMovieSchedule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String movieid;
	private String name;
	/**
	 * Serializing this object also serializes each MovieShowTimeBean in the list, so that class
	 * has to be Serializable too.
	 */
	private ArrayList<MovieShowTimeBean> list;

	public String getMovieid() {
		return movieid;
	}

	public void setMovieid(String movieid) {
		this.movieid = movieid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<MovieShowTimeBean> getList() {
		return list;
	}

	public void setList(ArrayList<MovieShowTimeBean> list) {
		this.list = list;
	}
}
