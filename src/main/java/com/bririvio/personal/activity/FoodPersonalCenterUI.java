/*
 * Shows the signed-in member's personal center: name, avatar, profile completion percentage,
 * points and the bound state of three third-party accounts, and opens sub-screens from taps.
 * Display values come from UserInfoSharedPreferences: initData paints them from storage, then
 * posts a GET_INFO_URL request whose GetInfo callback stores fresh schedule and points and sends
 * UPDATE to mHandler to repaint. Unbinding sets exactly one of the three unbind flags, confirms in
 * a dialog and calls removeBind; the activity's own interpret then sends REMOVE so the handler
 * clears that binding. After a password change, or a LOGIN result of 1, login runs again through
 * GetLoginInfo, which rewrites the stored profile and reruns initData.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.AsyncImageLoader;
import com.bririvio.personal.util.PublicUtil;
import com.bririvio.personal.widget.CircularImage;
import com.bririvio.personal.widget.HaveNewsImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodPersonalCenterUI extends Activity implements View.OnClickListener, JSONInterpret {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int LOGIN = 1;

	private static final int BIND = 2;

	private static final int PERSONAL = 3;

	private static final int PERSONAL_EDIT = 4;

	private static final int COUPONS = 5;

	/**
	 * Message codes handled by mHandler; 11 and 22 are used as literals for showing and hiding the
	 * progress dialog.
	 */
	private static final int REMOVE = 7;

	private static final int UPDATE = 8;

	private static final int MODIFY = 9;

	private static final int FLAG = 17;

	/**
	 * Used by GetLoginInfo to run initData; it is created with the activity, so its runnables run
	 * on the main looper.
	 */
	private Handler handler = new Handler();

	private LinearLayout mPersonalInfoView_new, mPointQueryView_new,
			mCollect, mComment;
	private RelativeLayout mNewsBox;
	private LinearLayout mCouponsView_new;
	private TextView mTxtUserName_new, mTxtBind_XL, mTxtBind_QQ,
			mTxtBind_RR;
	private TextView mInfoMsg_new, mPointMsg_new;
	private Button mCloseBtn, mLogoutBtn, mModifyPwdBtn, mBindBtn_XL,
			mBindBtn_QQ, mBindBtn_RR;
	private CircularImage imageView;
	/**
	 * Set only by a LOGIN result of RESULT_OK; backAction then forces RESULT_OK.
	 */
	private boolean isChange;

	/**
	 * Credentials read from storage for login; GetLoginInfo writes these same values back after a
	 * successful login.
	 */
	private String mAccount, mPassword;
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private UserInfoSharedPreferences mSPUtil;
	private AsyncImageLoader mImageLoader;

	/**
	 * Broadcast on logout so components listening for the food_center action can react.
	 */
	private Intent mIntent = new Intent("food_center");
	/**
	 * onClick sets exactly one of these before the unbind dialog; removeBind and the REMOVE case
	 * both pick the binding from this combination.
	 */
	private boolean unbind_sina, unbind_qq, unbind_rr;
	private HaveNewsImageView news_flag_center;
	/**
	 * Forwarded as the APPID extra to ModifyPwdUI and NewsBoxUI; null when the starting intent has
	 * none.
	 */
	private String appid = null;

	/**
	 * Runs view work requested by network and progress callbacks on the thread that created it,
	 * the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Sent by GetInfo after it stores schedule and integral; repaints the percentage and
			// points text.
			case UPDATE:
				initInfoMsg();
				initOtherInfo();
				break;
			case REMOVE:
				// Only the single-flag patterns set by onClick match; any other combination clears
				// nothing yet still shows the toast. The first binding's flag is stored as the
				// string "false" while the other two use booleans, matching how initData reads
				// them.
				if (unbind_sina && !unbind_rr && !unbind_qq) {
					mSPUtil.setBindSina("false");
					mSPUtil.setSinaUid(null);
					mSPUtil.setSinaAccount(null);
					mBindBtn_XL.setText(R.string.txt_bind);
					mTxtBind_XL.setText(R.string.title_sina_weibo_bind);
				} else if (!unbind_sina && !unbind_rr && unbind_qq) {
					mSPUtil.setBindQq(false);
					mSPUtil.setQqUid(null);
					mSPUtil.setQqAccount(null);
					mBindBtn_QQ.setText(R.string.txt_bind);
					mTxtBind_QQ.setText(R.string.title_qq_bind);
				} else if (!unbind_sina && unbind_rr && !unbind_qq) {
					mSPUtil.setBindRr(false);
					mSPUtil.setRrUid(null);
					mSPUtil.setRrAccount(null);
					mBindBtn_RR.setText(R.string.txt_bind);
					mTxtBind_RR.setText(R.string.title_rr_bind);
				}
				Toast.makeText(mContext, "解除绑定成功", Toast.LENGTH_SHORT)
						.show();
				break;
			// Literal 11 comes from launchProgress; the cancelable dialog is created once and
			// reused for later requests.
			case 11:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog
							.show(mContext, null,
									getString(R.string.dlg_process), true,
									true);
				} else {
					mProgressDialog.show();
				}
				break;
			// Literal 22 comes from cancelProgress; dismiss is skipped when no dialog exists yet
			// or it is already hidden.
			case 22:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			// Refreshes the news indicator and reposts FLAG to itself after 2 * 60 * 1000 = 120000
			// ms, so each handled FLAG schedules the next one.
			case FLAG:
				news_flag_center.setIsVisible();
				Message message = new Message();
				message.what = FLAG;
				mHandler.sendMessageDelayed(message, 2 * 60 * 1000);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener and initData because both use the view fields, and
		// mSPUtil must be set before initData reads from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_food_person_new);
		appid = getIntent().getStringExtra("APPID");
		mContext = this;
		initView();
		setListener();
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		mImageLoader = AsyncImageLoader.getInstance();
		mAccount = mSPUtil.getAccount();
		mPassword = mSPUtil.getPassword();
		// Default result until a login, info refresh or backAction sets RESULT_OK.
		setResult(RESULT_CANCELED);
		initData();
	}

	/**
	 * Also shows the default avatar at once, so the image is not blank before initData loads the
	 * stored one.
	 */
	private void initView() {
		mCloseBtn = (Button) findViewById(R.id.close_btn);
		mLogoutBtn = (Button) findViewById(R.id.logout_btn);
		mModifyPwdBtn = (Button) findViewById(R.id.modify_password);
		mBindBtn_XL = (Button) findViewById(R.id.center_xl_btn);
		mBindBtn_QQ = (Button) findViewById(R.id.center_qq_btn);
		mBindBtn_RR = (Button) findViewById(R.id.center_rr_btn);
		mPersonalInfoView_new = (LinearLayout) findViewById(R.id.center_person);
		mPointQueryView_new = (LinearLayout) findViewById(R.id.center_integral);
		mNewsBox = (RelativeLayout) findViewById(R.id.center_message);
		mCouponsView_new = (LinearLayout) findViewById(R.id.center_ticket);
		mCollect = (LinearLayout) findViewById(R.id.center_collection);
		mComment = (LinearLayout) findViewById(R.id.center_comments);
		mTxtUserName_new = (TextView) findViewById(R.id.center_account);
		mInfoMsg_new = (TextView) findViewById(R.id.center_person_tv);
		mPointMsg_new = (TextView) findViewById(R.id.center_integral_tv);
		mTxtBind_XL = (TextView) findViewById(R.id.center_xl_tv);
		mTxtBind_QQ = (TextView) findViewById(R.id.center_qq_tv);
		mTxtBind_RR = (TextView) findViewById(R.id.center_rr_tv);
		imageView = (CircularImage) findViewById(R.id.cover_user_photo);
		imageView.setImageBitmap(PublicUtil.readBitMap(mContext, R.drawable.unlogin_default_avatar));
		news_flag_center = (HaveNewsImageView) findViewById(R.id.news_flag_center);
	}

	private void setListener() {
		mCloseBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mModifyPwdBtn.setOnClickListener(this);
		mBindBtn_XL.setOnClickListener(this);
		mBindBtn_QQ.setOnClickListener(this);
		mBindBtn_RR.setOnClickListener(this);
		mPersonalInfoView_new.setOnClickListener(this);
		mPointQueryView_new.setOnClickListener(this);
		mNewsBox.setOnClickListener(this);
		mCouponsView_new.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mComment.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// On first start this follows onCreate, so initData and its GET_INFO_URL request run twice
		// then; it also repaints after any returning sub-screen, since onActivityResult comes
		// before onResume.
		super.onResume();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Clears the image map of the AsyncImageLoader singleton when this screen goes away.
		AsyncImageLoader.getInstance().clearImageMap();
		super.onDestroy();
	}

	/**
	 * Paints everything from stored values first, then asks the server for fresh numbers; the
	 * GetInfo reply repaints again via UPDATE.
	 */
	private void initData() {
		mHandler.obtainMessage(FLAG);
		if (news_flag_center != null) {
			news_flag_center.setIsVisible();
		}
		if (!TextUtils.isEmpty(mSPUtil.getNickName())) {
			mTxtUserName_new.setText(mSPUtil.getNickName());
		} else {
			// Without a nick name, shows the account up to the first '@': "ab@cd" shows "ab", and
			// an account without '@' is shown whole.
			String[] username = mSPUtil.getAccount().split("@");
			mTxtUserName_new.setText(username[0]);
		}
		// Each binding ends in one of two states: the remove label plus the stored account name
		// when bound, or the bind label plus the default title when not.
		if ("true".equals(mSPUtil.getBindSina())) {
			mBindBtn_XL.setText(R.string.txt_remove_bind);
			String name = mSPUtil.getSinaAccount();
			mTxtBind_XL.setText(name);
		}
		if (!"true".equals(mSPUtil.getBindSina())) {
			mBindBtn_XL.setText(R.string.txt_bind);
			mTxtBind_XL.setText(R.string.title_sina_weibo_bind);
		}
		if (mSPUtil.getBindQq()) {
			mBindBtn_QQ.setText(R.string.txt_remove_bind);
			String name = mSPUtil.getQqAccount();
			mTxtBind_QQ.setText(name);
		}
		if (!mSPUtil.getBindQq()) {
			mBindBtn_QQ.setText(R.string.txt_bind);
			mTxtBind_QQ.setText(R.string.title_qq_bind);
		}
		if (mSPUtil.getBindRr()) {
			mBindBtn_RR.setText(R.string.txt_remove_bind);
			String name = mSPUtil.getRrAccount();
			mTxtBind_RR.setText(name);
		}
		if (!mSPUtil.getBindRr()) {
			mBindBtn_RR.setText(R.string.txt_bind);
			mTxtBind_RR.setText(R.string.title_rr_bind);
		}
		initInfoMsg();
		initOtherInfo();

		// Empty parameter list; the server reply is handled by GetInfo.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NetworkManager.getInstance(this).asyncPostRequest(
				APIProtocol.GET_INFO_URL, params, null, new GetInfo());
		String avatar_img = mSPUtil.getHeadFace();
		// Only the exact empty string falls back to the default avatar.
		if (!"".equals(avatar_img)) {
			mImageLoader.getAvatarImage(mContext, avatar_img, imageView);
		} else {
			imageView.setImageBitmap(PublicUtil.readBitMap(mContext, R.drawable.unlogin_default_avatar));
		}
	}

	/**
	 * Example: schedule 0 shows msg_write_null; schedule 60 shows msg_complete followed by "60%".
	 */
	private void initInfoMsg() {
		int num = mSPUtil.getSchedule();
		if (num == 0) {
			mInfoMsg_new.setText(getString(R.string.msg_write_null));
		} else {
			mInfoMsg_new.setText(new StringBuilder(
					getString(R.string.msg_complete)).append(num).append("%")
					.toString());
		}
	}

	/**
	 * Example: integral 120 is shown as "120" followed by the txt_point string.
	 */
	private void initOtherInfo() {
		mPointMsg_new.setText(new StringBuilder().append(mSPUtil.getIntegral())
				.append(getString(R.string.txt_point)).toString());
	}

	/**
	 * Dispatches by identity against the view fields; each binding button either opens its bind
	 * screen with request BIND or, when already bound, arms its unbind flag and asks for
	 * confirmation.
	 */
	@Override
	public void onClick(final View v) {
		if (mCloseBtn == v) {
			backAction();
		} else if (mLogoutBtn == v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_logout_title);
			builder.setMessage(R.string.msg_logout_content);
			builder.setPositiveButton(R.string.ok_btn,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							dialog.dismiss();
							// Member id and all stored items are cleared before the result and the
							// broadcast go out.
							BririVioAppConfig.mMemberID = null;
							mSPUtil.clearAllItem();
							setResult(RESULT_OK);
							sendBroadcast(mIntent);
							FoodPersonalCenterUI.this.finish();
						}
					});
			builder.setNeutralButton(R.string.cancel_btn,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else if (mModifyPwdBtn == v) {
			Intent modifyIntent = new Intent(this, ModifyPwdUI.class);
			modifyIntent.putExtra("APPID", appid);
			startActivityForResult(modifyIntent, MODIFY);
		} else if (mBindBtn_XL == v) {
			if (!"true".equals(mSPUtil.getBindSina())) {
				Intent sinaBindIntent = new Intent(this, BindAccountUI.class);
				startActivityForResult(sinaBindIntent, BIND);
			} else {
				// Flags are set before the dialog because removeBind reads them only after
				// confirmation; cancelling leaves them set until the next binding tap overwrites
				// all three.
				unbind_sina = true;
				unbind_qq = false;
				unbind_rr = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.msg_remove_title);
				builder.setMessage(R.string.msg_remove_content);
				builder.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
								removeBind();
							}
						});
				builder.setNeutralButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else if (mBindBtn_QQ == v) {
			if (!mSPUtil.getBindQq()) {
				Intent qqBindIntent = new Intent(this,
						TencentBindAccountUI.class);
				startActivityForResult(qqBindIntent, BIND);
			} else {
				unbind_sina = false;
				unbind_qq = true;
				unbind_rr = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.msg_remove_title);
				builder.setMessage(R.string.msg_remove_content);
				builder.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
								removeBind();
							}
						});
				builder.setNeutralButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else if (mBindBtn_RR == v) {
			if (!mSPUtil.getBindRr()) {
				Intent rrBindIntent = new Intent(this,
						RenRenBindAccountUI.class);
				startActivityForResult(rrBindIntent, BIND);
			} else {
				unbind_sina = false;
				unbind_qq = false;
				unbind_rr = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.msg_remove_title);
				builder.setMessage(R.string.msg_remove_content);
				builder.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
								removeBind();
							}
						});
				builder.setNeutralButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else if (mPersonalInfoView_new == v) {
			Intent intent = new Intent(this, PersonalInfoUI.class);
			// Forwards the caller's int params extra, 0 when absent.
			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 只创建一份activity.
			startActivityForResult(intent, PERSONAL);

		} else if (mPointQueryView_new == v) {
			Intent intent = new Intent(this, PointQueryUI.class);
			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 只创建一份activity.
			startActivity(intent);
		} else if (mNewsBox == v) {
			Intent intent = new Intent(this, NewsBoxUI.class);
			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			intent.putExtra("APPID", appid);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 只创建一份activity.
			startActivity(intent);
		} else if (mCouponsView_new == v) {
			Intent couponsIntent = new Intent(this, CouponsUI.class);
			couponsIntent.putExtra("params", getIntent().getIntExtra(
					"params", 0));
			// A RESULT_OK from this screen triggers a fresh GET_INFO_URL request in
			// onActivityResult.
			startActivityForResult(couponsIntent, COUPONS);
		} else if (mCollect == v) {
			Intent collectIntent = new Intent(this, FoodPersonalCollectActivity.class);
			startActivity(collectIntent);
		} else if (mComment == v) {
			Intent commentIntent = new Intent(this, FoodCommentUI.class);
			commentIntent.putExtra("params", getIntent().getIntExtra(
					"params", 0));
			startActivity(commentIntent);
		}
	}

	/**
	 * Sends the userid of the binding picked by the unbind flags; if no single flag is set, params
	 * stay empty. The reply comes back to this activity's interpret.
	 */
	public void removeBind() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (unbind_sina && !unbind_qq && !unbind_rr) {
			params.add(new BasicNameValuePair("userid", mSPUtil.getSinaUid()));
		} else if (!unbind_sina && unbind_qq && !unbind_rr) {
			params.add(new BasicNameValuePair("userid", mSPUtil.getQqUid()));
		} else if (!unbind_sina && !unbind_qq && unbind_rr) {
			params.add(new BasicNameValuePair("userid", mSPUtil.getRrUid()));
		}
		NetworkManager.getInstance(this).asyncPostRequest(
				APIProtocol.REMOVE_BIND_URL, params, null, this);
	}

	/**
	 * Only raises the result: a RESULT_OK already set by GetInfo or GetLoginInfo stays even when
	 * isChange is false.
	 */
	private void backAction() {
		if (isChange) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back is consumed so it goes through backAction instead of the default finish.
		case KeyEvent.KEYCODE_BACK:
			backAction();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Refreshes only what each returning screen may have changed; onResume then reruns initData
	 * anyway.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == LOGIN) {
			if (resultCode == RESULT_OK) {
				isChange = true;
				if (!TextUtils.isEmpty(mSPUtil.getNickName())) {
					mTxtUserName_new.setText(mSPUtil.getNickName());
				} else {
					// Unlike initData, the full account is shown here, '@' part included.
					mTxtUserName_new.setText(mSPUtil.getAccount());
				}
				if ("true".equals(mSPUtil.getBindSina())) {
					String name = mSPUtil.getSinaAccount();
					mBindBtn_XL.setText(R.string.txt_remove_bind);
					mTxtBind_XL.setText(name);
				}
				if (!"true".equals(mSPUtil.getBindSina())) {
					mBindBtn_XL.setText(R.string.txt_bind);
					mTxtBind_XL.setText(R.string.title_sina_weibo_bind);
				}
				if (mSPUtil.getBindQq()) {
					String name = mSPUtil.getQqAccount();
					mBindBtn_QQ.setText(R.string.txt_remove_bind);
					mTxtBind_QQ.setText(name);
				}
				if (!mSPUtil.getBindQq()) {
					mBindBtn_QQ.setText(R.string.txt_bind);
					mTxtBind_QQ.setText(R.string.title_qq_bind);
				}
				if (mSPUtil.getBindRr()) {
					String name = mSPUtil.getRrAccount();
					mBindBtn_RR.setText(R.string.txt_remove_bind);
					mTxtBind_RR.setText(name);
				}
				if (!mSPUtil.getBindRr()) {
					mBindBtn_RR.setText(R.string.txt_bind);
					mTxtBind_RR.setText(R.string.title_rr_bind);
				}
				initInfoMsg();
				initOtherInfo();
			} else if (resultCode == 1) {
				mAccount = mSPUtil.getAccount();
				mPassword = mSPUtil.getPassword();
				login(mAccount, mPassword);
			} else {
				finish();
			}
		} else if (requestCode == BIND && resultCode == RESULT_OK) {
			if (!TextUtils.isEmpty(mSPUtil.getSinaAccount())) {
				mBindBtn_XL.setText(R.string.txt_remove_bind);
				mTxtBind_XL.setText(mSPUtil.getSinaAccount());
			}
			if (!TextUtils.isEmpty(mSPUtil.getQqAccount())) {
				mBindBtn_QQ.setText(R.string.txt_remove_bind);
				mTxtBind_QQ.setText(mSPUtil.getQqAccount());
			}
			if (!TextUtils.isEmpty(mSPUtil.getRrAccount())) {
				mBindBtn_RR.setText(R.string.txt_remove_bind);
				mTxtBind_RR.setText(mSPUtil.getRrAccount());
			}
		} else if (requestCode == COUPONS && resultCode == RESULT_OK) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NetworkManager.getInstance(this).asyncPostRequest(
					APIProtocol.GET_INFO_URL, params, null, new GetInfo());
		} else if (requestCode == PERSONAL_EDIT && resultCode == RESULT_OK
				|| requestCode == PERSONAL && resultCode == RESULT_OK) {
			initInfoMsg();
		} else if (requestCode == MODIFY && resultCode == RESULT_OK) {
			mAccount = mSPUtil.getAccount();
			mPassword = mSPUtil.getPassword();
			login(mAccount, mPassword);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void interpret(final String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String result = obj.getString("result");
			if ("1".equals(result)) {
				mHandler.sendEmptyMessage(REMOVE);
				setResult(RESULT_CANCELED);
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

	/**
	 * Skips the request when either value is the empty string; the reply goes to GetLoginInfo.
	 */
	private void login(final String username, final String password) {
		if (!"".equals(username) && !"".equals(password)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", username));
			params.add(new BasicNameValuePair("password", password));
			NetworkManager.getInstance(this).asyncPostRequest(
					APIProtocol.LOGIN_URL, params, null, new GetLoginInfo());
		}
	}

	/**
	 * Handles the LOGIN_URL reply by rewriting the stored profile and rerunning initData on the
	 * main thread.
	 */
	private class GetLoginInfo implements JSONInterpret {

		@Override
		public void interpret(final String json) {
			try {
				JSONObject obj = new JSONObject(json);
				String result = obj.getString("result");
				if ("1".equals(result)) {
					JSONObject data = obj.getJSONObject("data");
					mSPUtil.setAccount(mAccount);
					mSPUtil.setPassword(mPassword);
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

					// A binding counts as present only when its key holds a JSON object; any other
					// value marks it unbound. data.get throws JSONException on a missing key,
					// leaving the fields stored so far in place and skipping the refresh.
					Object object_sina = data.get("weibo_open_user");
					if (object_sina instanceof JSONObject) {
						JSONObject mSina = (JSONObject) object_sina;
						mSPUtil.setBindSina("true");
						mSPUtil.setSinaUid(JSONUtils.getString(mSina, "userid"));
						mSPUtil.setSinaAccount(JSONUtils
								.getString(mSina, "nick"));
					} else {
						mSPUtil.setBindSina("false");
					}

					Object object_qq = data.get("qq_open_user");
					if (object_qq instanceof JSONObject) {
						JSONObject mQq = (JSONObject) object_qq;
						mSPUtil.setBindQq(true);
						mSPUtil.setQqUid(JSONUtils.getString(mQq, "userid"));
						mSPUtil.setQqAccount(JSONUtils.getString(mQq, "nick"));
					} else {
						mSPUtil.setBindQq(false);
					}
					Object object_rr = data.get("renren_open_user");
					if (object_rr instanceof JSONObject) {
						JSONObject mRr = (JSONObject) object_rr;
						mSPUtil.setBindRr(true);
						mSPUtil.setRrUid(JSONUtils.getString(mRr, "userid"));
						mSPUtil.setRrAccount(JSONUtils.getString(mRr, "nick"));
					} else {
						mSPUtil.setBindRr(false);
					}

					// Posted through handler so initData, which touches views, runs on the main
					// thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							initData();
						}
					});

					setResult(RESULT_OK);
				} else {
					// On failure the screen is still repainted from whatever is already stored.
					handler.post(new Runnable() {
						@Override
						public void run() {
							initData();
						}
					});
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

	/**
	 * Handles the GET_INFO_URL reply: stores schedule, integral and consume_count, then sends
	 * UPDATE to repaint the two text lines.
	 */
	private class GetInfo implements JSONInterpret {

		@Override
		public void interpret(final String json) {
			try {
				JSONObject obj = new JSONObject(json);
				String result = obj.getString("result");
				if ("1".equals(result)) {
					JSONObject data = obj.getJSONObject("data");
					mSPUtil.setSchedule(JSONUtils.getInt(data, "schedule"));
					mSPUtil.setIntegral(JSONUtils.getInt(data, "integral"));
					mSPUtil.setConsume(JSONUtils.getInt(data, "consume_count"));

					mHandler.sendEmptyMessage(UPDATE);
					// Any successful refresh marks the result OK, so the caller sees RESULT_OK
					// even when isChange is false.
					setResult(RESULT_OK);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Posts empty runnables, so info refreshes show no progress dialog.
		 */
		@Override
		public void launchProgress() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void cancelProgress() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

	}
}
