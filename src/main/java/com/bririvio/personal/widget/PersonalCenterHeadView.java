/*
 * Header of a personal-centre screen that shows the stored avatar and display name and offers
 * password change, logout and close. Each constructor inflates the layout, finds the views, wires
 * the three buttons to this class's onClick and then fills the views from the user-info
 * preferences. Every button action casts getContext() to Activity, so the view must be created
 * with an Activity context.
 */
package com.bririvio.personal.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.R;
import com.bririvio.personal.activity.ModifyPwdUI;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.util.AsyncImageLoader;
import com.bririvio.personal.util.PublicUtil;

public class PersonalCenterHeadView extends RelativeLayout implements
		View.OnClickListener {
	private CircularImage imageView;
	private AsyncImageLoader mImageLoader;
	/**
	 * Request code for the password screen; its result arrives in the hosting activity's
	 * onActivityResult.
	 */
	protected static final short MODIFY = 9;	
	private TextView mUserName;
	private Button mModifyPwdBtn;
	private Button mLogoutBtn;
	private Button mCloseBtn;
	protected UserInfoSharedPreferences mSPUtil;

	public PersonalCenterHeadView(Context context) {
		super(context);
		initData(context);
	}

	public PersonalCenterHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public PersonalCenterHeadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		mImageLoader = AsyncImageLoader.getInstance();
		mSPUtil = UserInfoSharedPreferences.getInstance(context);
		
		// Inflation must come before findView, which looks up views in this layout, and initView
		// then uses the views found there.
		View.inflate(context, R.layout.view_center_head, this);

		findView(context);
		setListener();
		initView();
	}

	/**
	 * 查找控件并设置默认头像
	 * 
	 * @param context
	 */
	private void findView(Context context) {
		imageView = (CircularImage) findViewById(R.id.cover_user_photo);
		imageView.setImageBitmap(PublicUtil.readBitMap(context,
				R.drawable.unlogin_default_avatar));

		mUserName = (TextView) findViewById(R.id.center_account);

		mModifyPwdBtn = (Button) findViewById(R.id.modify_password);
		mLogoutBtn = (Button) findViewById(R.id.logout_btn);
		mCloseBtn = (Button) findViewById(R.id.close_btn);

	}

	/**
	 * 给控件注册监听
	 */
	private void setListener() {

		mLogoutBtn.setOnClickListener(this);
		mModifyPwdBtn.setOnClickListener(this);
		mCloseBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (mModifyPwdBtn == v) {
			Intent modifyIntent = new Intent(getContext(), ModifyPwdUI.class);
			modifyIntent.putExtra("APPID", BririVioAppConfig.mAppId);
			((Activity) getContext()).startActivityForResult(modifyIntent,
					MODIFY);

		} else if (mLogoutBtn == v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			builder.setTitle(R.string.msg_logout_title);
			builder.setMessage(R.string.msg_logout_content);
			builder.setPositiveButton(R.string.ok_btn,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming logout clears the in-memory member id and every stored
							// preference, then finishes the hosting activity with RESULT_OK. The
							// close button's finish leaves the default RESULT_CANCELED instead.
							dialog.dismiss();
							BririVioAppConfig.mMemberID = null;
							mSPUtil.clearAllItem();

							((Activity) getContext()).setResult(Activity.RESULT_OK);
							((Activity) getContext()).finish();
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
		} else if (mCloseBtn == v) {
			((Activity) getContext()).finish();
		}
	}

	/**
	 * An empty stored avatar path shows the default image; any other value is handed to the image
	 * loader.
	 */
	public void initView() {
		String avatar_img = mSPUtil.getHeadFace();
		if (!"".equals(avatar_img)) {
			mImageLoader.getAvatarImage(getContext(), avatar_img, imageView);
		} else {
			imageView.setImageBitmap(PublicUtil.readBitMap(getContext(),
					R.drawable.unlogin_default_avatar));
		}
		if (!TextUtils.isEmpty(mSPUtil.getNickName())) {
			mUserName.setText(mSPUtil.getNickName());
		} else {
			// Without a nickname, the part of the account before the first @ is shown: "user@host"
			// shows "user", and an account with no @ is shown whole.
			String[] username = mSPUtil.getAccount().split("@");
			mUserName.setText(username[0]);
		}

	}
}
