/*
 * Activity that shows the signed-in user's profile summary (display name, profile completion,
 * points, avatar) and the bind state of three external accounts: Sina, QQ and Rr. It reads all of
 * these from UserInfoSharedPreferences. onCreate and every onResume run initData, which paints the
 * stored values and posts a GET_INFO request; its GetInfo callback stores fresh counters and posts
 * UPDATE to mHandler to repaint them. Clicks open sub-screens or run a bind or unbind flow. Before
 * the confirm dialog, unbind sets exactly one of the three unbind_* flags, and both removeBind and
 * the REMOVE message branch on that same flag. View changes caused by network callbacks are routed
 * through mHandler or handler instead of touching views from the callback itself.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class PersonalCenterUI extends Activity implements View.OnClickListener,
		JSONInterpret {
	/**
	 * LOGIN, BIND, PERSONAL, PERSONAL_EDIT, MODIFY and COUPONS are request codes matched in
	 * onActivityResult. REMOVE, UPDATE, REMOVE_F and FLAG are message codes for mHandler, a
	 * separate channel, so their values may overlap with the request codes without conflict.
	 */
	private static final int LOGIN = 1;
	private static final int BIND = 2;
	private static final int PERSONAL = 3;
	private static final int PERSONAL_EDIT = 4;
	private static final int REMOVE = 7;
	private static final int UPDATE = 8;
	private static final int MODIFY = 9;
	private static final int REMOVE_F = 10;
	private static final int COUPONS = 5;
	private static final int FLAG = 17;

	private Button mCloseBtn;
	private Button mLogoutBtn;
	private Button mModifyPwdBtn;
	private Button mBindBtn_XL;
	private Button mBindBtn_QQ;
	private Button mBindBtn_RR; // 人人
	private LinearLayout mPersonalInfoView_new;
	private LinearLayout mPointQueryView_new;
	private RelativeLayout mNewsBox;
	private LinearLayout mCouponsView_new;
	private LinearLayout mCollect;// 收藏
	private LinearLayout mComment;// 点评

	private LinearLayout mAppointment;// 我的预约
	private LinearLayout mTimeTable;// 日程表
	private LinearLayout mDisclose;// 随手爆

	private TextView mTxtUserName_new;
	private TextView mInfoMsg_new;
	private TextView mPointMsg_new;// 我的积分信息
	private TextView mTxtBind_XL;
	private TextView mTxtBind_QQ;
	private TextView mTxtBind_RR;

	private UserInfoSharedPreferences mSPUtil;
	private CircularImage imageView;
	private AsyncImageLoader mImageLoader;
	private String mAccount;
	private String mPassword;
	/**
	 * Set only by a RESULT_OK from the LOGIN request; backAction then reports RESULT_OK to the
	 * caller.
	 */
	private boolean isChange;
	private Context mContext;
	private ProgressDialog mProgressDialog;
	
	private HaveNewsImageView news_flag_center;
	
	/**
	 * onClick sets these three together so at most one is true; they stay set after the unbind
	 * finishes until the next unbind click overwrites them.
	 */
	private boolean unbind_sina;
	private boolean unbind_qq;
	private boolean unbind_rr;
	/**
	 * Taken from the launching intent's "APPID" extra and forwarded to ModifyPwdUI and NewsBoxUI;
	 * it is null when the extra is absent.
	 */
	private String appid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_person_center);
		appid = getIntent().getStringExtra("APPID");
        mContext = this;
		initView();
		setListener();
		// mSPUtil must be assigned before initData, which reads every displayed value from it.
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		mImageLoader = AsyncImageLoader.getInstance();
		mAccount = mSPUtil.getAccount();
		mPassword = mSPUtil.getPassword();
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		// Default result if the user leaves without any change; later setResult(RESULT_OK) calls
		// from callbacks, logout or backAction replace it.
		setResult(RESULT_CANCELED);
		// On a fresh start the lifecycle calls onResume right after onCreate, so initData and its
		// GET_INFO request run twice.
		initData();
		
	}

	private void initView() {
		//给头像用的一个判断是否有新消息接收
		news_flag_center = (HaveNewsImageView) findViewById(R.id.news_flag_center);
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
		mAppointment = (LinearLayout) findViewById(R.id.center_appointment);
		mTimeTable = (LinearLayout) findViewById(R.id.center_schedule);
		mDisclose = (LinearLayout) findViewById(R.id.center_tell);

		mTxtUserName_new = (TextView) findViewById(R.id.center_account);
		mInfoMsg_new = (TextView) findViewById(R.id.center_person_tv);
		mPointMsg_new = (TextView) findViewById(R.id.center_integral_tv);
		mTxtBind_XL = (TextView) findViewById(R.id.center_xl_tv);
		mTxtBind_QQ = (TextView) findViewById(R.id.center_qq_tv);
		mTxtBind_RR = (TextView) findViewById(R.id.center_rr_tv);
		imageView = (CircularImage) findViewById(R.id.cover_user_photo);
		// Placeholder avatar shown until initData loads the stored head image.
		imageView.setImageBitmap(PublicUtil.readBitMap(mContext,
				R.drawable.unlogin_default_avatar));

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
		mAppointment.setOnClickListener(this);
		mTimeTable.setOnClickListener(this);
		mDisclose.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	protected void onDestroy() {
		// The image loader is a shared singleton, so this clears its whole cached image map, not
		// just this screen's images.
		AsyncImageLoader.getInstance().clearImageMap();
		super.onDestroy();
	}

	private void initData() {
		//新消息提示
		mHandler.obtainMessage(FLAG);
		
		// Falls back to the part of the login name before the first "@", e.g. "user@host" shows
		// "user"; a name without "@" is shown whole.
		if (!TextUtils.isEmpty(mSPUtil.getNickName())) {
			mTxtUserName_new.setText(mSPUtil.getNickName());
		} else {
			String[] username = mSPUtil.getName().split("@");
			mTxtUserName_new.setText(username[0]);
		}
		// The Sina bind state is stored as the string "true" or "false", while QQ and Rr use
		// booleans. Each pair of ifs sets both the button and the label, so the views always match
		// the store whichever way the state changed.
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
		// The GET_INFO request is posted with an empty parameter list; GetInfo stores schedule,
		// integral and consume_count, then posts UPDATE to repaint.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NetworkManager.getInstance(PersonalCenterUI.this).asyncPostRequest(
				APIProtocol.GET_INFO_URL, params, null, new GetInfo());
		String avatar_img = mSPUtil.getHeadFace();
		// Only an exactly empty stored URL selects the placeholder; any other value goes to the
		// async loader, which fills imageView.
		if (!"".equals(avatar_img)) {
			mImageLoader.getAvatarImage(mContext, avatar_img,
					imageView);
		} else {
			imageView.setImageBitmap(PublicUtil.readBitMap(mContext,
					R.drawable.unlogin_default_avatar));
		}
		
		news_flag_center.getNewsboxMsg();//启动新消息提示
	}

	private void initInfoMsg() {
		int num = mSPUtil.getSchedule();
		// A schedule of 0 shows the "not filled" message; any other value shows the completion
		// text plus the number, e.g. 60 gives "...60%".
		if (num == 0) {
			mInfoMsg_new.setText(getString(R.string.msg_write_null));
		} else {
			mInfoMsg_new.setText(getString(R.string.msg_complete) + num + "%");
		}
	}

	private void initOtherInfo() {
		// The stored integral is concatenated with the points suffix, e.g. 120 plus the suffix
		// string.
		String point = mSPUtil.getIntegral() + getString(R.string.txt_point);
		mPointMsg_new.setText(point);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields bound in initView, one branch per
		// clickable view.
		if (mCloseBtn == v) {
			backAction();
		} else if (mLogoutBtn == v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_logout_title);
			builder.setMessage(R.string.msg_logout_content);
			builder.setPositiveButton(R.string.ok_btn,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Sign-out clears the global member id, every stored user item and the
							// ad uuid, then returns RESULT_OK so the caller sees the change.
							BririVioAppConfig.mMemberID = null;
							mSPUtil.clearAllItem();
							removeUUid();
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
			builder.setNeutralButton(R.string.cancel_btn,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else if (mModifyPwdBtn == v) {
			Intent modifyIntent = new Intent(this,
					ModifyPwdUI.class);
			modifyIntent.putExtra("APPID", appid);
			startActivityForResult(modifyIntent, MODIFY);
		} else if (mBindBtn_XL == v) {
			// When not bound, this opens the bind screen with the BIND request code;
			// onActivityResult refreshes the labels on RESULT_OK.
			if (!"true".equals(mSPUtil.getBindSina())) {
				Intent sinaBindIntent = new Intent(this,
						BindAccountUI.class);
				startActivityForResult(sinaBindIntent, BIND);
			} else {
				// The flags must be set before the dialog because removeBind, run from the OK
				// button, reads them to choose which userid to send.
				unbind_sina = true;
				unbind_qq = false;
				unbind_rr = false;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.msg_remove_title);
				builder.setMessage(R.string.msg_remove_content);

				builder.setPositiveButton(R.string.ok_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								removeBind();
							}
						});
				builder.setNeutralButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								removeBind();
							}
						});
				builder.setNeutralButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								removeBind();
							}
						});
				builder.setNeutralButton(R.string.cancel_btn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		} else if (mPersonalInfoView_new == v) {
			Intent intent = new Intent(PersonalCenterUI.this,
					PersonalInfoUI.class);
			
			startActivity(intent);
		} else if (mPointQueryView_new == v) {
			Intent intent = new Intent(PersonalCenterUI.this,
					PointQueryUI.class);
			
			// Forwards the launching intent's "params" int (0 when absent); SINGLE_TOP reuses an
			// instance already on top instead of stacking a new one.
			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (mNewsBox == v) {
			Intent intent = new Intent(PersonalCenterUI.this,
					NewsBoxUI.class);
			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			intent.putExtra("APPID", appid);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (mCouponsView_new == v) {
			Intent intent = new Intent(PersonalCenterUI.this,
					MyCouponsUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (mCollect == v) {
			// Opens a screen in the "com.bririvio.main" package by explicit component name. That
			// package must be installed or the start fails.
			ComponentName componentName = new ComponentName(
					"com.bririvio.main",
					"com.bririvio.personal.ui.MyCollectUI");
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			// The collect screen is started with the COUPONS request code, so a RESULT_OK from it
			// triggers a GET_INFO refresh in onActivityResult.
			startActivityForResult(intent, COUPONS);
		} else if (mComment == v) {
			Intent intent = new Intent(PersonalCenterUI.this,
					MyCommentsUI.class);

			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (mAppointment == v) {
			Intent intent = new Intent(PersonalCenterUI.this,
					AppointmentUI.class);

			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (mTimeTable == v) {
			Intent intent = new Intent(PersonalCenterUI.this,
					TimeTableUI.class);
			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (mDisclose == v) {
			// Like the collect entry, this starts a screen by explicit component name in another
			// package, forwarding "params".
			ComponentName componentName = new ComponentName("com.bririvio.main","com.bririvio.personal.ui.DiscloseUI");
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.putExtra("params", getIntent().getIntExtra("params", 0));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Sends the stored userid of whichever account is flagged. If no single flag is set, the
	 * request goes out with no parameters. The response comes back to this activity's interpret,
	 * which posts REMOVE or REMOVE_F.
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
		NetworkManager.getInstance(PersonalCenterUI.this).asyncPostRequest(
				APIProtocol.REMOVE_BIND_URL, params, null,
				PersonalCenterUI.this);
	}

	private void backAction() {
		// RESULT_OK is set only after a LOGIN success; otherwise the last result set by other
		// paths stays in effect.
		if (isChange) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key routes it through backAction so the result rule above also
		// applies to hardware back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAction();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In the LOGIN branch, RESULT_OK repaints name, bindings and counters from the store. A
		// result of 1 (distinct from RESULT_OK, which is -1) logs in again with the stored
		// credentials, and any other result closes this screen.
		if (requestCode == LOGIN) {
			if (resultCode == Activity.RESULT_OK) {
				isChange = true;
				if (!TextUtils.isEmpty(mSPUtil.getNickName())) {
					mTxtUserName_new.setText(mSPUtil.getNickName());
				} else {
					// Unlike initData, this fallback shows the full stored account rather than the
					// part before "@".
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
		} else if (requestCode == BIND) {
			if (resultCode == Activity.RESULT_OK) {
				// After a bind, a non-empty stored account name switches that row to "remove
				// bind". Rows with empty names are left as they were, and nothing is reset to
				// "bind" here.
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
			}
		} else if (requestCode == COUPONS) {
			if (resultCode == Activity.RESULT_OK) {
				// The returning screen reported a change, so counters are re-fetched; GetInfo then
				// posts UPDATE.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				NetworkManager
						.getInstance(PersonalCenterUI.this)
						.asyncPostRequest(APIProtocol.GET_INFO_URL, params,
								null, new GetInfo());
			}
		} else if (requestCode == PERSONAL || requestCode == PERSONAL_EDIT) {
			if (resultCode == Activity.RESULT_OK) {
				initInfoMsg();
			}
		} else if (requestCode == MODIFY) {
			// After a password change the credentials are re-read from the store and a fresh login
			// is posted; GetLoginInfo then rewrites the profile and repaints.
			if (resultCode == Activity.RESULT_OK) {
				mAccount = mSPUtil.getAccount();
				mPassword = mSPUtil.getPassword();
				login(mAccount, mPassword);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void interpret(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// getString throws JSONException when "result" is missing, which is caught and printed
			// with no message to the user. Only "1" and "0" are handled; any other value does
			// nothing.
			String result = obj.getString("result");
			if ("1".equals(result)) {
				mHandler.sendEmptyMessage(REMOVE);
				// A successful unbind sets RESULT_CANCELED, replacing any RESULT_OK set earlier in
				// this session.
				setResult(Activity.RESULT_CANCELED);
			} else if ("0".equals(result)) {
				mHandler.sendEmptyMessage(REMOVE_F);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plain handler used by GetLoginInfo to post initData, separate from mHandler's message
	 * switch.
	 */
	private Handler handler = new Handler();

	@Override
	public void launchProgress() {
		// 0x0b is handled in mHandler by showing the progress dialog; 0x16 below dismisses it.
		mHandler.sendEmptyMessage(0x0b);
	}

	@Override
	public void cancelProgress() {
		mHandler.sendEmptyMessage(0x16);
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so the
	 * messages it handles run there and may touch views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REMOVE:
				// Clears the uid and account of the flagged binding, marks it unbound in the store
				// and resets its button and label. The success toast is shown even if no single
				// flag matched.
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
				Toast.makeText(mContext, "解除绑定成功", 0).show();
				break;
			case UPDATE:
				initInfoMsg();
				initOtherInfo();
				break;
			case REMOVE_F:
				Toast.makeText(getApplicationContext(), "解绑失败", 0).show();
				break;
			// Shows the new-message indicator, then re-posts FLAG after 120 * 1000 = 120000 ms, so
			// once a FLAG message arrives it repeats every two minutes.
			case FLAG:
				news_flag_center.setIsVisible();
				Message message = new Message();
				message.what = FLAG;
				mHandler.sendMessageDelayed(message, 120 * 1000);
				break;
				
			case 0x0b:
				// The dialog is created once and then reused; setCancelable(false) overrides the
				// cancelable=true passed to show, so only 0x16 can close it.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break;

			case 0x16:
				// Dismisses only if the dialog exists and is visible, so a cancel without a prior
				// launch does nothing.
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

	/**
	 * Callback for login(). On result "1" it writes the whole profile from "data" into the store,
	 * then repaints through initData.
	 */
	private class GetLoginInfo implements JSONInterpret {

		@Override
		public void interpret(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				String result = obj.getString("result");
				if ("1".equals(result)) {
					JSONObject data = obj.getJSONObject("data");
					// Stores the credentials held in the fields when the login was posted, which
					// are the values that were sent.
					mSPUtil.setAccount(mAccount);
					mSPUtil.setPassword(mPassword);
					// The member id is kept both in the global config and in the store.
					BririVioAppConfig.mMemberID = JSONUtils.getString(data,
							"memberid");
					mSPUtil.setMemberId(JSONUtils.getString(data, "memberid"));
					mSPUtil.setSchedule(JSONUtils.getInt(data,
							"schedule"));
					mSPUtil.setNickName(JSONUtils.getString(data, "nick"));
					mSPUtil.setGender(JSONUtils.getInt(data,
							"gender"));
					mSPUtil.setHeadFace(JSONUtils.getString(data, "headface"));
					mSPUtil.setBirthday(JSONUtils.getLong(data, "birthday"));
					mSPUtil.setArea(JSONUtils.getInt(data, "area"));
					mSPUtil.setStreet(JSONUtils.getInt(data, "street"));
					mSPUtil.setCommunity(JSONUtils.getInt(data, "community"));
					mSPUtil.setAddress(JSONUtils.getString(data, "location"));
					mSPUtil.setIntroduce(JSONUtils.getString(data, "introduce"));
					mSPUtil.setIntegral(JSONUtils.getInt(data, "integral"));
					mSPUtil.setConsume(JSONUtils.getInt(data,
							"consume_count"));

					JSONObject mSina = null;
					// data.get throws JSONException when the key is absent, which aborts the rest
					// of the update. A JSONObject value means bound; any other value, such as a
					// JSON null or a string, marks the account unbound.
					Object object_sina = data
							.get("weibo_open_user");
					if (object_sina instanceof JSONObject) {
						mSina = (JSONObject) object_sina;
						mSPUtil.setBindSina("true");
						mSPUtil.setSinaUid(JSONUtils.getString(mSina, "userid"));
						mSPUtil.setSinaAccount(JSONUtils.getString(mSina, "nick"));
					} else {
						mSPUtil.setBindSina("false");
					}
					JSONObject mQq = null;
					Object object_qq = data
							.get("qq_open_user");
					if (object_qq instanceof JSONObject) {
						mQq = (JSONObject) object_qq;
						mSPUtil.setBindQq(true);
						mSPUtil.setQqUid(JSONUtils.getString(mQq, "userid"));
						mSPUtil.setQqAccount(JSONUtils.getString(mQq, "nick"));
					} else {
						mSPUtil.setBindQq(false);
					}
					JSONObject mRr = null;
					Object object_rr = data
							.get("renren_open_user");
					if (object_rr instanceof JSONObject) {
						mRr = (JSONObject) object_rr;
						mSPUtil.setBindRr(true);
						mSPUtil.setRrUid(JSONUtils.getString(mRr, "userid"));
						mSPUtil.setRrAccount(JSONUtils.getString(mRr, "nick"));
					} else {
						mSPUtil.setBindRr(false);
					}

					// initData is posted on both success and failure, so the screen repaints from
					// whatever the store holds; initData also sends another GET_INFO request.
					handler.post(new Runnable() {

						@Override
						public void run() {
							initData();
						}
					});
					// RESULT_OK tells the caller the stored profile changed after the re-login.
					setResult(Activity.RESULT_OK);
				} else {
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
			mHandler.sendEmptyMessage(0x0b);
		}

		@Override
		public void cancelProgress() {
			mHandler.sendEmptyMessage(0x16);
		}
	}

	/**
	 * Callback for GET_INFO: on result "1" it refreshes only schedule, integral and consume_count,
	 * then posts UPDATE, which repaints via initInfoMsg and initOtherInfo.
	 */
	private class GetInfo implements JSONInterpret {

		@Override
		public void interpret(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				String result = obj.getString("result");
				if ("1".equals(result)) {
					JSONObject data = obj.getJSONObject("data");
					mSPUtil.setSchedule(JSONUtils.getInt(data,
							"schedule"));
					mSPUtil.setIntegral(JSONUtils.getInt(data,
							"integral"));
					mSPUtil.setConsume(JSONUtils.getInt(data,
							"consume_count"));
					mHandler.sendEmptyMessage(UPDATE);
					// Called on each successful refresh, including the one initData starts, so a
					// successful GET_INFO leaves RESULT_OK as the pending result.
					setResult(Activity.RESULT_OK);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void launchProgress() {
			// Posts an empty runnable, so this request shows no progress dialog, unlike unbind and
			// login.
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

	private void login(String username, String password) {
		// Skips the request without notice when either value is an empty string.
		if (!"".equals(username) && !"".equals(password)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", username));
			params.add(new BasicNameValuePair("password", password));
			NetworkManager.getInstance(PersonalCenterUI.this)
					.asyncPostRequest(APIProtocol.LOGIN_URL, params, null,
							new GetLoginInfo());
		}
	}

	private void removeUUid() {
		// Deletes the "ad_uuid" key from the "main_settings_info" preferences as part of sign-out;
		// commit writes synchronously before finish runs.
		String SETTINGS_INFO="main_settings_info";
		String AD_UUID="ad_uuid";
		SharedPreferences saveInfo =mContext. getSharedPreferences(SETTINGS_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mSaveEditor = saveInfo.edit();
		mSaveEditor.remove(AD_UUID);
		mSaveEditor.commit();
	}
}
