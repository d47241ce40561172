package com.bririvio.personal.common;

import com.bririvio.personal.bean.Linkage;

import java.util.ArrayList;

/**
 * 进程内缓存的数据
 */
public class ContentCondition {

	/**
	 * 地区（区、街道、社区）列表，首次选择地区时从服务器取得
	 */
	public static ArrayList<Linkage> linkage;
}
