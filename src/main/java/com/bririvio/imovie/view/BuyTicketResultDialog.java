/*
 * Builds the ticket-purchase result dialog. The builder collects an icon, title, message, type and
 * positive button, and create() inflates the layout and hides any part left unset. The close
 * control always dismisses the dialog. The positive button's click does not dismiss it.
 */
package com.bririvio.imovie.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.imovie.R;

/**
 * 购票结果对话框：表情、标题、说明，成功时（setType(-1)）多一个按钮。
 */
public class BuyTicketResultDialog extends Dialog {

	public BuyTicketResultDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context mContext;
		private int mIco;
		private String mTitle;
		private String mMessage;
		/** 设置按钮个数：-1 显示确认按钮，其余不显示 */
		private int mType;
		private String mPositiveText;
		private DialogInterface.OnClickListener mPositiveListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setIco(int ico) {
			mIco = ico;
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setType(int type) {
			mType = type;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Dialog create() {
			// Each create() builds a new dialog from the builder's current fields, so one builder
			// can produce several dialogs.
			final BuyTicketResultDialog dialog = new BuyTicketResultDialog(mContext, R.style.dialog_menu);
			dialog.setContentView(R.layout.layout_buy_ticket_result);
			ImageView face = (ImageView) dialog.findViewById(R.id.group_payment_dialog_face);
			// An icon id of 0 means none was set, so the image is removed from layout instead of
			// leaving an empty slot.
			if (mIco != 0) {
				face.setImageResource(mIco);
			} else {
				face.setVisibility(View.GONE);
			}
			((TextView) dialog.findViewById(R.id.group_payment_dialog_tital)).setText(mTitle);
			TextView message = (TextView) dialog.findViewById(R.id.buy_ticket_diglog_messsage);
			// A null message hides the text view, so no blank line follows the title.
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
			Button positive = (Button) dialog.findViewById(R.id.group_payment_dialog_food_bt);
			// Both conditions must hold: with type -1 but no listener, the button stays hidden and
			// its text is never applied.
			if (mType == -1 && mPositiveListener != null) {
				positive.setText(mPositiveText);
				positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener receives this dialog and BUTTON_POSITIVE; closing the
						// dialog is left to the listener.
						mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			} else {
				positive.setVisibility(View.GONE);
			}
			return dialog;
		}
	}
}
