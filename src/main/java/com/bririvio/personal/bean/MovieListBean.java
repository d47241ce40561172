/*
 * Serializable holder of one film. It has an id and name, cover and poster, rank and watch text,
 * cast, director, category, area, duration, play time and play URL, an introduction, a type code,
 * a has_rss flag, and a list of stills as ImageBean. The cover, poster, rank, watch, actor,
 * director, category, playurl and images fields have getters only, so they are never written
 * through this class.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 影片
 */
public class MovieListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String movieid;
	private String name;
	private String cover;
	private String poster;
	/**
	 * Rank, duration and play time are Strings, so any numeric use needs parsing by the caller.
	 */
	private String rank;
	private String watch;
	private String actor;
	private String director;
	private String category;
	private String area;
	private String duration;
	private String playtime;
	private String playurl;
	private String introduce;
	private int type;
	private int has_rss;
	/**
	 * No setter exists, so this stays null unless filled by other means; callers of getImages must
	 * handle null.
	 */
	private List<ImageBean> images;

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

	public String getCover() {
		return cover;
	}

	public String getPoster() {
		return poster;
	}

	public String getRank() {
		return rank;
	}

	public String getWatch() {
		return watch;
	}

	public String getActor() {
		return actor;
	}

	public String getDirector() {
		return director;
	}

	public String getCategory() {
		return category;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public String getPlayurl() {
		return playurl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHas_rss() {
		return has_rss;
	}

	public void setHas_rss(int has_rss) {
		this.has_rss = has_rss;
	}

	public List<ImageBean> getImages() {
		return images;
	}
}
