package com.bririvio.imovie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.ResultSeatBean;
import com.bririvio.imovie.bean.SeatBean;
import com.bririvio.imovie.bean.SeatMovieBean;
import com.bririvio.imovie.utils.MathUtil;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.SelectSeatView;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SeatSelectedActivity extends BaseActivity implements SelectSeatView.SeatOnClickListener{
    private final int LOGIN = 100;
    private final int SHOW_TOAST = 101;
    private final int GET_DATE_SUCCESS = 102;
    private final int TO_CAT = 103;

    private Context mContext;
    private LinearLayout seatSelectedLL;
    private SelectSeatView selectSeatView;
    //选好了的座位
    private List<SeatBean> selectedBeans;
    private SeatMovieBean seatMovieBean;

    private UserInfoSharedPreferences mSPUtil;
    
    private LinearLayout zoomLy;
	private LinearLayout verticalNumberLL;
	
	private int seatW = 25;
	private boolean tag;
	
	/**最大按钮大小**/
	private int maxSeatSize = 40;
	
	private int minSeatSize;
	
	private int seatSizeStep = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_seat_selected);
        seatMovieBean = (SeatMovieBean) getIntent().getSerializableExtra("seatMovieBean");

        mSPUtil = UserInfoSharedPreferences.getInstance(this);
        selectedBeans = new ArrayList<SeatBean>();
        mContext = this;
        myHandler = new ImovieHandler(this);
        
        MobclickAgent.onEvent(mContext, "new_to_buy", "去选座");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
    	findViewById(R.id.layout_merge_head_right_iv).setVisibility(View.GONE);
    	((TextView)findViewById(R.id.layout_merge_head_tital_tv)).setText("选择座位");
        selectSeatView = (SelectSeatView) findViewById(R.id.activity_seat_select_view);
        seatSelectedLL = (LinearLayout) findViewById(R.id.activity_seat_selected_ll);
        zoomLy = (LinearLayout) findViewById(R.id.zoom_linear);
        verticalNumberLL = (LinearLayout) findViewById(R.id.vertical_number_ll);
    }

    @Override
    public void initData() {
       seatSelectedLL.addView(newTextView("亲，请选择您的座位",false));
       selectSeatView.setVerticalNumber(verticalNumberLL);
       getInfo(seatMovieBean.getMovieTimeBean().getFeatureno());
       // A member id of "0" is treated as not logged in. Seat data is requested either way;
       // the login result is handled in onActivityResult.
       if ("0".equals(mSPUtil.getMemberId())) {
           Intent i = new Intent(this,LoginUI.class);
           i.putExtra("isBack", true);
           startActivityForResult(i, LOGIN);
       }
    }

    @Override
    public void setListener() {
        selectSeatView.setSeatOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_seat_next_bt:
                // The cart is only opened with at least one seat; the list is attached to
                // seatMovieBean so the cart gets both the showing and the seats.
                if (selectedBeans.size() < 1) {
                    ImovieToast.show(this,"亲，请先选个座位哦～");
                }else {
                    MobclickAgent.onEvent(mContext, "new_to_buy", "选好座");
                    Intent intent = new Intent(this,ShoppingCartActivity.class);
                    seatMovieBean.setSeatBean(selectedBeans);
                    intent.putExtra("seatMovieBean", seatMovieBean);
                    this.startActivityForResult(intent,TO_CAT);
                }
                break;
            case R.id.layout_merge_head_left_iv:
                finish();
                break;
            default:
                break;
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Leaving login without RESULT_OK closes seat selection, so seats are never chosen
    	// without a member id.
    	if(requestCode==LOGIN){
    		if(resultCode!=RESULT_OK ){
    			finish();
    			
    		}
    	}
    	// The cart's result code is passed up unchanged; on RESULT_OK this screen closes as
    	// well, otherwise the user stays here to change seats.
    	if (requestCode==TO_CAT) {
    	    setResult(resultCode);
    	    if(RESULT_OK==resultCode){
                finish();
            }
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSeatSelected(View v, SeatBean seatBean) {
        // An empty list means child 0 is the "please choose" placeholder added in initData or
        // onSeatCancel; it must go before the first seat row is appended, or row indices shift by
        // one.
        if (selectedBeans.size() < 1) {
            seatSelectedLL.removeViewAt(0);
        }
        selectedBeans.add(seatBean);
        String str = "\t座位号：\t\t" + seatBean.getSeatRow() + " 排\t\t" + seatBean.getSeatCol() + " 座";
        seatSelectedLL.addView(newTextView(str,true));

    }

    @Override
    public void onSeatCancel(View v, SeatBean seatBean) {
        if (selectedBeans.contains(seatBean)) {
            // The index in selectedBeans matches the child index in seatSelectedLL only
            // because the placeholder is removed before the first seat is added, so seat i is
            // always child i. Removing the view before the bean keeps that index valid.
            seatSelectedLL.removeViewAt(selectedBeans.indexOf(seatBean));
            selectedBeans.remove(seatBean);
        }
        // Once the last seat is cancelled the placeholder is restored as child 0, so the next
        // onSeatSelected can remove it again.
        if (selectedBeans.size() < 1) {
            seatSelectedLL.addView(newTextView("亲，请选择您的座位",false));
        }
    }
	
	private TextView newTextView(String str,boolean needDrable){
		TextView textview = new TextView(this);
		textview.setText(str);
        if(needDrable){
        	textview.setTextColor(getResources().getColor(R.color.movie_time_no_play));
        	// Selected-seat rows use 16sp text with a seat icon on the left and
        	// shrink-wrapped height, so each added seat stacks as one single-line row.
        	textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            Drawable drawableTop = getResources().getDrawable(R.drawable.seat_piece_person);
        	drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        	textview.setCompoundDrawables(drawableTop, null, null, null);
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        	layoutParams.setMargins(MathUtil.dip2px(this, 10), MathUtil.dip2px(this, 5), 0, MathUtil.dip2px(this, 5));
        	textview.setLayoutParams(layoutParams);
        	textview.setSingleLine(true);
        }else {
        	textview.setTextColor(getResources().getColor(R.color.color_light_blue));
        	textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        	layoutParams.setMargins(0, MathUtil.dip2px(this, 5), 0, MathUtil.dip2px(this, 5));
        	textview.setLayoutParams(layoutParams);
			textview.setGravity(Gravity.CENTER);
		}
			
		return textview;
	}
    
	private int hasBuyNumber = 0;
	private void getInfo(final String featureno) {
		new Thread() {

			@Override
			public void run() {
				// 10: show the loading dialog
				myHandler.sendEmptyMessage(10);

				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				strParams.add(new BasicNameValuePair("featureappno", featureno));
				strParams.add(new BasicNameValuePair("movieid", seatMovieBean.getMovieid()));
				strParams.add(new BasicNameValuePair("cinemaid", seatMovieBean.getCinemaid()));
				strParams.add(new BasicNameValuePair("notype", seatMovieBean.getNotype()));
				try {
					LanbeliaRequest lanbeLiaRequest = new LanbeliaRequest(getApplicationContext());
					String json = lanbeLiaRequest.getJSON(strParams, "get_plan_site_status");

					Type type = new TypeToken<ResultSeatBean>() {
					}.getType();
					com.bririvio.imovie.utils.Log.saveToSD("seatInfo.txt",json);
					ResultSeatBean result = new Gson().fromJson(json, type);

					if (result != null) {
						if (result.getResult() == 1) {
							List<SeatBean> seatBeans = result.getData().getPlanSiteState();
							// Written on the worker thread before the message is posted;
							// mHandler reads it only when handling GET_DATE_SUCCESS, so the post
							// orders the write before the read.
							hasBuyNumber = result.getBuyticketnumber();
							Message message = Message.obtain();
							message.what = GET_DATE_SUCCESS;
							message.obj = seatBeans;
							mHandler.sendMessage(message);
						} else {
							errorStr = result.getError_msg();
							mHandler.sendEmptyMessage(SHOW_TOAST);
						}
					} else {
						errorStr = "对不起，服务器忙！";
						mHandler.sendEmptyMessage(SHOW_TOAST);
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (Exception e) {
					errorStr = "Sorry，服务器忙！";
					mHandler.sendEmptyMessage(SHOW_TOAST);
					e.printStackTrace();
				} finally {
					// 11: dismiss the loading dialog
					myHandler.sendEmptyMessage(11);
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				ImovieToast.show(mContext, errorStr);
				break;
			case GET_DATE_SUCCESS:
				selectSeatView.setList((List<SeatBean>) msg.obj);
				selectSeatView.setMaxNum(seatMovieBean.getMovieTimeBean().getLimitnum());
				selectSeatView.setHasBuyNum(hasBuyNumber);
				// The first paint converts seatW from dip to pixels, and onEnlargeClick and
				// onSmallClick convert it the same way, so all sizes use one unit.
				selectSeatView.paintSeat(MathUtil.dip2px(mContext, seatW));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	public void onEnlargeClick(View view) {
		// The check happens before the step, so seatW can go one step past maxSeatSize: with
		// 25 and step 2 it stops at 41. tag makes the limit toast show once per run of presses at
		// the limit.
		if (seatW > maxSeatSize) {
			if (tag) {
				ImovieToast.show(this, "亲，已是最大了!");
				tag = !tag;
			}
		} else {
			tag = true;
			seatW += seatSizeStep;
			selectSeatView.paintSeat(MathUtil.dip2px(mContext, seatW));
		}
	}
	
	public void onSmallClick(View view) {
		// 284: minSeatSize is never assigned and stays 0, so shrinking stops only when seatW
		// reaches 0 or less, e.g. 25 goes down 23, 21, … 1, -1.
		if (seatW <= minSeatSize) {
			if (tag) {
				ImovieToast.show(this, "亲，已是最小了!");
				tag = !tag;
			}
		} else {
			tag = true;
			seatW -= seatSizeStep;
			selectSeatView.paintSeat(MathUtil.dip2px(mContext, seatW));
		}
	}
	
	private int getSeatRowWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Screen width in pixels minus a fixed 60 px margin, e.g. 1080 gives 1020.
		return width - 60;
	}
}
