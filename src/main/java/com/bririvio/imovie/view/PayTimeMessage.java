/*
 * Builds a notice dialog from a title, a message and a close button, reading the builder's fields
 * when create() runs. With a save name set, a checkbox writes a boolean under that name on every
 * toggle.
 */
package com.bririvio.imovie.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bririvio.imovie.R;

/**
 * 提示对话框：标题、说明、“知道了”按钮。设了保存名时多一个“不再提示”勾选框，
 * 勾上后在 SharedPreferences "SHARE" 里把这个名字记为 false。
 */
public class PayTimeMessage extends Dialog {

	public PayTimeMessage(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;
		private String mSaveName;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/** 勾选“不再提示”时写入的键名 */
		public Builder setCheckBoxSaveNane(String saveName) {
			mSaveName = saveName;
			return this;
		}

		public Dialog create() {
			final PayTimeMessage dialog = new PayTimeMessage(mContext, R.style.dialog_menu);
			dialog.setContentView(R.layout.layout_paytime_message);
			((TextView) dialog.findViewById(R.id.group_payment_dialog_tital)).setText(mTitle);
			((TextView) dialog.findViewById(R.id.buy_ticket_diglog_messsage)).setText(mMessage);
			CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.shopping_car_message_cb);
			// Without a key nothing can be stored, so the checkbox is hidden.
			if (mSaveName == null) {
				checkBox.setVisibility(View.GONE);
			} else {
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SharedPreferences setting = mContext.getSharedPreferences("SHARE", Context.MODE_PRIVATE);
						// The inverse of the check is stored, so unticking again writes true;
						// commit writes synchronously on each toggle.
						setting.edit().putBoolean(mSaveName, !isChecked).commit();
					}
				});
			}
			dialog.findViewById(R.id.group_payment_dialog_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closing only dismisses; any checkbox choice was already written when it was
					// toggled.
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
