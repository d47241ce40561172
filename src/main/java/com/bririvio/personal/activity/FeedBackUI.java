/*
 * Shows a feedback conversation and sends new messages. getFeedbackMsg fetches the thread, and its
 * getFeedback callback appends each "list" entry to mData and posts 33 to refresh the adapter.
 * send checks the input, then sendFeedbackMsg posts it, and SendFeedback reports result "1" as
 * SUCCESS, which clears mData and fetches the whole thread again. Both callbacks show and hide a
 * shared progress dialog through handler codes 11 and 22.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bririvio.personal.R;
import com.bririvio.personal.adapter.FeedbackAdapter;
import com.bririvio.personal.bean.FeedbackMsgBean;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackUI extends Activity implements View.OnClickListener {
	private FeedbackAdapter mAdapter;
	private ListView mListView;
	private EditText mEditTextContent;
	private Context mContext;
	private List<FeedbackMsgBean> mData;

	private NetworkManager mNetworkManager;

	private Button send_btn, back_btn;

	private ProgressDialog mProgressDialog;
	private FeedbackMsgBean bean;

	private String contentString = null;
	private UserInfoSharedPreferences mSPUtil;

	/**
	 * Handler codes 11, 22 and 33 are used as literals next to these two: show dialog, hide dialog
	 * and refresh the adapter.
	 */
	private static final int FAL_MESSAGE = 1;
	private static final int SUCCESS = 2;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAL_MESSAGE:
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(mContext, null,
							getString(R.string.dlg_process), true, true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else
					mProgressDialog.show();
				break;
			case SUCCESS:
				// Clears mData and starts an async refetch, so 33 first redraws an empty list
				// until getFeedback fills it and posts 33 again.
				initData();
				mHandler.sendEmptyMessage(33);
				mEditTextContent.setText("");
				mListView.setSelection(mListView.getCount() - 1);
				break;
			case 22:
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				break;
			case 33:
				mAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.newsbox_feedback);
		// initView creates mData, which the adapter below must receive, so it has to run before
		// the adapter is built.
		initView();
		setListener();

		// Must be set before getFeedbackMsg runs, since the request reads the member id.
		mSPUtil = UserInfoSharedPreferences.getInstance(mContext);
		mNetworkManager = NetworkManager.getInstance(mContext);
		mAdapter = new FeedbackAdapter(mContext, mData);

		mListView.setAdapter(mAdapter);
		getFeedbackMsg();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private void initView() {
		mData = new ArrayList<FeedbackMsgBean>();
		back_btn = (Button) findViewById(R.id.back_btn);
		send_btn = (Button) findViewById(R.id.feedback_btn_send);
		mEditTextContent = (EditText) findViewById(R.id.feedback_content);
		mListView = (ListView) findViewById(R.id.feedback_lv);
	}

	private void setListener() {
		back_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
	}

	private void initData() {
		mData.clear();
		getFeedbackMsg();
	}

	@Override
	public void onClick(View v) {
		if (back_btn == v) {

			onBackPressed();
		}
		if (send_btn == v) {
			send();
			// The keyboard is hidden even when send rejects empty input.
			PublicUtil.hideSoftMethod(this);
		}
	}

	private void send() {
		contentString = mEditTextContent.getText().toString();

		// Only empty text is rejected; whitespace such as "  " (length 2) is sent.
		if (contentString != null && !"".equals(contentString)
				&& contentString.length() > 0) {

			sendFeedbackMsg();
		} else {
			Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void getFeedbackMsg() {
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// The uid field carries the current member id, and pmtype and type are both fixed at "1".
		postParams.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		postParams.add(new BasicNameValuePair("pmtype", "1"));
		postParams.add(new BasicNameValuePair("type", "1"));

		mNetworkManager.asyncPostRequest(APIProtocol.FEEDBACK_GET_URL,
				postParams, null, new getFeedback());

	}

	private void sendFeedbackMsg() {
		final List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		// The sender's member id goes in the "aid" field of this request.
		postParams.add(new BasicNameValuePair("aid", mSPUtil.getMemberId()));
		postParams.add(new BasicNameValuePair("message", contentString));
		postParams.add(new BasicNameValuePair("pmtype", "1"));
		mNetworkManager.asyncPostRequest(APIProtocol.FEEDBACK_SEDN_URL,
				postParams, null, new SendFeedback());
	}

	class SendFeedback implements JSONInterpret {

		@Override
		public void interpret(String content) {
			try {
				JSONObject json = new JSONObject(content);
				// A response without "result" triggers no message at all, so the user sees no
				// toast.
				if (json.has("result")) {
					if ("1".equals(JSONUtils.getString(json, "result"))) {
						mHandler.sendEmptyMessage(SUCCESS);
					} else {
						mHandler.sendEmptyMessage(FAL_MESSAGE);
					}
				}
			} catch (JSONException e) {
				// A malformed response is reported with the same network-error toast as a failed
				// result.
				mHandler.sendEmptyMessage(FAL_MESSAGE);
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

	class getFeedback implements JSONInterpret {

		@Override
		public void interpret(String content) {
			try {
				// Null or empty content skips parsing and the adapter refresh.
				if (content != null && !"".equals(content)) {
					JSONObject json = new JSONObject(content);
					if (json.has("list")) {
						JSONArray array = json.getJSONArray("list");
						if (null != array && array.length() > 0) {

							for (int i = 0; i < array.length(); i++) {
								JSONObject opt = array.optJSONObject(i);

								// The shared bean field is replaced for every row, and each new
								// object is what gets added.
								bean = new FeedbackMsgBean();
								bean.setMessage(opt.getString("message"));
								bean.setDateline(opt.getString("dateline"));
								// Messages whose authorid equals the current member get comMeg
								// false and all others get true; the else-if condition is always
								// the complement of the if.
								if (mSPUtil.getMemberId().equals(opt.getString("authorid"))) {
									bean.setComMeg(false);
								} else if (!mSPUtil.getMemberId().equals(opt.getString("authorid"))) {
									bean.setComMeg(true);
								}
								mData.add(bean);
							}
						}
					}
					// Posted whether or not "list" was present, as long as the content was
					// non-empty and parsed.
					mHandler.sendEmptyMessage(33);
				}
			} catch (JSONException e) {
				// A JSONException partway through the loop leaves the rows added so far in mData,
				// and no refresh message is posted.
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

}
