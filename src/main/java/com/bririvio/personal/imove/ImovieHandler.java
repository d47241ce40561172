/*
 * A Handler that shows a single progress dialog on SHOW_DIALOG and dismisses it on STOP_DIALOG.
 * The dialog is reused across messages, and the handler runs on the looper of the thread that
 * creates it.
 */
package com.bririvio.personal.imove;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bririvio.personal.R;

public class ImovieHandler extends Handler {
	public final static int SHOW_DIALOG = 10;
	public final static int STOP_DIALOG = 11;

	private ProgressDialog mProgressDialog;
	private Context mContext;

	public ImovieHandler(Activity context) {
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		case SHOW_DIALOG:
			// The first show creates an indeterminate, cancelable dialog; later shows reuse it.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.dlg_process), true,
						true);
			} else {
				mProgressDialog.show();
			}
			break;
		case STOP_DIALOG:
			// A stop that arrives before any show, or while the dialog is hidden, does nothing.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

}
