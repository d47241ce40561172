/*
 * Opens a movie screen for a tapped message. onClickFinish sends type 11 straight to the group
 * purchase order screen. For types 4, 5 and 10 it fetches cinema, movie or coupon details on a
 * background thread and parses them with Gson into resultBean. On success it posts
 * ON_GET_BEAN_FINISH, and the handler then calls jumpToActivity, which starts an activity in
 * another package with resultBean as an extra. Codes 11 and 22 show and hide a progress dialog
 * around the fetch. The handler binds to the thread that constructs this object, so that thread
 * needs a looper.
 */
package com.bririvio.personal.imove;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.bririvio.personal.R;
import com.bririvio.personal.activity.FilmsGroupPurchaseOderUI;
import com.bririvio.personal.bean.CinemaInfoBean;
import com.bririvio.personal.bean.MessageBean;
import com.bririvio.personal.bean.MovieListBean;
import com.bririvio.personal.bean.ObjectResultBean;
import com.bririvio.personal.bean.PurchaseDetailBean;
import com.bririvio.personal.network.BririVioRequest;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MovieMessageBoxClick {
	private Context context;
	private MessageBean bean;
	/**
	 * Written by the fetch thread before ON_GET_BEAN_FINISH is posted, and read by jumpToActivity
	 * on the handler thread.
	 */
	private Serializable resultBean;
	private ProgressDialog mProgressDialog;
	/**
	 * Kept apart from 11 and 22, which are the dialog show and hide codes.
	 */
	private static final short ON_GET_BEAN_FINISH = 17;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_GET_BEAN_FINISH:
				jumpToActivity();
				break;
			case 11:
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(context, null, context.getString(R.string.dlg_process),
							true, true);
					mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break;
			case 22:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};
	public MovieMessageBoxClick (Context context,MessageBean bean) {
		this.context = context;
		this.bean = bean;
	}
	
	
	public void onClickFinish (){
		// Type 11 needs no fetch, so it opens the order screen at once and never shows the dialog.
		if(bean.getType()==11){
			Intent it = new Intent();
			it.setClass(context, FilmsGroupPurchaseOderUI.class);
			context.startActivity(it);
			return;
		}
		new Thread() {
			@Override
			public void run() {

				BririVioRequest lanbeliaRequest = new BririVioRequest(context);
				String jsonStr = null;
				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				// The dialog shows before any request. The finally block posts 22 even when an
				// unknown type returns early, so it is always hidden.
				mHandler.sendEmptyMessage(11);
				try {
					// Each type chooses its id parameter and endpoint, e.g. type 5 with content id
					// 42 sends movieid=42 to movie_info.
					switch (bean.getType()) {
					case 4:
						strParams.add(new BasicNameValuePair("cinemaid", bean.getContentid() + ""));
						jsonStr = (String) lanbeliaRequest.getJSON(strParams, "movie_cinema_info");
						break;
					case 5:
						strParams.add(new BasicNameValuePair("movieid", bean.getContentid() + ""));
						jsonStr = (String) lanbeliaRequest.getJSON(strParams, "movie_info");
						break;
					case 10:
						strParams.add(new BasicNameValuePair("couponid", bean.getContentid() + ""));
						// The coupon lookup uses the getJSON overload that takes three name
						// arguments instead of one.
						jsonStr = (String) lanbeliaRequest.getJSON(strParams, "coupon", "api", "coupon_info");
						break;
						
					default:
						return;
					}

					// Parsing switches on the type again. A null parse or a result other than 1
					// posts nothing, so only the dialog hides.
					switch (bean.getType()) {
					case 4:
						Type ObjectType = new TypeToken<ObjectResultBean<CinemaInfoBean>>() {
						}.getType();
						ObjectResultBean<CinemaInfoBean> cinemaInfoResult = new Gson().fromJson(jsonStr, ObjectType);
						if (cinemaInfoResult != null && 1 == cinemaInfoResult.getResult()) {
							// This local bean shadows the message bean field inside the case.
							CinemaInfoBean bean = cinemaInfoResult.getData();
							// Cinema and movie data must also have a non-empty name before the
							// jump; the coupon case checks only the result code.
							if (bean != null && !TextUtils.isEmpty(bean.getName())) {
								resultBean = bean;
								mHandler.sendEmptyMessage(ON_GET_BEAN_FINISH);
							}
						}
						break;
					case 5:
						Type ObjectType2 = new TypeToken<ObjectResultBean<MovieListBean>>() {
						}.getType();
						ObjectResultBean<MovieListBean> movieListResult = new Gson().fromJson(jsonStr, ObjectType2);
						if (movieListResult != null && 1 == movieListResult.getResult()) {
							MovieListBean bean = movieListResult.getData();
							if (bean != null && !TextUtils.isEmpty(bean.getName())) {
								resultBean = bean;
								mHandler.sendEmptyMessage(ON_GET_BEAN_FINISH);
							}
						}
						break;
						
					case 10:
						Type ObjectType4 = new TypeToken<ObjectResultBean<PurchaseDetailBean>>() {
						}.getType();
						ObjectResultBean<PurchaseDetailBean> resultBeanG = new Gson().fromJson(jsonStr,ObjectType4);
						if (null!=resultBeanG&&1==resultBeanG.getResult()){
							PurchaseDetailBean bean = resultBeanG.getData();
							resultBean = bean;
							mHandler.sendEmptyMessage(ON_GET_BEAN_FINISH);
						}
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (JsonParseException e) {
					e.printStackTrace();
				} finally {
					mHandler.sendEmptyMessage(22);
				}
			};
		}.start();
	}
	
	/**
	 * Starts an activity in the external com.bririvio.imovie package. Each screen reads the fetched
	 * bean under its own extra key: data, movieBean or groupPurchaseBean.
	 */
	private void jumpToActivity() {
		Intent it = new Intent();
		ComponentName component = null;
		switch (bean.getType()) {
		case 4:
			// Explicit component names start activities in the com.bririvio.imovie package. That
			// app must be installed and the activity exported, or startActivity throws.
			component = new ComponentName("com.bririvio.imovie", "com.bririvio.imovie.activity.TheaterInformationActivity");
			it.putExtra("data", resultBean);
			it.setComponent(component);
			break;
		case 5:
			component = new ComponentName("com.bririvio.imovie", "com.bririvio.imovie.activity.MovieInformationActivity");
			it.setComponent(component);
			it.putExtra("movieBean", resultBean);
			// The movie screen also receives isHot set to false.
			it.putExtra("isHot", false);
			break;
		case 10:
			component = new ComponentName("com.bririvio.imovie", "com.bririvio.imovie.activity.PurchaseDetailActivity");
			it.setComponent(component);
			it.putExtra("groupPurchaseBean", resultBean);
			break;
		
		default:
			break;
		}
		context.startActivity(it);

	}
}
