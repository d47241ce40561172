/*
 * Callback interface with a single no-argument method, toLoad, for loading a horizontal list.
 */
package com.bririvio.imovie.interfaces;

// 横向滑动列表的加载回调
public interface HorizontalListViewLoad {
	void toLoad();
}
