/*
 * Exposes string encode and decode functions from the native xxtealib library.
 */
package com.lanbelia.xxtea;

public class BririVioXXTEA {

	static{
		System.loadLibrary("xxtealib");
	}
	public native String getEncode(String prefixString);
	public native String getDecode(String prefixString);
}
