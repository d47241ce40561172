/*
 * Serves as the single entry point for background HTTP calls. Callers ask for a GET or POST, the
 * manager checks that a mobile or Wi-Fi network is active, and it queues a request object on a
 * five-thread pool. Request objects report back through stateChange, which switches to the main
 * thread for UI feedback. The pool can be shut down and rebuilt; recycle also clears the
 * singleton, so the next getInstance builds a fresh manager.
 */
package com.bririvio.personal.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bririvio.personal.R;
import com.bririvio.personal.json.JSONInterpret;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public class NetworkManager implements NetworkStateListener{
	static final String TAG = "NetworkManager";
	public static final int TYPE_NULL = 0;
	public static final int TYPE_MOBILE = 1;
	public static final int TYPE_WIFI = 2;
	/**
	 * Tied to the main looper so stateChange can show a Toast even when a pool thread calls it.
	 */
	private Handler mHandler;
	private static NetworkManager networkManager;
	private ExecutorService mThreadPool;
	private Context mContext;

	private NetworkManager(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		mThreadPool = Executors.newFixedThreadPool(5);
	}

	/**
	 * Creates the instance on first use and keeps that first context; contexts passed on later
	 * calls are ignored until recycle clears the singleton.
	 */
	public static NetworkManager getInstance(Context context) {
		if (networkManager == null) {
			networkManager = new NetworkManager(context);
		}
		return networkManager;
	}

	public void recycle() {
		if (mContext != null) {
			shutdownThreadPool();
			mContext=null;
			networkManager=null;
		}
	}

	/**
	 * Any active network other than mobile or Wi-Fi, such as ethernet, maps to TYPE_NULL, so
	 * requests on it are refused as if the device were offline.
	 */
	public static int searchNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		int type = TYPE_NULL;
		if (info != null) {
			int typeNetwork = info.getType();
			
			if (typeNetwork == ConnectivityManager.TYPE_MOBILE) {
				type = TYPE_MOBILE;
			} else if (typeNetwork == ConnectivityManager.TYPE_WIFI) {
				type = TYPE_WIFI;
			}
		}
		return type;
	}

	public void asyncPostRequest(String url, List<NameValuePair> params,
			List<NameValuePair> fileParams, JSONInterpret interpret) {
		try {
			int type = searchNetworkType(mContext);
			if (type != TYPE_NULL) {
				mThreadPool.execute(new HttpRequestPost(params,this, interpret, url,
						fileParams));
			}else{
				// TYPE_NULL (0) is reused here as a state code, distinct from STATE_EXECUTE_ERROR
				// (1), and makes stateChange show the no-network Toast.
				stateChange(TYPE_NULL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void asyncGetRequest(String url, List<NameValuePair> params,
			JSONInterpret interpret) {
		try {
			int type = searchNetworkType(mContext);
			if (type != TYPE_NULL) {
				mThreadPool.execute(new HttpRequestGet(params,this, interpret, url));
			}else{
				stateChange(TYPE_NULL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void restartThreadPool() {
		if (mThreadPool != null) {
			shutdownThreadPool();
		}
		mThreadPool = Executors.newFixedThreadPool(5);
	}

	/**
	 * shutdown lets already queued requests finish. Afterwards the pool is null, so the async
	 * request methods throw inside their try, print the trace and drop the request until
	 * restartThreadPool is called.
	 */
	public void shutdownThreadPool() {
		if (mThreadPool != null) {
			mThreadPool.shutdown();
			mThreadPool=null;
		}
	}

	@Override
	public void stateChange(final int state) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				switch (state) {
				case STATE_EXECUTE_ERROR:
					
					break;
				case TYPE_NULL:
					Toast.makeText(mContext, R.string.network_null, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
	}

}
