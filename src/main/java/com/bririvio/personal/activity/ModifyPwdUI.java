/*
 * Lets the user change their account password. onClick runs the checks in modifyPwd and, if they
 * all pass, posts the old and new passwords to the modify endpoint through NetworkManager, with
 * this activity as the JSONInterpret callback. The callbacks launchProgress, cancelProgress and
 * interpret only post message codes to mHandler, which does all dialog and navigation work. On
 * success the stored credentials are rewritten and LoginUI is opened with the same APPID. On
 * failure the server's message is shown for 1.5 seconds.
 */
package com.bririvio.personal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdUI extends Activity implements View.OnClickListener,JSONInterpret{

	private Button mOkBtn;
	private Button mCancelBtn ;
	private Button mBackBtn ;
	
	private EditText mOldPwd;
	private EditText mNewPwd;
	private EditText mConfirmPwd;
	
	/**
	 * Kept as a field because interpret runs after the request returns and must save the same new
	 * password that was sent.
	 */
	private String newPwd;	
	
	private Context mContext;
	/**
	 * Read from the APPID extra in onCreate and passed on unchanged to LoginUI after a successful
	 * change; it stays null when the launching intent has no such extra.
	 */
	private String appid =null;
	/**
	 * what codes for mHandler: LOGIN_SUCCESS has no action, LOGIN_FAILED closes the error dialog,
	 * and SUC_MESSAGE and FAL_MESSAGE open the result dialogs.
	 */
	static final int LOGIN_FAILED = 0;
	static final int LOGIN_SUCCESS = 1;
	static final int SUC_MESSAGE = 2;
	static final int FAL_MESSAGE = 3;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOGIN_SUCCESS:

				break;

			case LOGIN_FAILED:
				// Arrives 1500 ms after FAL_MESSAGE, so the non-cancelable error dialog closes by
				// itself and the user can edit the fields again.
				mFailAlertDialog.dismiss();
				break;
				
			case SUC_MESSAGE:
				mSucAlertDialog = new AlertDialog.Builder(mContext).create();
				mSucAlertDialog.setCancelable(false);
				mSucAlertDialog.show();
				Window sucwindow = mSucAlertDialog.getWindow();
				sucwindow.setContentView(R.layout.dlg_login);
				TextView sucTv = (TextView) sucwindow.findViewById(R.id.dlg_text);
				sucTv.setText(R.string.msg_modify_success);
				// LoginUI is started and this activity finished right after the success dialog is
				// shown, without waiting for any input from the user.
				Intent intent = new Intent(ModifyPwdUI.this,LoginUI.class);
				intent.putExtra("APPID", appid);
				startActivity(intent);
				finish();
				break;
			case FAL_MESSAGE:
				mFailAlertDialog = new AlertDialog.Builder(mContext).create();
				mFailAlertDialog.setCancelable(false);
				mFailAlertDialog.show();
				Window falwindow = mFailAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				TextView falTv = (TextView) falwindow.findViewById(R.id.dlg_text);
				// msg.obj holds the server's error_msg value set in interpret, and the cast
				// expects it to be a string.
				falTv.setText(((String) msg.obj));
				mHandler.sendEmptyMessageDelayed(LOGIN_FAILED, 1500);
				break;

			case 11:
				// The progress dialog is built once and then reused, so later requests only show
				// it again; it is non-cancelable so the user cannot dismiss it while a request
				// runs.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}

				break;

			case 22:
				// Checked first because the hide code can arrive when no dialog was ever created
				// or it is already hidden.
				if (null != mProgressDialog && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				break;

			}

			super.handleMessage(msg);
		}
	};
	private ProgressDialog mProgressDialog;
	private AlertDialog mSucAlertDialog;
	private AlertDialog mFailAlertDialog;
	private UserInfoSharedPreferences mSPUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_password);
		appid = getIntent().getStringExtra("APPID");
		mContext = this;
		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mOkBtn.setOnClickListener(this);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mCancelBtn.setOnClickListener(this);
		
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		
		mOldPwd = (EditText) findViewById(R.id.old_pwd);
		mNewPwd = (EditText) findViewById(R.id.new_pwd);
		mConfirmPwd = (EditText) findViewById(R.id.confirm_pwd);
		
		// Holds the stored account and password: modifyPwd compares the old password against it,
		// and interpret rewrites it.
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
	}

	@Override
	public void onClick(View v) {
		if (mCancelBtn == v) {
			backAction();
			
		} else if (mOkBtn == v) {
			PublicUtil.hideSoftMethod(this);
			modifyPwd();
			
		} else if (mBackBtn == v) {
			backAction();
			finish();
		}
	}

	
	/**
	 * Used by the cancel button, the back button and the hardware back key; the success path sets
	 * no result.
	 */
	private void backAction(){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		// Returning true consumes the back key, so the default back handling does not also run
		// after backAction.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backAction();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}



	//修改密码
	private void modifyPwd(){
		// All fields are trimmed, so leading or trailing spaces are neither checked nor sent.
		String oldPwd = mOldPwd.getText().toString().trim();
		newPwd = mNewPwd.getText().toString().trim();
		String confirmPwd = mConfirmPwd.getText().toString().trim();
		
		// 未输入密码
		if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)
				|| TextUtils.isEmpty(confirmPwd)) {

			Toast.makeText(this, R.string.msg_password_null,Toast.LENGTH_SHORT)
					.show();

			return;
		} else if (!oldPwd.equals(mSPUtil.getPassword())) {
			Toast.makeText(this, R.string.msg_old_pwd_error,Toast.LENGTH_SHORT)
					.show();
		}else if(newPwd.equals(oldPwd)){
			Toast.makeText(this, R.string.msg_new_old_same,Toast.LENGTH_SHORT)
			.show();
		}
		// 密码长度不在6到20位之间
		else if (newPwd.length() < 6 || newPwd.length() > 20) {
			Toast.makeText(this, R.string.msg_length_short_new,
					Toast.LENGTH_SHORT).show();

			return;
		}else if(!newPwd.equals(confirmPwd)){
			Toast.makeText(this, R.string.msg_new_old_pwd,
					Toast.LENGTH_SHORT).show();
			
		}else {
			// Only reached when every check passes; the server's reply comes back through
			// interpret.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("oripassword", oldPwd));
			params.add(new BasicNameValuePair("password", newPwd));	
			NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.MODIFY_URL, params,
					null, this);
		}
		
	}
	
	
	
	@Override
	public void interpret(String json) {
		
		try {
			JSONObject obj = new JSONObject(json);
			String result = obj.getString("result");
			// A result of "1" counts as success; any other value counts as failure, and its
			// error_msg is shown.
			if("1".equals(result)){
				// The account name is read before clearAllItem runs, then written back together
				// with newPwd, so the stored password matches the one just sent.
				String mUsername= mSPUtil.getAccount();
				mSPUtil.clearAllItem();
				mSPUtil.setAccount(mUsername);
				mSPUtil.setPassword(newPwd);
				 mHandler.sendEmptyMessage(SUC_MESSAGE);
			}else{
				Message message = new Message();
				message.obj = obj.get("error_msg");
				message.what = FAL_MESSAGE;
				mHandler.sendMessage(message);
			}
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
	
}
