/*
 * Lets a logged-in user post editable text, plus an optional picture address from the intent, to
 * Sina Weibo through the app's share endpoint. The text comes from the SHARE_CONTENT extra and is
 * held to 140 characters both on load and while editing. Tapping send checks, in order, for empty
 * text, a logged-out member id of "0" and a missing Sina binding, sending the user to login or
 * binding as needed, and onActivityResult picks the flow up again. The network reply arrives in
 * interpret and is posted to mHandler, so the toast and finish run on the main thread.
 */
package com.bririvio.imovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.personal.activity.BindAccountUI;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：分享到新浪微博。内容可编辑，最多140字；需登录并绑定新浪微博。
 */
public class WeiboShareActivity extends BaseActivity implements JSONInterpret {

	private static final int MAX_LENGTH = 140;
	/**
	 * Request codes for the login and binding screens; onActivityResult tells the two apart by
	 * them.
	 */
	private static final int LOGIN = 111;
	private static final int BIND = 112;
	/**
	 * Message codes that interpret sends to mHandler.
	 */
	private static final int COMMIT_FAILED = 113;
	private static final int COMMIT_SUCCESS = 115;

	private EditText editText;
	private TextView numberTV;

	/**
	 * Created along with the activity, so it is bound to the main thread's looper; on success it
	 * closes the screen, on failure it keeps the text so the user can retry.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMIT_SUCCESS:
				ImovieToast.show(WeiboShareActivity.this, "微博分享成功");
				finish();
				break;
			case COMMIT_FAILED:
				ImovieToast.show(WeiboShareActivity.this, "微博分享失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weibo_share);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		((TextView) findViewById(R.id.layout_merge_head_tital_tv)).setText("分享到微博");
		((ImageView) findViewById(R.id.layout_merge_head_right_iv)).setImageResource(R.drawable.activity_comment_send);
		editText = (EditText) findViewById(R.id.activity_weibo_share_edittext);
		numberTV = (TextView) findViewById(R.id.activity_weibo_share_number_tv);
	}

	@Override
	public void initData() {
		String content = getIntent().getStringExtra("SHARE_CONTENT");
		// A null extra is left as is and shows an empty box; longer text is cut, e.g. 150
		// characters become the first 140 and the counter shows 0.
		if (content != null && content.length() > MAX_LENGTH) {
			content = content.substring(0, MAX_LENGTH);
		}
		editText.setText(content);
		numberTV.setText(String.valueOf(MAX_LENGTH - editText.length()));
	}

	@Override
	public void setListener() {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 超过140字时截去多出的部分
				if (s.length() > MAX_LENGTH) {
					// Deleting changes the text and calls afterTextChanged again; that nested call
					// sees exactly 140, only sets the counter, and so the recursion stops after
					// one level.
					s.delete(MAX_LENGTH, s.length());
				}
				numberTV.setText(String.valueOf(MAX_LENGTH - s.length()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_merge_head_left_iv:
			finish();
			break;
		case R.id.layout_merge_head_right_iv:
			// Only whitespace counts as empty, but share sends the untrimmed text.
			if (TextUtils.isEmpty(editText.getText().toString().trim())) {
				ImovieToast.show(this, "对不起，分享内容不能为空");
			} else if ("0".equals(mSPUtil.getMemberId())) {
				startActivityForResult(new Intent(this, LoginUI.class), LOGIN);
			} else if (!"true".equals(mSPUtil.getBindSina())) {
				startActivityForResult(new Intent(this, BindAccountUI.class), BIND);
			} else {
				share();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 登录后还需绑定新浪微博，绑定后再分享
		if (requestCode == LOGIN && resultCode == RESULT_OK && !"true".equals(mSPUtil.getBindSina())) {
			startActivityForResult(new Intent(this, BindAccountUI.class), BIND);
		} else if ((requestCode == LOGIN || requestCode == BIND) && "true".equals(mSPUtil.getBindSina())) {
			share();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void share() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The poster is identified by the bound Sina uid, not by the member id.
		params.add(new BasicNameValuePair("userid", mSPUtil.getSinaUid()));
		params.add(new BasicNameValuePair("type", "1"));
		params.add(new BasicNameValuePair("message", editText.getText().toString()));
		String pic = getIntent().getStringExtra("pic");
		if (pic != null) {
			params.add(new BasicNameValuePair("pic", pic));
		}
		// Replies arrive through interpret, since this activity is passed as the JSONInterpret
		// callback.
		NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.SHARE_URL, params, null, this);
	}

	@Override
	public void interpret(String json) {
		try {
			// Only a result string of "1" counts as success; any other value, a missing key or
			// unparseable text is a failure.
			if ("1".equals(new JSONObject(json).getString("result"))) {
				mHandler.sendEmptyMessage(COMMIT_SUCCESS);
			} else {
				mHandler.sendEmptyMessage(COMMIT_FAILED);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(COMMIT_FAILED);
		}
	}

	@Override
	public void launchProgress() {
	}

	@Override
	public void cancelProgress() {
	}
}
