/*
 * Holder for one saved favorite movie: a database row id plus the movie's id, name, release date,
 * status and cover, all kept as strings. Every field has a getter and setter.
 */
package com.bririvio.imovie.bean;

/**
 * 收藏的影片（本地数据库一行）
 */
public class MyFavoritesDBBean {

	/**
	 * The local row key, separate from movieId, which identifies the movie itself.
	 */
	private int _id;
	private String movieId;
	private String movieName;
	private String movieReleasedDate;
	private String movieStatus;
	private String movieCover;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getMovieReleasedDate() {
		return movieReleasedDate;
	}

	public void setMovieReleasedDate(String movieReleasedDate) {
		this.movieReleasedDate = movieReleasedDate;
	}

	public String getMovieStatus() {
		return movieStatus;
	}

	public void setMovieStatus(String movieStatus) {
		this.movieStatus = movieStatus;
	}

	public String getMovieCover() {
		return movieCover;
	}

	public void setMovieCover(String movieCover) {
		this.movieCover = movieCover;
	}
}
