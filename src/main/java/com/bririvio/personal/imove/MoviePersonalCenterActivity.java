/*
 * Personal center screen for movies that shows the Sina Weibo binding and lets the user change it.
 * It gives its layout to the base class and fills in the base hooks findViewById, initData and
 * setListener. The binding state is read from mSPUtil as the string "true". When the account is
 * unbound, the button opens BindAccountUI for a result with request code 2. When it is bound, the
 * button asks for confirmation before calling removeBind.
 */
package com.bririvio.personal.imove;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.bririvio.personal.BaseCenterActivity;
import com.bririvio.personal.R;
import com.bririvio.personal.activity.BindAccountUI;
import com.bririvio.personal.centerview.PushSwitch;
import com.bririvio.personal.db.AppSettingDB;

public class MoviePersonalCenterActivity extends BaseCenterActivity implements OnClickListener {
	private TextView mBindSinaTV;
	private Button mBindSinaBtn;
	
	private PushSwitch pushSwitch2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLayou(R.layout.layout_personal_center_movie);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		mBindSinaTV = (TextView) findViewById(R.id.center_xl_tv);
		mBindSinaBtn = (Button) findViewById(R.id.center_xl_btn);
		pushSwitch2 = (PushSwitch)findViewById(R.id.movie_center_push_switch_btn);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void initData() {
		// Any stored value other than "true", including null, counts as unbound; calling equals on
		// the literal avoids a null check.
		if ("true".equals(mSPUtil.getBindSina())) {
			// When bound, the button offers to unbind and the label shows the saved account name.
			mBindSinaBtn.setText(R.string.txt_remove_bind);
			String name = mSPUtil.getSinaAccount();
			mBindSinaTV.setText(name);
		} else {
			mBindSinaBtn.setText(R.string.txt_bind);
			mBindSinaTV.setText(R.string.title_sina_weibo_bind);
		}
		
		AppSettingDB.getInstance(getApplicationContext());
	}

	@Override
	public void setListener() {
		mBindSinaBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (mBindSinaBtn == v) {
			if (!"true".equals(mSPUtil.getBindSina())) {
				Intent sinaBindIntent = new Intent(this, BindAccountUI.class);
				// Request code 2 tags this bind request when its result comes back.
				startActivityForResult(sinaBindIntent, 2);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.msg_remove_title);
				builder.setMessage(R.string.msg_remove_content);
				// Only the positive button removes the binding. The neutral button just closes the
				// dialog.
				builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						removeBind();
					}
				});
				builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}
	@Override
	public void onLoginSuccess() {
		
	}

}
