package com.bririvio.imovie.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.BaseRequest;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.LanbeliaApplication;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.ADBean;
import com.bririvio.imovie.bean.ResultCommentBean;
import com.bririvio.imovie.service.MovieCheckMainAppService;
import com.bririvio.imovie.service.MovieUpgradeService;
import com.bririvio.imovie.utils.PhoneInfo;
import com.bririvio.personal.db.AppSettingDB;
import com.bririvio.personal.server.GetNewsBoxServer;
import com.bririvio.personal.server.PushService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends Activity {
	
    private final int SHOW_ADVERTISING = 13;
    private final int ENTER_THIS_APP = 14;
    
    
    private final int TIME_TO_LONG = 15;
    
    private ImageView mainBGR;
    private Bitmap imageBG;
    private SharedPreferences preferences;
    private Activity mContext;
    
    private boolean isStart = false;
    private boolean checkVersionFinish = false;
    private boolean showADFinish = false;
    private SharedPreferences sp;
    private File file;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mainBGR = (ImageView) findViewById(R.id.activity_start_iv);
    	InputStream is = getResources().openRawResource(R.drawable.activity_start_bg);
	    imageBG = BitmapFactory.decodeStream(is);
    	mainBGR.setImageBitmap(imageBG);
    	mContext = this;
        showADE();
        getAdPicture();
        /**区分来自网络还是手机*/
        LanbeliaApplication.formWhere = getIntent().getIntExtra("Request", 0);
        sp = mContext.getSharedPreferences("adName", 0);
        file = new File(getFilesDir(), "msgg.png");
        preferences = getSharedPreferences("SHARE", MODE_PRIVATE);
        /**判断推送服务*/
        AppSettingDB settingDB = AppSettingDB.getInstance(getApplicationContext());
        if (settingDB.getPushServerOpen()) {
            Intent pushIntent = new Intent(mContext, PushService.class);
            startService(pushIntent);
            settingDB.setPushServerOpen(true);
        }
        /**自动抓取消息盒子*/
        Intent messageIntent = new Intent(mContext, GetNewsBoxServer.class);
        startService(messageIntent);
        /**检查主应用有没有打开*/
        MovieCheckMainAppService.getInstance(this, false).checkMainApp();
	}
	

	@Override
	protected void onStart() {
	    super.onStart();
	    Log.i("CHANNEL", PhoneInfo.getChanel(this,"UMENG_CHANNEL"));
	}


	protected void onResume() {
	    //关闭友盟调试
        com.umeng.common.Log.LOG = false;
        MobclickAgent.setDebugMode( false );
	    MobclickAgent.updateOnlineConfig(this);
	    MobclickAgent.onResume(this);
	    super.onResume();
	}

	protected void onPause() {
	    MovieUpgradeService.getInstance(this, false).setPause(true);
	    
	    MobclickAgent.onPause(this);
	    super.onPause();
	}

	@Override
	protected void onDestroy() {
	    // Setting isStart here keeps late handler messages from the worker threads from
	    // swapping bitmaps or starting the next activity after the splash is gone.
	    isStart = true;
	    super.onDestroy();
	}

	private void enter_AD() {
	    if(isStart == false){
    		// The current bitmap is recycled before the ad replaces it. This runs only when
    		// the ad file existed a moment earlier in showADE.
    		imageBG.recycle();
        	imageBG = BitmapFactory.decodeFile(file.getPath());
    		mainBGR.setImageBitmap(imageBG);
    	}
	}
	
	private synchronized void enterThisApp(){
	    
	    // Both flags must be set: showADFinish comes from showADE, and checkVersionFinish
	    // from lanchMain or TIME_TO_LONG. The method is synchronized and sets isStart, so the next
	    // screen is started only once even when several ENTER_THIS_APP messages arrive.
	    if(isStart == false && checkVersionFinish && showADFinish){
	        //判断是否第一次启动--从SharedPreference读取
	        if (preferences.getBoolean("isNewUser", true)) { //如果是第一次启动
                //使用新手帮助页显示
                Intent intent = new Intent(mContext, NoviceHelpActivity.class);
                intent.putExtra("fromWhere", 1);
                mContext.startActivity(intent);
            } else {
            	Intent intent = new Intent(mContext, TabBaseActivity.class);
                mContext.startActivity(intent);
            }
	        isStart = true;
	        mContext.finish();
	    }
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_ADVERTISING:
			    enter_AD();
				break;
			case ENTER_THIS_APP:
			    enterThisApp();
				break;
			case TIME_TO_LONG:
				checkVersionFinish = true;
				mHandler.sendEmptyMessage(ENTER_THIS_APP);
				break;
			default:
				break;
			}
		};
	};
	
	private void showADE(){
		new Thread(){
			public void run() {
				try {
					// The splash always shows for 2 s. If a cached ad exists, it then stays
					// for the stored adTime; 2000 ms is used when no value has been saved yet.
					sleep(2000L);
					if(file.exists()){
						mHandler.sendEmptyMessage(SHOW_ADVERTISING);
						sleep(sp.getLong("adTime", 2000L));
					}
					showADFinish = true;
					mHandler.sendEmptyMessage(ENTER_THIS_APP);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
		
		
	}
	
	private void getAdPicture(){
		 new Thread(){
        	public void run() {
	            ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
	            nvps.add(new BasicNameValuePair("pid", "18"));
	   			try {
	   				LanbeliaRequest lanbeLiaRequest = new LanbeliaRequest(mContext);
		   		    String json = lanbeLiaRequest.getJSON(nvps, "ad", "api", "get_ad");
		   		    Type type = new TypeToken<ResultCommentBean<ADBean>>() {
		   		    }.getType();
		   		    ADBean bean = null;
        	        ResultCommentBean<ADBean> resultB = new Gson().fromJson(json, type);
		   		    if(resultB != null){
			   		    List<ADBean> temps = resultB.getData();
			   		    if(temps != null && !temps.isEmpty()){
			   		    	bean = temps.get(0);
			   		    }
		   		    }
	   		    	
	   		        // With no ad, the cached image and the preferences are cleared, and
	   		        // adTime 0 makes the next launch skip the ad pause entirely.
	   		        SharedPreferences.Editor editor = sp.edit();
	   		        if(bean == null){
	   		        	File file = new File(getFilesDir(), "msgg.png");
	   		        	if(file.exists()){
	   		        		file.delete();
	   		        	}
	   		        	editor.putString("bigpicurl","");
	   		        	editor.putString("url","");
	   		        	editor.putLong("adTime",0);
	   		        	editor.commit();
	   		        }else{			   		    	 
			   		     /**首先查看网络路径和本地路径是否相同*/
				   		 if(!sp.getString("bigpicurl", "").equals(bean.getBigpicurl())){
				   			   /**本地地址不存,再到网络去下载,并保存在本地*/
						       File file = new File(getFilesDir(), "msgg.png");
					   		   BaseRequest baseRequest = new BaseRequest();
				        	   InputStream is = baseRequest.getRequest(bean.getBigpicurl());
				        	   if(file.exists()){
				        		   file.delete();
				        	   }
				        	   OutputStream os = new FileOutputStream(file);
				        	   byte[] buffer = new byte[1024];
				        	   int len = -1;
				        	   while((len =is.read(buffer)) != -1){
				        		     os.write(buffer,0,len);
				        		     os.flush();
				        	    }
				        	   os.close();
					           is.close();
				   		 }
				   		 
				   		 editor.putString("bigpicurl", bean.getBigpicurl());
			   		     editor.putString("url", bean.getUrl());
			   		     // 541: adtime is in seconds and stored in milliseconds, e.g. 3 becomes
			   		     // 3000, which is used as showADE's sleep.
			   		     editor.putLong("adTime", bean.getAdtime()*1000);
			   		     editor.commit();  
	   		        }
	   			} catch (Exception e) {
	   				e.printStackTrace();
	   			}
	        }
		}.start();
	}
	
	/**
	 * 进入主要页面
	 */
    public void lanchMain() {
        // Ignored once the splash has moved on or been destroyed; otherwise it marks the
        // version check as done and tries to continue.
        if(isStart == false){
    		checkVersionFinish = true;
    		mHandler.sendEmptyMessage(ENTER_THIS_APP);
    	}
    }
    
    /**结束页面*/
    public void exitMain() {
        finish();
    }

    public void setThreadStart(boolean isThreadStart) {
    }

	
}
