/*
 * Base for JSON beans: a subclass fills itself from a JSONObject, returns itself with its own
 * type, and produces JSON text.
 */
package com.bririvio.personal.bean;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseBean<T> implements Serializable {
	public abstract String toJSON();
    
    public abstract T parseJSON(JSONObject inputJsonObj);
    
    private static final long serialVersionUID = -1l;
}
