/*
 * Builds the group-buy and payment result dialog. The builder stores an icon, title, message and
 * two click listeners. create() inflates the layout, hides unset parts and wires both buttons
 * through setButton. The close control always dismisses the dialog.
 */
package com.bririvio.imovie.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.imovie.R;

/**
 * 团购、支付结果对话框：表情、标题、说明和两个可选按钮。
 * 两个按钮的文字写在布局里（去美食看看 / 去确认），调用处传入的文字不显示；
 * 没设监听器的按钮不显示。
 */
public class GroupBuyResultDialog extends Dialog {

	public GroupBuyResultDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context mContext;
		private int mIco;
		private String mTitle;
		private String mMessage;
		private DialogInterface.OnClickListener mNegativeListener;
		private DialogInterface.OnClickListener mPositiveListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setIco(int ico) {
			mIco = ico;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/**
		 * Only the listener is kept; the text argument is dropped here and in setPositiveButton.
		 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			mNegativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveListener = listener;
			return this;
		}

		public Dialog create() {
			final GroupBuyResultDialog dialog = new GroupBuyResultDialog(mContext, R.style.dialog_menu);
			dialog.setContentView(R.layout.layout_group_payment_result);
			ImageView face = (ImageView) dialog.findViewById(R.id.group_payment_dialog_face);
			// An icon id of 0 removes the image from layout.
			if (mIco != 0) {
				face.setImageResource(mIco);
			} else {
				face.setVisibility(View.GONE);
			}
			((TextView) dialog.findViewById(R.id.group_payment_dialog_tital)).setText(mTitle);
			TextView message = (TextView) dialog.findViewById(R.id.buy_ticket_diglog_suc_messsage);
			if (mMessage != null) {
				message.setText(mMessage);
			} else {
				message.setVisibility(View.GONE);
			}
			dialog.findViewById(R.id.group_payment_dialog_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The food button acts as the negative button and the shopping button as the positive
			// one, each reporting its own which value.
			setButton(dialog, R.id.group_payment_dialog_food_bt, mNegativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			setButton(dialog, R.id.group_payment_dialog_shopping_bt, mPositiveListener,
					DialogInterface.BUTTON_POSITIVE);
			return dialog;
		}

		/**
		 * Hides the button when listener is null. Otherwise it forwards clicks as a
		 * DialogInterface callback with the given which value, without dismissing the dialog.
		 */
		private void setButton(final Dialog dialog, int id, final DialogInterface.OnClickListener listener,
				final int which) {
			View button = dialog.findViewById(id);
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
