/*
 * Shows or dismisses one loading dialog in response to SHOW_DIALOG and STOP_DIALOG messages, so
 * worker threads can control the dialog by posting codes to this handler, which runs them on the
 * thread that created it.
 */
package com.bririvio.imovie.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bririvio.imovie.view.LoadingDataDialog;

public class ImovieHandler extends Handler{
	
	private LoadingDataDialog loadingDataDialog= null;
	public ImovieHandler(Activity context) {
		loadingDataDialog = new LoadingDataDialog(context);
	}
	public static final int SHOW_DIALOG = 10;
	public static final int STOP_DIALOG = 11;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SHOW_DIALOG:
			loadingDataDialog.show();
			break;
		case STOP_DIALOG:
			// Any exception thrown by dismiss is discarded.
			if(loadingDataDialog != null && loadingDataDialog.isShowing()){
				try {
					loadingDataDialog.dismiss();
				} catch (Exception e) {
				}
			}
			break;

		default:
			break;
		}
	}
	
}
