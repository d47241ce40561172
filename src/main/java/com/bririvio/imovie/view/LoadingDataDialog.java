/*
 * Shows a full-screen loading dialog, styled from a resource and laid out from
 * loading_data_dialog, whose message text can be changed after creation.
 */
package com.bririvio.imovie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvio.imovie.R;

/**
 * 数据加载等待
 */
public class LoadingDataDialog extends Dialog {
	ProgressBar probLoading;
	private TextView tvShowMessage;
	

	public void setShowMessage(String showMessage) {
		tvShowMessage.setText(showMessage);
	}

	public LoadingDataDialog(Context context) {
		super(context, R.style.dialog_menu);
		// Content must be set before findViewById, since the message view exists only after this.
		setContentView(R.layout.loading_data_dialog);
		tvShowMessage = (TextView)findViewById(R.id.tvShowMessage);
		setProperty();
	}

	private void setProperty() {
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		// Width and height are set to the full display size; the factor of 1 keeps it unscaled.
		p.height = (int) (d.getHeight() * 1);
		p.width = (int) (d.getWidth() * 1);
		window.setAttributes(p);
	}

}
