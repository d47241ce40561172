/*
 * Sends a password-recovery request for an email address and shows the server's answer in a
 * dialog. Pressing OK checks the input: it must not be empty and must match an email pattern. The
 * address is then posted as "name" to FORGOT_URL, with this activity as the JSONInterpret
 * callback. The callbacks interpret, launchProgress and cancelProgress only post message codes to
 * mHandler. handleMessage does all dialog work: it builds a success or failure dialog, or it shows
 * or hides a single reused progress dialog.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ForgotPwdUI
 * @Description: 忘记密码界面
 * 
 */
public class ForgotPwdUI extends Activity implements View.OnClickListener, JSONInterpret {
	private EditText mEmailEdit;
	private Context mContext;
	private Button mBackBtn, mOkBtn;
	private ProgressDialog mProgressDialog;

	/**
	 * Message codes for the server answer; handleMessage also uses the literals 11 and 22 for
	 * showing and hiding progress, so all four codes must stay different.
	 */
	static final int SUC_MESSAGE = 0x02;
	static final int FAL_MESSAGE = 0x03;
	private AlertDialog mSucAlertDialog;
	private AlertDialog mFailAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forgot_pwd);
		// Kept so the handler can build its dialogs with this activity as context.
		mContext = this;
		mEmailEdit = (EditText) findViewById(R.id.account);

		mBackBtn = (Button) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);

		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mOkBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finish();
		} else if (v == mOkBtn) {
			forgot();
		}
	}

	/**
	 * @Title: forgot
	 * @Description: 忘记密码
	 * @return: void
	 */
	private void forgot() {
		String account = mEmailEdit.getText().toString().trim();
		// The text is trimmed first, so input made only of whitespace counts as empty.
		if ("".equals(account)) {
			Toast.makeText(this, R.string.msg_account_null, Toast.LENGTH_SHORT).show();
		} else {
			String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(account);
			if (!matcher.matches()) {
				Toast.makeText(this, R.string.msg_email_error, Toast.LENGTH_SHORT).show();
			} else {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("name", account));
				// Passing this as the callback routes the response to interpret and the progress
				// events to launchProgress and cancelProgress.
				NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.FORGOT_URL, params, null, this);
			}
		}
	}

	@Override
	public void interpret(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// If "result" is missing, or the text is not valid JSON, the JSONException is caught
			// below, no message is sent and no dialog appears.
			String result = obj.getString("result");
			Message message = new Message();
			// Only the exact string "1" counts as success. Both branches show the server's
			// error_msg field as the dialog text.
			if ("1".equals(result)) {
				message.obj = obj.get("error_msg");
				message.what = SUC_MESSAGE;
			} else {
				message.obj = obj.get("error_msg");
				message.what = FAL_MESSAGE;
			}
			// UI work is left to mHandler, so the dialogs are built on the thread that owns it.
			mHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void launchProgress() {
		mHandler.sendEmptyMessage(11);
	}

	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(22);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the main looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUC_MESSAGE:
				// A new dialog is built for each message, and the field points to the latest one,
				// which its OK button dismisses.
				mSucAlertDialog = new AlertDialog.Builder(mContext).create();
				mSucAlertDialog.setCancelable(false);
				// The dialog is shown before its window content is replaced because AlertDialog
				// installs its own layout when first shown, which would overwrite content set
				// earlier.
				mSucAlertDialog.show();
				Window sucwindow = mSucAlertDialog.getWindow();
				sucwindow.setContentView(R.layout.dlg_forget);
				ImageView sim = (ImageView) sucwindow.findViewById(R.id.dlg_icon);
				sim.setBackgroundResource(R.drawable.dlg_success);

				TextView sucT = (TextView) sucwindow.findViewById(R.id.dlg_title);
				sucT.setText(R.string.msg_success);
				TextView sucTv = (TextView) sucwindow.findViewById(R.id.dlg_text);
				sucTv.setText((String) msg.obj);

				Button sucBtn = (Button) sucwindow.findViewById(R.id.ok_btn);
				sucBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mSucAlertDialog.dismiss();
					}
				});
				break;
			case FAL_MESSAGE:
				mFailAlertDialog = new AlertDialog.Builder(mContext).create();
				mFailAlertDialog.setCancelable(false);
				mFailAlertDialog.show();
				Window falwindow = mFailAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_forget);
				ImageView fim = (ImageView) falwindow.findViewById(R.id.dlg_icon);
				fim.setBackgroundResource(R.drawable.dlg_success);

				TextView falT = (TextView) falwindow.findViewById(R.id.dlg_title);
				falT.setText(R.string.msg_fail);
				TextView falTv = (TextView) falwindow.findViewById(R.id.dlg_text);
				falTv.setText((String) msg.obj);

				Button falBtn = (Button) falwindow.findViewById(R.id.ok_btn);
				falBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mFailAlertDialog.dismiss();
					}
				});
				break;
			case 11:
				// show the progress dialog
				if (mProgressDialog == null) {
					// Created on the first code 11 and shown again on later ones. It is made
					// cancelable here, but setCancelable(false) below overrides that, so only code
					// 22 hides it.
					mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.dlg_process), true,
							true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break;
			case 22:
				// hide the progress dialog
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
