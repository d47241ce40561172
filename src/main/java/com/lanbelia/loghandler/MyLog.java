/*
 * Forwards error tags and messages unchanged to LogUtil.e.
 */
package com.lanbelia.loghandler;

import com.bririvio.personal.util.LogUtil;

/**
 * 错误处理的日志
 */
public class MyLog {

	public static void e(String tag, String msg) {
		LogUtil.e(tag, msg);
	}
}
