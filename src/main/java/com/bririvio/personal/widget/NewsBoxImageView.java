package com.bririvio.personal.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.bean.NewsboxBean;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsBoxImageView extends ImageView implements JSONInterpret {
	private NetworkManager mNetworkManager;
	private UserInfoSharedPreferences mSPUtil;
	private List<NewsboxBean> mListData;
	private NewsboxBean bean;
	private static final int NEWS_FLAG = 0;
	// 已完成的请求数，两个请求都返回后才更新显示
	private int i = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (i >= 2) {
					if (news_flag > 0) {
						NewsBoxImageView.this.setVisibility(View.VISIBLE);
					} else if (news_flag == 0) {
						NewsBoxImageView.this.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};
	private int news_flag = 0;
	private String appid = null;

	public NewsBoxImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NewsBoxImageView(Context context) {
		super(context);
		init(context);
	}

	public NewsBoxImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		mNetworkManager = NetworkManager.getInstance(context);
		mSPUtil = UserInfoSharedPreferences.getInstance(context);
		mListData = new ArrayList<NewsboxBean>();

	}

	public void getNewsboxMsg(String appid) {
		this.appid = appid;
		if (TextUtils.isEmpty(this.appid)) {
			this.appid = BririVioAppConfig.mAppId;
		}
		news_flag = 0;
		i = 0;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		params.add(new BasicNameValuePair("appid", this.appid));
		mNetworkManager.asyncPostRequest(APIProtocol.NEWSBOX_PUSH_URL, params,
				null, this);

		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		params1.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		params1.add(new BasicNameValuePair("pmtype", "1"));

		mNetworkManager.asyncPostRequest(APIProtocol.FEEDBACK_GET_URL, params1,
				null, new GetNewsBoxFlag());
	}

	@Override
	public void interpret(String json) {
		try {
			if (json != null && !"".equals(json)) {
				JSONObject obj = new JSONObject(json);
				String result = obj.getString("result");
				if ("1".equals(result) && obj.has("data")) {
					JSONArray data = obj.getJSONArray("data");
					if (data != null && data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {

							JSONObject item = data.optJSONObject(i);
							String type = item.getString("type");
							if (appid.equals((short) 1)) {
								if (type != null && !"".equals(type)
										&& (type.equals("0") || type.equals("1"))) {
									if ("1".equals(item.getString("isnew"))) {
										news_flag++;
									}
								}
							} else if (appid
									.equals((short) 2)) {
								if (type != null && !"".equals(type)
										&& (type.equals("0") || type.equals("8"))) {
									if ("1".equals(item.getString("isnew"))) {
										news_flag++;
									}
								}
							} else if (appid
									.equals((short) 6)) {
								if (type != null
										&& !"".equals(type)
										&& (type.equals("0")
												|| type.equals("4")
												|| type.equals("5") || type
												.equals("10"))) {
									if ("1".equals(item.getString("isnew"))) {
										news_flag++;
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			i++;

			mHandler.sendEmptyMessage(NEWS_FLAG);
		}
	}

	class GetNewsBoxFlag implements JSONInterpret {

		@Override
		public void launchProgress() {
			mHandler.sendEmptyMessage(11);

		}

		@Override
		public void cancelProgress() {
			mHandler.sendEmptyMessage(22);

		}

		@Override
		public void interpret(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				int resultNo = obj.optInt("result");
				if (resultNo != 0) {
					news_flag += obj.optInt("pmnum");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				i++;
				mHandler.sendEmptyMessage(NEWS_FLAG);
			}
		}
	}

	@Override
	public void launchProgress() {

	}

	@Override
	public void cancelProgress() {

	}

}
