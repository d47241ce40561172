/*
 * Shows one cinema's details, a photo gallery and its movie schedule for today, tomorrow and the
 * day after. The cinema bean and an optional movie id arrive in the launching intent. A background
 * thread downloads the environment photos to local files and then tells MyHandler to swap the
 * gallery adapter. TheaterInforAsyncTask fetches the schedule JSON, and collateData sorts its days
 * into the three day beans. The selected day is then pushed into the list adapter. The same task
 * reruns when a purchase screen started with TO_BUY returns RESULT_OK.
 */
package com.bririvio.imovie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.GalleryFlowImageAdapter;
import com.bririvio.imovie.adapter.GalleryFlowNetImageAdapter;
import com.bririvio.imovie.adapter.MovieTimeListAdapter;
import com.bririvio.imovie.adapter.MovieTimeListFourAdapter;
import com.bririvio.imovie.bean.OneCinemaSomeDayMovieSchedule;
import com.bririvio.imovie.bean.OneDayMovieSchedule;
import com.bririvio.imovie.bean.OneMovieSchedule;
import com.bririvio.imovie.utils.Log;
import com.bririvio.imovie.utils.MathUtil;
import com.bririvio.imovie.view.GalleryFlow;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.imovie.view.TheaterInformationView;
import com.bririvio.personal.bean.CinemaInfoBean;
import com.bririvio.personal.bean.CinemaInfoEnvPhotosBean;
import com.bririvio.personal.bean.ObjectResultBean;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TheaterInformationActivity extends BaseActivity {

	/**
	 * Cinema passed in the intent under "data"; findViewById-independent setup in initData and the
	 * log in onDestroy both dereference it, so a launch without it fails there.
	 */
	private CinemaInfoBean bean;

	/**
	 * Screen size in pixels, static so MyHandler can size the downloaded-image adapter; every
	 * instance overwrites it in onCreate.
	 */
	private static int height;
	private static int width;
	private Context mContext;
	private RelativeLayout rellTheraterInfo;
	private TextView tvTheaterName;

	private ListView lvPaiQi;
	
	private RelativeLayout rootLayout;
	private LanbeliaRequest lanbeliaRequest;
	private TheaterInformationView view;
	
	private FrameLayout frameLayout1;
	private ImageView upperImage;
	private ImageView downImage;
	
	/**
	 * Static, so it is shared by all instances of this activity and reached from MyHandler without
	 * an outer reference.
	 */
	private static GalleryFlow galleryFlowMove;
	private GalleryFlowImageAdapter adapter;
	private Calendar calendar;
	
	private OneDayMovieSchedule todaybean;
	private OneDayMovieSchedule tomorrowBean;
	private OneDayMovieSchedule dayAfterTomorrowBean;
	

	private static final int MSG_WHAT_ERROR_NETWORK = 101;
	private static final int MSG_WHAT_ERROR_TIMEOUT = 102;
	private static final int MSG_WHAT_ERROR_JSON = 103;
	private static final int MSG_WHAT_ERROR_RETURN = 104;
	private static final int MSG_WHAT_DOWNLOAD_PIC_DONE = 105;
	
	/**
	 * Request code matched in onActivityResult to reload the schedule after a purchase.
	 */
	private final int TO_BUY = 10; 
	
	private MyHandler handler;
	private LoadingDataDialog loadingDataDialog;
	
	private MovieTimeListAdapter movieTimeAdapter;
	ArrayList<OneMovieSchedule> listDatas;
	
	/**
	 * Local paths of the downloaded photos, in the same order as the env photos; a failed download
	 * leaves a null entry.
	 */
	private static ArrayList<String> sdPics;
	
	private String movieid;
	
	private int selectDay = 1; // 选中的是哪一天，1 - 3
	private long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_theater_information);
		// Start of the visit, used by onDestroy to report how long the screen was open.
		startTime = System.currentTimeMillis();
		mContext = this;
		// findViewById and initData read bean, width and height, so they are filled before
		// super.onCreate.
		bean = (CinemaInfoBean)getIntent().getSerializableExtra("data");
    	movieid = getIntent().getStringExtra("movieid");
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels; // 屏幕高度（像素）
		width = metric.widthPixels; // 屏幕宽度（像素）
		calendar = Calendar.getInstance(); 
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		this.rootLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		this.frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
		this.view = new TheaterInformationView(TheaterInformationActivity.this, width, height);
		this.frameLayout1.addView(view);
		
		this.galleryFlowMove = view.getGalleryFlow();
		galleryFlowMove.setSelected(true);
		galleryFlowMove.setSelection(1);
		this.lvPaiQi = view.getLvPaiQi();
		this.lvPaiQi.setDivider(null);
		this.tvTheaterName = (TextView) this.findViewById(R.id.includeTitle).findViewById(R.id.tvTheaterName);
		this.rellTheraterInfo = (RelativeLayout)findViewById(R.id.includeTitle);
		ViewGroup.LayoutParams p = this.rellTheraterInfo.getLayoutParams();
		// The title bar keeps an 80/640 ratio of screen width, for example 1080 px wide gives 135
		// px tall.
		p.height = width*80/640;
		this.rellTheraterInfo.setLayoutParams(p);
	}

	@Override
	public void initData() {
		this.lanbeliaRequest = new LanbeliaRequest(TheaterInformationActivity.this);
		this.handler = new MyHandler(TheaterInformationActivity.this);
		listDatas = new ArrayList<OneMovieSchedule>();
		// A saleticket of 1 selects MovieTimeListAdapter, and any other value selects the
		// four-column variant; both share listDatas.
		if(bean.getSaleticket() == 1) {
			movieTimeAdapter = new MovieTimeListAdapter(TheaterInformationActivity.this,this.bean,listDatas);
		}else {
			movieTimeAdapter = new MovieTimeListFourAdapter(TheaterInformationActivity.this,this.bean,listDatas);
		}
		this.lvPaiQi.setAdapter(movieTimeAdapter);
		// Empty day beans let the show methods run before the schedule response arrives.
		todaybean = new OneDayMovieSchedule();
		tomorrowBean = new OneDayMovieSchedule();
		dayAfterTomorrowBean = new OneDayMovieSchedule();
		sdPics = new ArrayList<String>();

		// The gallery first shows an adapter built from the photo beans, and MyHandler replaces it
		// once the local copies exist.
		adapter = new GalleryFlowImageAdapter(this,this.bean.getEnv_photos(), width, height);
		adapter.createReflectedImage();
		galleryFlowMove.setAdapter(adapter);
		galleryFlowMove.setSelection(1);
			
		// 下载图片
		new Thread(){
			@Override
			public void run() {
				// Downloads run one after another on this thread, and the done message is sent
				// only after every photo has been tried, so the handler reads sdPics only after
				// all appends are done.
				for(CinemaInfoEnvPhotosBean b:bean.getEnv_photos()){
					sdPics.add(downloadImage(b.getUrl()));
				}
				handler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_PIC_DONE);
			}
		}.start();
		this.tvTheaterName.setText(bean.getName());
		this.view.setBaseInfo(this.bean.getAddress(), this.bean.getTel(),
							  this.bean.getOpen_hours(), this.bean.getBus());

		// The argument is ignored by doInBackground.
		new TheaterInforAsyncTask().execute("");
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_information_back_bt:
			finish();
			break;
		case R.id.tvMovieDate2: // 明天
			selectDay = 2;
			changeTextColor(R.id.tvMovieDate2);
			setTomorrowShow();
			break;
		case R.id.tvMovieDate1: // 今天
			selectDay = 1;
			changeTextColor(R.id.tvMovieDate1);
			setTodayShow();
			break;
		case R.id.tvMovieDate3: // 后天
			selectDay = 3;
			changeTextColor(R.id.tvMovieDate3);
			setDayAfterTomorrowShow();
			break;
		case R.id.activity_information_back_bt_r3:
			finish();
			break;
		}
	}
	
	
	/**
	 * Returns the absolute path of the local copy, or null when any step of the download throws.
	 */
	private String downloadImage(String url) {
		String filePath = null;
		try {
			File f = getFileFromServer(url);
			filePath =  f.getAbsolutePath();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return filePath;
	}
	

	public File getFileFromServer(String path) throws Exception {
		String savepath = null;
		// External storage is used when mounted, otherwise the app's private cache directory, each
		// under the same relative cache path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			savepath = Environment.getExternalStorageDirectory().getPath() +"/BririVio/movie/cache";
		}else{
			savepath =  getCacheDir().getAbsolutePath() + "/BririVio/movie/cache";
		}
		File file = new File(savepath);
		if(!file.exists()){
			file.mkdirs();
		}
		// The connection and its input stream are opened before the cache check, so a request is
		// made even when the file is already stored.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		InputStream is = conn.getInputStream();
		// Naming the file by the MD5 of the URL maps each URL to one fixed cache file.
		File file1 = new File(savepath,getFileName(path));
		// 本地文件不存在且大小与网络文件不一致时才下载
		int netFileLength =  conn.getContentLength();
		// A file that does not exist has length 0, so the download is skipped only when the file
		// exists or the server reports a length of 0; an unknown length of -1 still downloads.
		if(!file1.exists() && netFileLength != file1.length()){
			FileOutputStream fos = new FileOutputStream(file1);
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
		
		return file1;
	}
	
	/**
	 * Derives a file name that depends only on the URL string.
	 */
	private String getFileName(String path) {
		return MathUtil.getMD5Str(path);
	}

	
	/**
	 * 改变【今天】【明天】【后天】的文字颜色
	 * 
	 * @param textId
	 */
	private void changeTextColor(int textId) {
		// Every date label is reset to white first so only the tapped one keeps the highlight
		// colour.
		int[] ids = new int[] { R.id.tvMovieDate1, R.id.tvMovieDate2, R.id.tvMovieDate3 };
		for (int id : ids) {
			((TextView) findViewById(id)).setTextColor(getResources().getColor(R.color.color_white));
		}
		((TextView) findViewById(textId)).setTextColor(getResources().getColor(R.color.color_movie_date));
	}
	
	private void dismissLoadingDataDialog() {
		if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
			loadingDataDialog.dismiss();
			// Nulling it lets a later call, for example the error message and onPostExecute both
			// dismissing, do nothing.
			loadingDataDialog = null;
		}
	}

	private class MyHandler extends Handler {
		private Context context;

		public MyHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each error case dismisses the loading dialog before its toast, since the task may
			// still be running when the error is posted.
			case MSG_WHAT_ERROR_NETWORK:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_network);
				break;
			case MSG_WHAT_ERROR_TIMEOUT:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_timeout);
				break;
			case MSG_WHAT_ERROR_JSON:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_json);
				break;
			case MSG_WHAT_ERROR_RETURN:
				dismissLoadingDataDialog();
				// The server's error text is shown only when it sent one.
				if (msg.obj != null) {
					ImovieToast.show(context, msg.obj.toString());
				}
				break;
			case MSG_WHAT_DOWNLOAD_PIC_DONE:
				// Replaces the placeholder gallery with images read from sdPics and restores
				// position 1 as in initData.
				GalleryFlowNetImageAdapter gAdapter = new GalleryFlowNetImageAdapter(context, sdPics, width, height);
				galleryFlowMove.setAdapter(gAdapter);
				galleryFlowMove.setSelection(1);
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	private class TheaterInforAsyncTask extends AsyncTask<String,String, String>{
		
		protected void onPreExecute() {
			loadingDataDialog = new LoadingDataDialog(TheaterInformationActivity.this);
			loadingDataDialog.setShowMessage("数据加载中，请等待...");
			loadingDataDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// cinemaid is always sent, as an empty string when the bean has none, while movieid is
			// sent only when non-empty.
			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			if(!TextUtils.isEmpty(bean.getCinemaid())){
				strParams.add(new BasicNameValuePair("cinemaid",bean.getCinemaid()));
			}else{
				strParams.add(new BasicNameValuePair("cinemaid",""));
			}
			
			if(!TextUtils.isEmpty(movieid)){
				strParams.add(new BasicNameValuePair("movieid",movieid));
			}
			String json = null;
			try {
				json = lanbeliaRequest.getJSON(strParams, "movie", "api", "movie_cinema_schedule");
				Log.saveToSD("paiqi.txt", json);
			} catch (IOException e) {
				// After a network or timeout error json stays null and is returned, so
				// onPostExecute still runs.
				handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
				e.printStackTrace();
			}catch (TimeoutException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			ObjectResultBean<OneCinemaSomeDayMovieSchedule> resultBean = null;
			Type OCSDMBeanType = new TypeToken<ObjectResultBean<OneCinemaSomeDayMovieSchedule>>() {
			}.getType();
			try {
				// Gson returns null for a null input, so after a network error resultBean stays
				// null and only the date labels and existing day data are redrawn.
				resultBean = new Gson().fromJson(result, OCSDMBeanType);
			} catch (JsonSyntaxException e1) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
				e1.printStackTrace();
			}
			if (resultBean != null) {
				// Result 1 carries data and 0 carries an error message; any other value changes
				// nothing.
				if (1 == resultBean.getResult()) {
					OneCinemaSomeDayMovieSchedule ocsdmBean = resultBean.getData();
					collateData(ocsdmBean);
				} else if(resultBean.getResult() == 0){
					Message message = Message.obtain();
					message.obj = resultBean.getError_msg();
					message.what = MSG_WHAT_ERROR_RETURN;
					handler.sendMessage(message);
				}
			}
			// Redisplays whichever day the user had selected, so a reload after a purchase keeps
			// the chosen tab.
			view.setThreeDate(getToday(), getTomorrow(), getDayAfterTomorrow());
			if(selectDay == 1){
				setTodayShow();
			}else if(selectDay == 2){
				setTomorrowShow();
			}else if(selectDay == 3){
				setDayAfterTomorrowShow();
			}
			dismissLoadingDataDialog();
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Only today's list is flagged as today to the adapter; the other two days pass false.
	 */
	private void setTodayShow(){
		listDatas = todaybean.getSchedule();
		movieTimeAdapter.setDatas(listDatas);
		movieTimeAdapter.setToday(true);
		movieTimeAdapter.notifyDataSetChanged();
	}

	private void setTomorrowShow(){
		listDatas = tomorrowBean.getSchedule();
		movieTimeAdapter.setDatas(listDatas);
		movieTimeAdapter.setToday(false);
		movieTimeAdapter.notifyDataSetChanged();
	}
	
	private void setDayAfterTomorrowShow(){
		listDatas = dayAfterTomorrowBean.getSchedule();
		movieTimeAdapter.setDatas(listDatas);
		movieTimeAdapter.setToday(false);
		movieTimeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Entries are matched to the three days by formatted date; entries outside those days are
	 * dropped, and when two entries fall on the same day the later one in the list wins.
	 */
	private void collateData(OneCinemaSomeDayMovieSchedule ocsdmBean) {
		ArrayList<OneDayMovieSchedule> tempData = ocsdmBean.getList();
		long thisSconde;
		if(tempData != null) {
			int j = tempData.size();
			for (int i=0; i<j; i++) {
				// Server times are in seconds; the L suffix keeps the product in long arithmetic,
				// so 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
				thisSconde = tempData.get(i).getDatetime() * 1000L;
				if (isOneDay(getToday(), thisSconde)) {
					this.todaybean = tempData.get(i);
				} else if (isOneDay(getTomorrow(), thisSconde)) {
					this.tomorrowBean = tempData.get(i);
				} else if(isOneDay(getDayAfterTomorrow(), thisSconde)){
					this.dayAfterTomorrowBean = tempData.get(i);
				}
			}
		}
		
	}

	/**
	 * Only month and day are compared, through the same MM月dd日 format used for the labels.
	 */
	private boolean isOneDay(String dateOne, long milliseconds) {
		Calendar dateTwo = Calendar.getInstance();
		dateTwo.setTimeInMillis(milliseconds);
		return dateOne.equals(dateFormat(dateTwo));
	}

	private String dateFormat(Calendar calendar) {
		// A new formatter per call, built with the device's default locale and time zone.
		DateFormat dateFormat = new SimpleDateFormat("MM月dd日");
		return dateFormat.format(calendar.getTime());
	}

	private String getToday() {
		// Each getter resets the shared calendar field to now, so earlier additions never carry
		// over.
		calendar = Calendar.getInstance();
		return dateFormat(calendar);
	}

	private String getTomorrow() {
		calendar = Calendar.getInstance();
		// Calendar.add rolls over month ends, so adding 1 to the last day of a month gives the 1st
		// of the next.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return dateFormat(calendar);
	}

	private String getDayAfterTomorrow() {
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		return dateFormat(calendar);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A purchase that returns RESULT_OK reloads the schedule, since showings and seats may
		// have changed.
		if(requestCode == TO_BUY && resultCode == RESULT_OK){
			new TheaterInforAsyncTask().execute("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Reports the visit length in milliseconds under the cinema's name.
		MobclickAgent.onEventDuration(mContext, "new_cinema_list", bean.getName(), System.currentTimeMillis() - startTime);
		// Releases the drawing caches held by the gallery's visible child views.
		for(int i=0;i<this.galleryFlowMove.getChildCount();i++){
			this.galleryFlowMove.getChildAt(i).destroyDrawingCache();
		}
		super.onDestroy();
	}
}
