package com.bririvio.imovie.interfaces;

/**
 * 首页ViewPager条目的点击事件接口
 * */
public interface MianViewPageItemOnclick {

	/**
	 * @param position 被点击条目的位置
	 */
	void itemOnClick(int position);

}
