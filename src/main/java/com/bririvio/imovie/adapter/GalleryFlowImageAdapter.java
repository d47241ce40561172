/*
 * Gallery adapter that builds its parent with a new empty list of strings and the given width and
 * height, so the parent starts with no image paths.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;

import com.bririvio.personal.bean.CinemaInfoEnvPhotosBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 影院环境照片下载完之前先用的画廊适配器：照片还没有本地文件，
 * 显示 GalleryFlowNetImageAdapter 的三张占位卡片；下载完后界面换成 GalleryFlowNetImageAdapter。
 */
public class GalleryFlowImageAdapter extends GalleryFlowNetImageAdapter {

	public GalleryFlowImageAdapter(Context c, List<CinemaInfoEnvPhotosBean> photos, int w, int h) {
		super(c, new ArrayList<String>(), w, h);
	}

	/**
	 * 占位卡片在 getView 时才生成，这里无需预先处理。
	 */
	public void createReflectedImage() {
	}
}
