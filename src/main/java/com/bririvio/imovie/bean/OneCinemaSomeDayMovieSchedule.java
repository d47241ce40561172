/*
 * Wraps an ArrayList of OneDayMovieSchedule objects with a getter and setter.
 */
package com.bririvio.imovie.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 影院几天的排期
 */
public class OneCinemaSomeDayMovieSchedule {

	private ArrayList<OneDayMovieSchedule> list;

	public ArrayList<OneDayMovieSchedule> getList() {
		return list;
	}

	public void setList(ArrayList<OneDayMovieSchedule> list) {
		this.list = list;
	}
}
