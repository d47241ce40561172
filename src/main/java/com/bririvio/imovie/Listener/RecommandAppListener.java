/*
 * Opens a recommended app when a list row is tapped: it asks the package manager for a launch
 * intent for the row's package identifier and falls back to viewing the bean's url.
 */
package com.bririvio.imovie.Listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.bririvio.imovie.bean.RecommandAppBean;

/**
 * 推荐应用点击：已安装则打开该应用，否则打开它的下载页。
 */
public class RecommandAppListener implements AdapterView.OnItemClickListener {

	private Context mContext;

	public RecommandAppListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter behind the list must return a RecommandAppBean from getItem, as
		// RecommandAppAdapter does; any other item type throws ClassCastException here.
		RecommandAppBean bean = (RecommandAppBean) parent.getItemAtPosition(position);
		// 未安装时取不到启动 Intent
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(bean.getUrl_identifier());
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
		}
		mContext.startActivity(intent);
	}
}
