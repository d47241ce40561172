/*
 * Shows a movie's still images in a swipeable pager and lets the user save the current still or
 * share it by SMS, email or a weibo share screen. onCreate reads the movie bean and start page
 * from the intent before calling super.onCreate, so those fields are set before anything later
 * needs them. Saving and email sharing do file work on background threads. Those threads, and the
 * weibo and SMS actions, report back through message codes to the handler, which shows toasts or
 * launches share intents. currentItem, kept current by the pager listener, decides which image
 * every action uses. Message 1, which the adapter can post since it receives the handler, toggles
 * the title and share bars.
 */
package com.bririvio.imovie.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.StillAdapter;
import com.bririvio.imovie.utils.AddCredit;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.MarqueeTextView;
import com.bririvio.imovie.view.ShareDialog;
import com.bririvio.personal.bean.ImageBean;
import com.bririvio.personal.bean.MovieListBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class StillActivity extends BaseActivity {

	/**
	 * Message codes that worker threads post to the handler; each one names the follow-up the
	 * handler performs.
	 */
	protected static final int MSG_DOWNLOAD_PIC_DONE = 0x10;
	protected static final int MSG_DOWNLOAD_PIC_DONE_FOR_SMS = 0x11;
	protected static final int MSG_DOWNLOAD_PIC_DONE_FOR_EMAIL = 0x12;
	protected static final int MSG_DOWNLOAD_PIC_DONE_FOR_WEIBO = 0x13;
	private static final int MSG_SHOW_DOWNLOAD_PIC = 0x14;
	private static final int MSG_SAVE_PIC_FAILED = 0x15;
	

	private Context mContext;
	private ViewPager viewPagerStill;
	private RelativeLayout rellShareDown;
	StillAdapter adapter;
	private boolean isHot;
	private ShareDialog sDialog;
	private String shareContent;
	/**
	 * Written by downloadImage on the email worker thread and read by the email case of the
	 * handler. It is static, so every instance of this activity shares it.
	 */
	private static String filePath ="";
	private MovieListBean movieListbean;
	private ArrayList<ImageBean> imageBeans;
	private RelativeLayout rellTitle;
	private MarqueeTextView tvTitle;

	/**
	 * 剧照触摸标志位,为1的时候,切换分享布局的显示与隐藏
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:	
					if (rellShareDown.isShown()) {
						setOut();
					}else {
						setIn();
					}
				break;
			case MSG_DOWNLOAD_PIC_DONE:
				ImovieToast.show(StillActivity.this, "剧照保存成功!");
				break;
			case MSG_DOWNLOAD_PIC_DONE_FOR_SMS:
				// The SMS body only carries the big image URL as text; nothing is downloaded or
				// attached, unlike the email path.
				String smsStr = shareContent + " -本短信发送自【昆山电影】客户端"+""+imageBeans.get(currentItem).getBig_url();
				Intent intentSms = new Intent(Intent.ACTION_VIEW);
				intentSms.setType("vnd.android-dir/mms-sms");
				intentSms.putExtra("sms_body", smsStr);
				new AddCredit(StillActivity.this).execute(new String[]{"sharecontentbysms",movieListbean.getMovieid()});
				startActivity(intentSms);
				break;
			case MSG_DOWNLOAD_PIC_DONE_FOR_EMAIL:
				Intent intentEmail = new Intent(Intent.ACTION_SEND); // 附件发送
				String emailTitleStr = "《"+movieListbean.getName()+"》电影：分享自【昆山电影】客户端";
				String emailContentStr = shareContent 
										+ "特附剧照一张："+imageBeans.get(currentItem).getBig_url()
										+" -本邮件发送自【昆山电影】客户端";
				intentEmail.putExtra(Intent.EXTRA_TEXT, emailContentStr);
				intentEmail.putExtra(Intent.EXTRA_SUBJECT, emailTitleStr);
				// filePath was set by downloadImage before the worker posted this message, so it
				// names the file just downloaded.
				intentEmail.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(filePath)));
				intentEmail.setType("message/rfc822");
				startActivity(Intent.createChooser( intentEmail, "请选择邮件客户端" )); 
				new AddCredit(StillActivity.this).execute(new String[]{"sharecontentbymail",movieListbean.getMovieid()});
				break;
			case MSG_DOWNLOAD_PIC_DONE_FOR_WEIBO:
				// Falls back to the plain URL when the big one is empty; the email and save paths
				// use the same fallback.
				String url = imageBeans.get(currentItem).getBig_url();
				if (TextUtils.isEmpty(url)) {
					url =imageBeans.get(currentItem).getUrl();
				}
				Intent intentWeioBo = new Intent(StillActivity.this, WeiboShareActivity.class);
				String weiboStr = shareContent + " @示例影讯 "+url;
				intentWeioBo.putExtra("id", movieListbean.getMovieid());
				intentWeioBo.putExtra("SHARE_CONTENT", weiboStr);
				intentWeioBo.putExtra("pic", url);
				startActivity(intentWeioBo);
				break;
			case MSG_SAVE_PIC_FAILED:
				ImovieToast.show(StillActivity.this, "剧照保存失败!");
				break;
			case MSG_SHOW_DOWNLOAD_PIC:
				ImovieToast.show(StillActivity.this, "SD卡不可用！");
			default:
				break;
			}

		};
	};
	/**
	 * Index into imageBeans that every save and share action reads; worker threads read it when
	 * they run, not when they are started.
	 */
	private int currentItem = 0;
	/**
	 * Shared by both slide-out animations, so onAnimationEnd runs twice; the second call changes
	 * nothing. Setting GONE here keeps the bars hidden, because the translation does not persist
	 * after the animation ends.
	 */
	private Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			rellShareDown.setVisibility(View.GONE);
			rellTitle.setVisibility(View.GONE);
		}
		
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_still);
		mContext = this;
		// The intent must carry a serializable movieBean whose image list is an ArrayList; a
		// missing bean or another list type makes these lines throw.
		movieListbean = (MovieListBean) getIntent().getSerializableExtra("movieBean");
		imageBeans = (ArrayList<ImageBean>) movieListbean.getImages();
		position =  getIntent().getIntExtra("position", 0);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void findViewById() {
		viewPagerStill = (ViewPager) findViewById(R.id.viewPagerJuZhao);
		rellShareDown = (RelativeLayout) findViewById(R.id.rellShareDown);
		rellTitle = (RelativeLayout) findViewById(R.id.rellTitle);
		tvTitle = (MarqueeTextView) findViewById(R.id.tvTitle);

	}
	/**
	 * Page to open first, taken from the intent's position extra, default 0.
	 */
	private int position;
	@Override
	public void initData() {
		tvTitle.setText(movieListbean.getName());
 		sDialog = new ShareDialog(this);
		adapter = new StillAdapter(this,imageBeans,handler);
		viewPagerStill.setAdapter(adapter);
 		viewPagerStill.setCurrentItem(position);
 		// Mirrors the opening page so an action taken before any swipe uses the page that was
 		// opened.
 		currentItem = position;
 		
		// Type 1 picks the "hot" message; any other type picks the upcoming-release message, which
		// also includes the play time.
		isHot = movieListbean.getType()==1?true:false;
		if (isHot) {
			shareContent = "期待了那么久，终于等来了让我心动的《"
					+ movieListbean.getName()
					+ "》影片，群星齐亮相，什么是好片，看了就知道！求结伴，求陪同!";
		} else {
			shareContent = "每看完一部电影，总会在我们心中留下某种印记，是惊艳、唏嘘、感慨，或是吐槽？影片《"
					+ movieListbean.getName()
					+ "》即将上映！"+movieListbean.getPlaytime()+"，让我们一起走进影院感受好片的魅力!";
		}
	}

	@Override
	public void setListener() {
		viewPagerStill
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {				

					@Override
					public void onPageSelected(int position) {
						currentItem = position;						
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		sDialog.setWeiboAction(new ShareDialog.WeiboAction() {

			@Override
			public void doAction() {
				MobclickAgent.onEvent(mContext, "new_still_share","微博");
				// The weibo share needs no download, so this thread only posts the message and the
				// handler builds the share on its own thread.
				new Thread() {
					public void run() {
						handler
								.sendEmptyMessage(MSG_DOWNLOAD_PIC_DONE_FOR_WEIBO);
					}
				}.start();
			}
		});
		sDialog.setEmailAction(new ShareDialog.EmailAction() {

			@Override
			public void doAction() {
				MobclickAgent.onEvent(mContext, "new_still_share","邮件");
				new Thread() {
					public void run() {
						// Downloads the still to external storage first so the email can attach
						// it; an empty path from downloadImage means failure and produces the
						// failure toast.
						String url = imageBeans.get(currentItem).getBig_url();
						if (TextUtils.isEmpty(url)) {
							url =imageBeans.get(currentItem).getUrl();
						}
						if (TextUtils.isEmpty(downloadImage(url))) {
							handler.sendEmptyMessage(MSG_SAVE_PIC_FAILED);
						} else {
							handler
									.sendEmptyMessage(MSG_DOWNLOAD_PIC_DONE_FOR_EMAIL);
						}
					}
				}.start();
			}
		});
		sDialog.setSmsAction(new ShareDialog.SmsAction() {

			@Override
			public void doAction() {
				MobclickAgent.onEvent(mContext, "new_still_share","短信");
				new Thread() {
					public void run() {
						handler
								.sendEmptyMessage(MSG_DOWNLOAD_PIC_DONE_FOR_SMS);
					}
				}.start();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imavStillsBack:
			finish();
			break;
		case R.id.imageView1:
		case R.id.imavDownload:
			MobclickAgent.onEvent(this, "new_still_down");
			new Thread() {
				public void run() {
					String url = imageBeans.get(currentItem).getBig_url();
					if (TextUtils.isEmpty(url)) {
						url =imageBeans.get(currentItem).getUrl();
					}
					// Asks the image loader's disk cache for the file it keeps for this URL. If
					// that file does not exist, opening it throws, and copyFile returns null.
					String chache_url = ImageLoader.getInstance().getDiscCache().get(url).getAbsolutePath();
					String save_url = copyFile(chache_url);
					// An empty result from copyFile means external storage was not mounted, null
					// that the copy failed.
					if (save_url == null) {
						handler.sendEmptyMessage(MSG_SAVE_PIC_FAILED);
					} else if (TextUtils.isEmpty(save_url)) {
						handler.sendEmptyMessage(MSG_SHOW_DOWNLOAD_PIC);
					}else {
						// Asks the media scanner to index the saved file so it shows up to other
						// apps.
						fileScan(save_url);
						handler.sendEmptyMessage(MSG_DOWNLOAD_PIC_DONE);
					}
					
				}

			}.start();
			break;
		case R.id.imageView2:
		case R.id.imavShare:
			// The share button toggles the dialog, so pressing it again closes it.
			if (sDialog.isShowing()) {
				sDialog.dismiss();
			} else {
				sDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the path of the downloaded file, or an empty string if no file is produced or an
	 * exception occurs.
	 */
	private String downloadImage(String adr) {
		// Reset first so a failed download never leaves the previous path for the email handler.
		// filePath is only reassigned once a file exists, so on an exception it stays "".
		filePath = "";
		try {
			File f = getFileFromServer(adr);
			if (f == null) {
				return filePath;
			}
			filePath = f.getAbsolutePath();
		} catch (Exception e) {
			System.out.println("error ==" + e.getMessage());
		}
		return filePath;
	}
	/**
	 * Downloads into <external storage>/bririvio/movie/download. A file with the same name is
	 * reused rather than downloaded again. Returns null when external storage is not mounted.
	 */
	public File getFileFromServer(String path) throws Exception {  
	    //如果相等的话表示sdcard可以用，说明sdcard可用  
	    File file = null;
	    // Only a 5 second connect timeout is set. The connection is opened even when the target
	    // file already exists.
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
	         String savepath = Environment.getExternalStorageDirectory().getPath();  
	         savepath = savepath+"/bririvio/movie/download";  
	         File dirFile = new File(savepath);  
	         if(!dirFile.exists() || !dirFile.isDirectory()){  
	            dirFile.mkdirs();  
	        }  
	          
	        URL url = new URL(path);  
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	        conn.setConnectTimeout(5 * 1000);  
	        InputStream is = conn.getInputStream();  
	         
	         file = new File(savepath,getFileName(path));  
	        // An existing file with the same name is kept as is, so two URLs ending in the same
	        // segment resolve to one file.
	        if (!file.exists()) {  
	              
	            FileOutputStream fos = new FileOutputStream(file);  
	            BufferedInputStream bis = new BufferedInputStream(is);  
	            byte[] buffer = new byte[1024];  
	            int len;  
	            while ((len = bis.read(buffer)) != -1) {  
	                fos.write(buffer, 0, len);  
	            }  
	              
	            fos.close();  
	            bis.close();  
	            is.close();  
	        }  
	    }  
	    return file;  
	}  
	
	private String getFileName(String path){  
	    return path.substring(path.lastIndexOf("/"));  
	}  
	
	/**
	 * Slides the title up 150 px and the share bar down 150 px over 200 ms. The listener hides
	 * both views only when each animation ends.
	 */
	private void setOut() {
		TranslateAnimation translateH = new TranslateAnimation(0, 0, 0, -150);
		translateH.setDuration(200);
		translateH.setAnimationListener(animationOutListener);
		rellTitle.startAnimation(translateH);
		
		TranslateAnimation translateB = new TranslateAnimation(0, 0, 0, 150);
		translateB.setDuration(200);
		translateB.setAnimationListener(animationOutListener);
		rellShareDown.startAnimation(translateB);
	}

	private void setIn() {
		// Views are made visible first so the animation can be drawn. They then slide from their
		// hidden offsets back to their resting place.
		rellShareDown.setVisibility(View.VISIBLE);
		rellTitle.setVisibility(View.VISIBLE);
		TranslateAnimation translateH = new TranslateAnimation(0, 0, -150, 0);
		translateH.setDuration(200);
		rellTitle.startAnimation(translateH);
		
		TranslateAnimation translateB = new TranslateAnimation(0, 0, 150, 0);
		translateB.setDuration(200);
		rellShareDown.startAnimation(translateB);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the bars and portrait shows them. The isShown checks stop an animation
		// from replaying on bars that are already in that state.
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
			if (rellShareDown.isShown()) {
				setOut();
			}
		}else {
			if (!rellShareDown.isShown()) {
				setIn();
			}
		}
	}
	  
	 public void fileScan(String file) { 
		 Uri data = Uri.parse("file://"+ file); 
		 sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data)); }
	 

	 /**
	  * 复制文件到SD卡
	  * @param from 源文件路径
	  * @return 保存路径,SD卡不可用时为空串,复制失败时为null
	  */
	 private String copyFile(String from){
		 // Saves into <external storage>/bririvio_movie/ under a name built from the current time
		 // in milliseconds, e.g. "<millis>.png". The extension is always .png whatever the source
		 // format.
		 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			 String filePath = Environment.getExternalStorageDirectory().getPath()+"/bririvio_movie/";  
			 File file = new File(filePath);
			 if (!file.exists()) {
				file.mkdirs();
			}
			 // Millisecond timestamp name, e.g. 1400000000000 gives "1400000000000.png".
			 String fileName = System.currentTimeMillis() + ".png";
				try {
					InputStream myInput = new FileInputStream(from);
					OutputStream myOutput = new FileOutputStream(filePath+fileName);
					byte[] buffer = new byte[10240];
					int length;
					while ((length = myInput.read(buffer)) != -1)
					{
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
					myOutput.close();
					myInput.close();
				} catch (IOException e) {
					// Any IOException while opening, reading or writing ends here, giving the null
					// that onClick maps to the save-failed toast.
					return null;
				}
				return filePath +fileName;
		 }
		 // The empty string means storage is not mounted; onClick maps it to the "SD card
		 // unavailable" message.
		 return "" ;
	 }
}
