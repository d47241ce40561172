package com.bririvio.imovie.interfaces;

// 新手指导页面的点击事件接口
public interface NoviceHelpOnitemClickListem {
	/**
	 * 
	 * click event
	 */
	void itemOnClick();
}
