/*
 * An Intent subclass that adds a jump type integer, kept in a plain field.
 */
package com.bririvio.personal.food;

import android.content.Intent;

public class FoodIntent extends Intent{
	private int jump_type;

	public int getJump_type() {
		return jump_type;
	}

	public void setJump_type(int jump_type) {
		this.jump_type = jump_type;
	}
	
}
