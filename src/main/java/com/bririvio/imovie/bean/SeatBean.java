/*
 * Serializable seat holder with grid position, state, row and column labels, seat number and a
 * selection flag.
 */
package com.bririvio.imovie.bean;

import java.io.Serializable;

/**
 * 座位
 */
public class SeatBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Grid coordinates are ints, while seatRow and seatCol are text labels.
	 */
	private int graphRow;
	private int graphCol;
	private int seatState;
	private String seatRow;
	private String seatCol;
	private String seatNo;
	/**
	 * The only field with a setter, so it is the one piece of seat state that can change after the
	 * object is filled.
	 */
	private boolean selected;

	public int getGraphRow() {
		return graphRow;
	}

	public int getGraphCol() {
		return graphCol;
	}

	public int getSeatState() {
		return seatState;
	}

	public String getSeatRow() {
		return seatRow;
	}

	public String getSeatCol() {
		return seatCol;
	}

	public String getSeatNo() {
		return seatNo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
