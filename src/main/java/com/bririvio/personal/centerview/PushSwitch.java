/*
 * Declares MainPushSwitch under another name, passing the XML inflation constructor straight
 * through.
 */
package com.bririvio.personal.centerview;

import android.content.Context;
import android.util.AttributeSet;

import com.bririvio.personal.widget.MainPushSwitch;

/**
 * 个人中心的推送开关，即MainPushSwitch
 */
public class PushSwitch extends MainPushSwitch {

	public PushSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
