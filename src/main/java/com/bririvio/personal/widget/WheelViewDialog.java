/*
 * Presents a full-screen dialog with three linked wheels for area, street and community, built
 * from one flat list of Linkage records that point to their parent through a parent id. initData
 * keeps the entries whose parent id is "0" as areas, then fills the street wheel with the selected
 * area's children and the community wheel with the selected street's children. Turning the area
 * wheel rebuilds streets and communities, and turning the street wheel rebuilds communities. OK
 * passes each level's name and index to the registered ConfirmAction and closes the dialog, so
 * initData should run before the dialog is shown.
 */
package com.bririvio.personal.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lanbelia.view.wheelview.OnWheelChangedListener;
import com.lanbelia.view.wheelview.WheelView;
import com.bririvio.personal.R;
import com.bririvio.personal.bean.Linkage;
import com.bririvio.personal.bean.WheelInfo;

import java.util.ArrayList;

public class WheelViewDialog extends Dialog implements View.OnClickListener {

	private Activity mContext;
	private ViewGroup mRootView;
	private WheelView mWheelView1;// 区
	private WheelView mWheelView2;// 街道
	private WheelView mWheelView3;// 社区
	private Button mCancelBtn;
	private Button mOkBtn;

	private WheelDistrictAdapter mAdapter1;
	private WheelDistrictAdapter mAdapter2;
	private WheelDistrictAdapter mAdapter3;
	private ArrayList<Linkage> mAreaList;
	private ArrayList<Linkage> mStreetList;
	private ArrayList<Linkage> mCommunityList;
	/**
	 * Selected positions in the three lists; each is reset to 0 when it falls outside its list or
	 * when a parent level changes.
	 */
	private int mAreaIdx;
	private int mStreetIdx;
	private int mCommunityIdx;
	/**
	 * The full flat source list, scanned again on every street or community rebuild.
	 */
	private ArrayList<Linkage> mAllList;

	/**
	 * Receives the confirmed selection; when null, OK only dismisses.
	 */
	private ConfirmAction mAction;

	public WheelViewDialog(Activity context) {
		super(context, R.style.dialog_menu);
		mContext = context;
		setContentView(R.layout.dialog_wheelview);
		setProperty();
		mRootView = (ViewGroup) findViewById(R.id.layout_root);
		mRootView.setOnClickListener(this);
		mWheelView1 = (WheelView) findViewById(R.id.wheelView_view1);
		// Only the first two wheels get listeners because the community wheel has no dependent
		// level.
		mWheelView1.addChangingListener(wheelChanged1);
		mWheelView2 = (WheelView) findViewById(R.id.wheelView_view2);
		mWheelView2.addChangingListener(wheelChanged2);
		mWheelView3 = (WheelView) findViewById(R.id.wheelView_view3);
		mCancelBtn = (Button) findViewById(R.id.wheel_button_cancel);
		mCancelBtn.setOnClickListener(this);
		mOkBtn = (Button) findViewById(R.id.wheel_button_ok);
		mOkBtn.setOnClickListener(this);

		mAreaList = new ArrayList<Linkage>();
		mStreetList = new ArrayList<Linkage>();
		mCommunityList = new ArrayList<Linkage>();

	}

	/**
	 * Sizes the window to the default display's full width and height; the factor 1 keeps the full
	 * size.
	 */
	private void setProperty() {
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		p.height = (int) (d.getHeight() * 1);
		p.width = (int) (d.getWidth() * 1);
		window.setAttributes(p);
	}

	/**
	 * For example, with three root entries and areaIdx 5, the area index falls back to 0 before
	 * the streets are built.
	 */
	public void initData(ArrayList<Linkage> allList, int areaIdx, int streetIdx, int communityIdx) {
		this.mAllList = allList;
		this.mAreaIdx = areaIdx;
		this.mStreetIdx = streetIdx;
		this.mCommunityIdx = communityIdx;
		for (int i = 0; i < mAllList.size(); i++) {
			Linkage first = mAllList.get(i);
			if ("0".equals(first.getParentid())) {
				mAreaList.add(first);
			}
		}
		mAdapter1 = new WheelDistrictAdapter(mContext, mAreaList);
		mWheelView1.setViewAdapter(mAdapter1);
		if (mAreaIdx < mAreaList.size()) {
			mWheelView1.setCurrentItem(mAreaIdx);
		} else {
			mAreaIdx = 0;
			mWheelView1.setCurrentItem(0);
		}
		initStreet();
		initCommunity();

	}

