/*
 * Orders RecommandAppBean items ascending by order value, breaking ties by ascending app id, so
 * lower ids come first.
 */
package com.bririvio.imovie.utils;

import com.bririvio.imovie.bean.RecommandAppBean;

import java.util.Comparator;

public class AppComparator implements Comparator<RecommandAppBean> {
	@Override
	public int compare(RecommandAppBean arg0, RecommandAppBean arg1) {
		return arg0.getOrder() > arg1.getOrder() ? 1 : arg0.getOrder() == arg1
				.getOrder() ? arg0.getAppid() > arg1.getAppid() ? 1 : -1 : -1;
	}
}
