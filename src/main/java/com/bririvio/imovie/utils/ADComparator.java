/*
 * Orders ADBean items ascending by list order, breaking ties by ascending start time, so
 * earlier-starting ads come first.
 */
package com.bririvio.imovie.utils;

import com.bririvio.imovie.bean.ADBean;

import java.util.Comparator;

/*****
 * ADBean排序比较器
 */
public class ADComparator implements Comparator<ADBean> {
	@Override
	public int compare(ADBean arg0, ADBean arg1) {
		return arg0.getListorder() > arg1.getListorder() ? 1 : arg0
				.getListorder() == arg1.getListorder() ? arg0.getStarttime() > arg1
				.getStarttime() ? 1 : -1 : -1;
	}

}
