/*
 * Logs a member in by account and password, sending the third-party profile kept in preferences
 * with the request. The login button validates input and posts to LOGIN_URL through
 * NetworkManager, passing itself as the JSONInterpret receiver: launchProgress and cancelProgress
 * toggle a progress dialog, and interpret parses the reply. All UI work goes through mHandler. On
 * success the member profile and binding states are stored, a dialog shows for 1.5 seconds and the
 * screen finishes with RESULT_OK. On failure a toast and a dialog show the error for 1.5 seconds
 * and the screen stays open. Cancel and the back key finish with RESULT_CANCELED.
 */
package com.bririvio.personal.activity;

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

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindLoginUI extends Activity implements View.OnClickListener,JSONInterpret {
	
	/**
	 * msg.what codes for mHandler; AUTO_LOGIN and REGISTER share the value 1 with LOGIN_SUCCESS,
	 * and AUTO_LOGIN is the flag value saved on a successful login.
	 */
	static final int LOGIN_FAILED = 0;
	static final int LOGIN_SUCCESS = 1;
	static final int AUTO_LOGIN = 1;
	static final int REGISTER = 1;
	static final int SUC_MESSAGE = 2;
	static final int FAL_MESSAGE = 3;
	/**
	 * Request code that onActivityResult checks for a registration returning RESULT_OK.
	 */
	static final int TO_REGISTER = 4;

	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private TextView mRegisterBtn;
	private Button mLoginBtn;
	private Button mCancelBtn;
	private Context mContext;
	
	private String mAccount;
	private String mPassword;
	private String error_msg;
	
	/**
	 * App id from the launching intent, forwarded unchanged to the registration screen.
	 */
	private String appid = null;
	
	private AlertDialog mSucAlertDialog;
	private AlertDialog mFailAlertDialog;

	private ProgressDialog mProgressDialog;

	private UserInfoSharedPreferences mSPUtil;
	
	private NetworkManager networkManager;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOGIN_FAILED:
				// Sent 1500 ms after FAL_MESSAGE has created mFailAlertDialog, so the dialog
				// exists by the time this runs.
				mFailAlertDialog.dismiss();
				break;
			case LOGIN_SUCCESS:
				if(mSucAlertDialog != null && mSucAlertDialog.isShowing()){
					mSucAlertDialog.dismiss();
				}
				// Finishing after the 1.5 second success dialog returns RESULT_OK to the caller.
				setResult(RESULT_OK);
				finish();
				break;
			case SUC_MESSAGE:
				// A fresh dialog is built each time; the custom dlg_login layout is set after
				// show(), once the dialog has installed its own content, so the default alert
				// layout does not replace it.
				mSucAlertDialog = new AlertDialog.Builder(mContext).create();
				mSucAlertDialog.setCancelable(false);
				mSucAlertDialog.show();		
				Window sucwindow = mSucAlertDialog.getWindow();
				sucwindow.setContentView(R.layout.dlg_login);
				TextView sucTv = (TextView) sucwindow.findViewById(R.id.dlg_text);
				sucTv.setText(R.string.msg_login_success);
				// The delayed LOGIN_SUCCESS keeps the success message on screen for 1.5 seconds
				// before the activity finishes.
				mHandler.sendEmptyMessageDelayed(LOGIN_SUCCESS, 1500);
				break;
			case FAL_MESSAGE:
				// msg.obj holds the error text: a string resource from login() or the server's
				// error_msg from interpret.
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				mFailAlertDialog = new AlertDialog.Builder(mContext).create();
				mFailAlertDialog.setCancelable(false);
				mFailAlertDialog.show();
				
				Window falwindow = mFailAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				TextView falTv = (TextView) falwindow.findViewById(R.id.dlg_text);
				falTv.setText((String)msg.obj);
				
				// The result becomes RESULT_OK even though the screen stays open; a later Cancel
				// or back press replaces it with RESULT_CANCELED.
				setResult(RESULT_OK);
				mHandler.sendEmptyMessageDelayed(LOGIN_FAILED, 1500);
				break;
			// Codes 11 and 22 come from launchProgress and cancelProgress; the progress dialog is
			// created once and then reused.
			case 11:
				if(mProgressDialog == null){
					mProgressDialog = ProgressDialog.show(mContext, null, getString(R.string.dlg_login), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}else{
					mProgressDialog.show();
				}
				break;
			case 22:
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_bind);
		
		// APPID is read here only to pass it on when the registration screen is opened.
		appid = getIntent().getStringExtra("APPID");
		
		mContext = this;
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		networkManager = NetworkManager.getInstance(mContext);
		initView();
		setListener();
	}
	
	private void initView() {
		mRegisterBtn = (TextView) findViewById(R.id.register_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mAccountEdit = (EditText) findViewById(R.id.account);
		mPasswordEdit = (EditText) findViewById(R.id.password);
		// Prefills the account with the intent's content extra; a missing extra leaves the field
		// empty.
		mAccountEdit.setText(getIntent().getStringExtra("content"));
	}

	private void setListener() {
		mRegisterBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Registration replaces this screen: isDitch is sent as "1" with the app id, and this
		// activity finishes right away.
		if(mRegisterBtn == v){
			Intent registerIntent = new Intent(this,RegisterUI.class);
			registerIntent.putExtra("isDitch", "1");
			registerIntent.putExtra("APPID", appid);
			startActivity(registerIntent);
			finish();
		}else if(mCancelBtn == v){
			PublicUtil.hideSoftMethod(this);
			backAction();
		}else if(mLoginBtn == v){
			PublicUtil.hideSoftMethod(this);
			login();
		}
	}
	
	private void backAction()
	{
		setResult(RESULT_CANCELED);
		finish();
		// The slide-down exit animation runs only on this cancel path, not when login succeeds.
		overridePendingTransition(0, R.anim.push_down_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a TO_REGISTER request that returns RESULT_OK passes its success up and closes this
		// screen with no animation.
		if(requestCode == TO_REGISTER && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(0, 0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it takes the same cancel path as the Cancel button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backAction();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void login() {
		// Both fields are trimmed, so whitespace-only input counts as empty; the account is
		// checked before the password, and only one error is shown.
		mAccount = mAccountEdit.getText().toString().trim();
		mPassword = mPasswordEdit.getText().toString().trim();
		
		if(TextUtils.isEmpty(mAccount)){
			Message message = new Message();
			message.obj = getString(R.string.msg_account_null);
			message.what = FAL_MESSAGE;
			mHandler.sendMessage(message);
		}else if(TextUtils.isEmpty(mPassword)){
			Message message = new Message();
			message.obj = getString(R.string.msg_password_null);
			message.what = FAL_MESSAGE;
			mHandler.sendMessage(message);
		}else{
			requestData();
		}
	}
	
	private void requestData()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", mAccount));
		// The account is saved before the request is sent, so it stays stored even when the login
		// fails.
		mSPUtil.setAccount(mAccount);
		params.add(new BasicNameValuePair("password", mPassword));
		params.add(new BasicNameValuePair("is_open", "1"));
		
		// The remaining fields copy the stored third-party profile into the request, each under
		// its own parameter name.
		params.add(new BasicNameValuePair("userid", mSPUtil.getUserid_dsf()));
		params.add(new BasicNameValuePair("headface", mSPUtil.getHeadFace()));
		params.add(new BasicNameValuePair("gender", mSPUtil.getGender_dsf()));
		params.add(new BasicNameValuePair("type", mSPUtil.getType_dsf()));
		params.add(new BasicNameValuePair("nick_dsf", mSPUtil.getNick_dsf()));
		params.add(new BasicNameValuePair("memberid", mSPUtil.getMemberid_dsf()));
		params.add(new BasicNameValuePair("openid", mSPUtil.getOpenid_dsf()));
		params.add(new BasicNameValuePair("name_dsf", mSPUtil.getName_dsf()));
		params.add(new BasicNameValuePair("lastloginip", mSPUtil.getLastloginip_dsf()));
		params.add(new BasicNameValuePair("password_dsf", mSPUtil.getPassword_dsf()));
		
		// Posts asynchronously, with this activity as the receiver for the reply and the progress
		// callbacks.
		networkManager.asyncPostRequest(APIProtocol.LOGIN_URL, params, null, this);
	}

	/**
	 * Result "1", compared as a string, means success; any other value is a failure carrying
	 * error_msg. A reply that is not JSON or has no result field is only logged.
	 */
	@Override
	public void interpret(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String result = obj.getString("result");
			if("1".equals(result)){
				// Auto-login is switched on and the password is stored along with the account.
				mSPUtil.setAutoLogin(AUTO_LOGIN);
				JSONObject data = obj.getJSONObject("data");
				
				mSPUtil.setAccount(mAccount);
				mSPUtil.setPassword(mPassword);
				// The member id goes both into the app-wide static BririVioAppConfig.mMemberID and
				// into preferences.
				BririVioAppConfig.mMemberID = JSONUtils.getString(data, "memberid");
				mSPUtil.setMemberId(JSONUtils.getString(data, "memberid"));
				mSPUtil.setSchedule(JSONUtils.getInt(data, "schedule"));
				mSPUtil.setNickName(JSONUtils.getString(data, "nick"));
				mSPUtil.setGender(JSONUtils.getInt(data, "gender"));
				mSPUtil.setHeadFace(JSONUtils.getString(data, "headface"));
				mSPUtil.setBirthday(JSONUtils.getLong(data, "birthday"));
				mSPUtil.setArea(JSONUtils.getInt(data, "area"));
				mSPUtil.setStreet(JSONUtils.getInt(data, "street"));
				mSPUtil.setCommunity(JSONUtils.getInt(data, "community"));
				mSPUtil.setAddress(JSONUtils.getString(data, "location"));
				mSPUtil.setIntroduce(JSONUtils.getString(data, "introduce"));
				mSPUtil.setIntegral(JSONUtils.getInt(data, "integral"));
				mSPUtil.setConsume(JSONUtils.getInt(data, "consume_count"));
				mSPUtil.setIs_shop(JSONUtils.getString(data, "is_shop"));
				// The success dialog is queued before the binding fields are read. If a binding
				// key is missing, data.get throws and the later binding flags keep their previous
				// values, but the screen still closes.
				mHandler.sendEmptyMessage(SUC_MESSAGE);
				
				// A binding is recorded only when its field is a JSON object; any other value,
				// such as JSON null or a string, marks it unbound.
				Object object_sina = data.get("weibo_open_user");
				if(object_sina instanceof JSONObject){
					JSONObject mSina = (JSONObject) object_sina;
					// The Sina flag is stored as the string "true" or "false", while the QQ and
					// Renren flags are booleans.
					mSPUtil.setBindSina("true");
					mSPUtil.setSinaUid(JSONUtils.getString(mSina, "userid"));
					mSPUtil.setSinaAccount(JSONUtils.getString(mSina, "nick"));
				}else{
					mSPUtil.setBindSina("false");
				}
				Object object_qq = data.get("qq_open_user");
				if(object_qq instanceof JSONObject){
					JSONObject mQq = (JSONObject) object_qq;
					mSPUtil.setBindQq(true);
					mSPUtil.setQqUid(JSONUtils.getString(mQq, "userid"));
					mSPUtil.setQqAccount(JSONUtils.getString(mQq, "nick"));
				}else{
					mSPUtil.setBindQq(false);
				}
				
				Object object_rr = data.get("renren_open_user");
				if(object_rr instanceof JSONObject){
					JSONObject mRr = (JSONObject) object_rr;
					mSPUtil.setBindRr(true);
					mSPUtil.setRrUid(JSONUtils.getString(mRr, "userid"));
					mSPUtil.setRrAccount(JSONUtils.getString(mRr, "nick"));
				}else{
					mSPUtil.setBindRr(false);
				}
				
			}else{
				Message message = new Message();
				// message.obj keeps the raw reply value for the handler to show, and error_msg
				// keeps its text form.
				message.obj = obj.get("error_msg");
				error_msg = obj.get("error_msg").toString();
				message.what = FAL_MESSAGE;
				mHandler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void launchProgress() {
		// Going through mHandler lets the dialog be shown on the main thread, whatever thread
		// makes this call.
		mHandler.sendEmptyMessage(11);
	}

	@Override
	public void cancelProgress() {
		// Hides the progress dialog through mHandler, on the main thread, in the same way.
		mHandler.sendEmptyMessage(22);
	}
}
