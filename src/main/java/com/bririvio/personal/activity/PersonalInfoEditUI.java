/*
 * Lets the signed-in user view and edit their profile: nickname, gender, birthday,
 * area/street/community, introduction and avatar. onCreate binds the views and initData fills them
 * from UserInfoSharedPreferences. The area wheel dialog is fed from the static
 * ContentCondition.linkage list, which is fetched once from the server when it is still null. save
 * posts the form and, on success, interpret writes the server's returned profile back into
 * preferences and finishes. Avatar photos come back through onActivityResult, are written to an
 * internal file and uploaded separately; every network callback reaches the UI through mHandler.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.Linkage;
import com.bririvio.personal.bean.WheelInfo;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.common.ContentCondition;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONParser;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.AsyncImageLoader;
import com.bririvio.personal.util.FileTools;
import com.bririvio.personal.util.MediaTools;
import com.bririvio.personal.widget.WheelViewDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料
 */
public class PersonalInfoEditUI extends Activity implements View.OnClickListener, JSONInterpret,
		WheelViewDialog.ConfirmAction {
	/**
	 * what codes for mHandler; the activity's own progress callbacks also send the literal codes
	 * 11 (show) and 22 (hide).
	 */
	static final int HANDLER_MSG = 0;
	static final int COMMIT_SUCCESS = 1;
	static final int INIT_LINKAGE = 2;
	private UserInfoSharedPreferences mSPUtil;
	private InputMethodManager mImm;
	private NetworkManager mNetworkManager;
	private AsyncImageLoader mImageLoader;
	private WheelViewDialog mWheelViewDialog;
	private Context mContext;
	
	private Button mBackBtn, mSaveBtn, mAreaChoose, mStreetChoose, mCommunityChoose;
	private EditText mNickEdit, mDomainEdit;
	private CheckBox mManCheck, mWoManCheck;
	private ImageView mAvatarImage;
	private TextView mAge, mAccount;
	private Calendar mCalendar;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Birthday in milliseconds; 0 means no birthday is known. Preferences and the server both use
	 * seconds, so it is multiplied or divided by 1000 at those boundaries.
	 */
	private long mBirthMillis;
	private String mAvatarUrl;
	/**
	 * Indices of the selected area, street and community, loaded from preferences and replaced by
	 * doAction when the wheel dialog is confirmed.
	 */
	private int mAreaIdx, mStreetIdx, mCommunityIdx;
	/**
	 * Set only after a successful avatar upload; it makes the next HANDLER_MSG store and load
	 * mAvatarUrl, and cancelProgress resets it.
	 */
	private boolean isUpdateAvatar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_info_edit);
		mContext = this;
		mSPUtil = UserInfoSharedPreferences.getInstance(this);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mSaveBtn = (Button) findViewById(R.id.save_btn);
		mSaveBtn.setOnClickListener(this);
		
		mAvatarImage = (ImageView) findViewById(R.id.personal_edit_headface_image);
		mAvatarImage.setOnClickListener(this);
		mNickEdit = (EditText) findViewById(R.id.nickname);
		mDomainEdit = (EditText) findViewById(R.id.domain);
		mManCheck = (CheckBox) findViewById(R.id.gender_man);
		mManCheck.setOnClickListener(this);
		mWoManCheck = (CheckBox) findViewById(R.id.gender_woman);
		mWoManCheck.setOnClickListener(this);
		mAge = (TextView) findViewById(R.id.age);
		mAccount = (TextView) findViewById(R.id.account);
		mAccount.setText(mSPUtil.getAccount());
		mAge.setOnClickListener(this);
		
		mAreaChoose = (Button) findViewById(R.id.area_choose);
		// The three region buttons stay disabled until linkage data is present, either from the
		// cache in initData or after the fetch in initLinkage.
		mAreaChoose.setEnabled(false);
		mAreaChoose.setOnClickListener(this);
		mStreetChoose = (Button) findViewById(R.id.street_choose);
		mStreetChoose.setEnabled(false);
		mStreetChoose.setOnClickListener(this);
		mCommunityChoose = (Button) findViewById(R.id.community_choose);
		mCommunityChoose.setEnabled(false);
		mCommunityChoose.setOnClickListener(this);
		
		mNetworkManager = NetworkManager.getInstance(this);
		mImageLoader = AsyncImageLoader.getInstance();
		mCalendar = Calendar.getInstance();
		
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mWheelViewDialog = new WheelViewDialog(this);
		// Confirming the wheel dialog calls back into doAction on this activity.
		mWheelViewDialog.setConfirmAction(this);
		
		initData();
	}
	
	//初始化UI数据
	private void initData() {
		String headFace = mSPUtil.getHeadFace();
		// An empty stored URL means no avatar, so the layout's default image is kept.
		if (!"".equals(headFace)) {
			mImageLoader.getAvatarImage(mContext, headFace, mAvatarImage);
		}
		
		String nickName = mSPUtil.getNickName();
		if (!"".equals(nickName)) {
			mNickEdit.setText(nickName);
			// Puts the caret after the last character of the restored nickname.
			mNickEdit.setSelection(nickName.length());
		}
		
		// Gender codes are 1 for man and 2 for woman; any other stored value leaves both boxes
		// unchecked.
		int gender = mSPUtil.getGender();
		if (gender == 1) {
			mManCheck.setChecked(true);
		} else if (gender == 2) {
			mWoManCheck.setChecked(true);
		}
		
		long birthday = mSPUtil.getBirthday();
		if (birthday != 0) {
			// Preferences hold seconds, e.g. 1000000000 becomes 1000000000000 ms, and that is what
			// the date picker and save use.
			mBirthMillis = birthday*1000;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			mAge.setText(format.format(new Date(birthday*1000)));
		}
		
		mAreaIdx = mSPUtil.getArea();
		mStreetIdx = mSPUtil.getStreet();
		mCommunityIdx = mSPUtil.getCommunity();
		
		String introduce = mSPUtil.getIntroduce();
		// An empty introduction or a lone "0" is treated as having none, so the field is cleared.
		if (TextUtils.isEmpty(introduce) || "0".equals(introduce.trim())) {
			mDomainEdit.setTextColor(Color.GRAY);
			mDomainEdit.setText("");
		} else {
			mDomainEdit.setTextColor(Color.BLACK);
			mDomainEdit.setText(introduce);
		}
		
		//初始化联动Dialog数据
		if (null == ContentCondition.linkage) {
			// ContentCondition.linkage is static, so the full region list is requested only while
			// it is still null; "-1" is the linkageid sent for that first request, and GetAreaJSON
			// handles the reply.
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("linkageid", "-1"));
			mNetworkManager.asyncPostRequest(APIProtocol.GET_AREA_URL, paramList, null, new GetAreaJSON());
		} else {
			// The cached list is reused; the wheel dialog is given the saved indices so it opens
			// on the current selection.
			mWheelViewDialog.initData(ContentCondition.linkage, mAreaIdx, mStreetIdx, mCommunityIdx);
			mWheelViewDialog.getData();
			
			mAreaChoose.setEnabled(true);
			mStreetChoose.setEnabled(true);
			mCommunityChoose.setEnabled(true);
		}
	}
	
	/**
	 * Runs on the handler after the region fetch. If the fetch failed or could not be parsed,
	 * linkage is still null and the buttons stay disabled.
	 */
	private void initLinkage() {
		if (null != ContentCondition.linkage) {
			mAreaIdx = mSPUtil.getArea();
			mStreetIdx = mSPUtil.getStreet();
			mCommunityIdx = mSPUtil.getCommunity();
			mWheelViewDialog.initData(ContentCondition.linkage, mAreaIdx, mStreetIdx, mCommunityIdx);
			mWheelViewDialog.getData();
			
			mAreaChoose.setEnabled(true);
			mStreetChoose.setEnabled(true);
			mCommunityChoose.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (mBackBtn == v) {//返回
			finish();
		} else if (mSaveBtn == v) {//保存
			save();
		} else if (mAge == v) {//出生日期
			// Opens the picker on the known birthday; otherwise mCalendar keeps its current value.
			if (0 != mBirthMillis) {//之前已经有日期
				mCalendar.setTimeInMillis(mBirthMillis);
			}
			chooseDate();
		} else if (mManCheck == v) {//男
			// Clicking one box unchecks the other, so at most one stays checked. Clicking a
			// checked box unchecks it, which leaves both empty.
			mWoManCheck.setChecked(false);
		} else if (mWoManCheck == v) {//女
			mManCheck.setChecked(false);
		} else if (mAvatarImage == v) {//头像
            // Item 0 of the choice list starts the camera and item 1 the album crop; results come
            // back through onActivityResult.
            new AlertDialog.Builder(this).setTitle(R.string.choose_picture_dlg_title).setItems(R.array.choose_picture, 
            		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	switch (which) {
					case 0://相机
						MediaTools.chooseCamera(PersonalInfoEditUI.this);
						break;
					case 1://相册
						MediaTools.chooseAlbumCrop(PersonalInfoEditUI.this);
						break;
					}
                }
            }).show();
		} else if (mAreaChoose == v || mStreetChoose == v || mCommunityChoose == v) {//行政区划单位
			// Both edit fields are asked to hide the keyboard because either one may own it, so
			// the wheel dialog is not covered.
			mImm.hideSoftInputFromWindow(mNickEdit.getWindowToken(), 0);
			mImm.hideSoftInputFromWindow(mDomainEdit.getWindowToken(), 0);
			mWheelViewDialog.show();
		}
	}
	
	/**
	 * Builds the edit request from the screen; an empty trimmed nickname stops it with a toast
	 * before anything is sent.
	 */
	private void save() {
		String nick = mNickEdit.getText().toString().trim();
		String domain = mDomainEdit.getText().toString().trim();
		if ("".equals(nick)) {
			Toast.makeText(this, R.string.msg_nickname_null, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Gender 3 is sent when neither box is checked.
		int gender = -1;
		if (mManCheck.isChecked()) {
			gender = 1;
		} else if (mWoManCheck.isChecked()) {
			gender = 2;
		} else {//未定义
			gender = 3;
		}
		
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("nick", nick));
		paramList.add(new BasicNameValuePair("gender", gender + ""));
		// Milliseconds are turned back into seconds and cast to int; 0 is sent when no birthday
		// was set.
		paramList.add(new BasicNameValuePair("birthday", (int)(mBirthMillis / 1000) + ""));
		paramList.add(new BasicNameValuePair("area", mAreaIdx + ""));
		paramList.add(new BasicNameValuePair("street", mStreetIdx + ""));
		paramList.add(new BasicNameValuePair("community", mCommunityIdx + ""));
		// The location is the three button labels joined with no separator, e.g. "A", "B" and "C"
		// give "ABC".
		String location = mAreaChoose.getText().toString() + mStreetChoose.getText().toString() + mCommunityChoose.getText().toString();
		paramList.add(new BasicNameValuePair("location", location));
		paramList.add(new BasicNameValuePair("introduce", domain));
		// The activity is its own JSONInterpret here, so its interpret, launchProgress and
		// cancelProgress handle this request.
		mNetworkManager.asyncPostRequest(APIProtocol.EDIT_INFO_URL, paramList, null, this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 0 is Activity.RESULT_CANCELED, so a cancelled capture or crop is ignored.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case 1:// 当选择拍照时调用
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断内存卡是否存在
				// The photo is handled only when external storage is mounted; otherwise the case
				// returns without uploading.
				String SDCardPath = Environment.getExternalStorageDirectory().getPath() + "/kunshanfood/";
				File sdCardDir = new File(SDCardPath);
				if (!sdCardDir.exists()) {// 判断文件文件夹是否存在，存在时不操作，不存在时，建立文件夹。
					sdCardDir.mkdirs();
				}
				// The camera result carries a small bitmap under the "data" extra; with no bitmap
				// nothing is saved or uploaded.
				Bitmap bm = (Bitmap) data.getExtras().get("data");// 获取相机返回的数据，并转换为Bitmap图片格式 ，小图片
				if (bm == null) {
					return;
				}

				FileOutputStream outStream = null;
				// The JPEG is written to a fixed file name inside that directory and overwrites
				// any earlier one.
				SDCardPath = SDCardPath + "titlesImages";
				try {
					outStream = new FileOutputStream(SDCardPath);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (outStream != null) {
						try {
							outStream.flush();
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The saved JPEG is shown at once as the view's background while the upload runs.
				mAvatarImage.setBackgroundDrawable(Drawable.createFromPath(SDCardPath));
				// The bitmap is also written to crop_logo.png in internal storage, and that file
				// is the one attached as "headface" for upload.
				FileTools.writeBitmap(getFilesDir().getAbsolutePath(), "/crop_logo.png", bm);
			    List<NameValuePair>paramList = new ArrayList<NameValuePair>();
		        List<NameValuePair> fileList = new ArrayList<NameValuePair>();
		        fileList.add(new BasicNameValuePair("headface", getFilesDir().getAbsolutePath() + "/crop_logo.png"));
		        mNetworkManager.asyncPostRequest(APIProtocol.UPDATE_AVATAR_URL, paramList, fileList, new UpdateAvatarJSON());
				// Leaving the switch with break reaches super.onActivityResult, unlike the return
				// paths.
				break;
			}
			return;
		// The cropped bitmap arrives as a parcelable "data" extra and is uploaded the same way as
		// the camera photo.
		case 2:// 裁剪后的图片
			if (null != data) {
				Bitmap bm = data.getParcelableExtra("data");
				if (null != bm) {
					FileTools.writeBitmap(getFilesDir().getAbsolutePath(), "/crop_logo.png", bm);
				    List<NameValuePair>paramList = new ArrayList<NameValuePair>();
			        List<NameValuePair> fileList = new ArrayList<NameValuePair>();
			        fileList.add(new BasicNameValuePair("headface", getFilesDir().getAbsolutePath() + "/crop_logo.png"));
			        mNetworkManager.asyncPostRequest(APIProtocol.UPDATE_AVATAR_URL, paramList, fileList, new UpdateAvatarJSON());
					break;
				}
			}
			return;
		}
		
		// Request codes other than 1 and 2 also end here.
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Compresses the bitmap as JPEG at quality 100 into memory and returns the bytes; flush and
     * close on a ByteArrayOutputStream do nothing, so toByteArray after them still works.
     */
    public byte[] getBitmapByte(Bitmap bitmap) {  
        ByteArrayOutputStream out = new ByteArrayOutputStream();  
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
        try {  
            out.flush(); 
            out.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return out.toByteArray();  
    } 
    
    /**
     * Opens a date picker preset from mCalendar and records the chosen date in mBirthMillis and
     * the age label.
     */
    private void chooseDate() {
    	DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mCalendar.set(Calendar.YEAR, year);
				mCalendar.set(Calendar.MONTH, monthOfYear);
				mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				//记录选择的毫秒
				mBirthMillis = mCalendar.getTimeInMillis();
				// A date later than the current time is clamped to now.
				long now = System.currentTimeMillis();
				//生日日期比系统时间大
				if (mBirthMillis > now) {
					mBirthMillis = now;
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				mAge.setText(format.format(new Date(mBirthMillis)));
			}
		}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
    	dialog.show();
    }
	
	/**
	 * Handles the reply to save. On result "1" every profile field is copied from data into
	 * preferences, and COMMIT_SUCCESS closes the screen. Any other result sends a failure toast; a
	 * JSONException sends nothing.
	 */
	@Override
	public void interpret(String json) {
		try {
			JSONObject objects = new JSONObject(json);
			String result = objects.getString("result");
			Message msg = new Message();
			if ("1".equals(result)) {
				JSONObject data = objects.getJSONObject("data");
				mSPUtil.setNickName(JSONUtils.getString(data, "nick"));
			    mSPUtil.setGender(JSONUtils.getInt(data, "gender"));
			    mSPUtil.setBirthday(JSONUtils.getLong(data, "birthday"));
			    mSPUtil.setHeadFace(JSONUtils.getString(data, "headface"));
			    mSPUtil.setArea(JSONUtils.getInt(data, "area"));
			    mSPUtil.setStreet(JSONUtils.getInt(data, "street"));
			    mSPUtil.setCommunity(JSONUtils.getInt(data, "community"));
			    mSPUtil.setAddress(JSONUtils.getString(data, "location"));
			    // An empty returned introduction removes the stored key instead of saving an empty
			    // string.
			    if (!TextUtils.isEmpty(JSONUtils.getString(data, "introduce"))) {
			    	mSPUtil.setIntroduce(JSONUtils.getString(data, "introduce"));
			    } else {
			    	mSPUtil.clearItem("introduce");
			    }
			    mSPUtil.setSchedule(JSONUtils.getInt(data, "schedule"));
			    
				msg.what = COMMIT_SUCCESS;
			} else {
				msg.what = HANDLER_MSG;
				msg.obj = getString(R.string.msg_save_failed);
			}
			// Sent through mHandler so the toast and finish run on the main thread that built the
			// activity's handler.
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新头像json解析接口
	 *
	 */
	private class UpdateAvatarJSON implements JSONInterpret {
		/**
		 * Created lazily on the first launchProgress and reused by this callback object; each
		 * upload makes a new UpdateAvatarJSON, so each gets its own dialog.
		 */
		private ProgressDialog mPDialog;
		
		@Override
		public void interpret(String json) {
			try {
				JSONObject objects = new JSONObject(json);
				String result = objects.getString("result");
				Message msg = new Message();
				msg.what = HANDLER_MSG;
				if ("1".equals(result)) {
					// The new URL is applied to preferences and the view by the HANDLER_MSG
					// branch, not here.
					isUpdateAvatar = true;
					JSONObject data = objects.getJSONObject("data");
					mAvatarUrl = data.getString("headface");
					msg.obj = getString(R.string.msg_update_avatar_success);
				} else {
					msg.obj = getString(R.string.msg_update_avatar_failed);
				}
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void launchProgress() {
			// Posted to mHandler so the dialog is built on the main thread; it can be cancelled by
			// the user.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mPDialog == null) {
						mPDialog = ProgressDialog.show(mContext, null, 
								getString(R.string.msg_uploading), true, true);
					} else {
						mPDialog.show();
					}
				}
			});
		}

		@Override
		public void cancelProgress() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// dismiss is wrapped because the window may already be gone when the upload
					// ends.
					if ((mPDialog != null) && mPDialog.isShowing()) {
						try {
							mPDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * 获取行政区划JSON解析接口
	 *
	 */
	private class GetAreaJSON implements JSONInterpret {
		private ProgressDialog mPDialog;
		
		@Override
		public void interpret(String json) {
			try {
				JSONObject objects = new JSONObject(json);
				String result = objects.getString("result");
				if ("1".equals(result)) {
					JSONArray listArray = objects.getJSONObject("data").getJSONArray("list");
					ArrayList<Linkage> temp = JSONParser.parserLinkageList(listArray);
					// A null parse result keeps any earlier cached list.
					if (null != temp) {
						ContentCondition.linkage = temp;
					}
				}
				// INIT_LINKAGE is sent for any parsed reply, even a failed one, and initLinkage
				// checks for data itself.
				mHandler.sendEmptyMessage(INIT_LINKAGE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void launchProgress() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mPDialog == null) {
						mPDialog = ProgressDialog.show(mContext, null, 
								getString(R.string.dlg_loading), true, true);
					} else {
						mPDialog.show();
					}
				}
			});
		}

		@Override
		public void cancelProgress() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if ((mPDialog != null) && mPDialog.isShowing()) {
						mPDialog.dismiss();
					}
				}
			});
		}
	}
	
	/**
	 * Every callback UI change funnels through here. HANDLER_MSG shows msg.obj as a toast, and
	 * after an avatar upload it also stores and loads the new avatar.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG:
				// isUpdateAvatar stays true until cancelProgress, so a later HANDLER_MSG also
				// re-applies mAvatarUrl before its toast.
				if (isUpdateAvatar) {
					mSPUtil.setHeadFace(mAvatarUrl);
					mImageLoader.getAvatarImage(mContext, mAvatarUrl, mAvatarImage);
				}
				Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			case COMMIT_SUCCESS:
				// The keyboard is hidden before finish so it is not left open over the previous
				// screen.
				mImm.hideSoftInputFromWindow(mNickEdit.getWindowToken(), 0);
				mImm.hideSoftInputFromWindow(mDomainEdit.getWindowToken(), 0);
				Toast.makeText(mContext, R.string.msg_save_success, Toast.LENGTH_LONG).show();
				finish();
				break;
			case INIT_LINKAGE://初始化联组数据
				initLinkage();
				break;
			case 11://显示进度框
				if (null == mProgressDialog) {
					mProgressDialog = ProgressDialog.show(mContext, null, 
							getString(R.string.dlg_process), true, true);
					// This dialog, used for the profile save, cannot be cancelled by back or
					// outside touches, unlike the upload and loading dialogs.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setCanceledOnTouchOutside(false);
				} else {
					mProgressDialog.show();
				}
				break;
			case 22://关闭进度框
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one.
		setIntent(intent);
	}
	
	/**
	 * Progress end for the save request; it also clears the avatar flag.
	 */
	@Override
	public void cancelProgress() {
		isUpdateAvatar = false;
		mHandler.sendEmptyMessage(22);
	}
	
	/**
	 * Wheel-dialog confirm callback: stores the three indices for save and shows the names whose
	 * concatenation becomes the location.
	 */
	@Override
	public void doAction(WheelInfo area, WheelInfo street, WheelInfo community) {
		mAreaIdx = area.getIndex();
		mAreaChoose.setText(area.getName());
		mStreetIdx = street.getIndex();
		mStreetChoose.setText(street.getName());
		mCommunityIdx = community.getIndex();
		mCommunityChoose.setText(community.getName());
	}
	
	/**
	 * Progress start for the save request, shown through the handler's code 11.
	 */
	@Override
	public void launchProgress() {
		mHandler.sendEmptyMessage(11);
	}
	
	/**
	 * Only defers to the default handling.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
