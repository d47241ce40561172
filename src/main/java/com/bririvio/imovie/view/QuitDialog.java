/*
 * A dialog in the dialog_menu style that shows the update_version_dialog layout at the display's
 * full size. It exposes the message text and its two buttons through getters. The dialog attaches
 * no click handlers itself, so callers must wire up both buttons and dismiss the dialog
 * themselves.
 */
package com.bririvio.imovie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bririvio.imovie.R;

public class QuitDialog extends Dialog {
	private Context mContext;
	private TextView tvShowMessage;
	private Button btnGoUpdate;
	private Button btnRefuseUpdate;

	public void setShowMessage(String showMessage){
		this.tvShowMessage.setText(showMessage);
	}

	public QuitDialog(Context context) {
		super(context, R.style.dialog_menu);
		mContext = context;
		setContentView(R.layout.update_version_dialog);
		setProperty();
		// These lookups need the layout that setContentView has already inflated.
		this.tvShowMessage = (TextView) findViewById(R.id.tvShowMessage);
		this.btnGoUpdate = (Button) findViewById(R.id.btnGoUpdate);
		this.btnRefuseUpdate = (Button) findViewById(R.id.btnRefuseUpdate);
	}

	/**
	 * 设置dialog属性 位置 大小
	 */
	private void setProperty() {
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		// A factor of 1.0 keeps the full display size; a smaller factor would shrink the window by
		// that fraction.
		p.height = (int) (d.getHeight() * 1.0); // 高度设置为屏幕高度
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕宽度
		window.setAttributes(p);
	}

	/**
	 * Callers attach their own handler here, since the dialog sets none on either button.
	 */
	public Button getBtnGoUpdate() {
		return btnGoUpdate;
	}

	public Button getBtnRefuseUpdate() {
		return btnRefuseUpdate;
	}

}
