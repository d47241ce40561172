/*
 * Shows a version-update prompt as a dialog styled with dialog_menu and sized to the full display.
 * The constructor sets the layout, stretches the window, then looks up two text views and two
 * buttons. Callers fill the texts through the setters and attach their own click handlers to the
 * buttons from the getters, since none are set here.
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

public class UpdateVersionDialog extends Dialog {

	private Context mContext;
	private TextView tvShowMessage;
	private TextView textView1;
	private Button btnGoUpdate;
	private Button btnRefuseUpdate;

	public void setShowMessage(String showMessage) {
		tvShowMessage.setText(showMessage);
	}

	public void setMessage(String message) {
		textView1.setText(message);
	}

	public UpdateVersionDialog(Context context) {
		super(context, R.style.dialog_menu);
		mContext = context;
		setContentView(R.layout.update_version_dialog);
		setProperty();
		// 界面控制
		tvShowMessage = (TextView) findViewById(R.id.tvShowMessage);
		textView1 = (TextView) findViewById(R.id.textView1);
		btnGoUpdate = (Button) findViewById(R.id.btnGoUpdate);
		btnRefuseUpdate = (Button) findViewById(R.id.btnRefuseUpdate);
	}

	private void setProperty() {
		// 宽度全屏
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display d = this.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		// Multiplying by 1.0 keeps the full display size; setAttributes has to follow for the new
		// size to reach the window.
		lp.height = (int) (d.getHeight() * 1.0);
		lp.width = (int) (d.getWidth() * 1.0);
		dialogWindow.setAttributes(lp);
	}

	public Button getBtnGoUpdate() {
		return btnGoUpdate;
	}

	public Button getBtnRefuseUpdate() {
		return btnRefuseUpdate;
	}
}
