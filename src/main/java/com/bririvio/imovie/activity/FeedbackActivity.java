/*
 * Lets the user type feedback text, send it to a server, and have the screen close itself about a
 * second after a success. A tap on the send button checks that the text is not blank, then starts
 * an AsyncTask. The task shows a shared loading dialog, posts the text off the main thread, and
 * parses the reply with Gson into a result code. Network, timeout and parse errors reach a Handler
 * as message codes; the Handler dismisses the dialog and shows a toast. The canPost flag, shared
 * by the click handler and the task, lets one request run at a time.
 */
package com.bririvio.imovie.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LoadingDataDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 意见反馈类
 */
public class FeedbackActivity extends BaseActivity{

	private EditText editText1;
	private String editTextStr;
	/**
	 * 显示加载数据的加载框
	 */
	private static LoadingDataDialog loadingDataDialog;

	/**
	 * Created in initData and used by the background task to send the request.
	 */
	private LanbeliaRequest lanbeliaRequest;
	
	// Response Message Constants
	private static final int MSG_WHAT_ERROR_NETWORK = 101;

	private static final int MSG_WHAT_ERROR_TIMEOUT = 102;

	private static final int MSG_WHAT_ERROR_JSON = 103;
	
	private static final int MSG_WHAT_ERROR_RETURN = 104;
	
	private static final int MSG_WHAT_CLOSE_THIS = 105;
	
	private MyHandler handler;
	
	/**
	 * Only read and written on the main thread, in onClick and onPostExecute.
	 */
	private boolean canPost = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		editText1 = (EditText) this.findViewById(R.id.editText1);
	}

	@Override
	public void initData() {
		lanbeliaRequest = new LanbeliaRequest(this);
		handler = new MyHandler(this);
		
	}

	@Override
	public void setListener() {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// With no focused view there is no window token, so nothing is hidden.
		case R.id.llFeedBack:
			// 关闭键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focusView = getCurrentFocus();
			if (null != focusView) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			break;
		case R.id.feedback_back: 
			finish();
			break;
		
		case R.id.btnFeedBackSend: 
			// Whitespace-only text counts as empty, but doInBackground reads and sends the
			// untrimmed text again from the field.
			editTextStr=editText1.getText().toString();
			if (TextUtils.isEmpty(editTextStr.trim())) {
				ImovieToast.show(FeedbackActivity.this,"反馈信息不能为空！");
				break;
			}
			if(canPost){
				new FeedBackAsync(FeedbackActivity.this).execute("");
			}
			// canPost is cleared on every valid tap, so only one request runs at a time; it is set
			// true again when the request finishes without a success result.
			canPost = false;
			break;
		}
	}
	
	/**
	 * Static so that the static MyHandler can call it; it dismisses the dialog only if it is
	 * showing, and always clears the field so the next task builds a new dialog.
	 */
	private static void dismissLoadingDataDialog() {
		if (null != loadingDataDialog && loadingDataDialog.isShowing()) {
			loadingDataDialog.dismiss();
		}
		loadingDataDialog = null;
	}
	
	/**
	 * Gson fills result from the reply's result field; if the reply has no such field, result
	 * stays 0 and counts as failure.
	 */
	public class FeedBackReturn{
		int result;

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}
	}

	/**
	 * Created in initData on the main thread, so messages sent from the background task or the
	 * close thread are handled there.
	 */
	private static class MyHandler extends Handler {
		private Context context;

		public MyHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WHAT_ERROR_NETWORK:
					FeedbackActivity.dismissLoadingDataDialog();
					ImovieToast.show(context, R.string.error_network);
					break;
				case MSG_WHAT_ERROR_TIMEOUT:
					FeedbackActivity.dismissLoadingDataDialog();
					ImovieToast.show(context, R.string.error_timeout);
					break;
				case MSG_WHAT_ERROR_JSON: 
					FeedbackActivity.dismissLoadingDataDialog();
					ImovieToast.show(context, R.string.error_json);
					break;
				case MSG_WHAT_ERROR_RETURN:
					FeedbackActivity.dismissLoadingDataDialog();
					// msg.obj carries the server's error_msg; a null message shows no toast.
					if (msg.obj != null) {
						ImovieToast.show(context, msg.obj.toString());
					}
					break;	
				case MSG_WHAT_CLOSE_THIS:
					((Activity)context).finish();
					break;
					default:
					break;
			}		
			super.handleMessage(msg);
		}
	}
	
	private class FeedBackAsync extends AsyncTask<String, String, String>{
		
		private Context context;
		
		public FeedBackAsync(Context context){
			this.context = context;
		}
		
		@Override
		protected void onPreExecute(){
			
			// Reuses the static dialog if one exists and shows it only when it is not already
			// visible.
			if (null == loadingDataDialog){
				loadingDataDialog = new LoadingDataDialog(FeedbackActivity.this);
			}
			if (!loadingDataDialog.isShowing()){
				loadingDataDialog.setShowMessage("反馈信息中...");
				loadingDataDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			
			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			strParams.add(new BasicNameValuePair("title", ""));
    		strParams.add(new BasicNameValuePair("content", (editText1).getText().toString()));
    		
    		// Stays null after an IOException or timeout, so onPostExecute receives null.
    		String json = null;
    		
    		try {
    			json = lanbeliaRequest.getJSON(strParams, "system", "api", "feedback");
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
				e.printStackTrace();
			} catch (TimeoutException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
				e.printStackTrace();
			}
			
			return json;
		}
		
		protected void onPostExecute(String result){
			
			FeedbackActivity.dismissLoadingDataDialog();
			
			FeedBackReturn re = null;
			try {
				Gson gson = new Gson();
				// A null result gives a null re without an exception, so no JSON error is sent;
				// the network or timeout toast has already been queued.
				re = gson.fromJson(result, FeedBackReturn.class);
			} catch (JsonSyntaxException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
				e.printStackTrace();
			}
			
			// For example, result 1 leaves canPost false, result 0 sets it true and shows the
			// failure toast, and result 2 sets it true with no toast.
			canPost = re == null || 1 != re.getResult();
			if(re != null){
				// Only result 1 counts as success; any other value re-enables sending, and only 0
				// shows a failure message.
				if(1 == re.getResult()){
					ImovieToast.show(context,"反馈成功");
					// Waits 1000 ms so the success toast is seen before the handler finishes the
					// activity.
					new Thread(){
						public void run() {
							try {
								sleep(1000);
								handler.sendEmptyMessage(MSG_WHAT_CLOSE_THIS);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}else if(re.getResult() == 0){
					ImovieToast.show(context,"反馈失败");
				}
				
			}
			super.onPostExecute(result);
		}
	}
}
