/*
 * Holds one film's name and cover as a plain serializable value object with no validation; both
 * fields stay null until their setters are called.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;

public class FilmBean implements Serializable {
	// 电影名
	private String filmName;
	// 电影封面
	private String filmCover;

	public String getFilmName() {
		return filmName;
	}

	public void setFilmName(String filmName) {
		this.filmName = filmName;
	}

	public String getFilmCover() {
		return filmCover;
	}

	public void setFilmCover(String filmCover) {
		this.filmCover = filmCover;
	}

	@Override
	public String toString() {
		// Prints both fields, showing null for unset ones.
		return "FilmBean [filmName=" + filmName + ", filmCover=" + filmCover
				+ "]";
	}

}
