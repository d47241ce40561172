package com.bririvio.personal.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.MessageDB;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息箱 提示标示
 * 
 */
public class HaveNewsImageView extends ImageView {
	/** 信息箱的刷新时间 */
	public static long REFRESS_TIME = 2 * 60 * 1000;// 信息箱 2分钟刷新一次

	/**
	 * Assigned in both the first constructor and init, so every constructor ends with it set.
	 */
	private NetworkManager mNetworkManager;
	protected UserInfoSharedPreferences mSPUtil;
	private int new_flag;

	public HaveNewsImageView(Context context) {
		super(context);
		this.context = context;
		mNetworkManager = NetworkManager.getInstance(context);
		init(context);
	}

	public HaveNewsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public HaveNewsImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	/**
	 * Declared after the constructors but assigned in each of them before init runs.
	 */
	private Context context;

	private void init(Context context) {
		mSPUtil = UserInfoSharedPreferences.getInstance(context);
		mNetworkManager = NetworkManager.getInstance(context);
		this.setBackgroundResource(R.drawable.news_flag);
		setIsVisible();
	}

	@Deprecated
	public void getNewsboxMsg() {
		setIsVisible();
	}
	/**
	 * Visibility reflects data already stored when it is called; the feedback request started
	 * inside hasNews only updates the stored count for a later call.
	 */
	public void setIsVisible(){
		if (hasNews()) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * 是否有新消息
	 */
	private boolean hasNews() {
		boolean flag = false;
		// A missing or "0" member id means no logged-in user, so the badge stays hidden and no
		// request is sent.
		if (TextUtils.isEmpty(mSPUtil.getMemberId())
				|| "0".equals(mSPUtil.getMemberId())
		) {
			return flag;
		}
		// Asynchronous: the result lands in preferences later, so the feed number read below may
		// be from an earlier fetch.
		getFeedBack();
		if (MessageDB.getInstance(getContext()).open().isHaveNew() > 0) {
			flag = true;
		}else{
			Log.i("db", "mSPUtil.getFeedNum()="+mSPUtil.getFeedNum());
			// Any stored value other than "0", including null, counts as having new messages.
			if(!"0".equals(mSPUtil.getFeedNum())){
				flag = true;
			}
		}

		return flag;
	}

	private void getFeedBack() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 用户id
		params.add(new BasicNameValuePair("uid", mSPUtil.getMemberId()));
		params.add(new BasicNameValuePair("pmtype", "1"));
		mNetworkManager.asyncPostRequest(APIProtocol.FEEDBACK_GET_URL, params, null,
				new GetNewsBoxFlag());
	}

	class GetNewsBoxFlag implements JSONInterpret {

		@Override
		public void interpret(String json) {
			try {
				// A response without "pmnum" throws JSONException, which is logged; the previous
				// count is kept.
				String pmnum = new JSONObject(json).getString("pmnum");
				mSPUtil.setFeedNum(pmnum);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void launchProgress() {
		}

		@Override
		public void cancelProgress() {
		}
	}
}