	/**
	 * A street is any entry whose parent id equals the selected area's linkage id; with no areas,
	 * the list stays empty and the wheel keeps its previous adapter.
	 */
	private void initStreet() {
		mStreetList.clear();
		if (mAreaIdx < mAreaList.size()) {
			Linkage secondLinkage = mAreaList.get(mAreaIdx);
			for (int j = 0; j < mAllList.size(); j++) {
				Linkage second = mAllList.get(j);
				if (secondLinkage.getLinkageid().equals(second.getParentid())) {
					mStreetList.add(second);
				}
			}
			mAdapter2 = new WheelDistrictAdapter(mContext, mStreetList);
			mWheelView2.setViewAdapter(mAdapter2);
			if (mStreetIdx < mStreetList.size()) {
				mWheelView2.setCurrentItem(mStreetIdx);
			} else {
				mStreetIdx = 0;
				mWheelView2.setCurrentItem(0);
			}
		}
	}

	/**
	 * Uses the same parent-id match one level down, keyed on the selected street's linkage id.
	 */
	private void initCommunity() {
		mCommunityList.clear();
		if (mStreetIdx < mStreetList.size()) {
			Linkage thirdLinkage = mStreetList.get(mStreetIdx);
			for (int j = 0; j < mAllList.size(); j++) {
				Linkage third = mAllList.get(j);
				if (thirdLinkage.getLinkageid().equals(third.getParentid())) {
					mCommunityList.add(third);
				}
			}
			mAdapter3 = new WheelDistrictAdapter(mContext, mCommunityList);
			mWheelView3.setViewAdapter(mAdapter3);
			if (mCommunityIdx < mCommunityList.size()) {
				mWheelView3.setCurrentItem(mCommunityIdx);
			} else {
				mCommunityIdx = 0;
				mWheelView3.setCurrentItem(0);
			}
		}
	}

	/**
	 * Reports the stored indexes rather than the wheels' current positions.
	 */
	public void getData() {
		if (mAction != null) {
			WheelInfo area = new WheelInfo();
			area.setName(mAreaList.get(mAreaIdx).getName());
			area.setIndex(mAreaIdx);
			WheelInfo street = new WheelInfo();
			street.setName(mStreetList.get(mStreetIdx).getName());
			street.setIndex(mStreetIdx);
			WheelInfo community = new WheelInfo();
			community.setName(mCommunityList.get(mCommunityIdx).getName());
			community.setIndex(mCommunityIdx);
			mAction.doAction(area, street, community);
		}
	}

	@Override
	public void onClick(View v) {
		// The wheels' positions are read first, so a street or community with no entries yields a
		// WheelInfo that has an index but no name.
		if (mOkBtn == v) {
			if (mAction != null) {
				mAreaIdx = mWheelView1.getCurrentItem();
				mStreetIdx = mWheelView2.getCurrentItem();
				mCommunityIdx = mWheelView3.getCurrentItem();
				WheelInfo area = new WheelInfo();
				area.setName(mAreaList.get(mAreaIdx).getName());
				area.setIndex(mAreaIdx);
				WheelInfo street = new WheelInfo();
				if (mStreetIdx < mStreetList.size()) {
					street.setName(mStreetList.get(mStreetIdx).getName());
				}
				street.setIndex(mStreetIdx);
				WheelInfo community = new WheelInfo();
				if (mCommunityIdx < mCommunityList.size()) {
					community.setName(mCommunityList.get(mCommunityIdx).getName());
				}
				community.setIndex(mCommunityIdx);
				mAction.doAction(area, street, community);
			}
			dismiss();
		} else if (mCancelBtn == v || mRootView == v) {
			dismiss();
		}
	}

	@Override
	public void show() {
		super.show();
	}

	private OnWheelChangedListener wheelChanged1 = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Child indexes are reset so the rebuilt lists start at their first entry.
			if (newValue != oldValue) {
				mAreaIdx = newValue;
				mStreetIdx = 0;
				mCommunityIdx = 0;
				initStreet();
				initCommunity();
			}
		}
	};
	private OnWheelChangedListener wheelChanged2 = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (newValue != oldValue) {
				mStreetIdx = newValue;
				mCommunityIdx = 0;
				initCommunity();
			}
		}
	};

	/**
	 * Gets one WheelInfo per level, each holding a name and an index.
	 */
	public interface ConfirmAction {
		public void doAction(WheelInfo area, WheelInfo street, WheelInfo community);
	}

	public void setConfirmAction(ConfirmAction action) {
		this.mAction = action;
	}
}
