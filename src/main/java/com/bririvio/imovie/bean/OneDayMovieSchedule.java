/*
 * Groups one day's schedule: a long datetime and a list of OneMovieSchedule entries, both stored
 * exactly as given to the setters.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OneDayMovieSchedule implements Serializable{
	private static final long serialVersionUID = -6087494986414638421L;
	private long datetime;
	/**
	 * Null until setSchedule is called.
	 */
	private ArrayList<OneMovieSchedule> schedule;

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public ArrayList<OneMovieSchedule> getSchedule() {
		return schedule;
	}

	public void setSchedule(ArrayList<OneMovieSchedule> schedule) {
		this.schedule = schedule;
	}
}
