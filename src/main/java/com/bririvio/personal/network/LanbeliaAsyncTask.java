/*
 * AsyncTask base that can show a ProgressDialog from onPreExecute and dismiss it in onPostExecute,
 * with the message, cancel behaviour and cancel listener set at construction. Subclasses that
 * override either method must call super to keep the dialog handling. The dialog is built from the
 * Activity given to the constructor.
 */
package com.bririvio.personal.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * 可在执行期间显示进度框的异步任务；子类在doInBackground中出错时设置errorStr
 */
public abstract class LanbeliaAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Context taskContext;
	protected String errorStr;
	private String mMessage;
	private boolean mCancelable;
	private boolean mCanceledOnTouchOutside;
	private boolean mShowProgressDialog;
	private DialogInterface.OnCancelListener mCancelListener;
	private ProgressDialog mProgressDialog;

	protected LanbeliaAsyncTask(Activity context, String message, boolean cancelable,
			boolean canceledOnTouchOutside, boolean showProgressDialog,
			DialogInterface.OnCancelListener cancelListener) {
		taskContext = context;
		mMessage = message;
		mCancelable = cancelable;
		mCanceledOnTouchOutside = canceledOnTouchOutside;
		mShowProgressDialog = showProgressDialog;
		mCancelListener = cancelListener;
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgressDialog) {
			mProgressDialog = new ProgressDialog(taskContext);
			// A null message falls back to the dlg_loading string resource.
			mProgressDialog.setMessage(mMessage != null ? mMessage : taskContext.getString(com.bririvio.personal.R.string.dlg_loading));
			mProgressDialog.setCancelable(mCancelable);
			mProgressDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			mProgressDialog.setOnCancelListener(mCancelListener);
			mProgressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		// The null check covers tasks built with showProgressDialog false. If the task is
		// cancelled, AsyncTask skips onPostExecute, so this dismiss does not run.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
