/*
 * Keeps one Fragment per TabHost tab and swaps the fragments in a single container. addTab
 * registers each tab with empty placeholder content and records its fragment class and arguments.
 * onTabChanged detaches the last fragment and then attaches the new one, or creates it if needed.
 * A fragment is created on its tab's first selection and reused afterwards through detach and
 * attach.
 */
package com.bririvio.personal.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * TabHost的每个标签对应一个Fragment，放在containerId中；切换标签时换上对应的Fragment。
 * Fragment的tag即标签的tag。
 */
public class TabManager implements TabHost.OnTabChangeListener {

	private final FragmentActivity mActivity;
	private final TabHost mTabHost;
	private final int mContainerId;
	private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
	private TabInfo mLastTab;

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * 标签内容是空视图，界面由Fragment显示
	 */
	private static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
		mActivity = activity;
		mTabHost = tabHost;
		mContainerId = containerId;
		mTabHost.setOnTabChangedListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mActivity));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);

		// 恢复状态时，先把已有的Fragment分离，由当前标签再附加
		info.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(tag);
		// An attached fragment found by this tag was restored with the activity. Detaching it
		// leaves only the selected tab's fragment showing once onTabChanged attaches that one.
		if (info.fragment != null && !info.fragment.isDetached()) {
			FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
			ft.detach(info.fragment);
			ft.commit();
		}

		// This is stored before mTabHost.addTab, since adding the first tab can trigger
		// onTabChanged, which looks the tag up in mTabs.
		mTabs.put(tag, info);
		mTabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = mTabs.get(tabId);
		// Reselecting the active tab does nothing. An unknown tag gives null, which only detaches
		// the old fragment.
		if (mLastTab != newTab) {
			FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
			if (mLastTab != null && mLastTab.fragment != null) {
				ft.detach(mLastTab.fragment);
			}
			if (newTab != null) {
				if (newTab.fragment == null) {
					newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
					ft.add(mContainerId, newTab.fragment, newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}
			mLastTab = newTab;
			ft.commit();
			// Runs the commit at once, so the fragment is in place before this callback returns.
			mActivity.getSupportFragmentManager().executePendingTransactions();
		}
	}
}
