/*
 * Opens a food screen for a tapped message. jumpToActivity builds a view intent from the message
 * type and starts it from the stored context. Type 8 carries the content id and subject as extras.
 * Types 12 to 15 use a FoodIntent aimed at the food main type and save the message type in user
 * shared preferences. The handler can show or hide one progress dialog and can call jumpToActivity
 * on its finish code.
 */
package com.bririvio.personal.food;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.MessageBean;
import com.bririvio.personal.db.UserInfoSharedPreferences;

import java.io.Serializable;

public class FoodMessageBoxClick {
	
	private Context context;
	private MessageBean bean;
	private Serializable resultBean;
	private ProgressDialog mProgressDialog;
	UserInfoSharedPreferences usp;
	private static final short ON_GET_BEAN_FINISH = 25;
	/**
	 * Bound to the looper of the thread that constructs this object. Code 11 makes the dialog once
	 * and reshows it afterwards, and code 22 dismisses it only while it is showing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_GET_BEAN_FINISH:
				jumpToActivity();
				break;
			case 11:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.dlg_process),
							true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break;
			case 22:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};
	public FoodMessageBoxClick (Context context,MessageBean bean) {
		this.context = context;
		this.bean = bean;
		usp=UserInfoSharedPreferences.getInstance(context);
	}
	
	public void jumpToActivity() {
		Intent it = new Intent();
		switch (bean.getType()) {
		case 8:
			it.setAction(Intent.ACTION_VIEW);
			it.setType("food/ui");
			// Appending an empty string turns the numeric id into a string extra.
			it.putExtra("couponid", bean.getContentid() + "");
			it.putExtra("params", bean.getSubject());
			break;
		case 12:
		case 13:
		case 14:
		case 15:
			it = new FoodIntent();
			it.setAction(Intent.ACTION_VIEW);
			it.setType("food/main");
			// The type is saved as text, e.g. type 13 is stored as "13" under the key jump_type.
			usp.setFoodTab("jump_type", bean.getType() + "");
			break;
		// Other types start an intent with no action or type set.
		default:
			break;
		}
		context.startActivity(it);

	}
}
