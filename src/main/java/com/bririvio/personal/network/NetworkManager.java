/*
 * Process-wide dispatcher for HTTP calls: asyncPostRequest and asyncGetRequest check for a
 * connection, then queue an HttpRequestPost or HttpRequestGet on a pool of five threads, with this
 * object as their state listener. stateChange moves onto the main thread through a Handler so it
 * can show a Toast when there is no network. The pool can be shut down, restarted, or dropped
 * along with the singleton through recycle.
 */
package com.bririvio.personal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bririvio.personal.R;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkStateListener;
import com.bririvio.personal.util.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * @Description 网络处理中枢
 */
public class NetworkManager implements NetworkStateListener {

	static final String TAG = "NetworkManager";

	// 无网络，返回值为0(TYPE_NULL)；wifi网络，返回值为2(TYPE_WIFI)；移动网络，返回值为1(TYPE_MOBILE)
	public static final int TYPE_NULL = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_WIFI = 2;

	// 单例模式
	private static NetworkManager networkManager = null;

	// 上下文
	private Context mContext = null;

	private ExecutorService mThreadPool;

	private Handler mHandler;

	private NetworkManager(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		mThreadPool = Executors.newFixedThreadPool(5);
	}

	/**
	 * The first Context passed is kept until recycle clears the instance; later arguments are
	 * ignored.
	 */
	public static NetworkManager getInstance(Context context) {
		if (networkManager == null) {
			networkManager = new NetworkManager(context);
		}
		return networkManager;
	}

	public void recycle() {
		// Acts only once: after mContext is nulled a second call does nothing, and the next
		// getInstance builds a fresh manager with a new pool.
		if (mContext != null) {
			shutdownThreadPool();
			networkManager = null;
			mContext = null;
		}
	}

	/**
	 * 用来判断网络连接的类型
	 * 
	 * @return TYPE_NULL、TYPE_MOBILE、TYPE_WIFI
	 * */
	public static int searchNetworkType(Context context) {
		int netType = TYPE_NULL;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network, or one that is neither mobile nor Wi-Fi such as Ethernet, the
		// result stays TYPE_NULL, which the request methods treat as offline.
		if (networkInfo != null) {
			int networkType = networkInfo.getType();
			if (networkType == ConnectivityManager.TYPE_MOBILE) {
				netType = TYPE_MOBILE;
			} else if (networkType == ConnectivityManager.TYPE_WIFI) {
				netType = TYPE_WIFI;
			}
		}
		return netType;
	}

	/**
	 * Http的Post请求方式
	 */
	public void asyncPostRequest(String url, List<NameValuePair> nvps,
			List<NameValuePair> fileParams, String memberId, String appid,
			JSONInterpret jsonInterpret) {
		try {
			LogUtil.e(TAG, "url:" + url + "    params:" + nvps + "fileParams:"
					+ fileParams + "     memberId" + memberId + "      appid:"
					+ appid);
			// Offline requests are not queued; the caller's JSONInterpret is not called for them,
			// and only the Toast from stateChange appears.
			if (searchNetworkType(mContext) != TYPE_NULL) {
				mThreadPool
						.execute(new HttpRequestPost(nvps, this, jsonInterpret,
								url, fileParams, memberId, appid));
			} else {
				stateChange(TYPE_NULL);
			}
		} catch (Exception ex) {
			// Catches the rejection from a shut-down pool and the NullPointerException thrown once
			// shutdownThreadPool has set the pool to null; the request is then dropped after
			// logging.
			LogUtil.e(TAG, "ThreadPool Exception:" + ex.getMessage());
		}
	}

	/**
	 * Http的Get请求方式
	 */
	public void asyncGetRequest(String url, List<NameValuePair> nvps,
			String memberId, String appId, JSONInterpret jsonInterpret) {

		try {
			if (searchNetworkType(mContext) != TYPE_NULL) {
				mThreadPool.execute(new HttpRequestGet(nvps, this,
						jsonInterpret, url, memberId, appId));
			} else {
				stateChange(TYPE_NULL);
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "ThreadPool Exception: " + ex.getMessage());
		}
	}

	/**
	 * Needed after shutdownThreadPool before any further request can run, since both async methods
	 * require a live pool.
	 */
	public void restartThreadPool() {
		if (mThreadPool != null) {
			shutdownThreadPool();
		}
		mThreadPool = Executors.newFixedThreadPool(5);
	}

	public void shutdownThreadPool() {
		if (mThreadPool != null) {
			// shutdown lets already queued requests finish but rejects new ones.
			mThreadPool.shutdown();
			mThreadPool = null;
		}
	}

	@Override
	public void stateChange(int state) {

		final int s = state;
		// Posted to the main looper because callers include pool threads, and a Toast must be
		// shown from a thread with a Looper.
		mHandler.post(new Runnable() {
			public void run() {
				if (s == TYPE_MOBILE) {

				} else if (s == TYPE_NULL) {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(mContext, R.string.network_null, 0).show();
				}
			}
		});
	}
}
