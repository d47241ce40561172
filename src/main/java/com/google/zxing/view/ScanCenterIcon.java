/*
 * Shows a scan-box icon with a moving scan line as a single composite view. The constructor
 * inflates its layout into this RelativeLayout, finds both image views, and starts the animation
 * right away. Calling startAnim again sets the box image to its "on" state and restarts the line's
 * translate animation.
 */
package com.google.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bririvio.personal.R;

/**
 * 扫描框中心图标，带扫描线动画
 */
public class ScanCenterIcon extends RelativeLayout {

	private Context context;
	private ImageView scanLine;
	private ImageView scanBoxIcon;
	
	public ScanCenterIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		View.inflate(context, R.layout.view_layout_scan_center_icon, this);
	
		// Both ids must exist in the inflated layout, because startAnim uses these fields
		// directly.
		scanLine = (ImageView) findViewById(R.id.active_scan_line);
		scanBoxIcon = (ImageView) findViewById(R.id.active_scan_box_icon);
	
		// Runs only after both lookups, since startAnim uses both views.
		startAnim();
	}

	/**
	 * 开始动画，播放整体动画
	 */
	public void startAnim(){
		scanBoxIcon.setImageResource(R.drawable.active_scan_box_on);
		
		Animation translateAnim = AnimationUtils.loadAnimation(context, R.anim.scan_center_line_translate);
		scanLine.startAnimation(translateAnim);
	}
}
