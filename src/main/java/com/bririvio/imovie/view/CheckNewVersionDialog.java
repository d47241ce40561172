/*
 * Dialog for the update check that shows a message line and a progress spinner, sized to fill the
 * display. The constructor sets the content view before looking up the views, so setShowMessage,
 * showLoading and hideLoading can be called as soon as it returns.
 */
package com.bririvio.imovie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvio.imovie.R;

/***
 * 检测版本更新对话框
 */
public class CheckNewVersionDialog extends Dialog {

	private Context mContext;
	private TextView tvShowMessage;
	ProgressBar probLoading;

	public void setShowMessage(String showMessage) {
		this.tvShowMessage.setText(showMessage);
	}

	public CheckNewVersionDialog(Context context) {
		super(context, R.style.dialog_menu);
		mContext = context;
		this.setContentView(R.layout.check_new_version_dialog);
		setProperty(); // 设置dialog的属性
		tvShowMessage = (TextView) findViewById(R.id.tvShowMessage);
		probLoading = (ProgressBar) findViewById(R.id.probLoading);
	}

	/**
	 * 设置dialog的属性
	 */
	private void setProperty() {
		Window window = this.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		// A factor of 1 makes the window exactly the display's height and width in pixels.
		p.height = (int) (d.getHeight() * 1);
		p.width = (int) (d.getWidth() * 1);
		window.setAttributes(p);
	}

	public void hideLoading() {
		// GONE also frees the spinner's layout space.
		probLoading.setVisibility(View.GONE);
	}

	public void showLoading() {
		probLoading.setVisibility(View.VISIBLE);
	}
}
