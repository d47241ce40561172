/*
 * A dialog in the dialog_menu style that shows the pay_order_success_dialog layout stretched to
 * the display size, with a message that can be set.
 */
package com.bririvio.imovie.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bririvio.imovie.R;

public class PayOrderSuccessDialog extends Dialog  {
	private Context mContext;
	private TextView tvShowMessage;

	public void setShowMessage(String showMessage) {
		// Works only once the constructor has looked up tvShowMessage from the content layout.
		this.tvShowMessage.setText(showMessage);
	}

	public PayOrderSuccessDialog(Context context) {
		super(context, R.style.dialog_menu);
		mContext = context;
		setContentView(R.layout.pay_order_success_dialog);
		setProperty();
		// The view can be found only after setContentView has inflated the layout.
		this.tvShowMessage = (TextView) findViewById(R.id.tvShowMessage);
	}

	private void setProperty() {
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		// A factor of 1.0 keeps the full display size; a factor of 0.8, for example, would size
		// the window to 80% of the screen.
		p.height = (int) (d.getHeight() * 1.0); // 高度设置为屏幕高度
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕宽度
		window.setAttributes(p);
	}

}
