/*
 * Holds one favorited movie entry: cover, name, release date, release and delete flags as strings,
 * a delete-button flag, a movie id and an int _id. Values are only stored and returned; nothing
 * here interprets the flag strings.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;

public class MyFavoritesBean implements Serializable {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Covers only five fields; deleteBtnFlag, movieId and _id are left out of this text.
		return "MyFavoritesBean [deleteFalg=" + deleteFalg + ", movieCover="
				+ movieCover + ", movieName=" + movieName
				+ ", movieRleasedDate=" + movieRleasedDate + ", releaseFlag="
				+ releaseFlag + "]";
	}

	/**
	 * Fixed so that serialized entries keep loading while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 625257821782045158L;
	private String movieCover;
	private String movieName;
	private String movieRleasedDate;
	private String releaseFlag;
	private String deleteFalg;

	private String deleteBtnFlag;
	private String movieId;
	/**
	 * Defaults to 0 when never set, so 0 cannot be told apart from an unset value.
	 */
	private int _id;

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

	public String getDeleteBtnFlag() {
		return deleteBtnFlag;
	}

	public void setDeleteBtnFlag(String deleteBtnFlag) {
		this.deleteBtnFlag = deleteBtnFlag;
	}

	public String getDeleteFalg() {
		return deleteFalg;
	}

	public void setDeleteFalg(String deleteFalg) {
		this.deleteFalg = deleteFalg;
	}

	public String getMovieCover() {
		return movieCover;
	}

	public void setMovieCover(String movieCover) {
		this.movieCover = movieCover;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getMovieRleasedDate() {
		return movieRleasedDate;
	}

	public void setMovieRleasedDate(String movieRleasedDate) {
		this.movieRleasedDate = movieRleasedDate;
	}

	public String getReleaseFlag() {
		return releaseFlag;
	}

	public void setReleaseFlag(String releaseFlag) {
		this.releaseFlag = releaseFlag;
	}

}
