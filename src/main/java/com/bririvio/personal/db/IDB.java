/*
 * Contract for beans that build themselves from a cursor row and turn themselves into content
 * values.
 */
package com.bririvio.personal.db;

import android.content.ContentValues;
import android.database.Cursor;

public interface IDB<T> {
	public T cursorToBean(Cursor cursor);

	public ContentValues beanToCV();

}
