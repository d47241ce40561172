/*
 * Process-wide key-value cache: one lazily created HashMap reached through getInance, where remove
 * returns the old value and removeAll empties it.
 */
package com.bririvio.personal.util;

import java.util.HashMap;

public class CacheObject extends HashMap<Object, Object>{

	private static final long serialVersionUID = -6516579926792234880L;
	private static CacheObject _instance = null;
	
	private CacheObject(){}
	
	public static CacheObject getInance(){
		if(_instance == null){
			_instance = new CacheObject();
		}
		return _instance;
	}
	
	public Object remove(String key){
		Object obj = get(key);
		super.remove(key);
		return obj;
	}
	
	public void removeAll(){
		clear();
	}
}
