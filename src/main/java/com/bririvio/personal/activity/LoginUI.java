/*
 * Runs a username-and-password login screen and stores the server's reply as the user's profile. A
 * tap on the login button goes through login() and requestData() to an asynchronous POST, and the
 * reply comes back in interpret(). A successful reply writes the profile fields to shared
 * preferences and then sends a second request through getUUID(); that request's callback starts
 * the success dialog. All dialogs are driven through mHandler messages, and after a 1.5-second
 * delay the handler routes the user to a personal-center screen picked by app id. Each outcome
 * also broadcasts a "loginpersonal" intent carrying the member id, or "0" when there is none.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.NullPersonCenterActivity;
import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.common.SettingSPUtil;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.network.GetMessageBoxTask;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUI extends Activity implements View.OnClickListener, JSONInterpret {

	private Button mRegisterBtn, mCancelBtn, mLoginBtn;

	private EditText mAccountEdit, mPasswordEdit;

	private CheckBox mAutoLogin;

	private TextView mTxtAutoLogin;

	private TextView mForgotPwd;

	/**
	 * LOGIN_SUCCESS, REGISTER and AUTO_LOGIN all equal 1, so the handler's LOGIN_SUCCESS case also
	 * matches any message sent with REGISTER or AUTO_LOGIN as its what value.
	 */
	static final int LOGIN_SUCCESS = 1, LOGIN_FAILED = 0,
			REGISTER = 1, AUTO_LOGIN = 1;

	static final int SUC_MESSAGE = 0x02;

	static final int FAL_MESSAGE = 0x03;

	/**
	 * Request code that onActivityResult checks; a RESULT_OK under this code closes this screen
	 * with RESULT_OK as well.
	 */
	static final int TO_REGISTER = 4;

	private Context mContext;

	private UserInfoSharedPreferences mSPUtil;

	private AlertDialog mFailAlertDialog;
	private AlertDialog mSucAlertDialog;

	private String mAccount, mPassword;

	private NetworkManager networkManager;
	private ProgressDialog mProgressDialog;
	// 应用Appid值
	private String appid = null;
	private LinearLayout qq_login;
	private LinearLayout sina_login;
	private LinearLayout rr_login;

	/**
	 * One broadcast intent is reused for every outcome, so its MemberId extra always holds the
	 * last value put into it.
	 */
	private Intent mIntent = new Intent("loginpersonal");

	private String adDetail;

	private Button sjhz_btn;
	private String cmStr;

	/**
	 * Created while the activity is being built, so it runs on the UI thread, and every dialog
	 * change goes through it. The codes in use are 0/1 to close the result dialogs, 2/3 to open
	 * them, 11 to show the progress dialog and 22 to hide it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Reached 1500 ms after SUC_MESSAGE; this activity is finished even when
			// jumpToCenterUI starts nothing.
			case LOGIN_SUCCESS:
				if (null != mSucAlertDialog && mSucAlertDialog.isShowing()) {
					mSucAlertDialog.dismiss();
				}
				jumpToCenterUI();
				finish();
				break;

			// Closes the failure dialog that FAL_MESSAGE opened 1500 ms earlier, and closes any
			// open progress dialog along with it.
			case LOGIN_FAILED:
				mFailAlertDialog.dismiss();
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;

			// Sent from the finally block of getUUIDRequest.interpret, so the success dialog
			// appears even when the uuid reply cannot be parsed.
			case SUC_MESSAGE:
				mSucAlertDialog = new AlertDialog.Builder(mContext).create();
				mSucAlertDialog.setCancelable(false);
				mSucAlertDialog.show();
				Window sucwindow = mSucAlertDialog.getWindow();
				sucwindow.setContentView(R.layout.dlg_login);
				TextView sucTv = (TextView) sucwindow
						.findViewById(R.id.dlg_text);
				sucTv.setText(R.string.msg_login_success);
				GetMessageBoxTask getMessageBoxTask = new GetMessageBoxTask(
						getApplicationContext());
				getMessageBoxTask.execute();
				// The delay keeps the success text on screen for 1.5 seconds before navigation.
				mHandler.sendEmptyMessageDelayed(LOGIN_SUCCESS, 1500);
				break;

			case FAL_MESSAGE:
				mFailAlertDialog = new AlertDialog.Builder(mContext).create();
				mFailAlertDialog.setCancelable(false);
				mFailAlertDialog.show();
				Window falwindow = mFailAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				TextView falTv = (TextView) falwindow
						.findViewById(R.id.dlg_text);
				// msg.obj is cast to String; login() puts a resource string here, and interpret()
				// puts the server's error_msg value here.
				falTv.setText((String) msg.obj);
				mHandler.sendEmptyMessageDelayed(LOGIN_FAILED, 1500);
				break;

			// 显示进度框
			case 11:
				// The dialog is built once and shown again on later requests. setCancelable(false)
				// overrides the cancelable flag passed to show(), so the back key cannot dismiss
				// it.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_login), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}

				break;

			// 关闭进度框
			case 22:
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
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
		setContentView(R.layout.layout_login);

		// BririVioAppConfig.mAppId must hold a decimal integer string, because initView and
		// jumpToCenterUI call Integer.parseInt on it and that throws otherwise.
		appid = BririVioAppConfig.mAppId;
		cmStr = getIntent().getStringExtra("CM");
		mContext = this;
		// Limiting the broadcast to this package means only receivers inside this app get the
		// login result.
		mIntent.setPackage(getPackageName());
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		networkManager = NetworkManager.getInstance(mContext);
		if (getIntent().getStringExtra("AD_DETAIL") != null) {
			adDetail = getIntent().getStringExtra("AD_DETAIL");
		}
		initView();
		setListener();
	}

	private void initView() {
		mRegisterBtn = (Button) this.findViewById(R.id.register_btn);
		mCancelBtn = (Button) this.findViewById(R.id.cancel_btn);
		mLoginBtn = (Button) this.findViewById(R.id.login_btn);

		mAccountEdit = (EditText) this.findViewById(R.id.account);
		mPasswordEdit = (EditText) this.findViewById(R.id.password);

		mAutoLogin = (CheckBox) this.findViewById(R.id.auto_login);
		mTxtAutoLogin = (TextView) this.findViewById(R.id.autologin_text);

		mForgotPwd = (TextView) this.findViewById(R.id.forgot_pwd_txt);
		// The "content" extra pre-fills the account field, for example with an account name passed
		// in by the screen that opened this one.
		mAccountEdit.setText(getIntent().getStringExtra("content"));

		qq_login = (LinearLayout) findViewById(R.id.qq_login);
		sina_login = (LinearLayout) findViewById(R.id.sina_login);
		rr_login = (LinearLayout) findViewById(R.id.renren_login);
		sjhz_btn = (Button) findViewById(R.id.sjhz_btn);
		// The sjhz button is shown only when the app id is 2.
		if (2 == Integer.parseInt(appid)) {
			sjhz_btn.setVisibility(View.VISIBLE);
		} else {
			sjhz_btn.setVisibility(View.GONE);
		}

	}

	private void setListener() {
		mRegisterBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);

		mTxtAutoLogin.setOnClickListener(this);
		mForgotPwd.setOnClickListener(this);

		qq_login.setOnClickListener(this);
		sina_login.setOnClickListener(this);
		rr_login.setOnClickListener(this);

		sjhz_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (mRegisterBtn == v) {
			Intent registerIntent = new Intent(this, RegisterUI.class);
			registerIntent.putExtra("isDitch", "0");
			registerIntent.putExtra("APPID", appid);
			startActivity(registerIntent);
			// Unlike the forgot-password path, the register, QQ, Sina and RenRen paths finish this
			// screen after opening their screen.
			finish();
		} else if (mCancelBtn == v) {
			PublicUtil.hideSoftMethod(this);
			backAction();
		} else if (mLoginBtn == v) {
			PublicUtil.hideSoftMethod(this);
			login();
		} else if (mTxtAutoLogin == v) {
			// Tapping the label only ticks the box; tapping it while already ticked leaves it
			// ticked rather than clearing it.
			if (mAutoLogin.isChecked() == false) {
				mAutoLogin.setChecked(true);
			}
		} else if (mForgotPwd == v) {
			Intent intent = new Intent(this, ForgotPwdUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("APPID", appid);
			startActivity(intent);
		}

		else if (qq_login == v) {
			Intent intent = new Intent(this, TencentLoginUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("APPID", appid);
			startActivity(intent);
			finish();
		}

		else if (sina_login == v) {
			Intent intent = new Intent(this, SinaLoginUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("APPID", appid);
			startActivity(intent);
			finish();
		} else if (rr_login == v) {
			Intent intent = new Intent(this, RenRenLoginUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("APPID", appid);
			startActivity(intent);
			finish();
		} else if (sjhz_btn == v) {
			// Starts an implicit view intent found by MIME type "sjhz/ui", in a new task.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("sjhz/ui");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Cancel and the back key both end here: RESULT_CANCELED is set, a "0" member id is broadcast,
	 * and the screen closes. overridePendingTransition must come right after finish() for the
	 * slide-down exit animation to apply.
	 */
	private void backAction() {
		setResult(RESULT_CANCELED);
		mIntent.putExtra("MemberId", "0");
		sendBroadcast(mIntent);
		finish();
		overridePendingTransition(0, R.anim.push_down_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TO_REGISTER:
			if (RESULT_OK == resultCode) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(0, 0);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the default finish is replaced by backAction.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAction();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void login() {

		// Both values are trimmed, so "  bob " is sent as "bob", and a password made only of
		// spaces counts as empty.
		mAccount = mAccountEdit.getText().toString().trim();
		mPassword = mPasswordEdit.getText().toString().trim();

		Message message = null;
		// The account is checked first; when both fields are blank, only the account message is
		// shown.
		if (TextUtils.isEmpty(mAccount)) {
			message = new Message();
			message.obj = getString(R.string.msg_account_null);
			message.what = FAL_MESSAGE;
			mHandler.sendMessage(message);
		} else if (TextUtils.isEmpty(mPassword)) {
			message = new Message();
			message.obj = getString(R.string.msg_password_null);
			message.what = FAL_MESSAGE;
			mHandler.sendMessage(message);
		} else {
			requestData();
		}

	}

	private void requestData() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", mAccount));
		// The account is saved before the server answers, so it stays stored even when the login
		// fails.
		mSPUtil.setAccount(mAccount);
		params.add(new BasicNameValuePair("password", mPassword));

		// This activity is passed as the JSONInterpret, so the reply arrives in interpret() and
		// progress requests arrive in launchProgress()/cancelProgress().
		networkManager.asyncPostRequest(APIProtocol.LOGIN_URL, params, null,
				this);

	}

	/**
	 * Parses the login reply; a "result" of "1" means success and any other value means failure. A
	 * JSONException, including one from a missing "data" or "weibo_open_user" key, only hides the
	 * progress dialog and shows no message.
	 */
	@Override
	public void interpret(String json) {
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			String result = obj.getString("result");
			JSONObject data;
			Log.i("login", "mSPUtil.getAutoLogin()=" + mSPUtil.getAutoLogin());
			if ("1".equals(result)) {
				// 登录成功
				Log.i("login", "mAutoLogin.isChecked()=" + mAutoLogin.isChecked());
				boolean save=false;
				// The auto-login flag is written on every success, so an unticked box stores 0 and
				// clears any earlier auto-login setting.
				if (mAutoLogin.isChecked()) {
					save = mSPUtil.setAutoLogin(AUTO_LOGIN);
				}else {
					save = mSPUtil.setAutoLogin(0);
				}

				Log.i("login", "save=" + save);
				Log.i("login", "mSPUtil.getAutoLogin()1=" + mSPUtil.getAutoLogin());
				data = obj.getJSONObject("data");

				mSPUtil.setAccount(mAccount);
				mSPUtil.setPassword(mPassword);
				// The member id goes both into the global config and into preferences; the
				// preference copy must be written before getUUID, which reads it.
				BririVioAppConfig.mMemberID = JSONUtils.getString(data,
						"memberid");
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
				mSPUtil.setName(JSONUtils.getString(data, "name"));
				mSPUtil.setTalentUsePasword(JSONUtils.getString(data, "password"));
				mSPUtil.setKey(JSONUtils.getString(data, "key"));
				mSPUtil.setCommonID(JSONUtils.getString(data, "common_id"));
				// Requests the uuid with ad pid "10". The success dialog and navigation are
				// started only from this request's callback, not from here.
				getUUID("10");
				
				// 判断是否绑定新浪微博账号
				Object object_sina = data.get("weibo_open_user");
				// Binding is recorded only when the value is a JSON object. Any other value, such
				// as a string or an array, is stored as "false" and leaves the old Sina uid and
				// account untouched.
				if (object_sina instanceof JSONObject) {
					JSONObject mSina = (JSONObject) object_sina;
					// 已绑定新浪微博
					mSPUtil.setBindSina("true");
					mSPUtil.setSinaUid(JSONUtils.getString(mSina, "userid"));
					mSPUtil.setSinaAccount(JSONUtils.getString(mSina, "nick"));
				} else {
					// 未绑定新浪微博
					mSPUtil.setBindSina("false");
				}
				mIntent.putExtra("MemberId",
						JSONUtils.getString(data, "memberid"));

			} else {
				// 登录失败
				Message message = new Message();
				// The error text is passed on in msg.obj for the FAL_MESSAGE dialog.
				message.obj = obj.get("error_msg");
				message.what = FAL_MESSAGE;
				mHandler.sendMessage(message);
				mIntent.putExtra("MemberId", "0");
			}
			// On a parsed reply the intent is sent here and again in finally, so receivers get it
			// twice. A JSONException skips this line, so it is then sent only once, from finally.
			sendBroadcast(mIntent);

		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(22);
		} finally {
			sendBroadcast(mIntent);
		}
	}

	@Override
	public void launchProgress() {
		// Shows the progress dialog through the handler. cancelProgress leaves it open, and it is
		// closed by message 22, sent from getUUIDRequest or on a JSON error.
		mHandler.sendEmptyMessage(11);
	}

	@Override
	public void cancelProgress() {

	}

	private void jumpToCenterUI() {

		// A caller that passed isBack=true only gets RESULT_OK back; no center screen is started.
		if (getIntent().getBooleanExtra("isBack", false)) {
			setResult(RESULT_OK);
			finish();
		} else {
			int appid = Integer.parseInt(BririVioAppConfig.mAppId);
			Intent intent = new Intent(this, PersonalCenterUI.class);

			// Picks the center screen by app id. For example, app id 6 opens
			// MoviePersonalCenterActivity, and 8 to 11 open NullPersonCenterActivity. Any id not
			// listed returns without starting anything or setting a result.
			switch (appid) {
			case 3:
				intent = new Intent(this, NullPersonCenterActivity.class);
				break;
			case 2:
				intent = new Intent(this, FoodPersonalCenterUI.class);
				break;
			case 1:
			case 4:
			case 5:
			case 7:
			case 12:
				// finish() here does not stop the method, so PersonalCenterUI is still started
				// after it.
				if ("ad_detail".equals(adDetail) || "cm".equals(cmStr)) {
					this.finish();
				}
				intent = new Intent(this, PersonalCenterUI.class);
				break;
			case 6:
				intent = new Intent(this, MoviePersonalCenterActivity.class);
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				intent = new Intent(this, NullPersonCenterActivity.class);
				break;

				default:
					return;
			}

			// APPID is sent as an int here, while the other screens in this class receive the
			// String appid field.
			intent.putExtra("APPID", appid);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			setResult(RESULT_OK);
			startActivity(intent);

		}

	}
	
	/**
	 * 获取UUID
	 */
	public void getUUID(String id) {
		// Reads the member id saved by interpret(), so this must run after setMemberId.
		mSPUtil = UserInfoSharedPreferences.getInstance(mContext);
		// 获取广告数据
		List<NameValuePair> adParams = new ArrayList<NameValuePair>();
		adParams.add(new BasicNameValuePair("pid", id));
		adParams.add(new BasicNameValuePair("userid", mSPUtil.getMemberId()));
		adParams.add(new BasicNameValuePair("num", "1"));
		String url = APIProtocol.AD_HOST_URL
				+ "/index.php?m=Topic&c=api&a=getad";
		networkManager.asyncPostRequest(url, adParams, null,
				new getUUIDRequest());
	}

	/**
	 * Field initializers run when getUUID constructs this callback, so uuid holds the value stored
	 * for the member id current at that time.
	 */
	class getUUIDRequest implements JSONInterpret {
		SettingSPUtil adSPUtil = new SettingSPUtil(mContext);
		String uuid = mSPUtil.getUUID(mSPUtil.getMemberId());

		@Override
		public void interpret(String json) {
			JSONObject jsonData;
			try {
				jsonData = new JSONObject(json);

				if (jsonData.has("uuid") && jsonData.get("uuid") != null) {
					// A stored uuid other than "0" is kept; only "0" is replaced by the server's
					// value.
					if ("0".equals(uuid)) {
						uuid = String.valueOf(jsonData.get("uuid"));
						mSPUtil.setUUID(mSPUtil.getMemberId(), uuid);
					}
					Log.i("uuid", "LoginUI mSPUtil.getMemberId()="
							+ mSPUtil.getMemberId());
					Log.i("uuid", "LoginUI uuid=" + uuid);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not parsing succeeds. It opens the success dialog, which
				// navigates 1.5 seconds later, and hides the progress dialog.
				mHandler.sendEmptyMessage(SUC_MESSAGE);
				Log.i("uuid", "LoginUI Success uuid=" + uuid);
				mHandler.sendEmptyMessage(22);
			}

		}

		@Override
		public void launchProgress() {

		}

		@Override
		public void cancelProgress() {
			// Hides the progress dialog if the network layer reports a cancel, without showing
			// either result dialog.
			mHandler.sendEmptyMessage(22);
		}

	}
}
