/*
 * Shows the user's points per app, their total, and a button that opens the redemption page.
 * initData clears the list and posts an asynchronous request. NetworkManager calls back through
 * JSONInterpret, whose three methods only post messages to mHandler, so the dialog, list and
 * summary are updated on the main thread. interpret adds the integral of each returned item into
 * TotalNum, and message 33 shows that total and saves it through UserInfoSharedPreferences.
 * Tapping a row opens PointDetailedQueryUI for that Point, and returning from the redemption page
 * triggers a reload through isChange and onResume.
 */
package com.bririvio.personal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.adapter.PointAdapter;
import com.bririvio.personal.bean.Point;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.TextColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointQueryUI extends Activity implements View.OnClickListener,JSONInterpret {

    private Context mContext;

    /**
     * Set when the redemption page is opened; onResume clears it and reloads, so points spent
     * there are fetched again. It starts false, so the first onResume after onCreate does not send
     * a second request.
     */
    private boolean isChange;

    private Button mBackBtn;
    
    private Button mChangeBtn;
    
    private TextView mTxtSumPoint;

    private ListView mListView;

    private PointAdapter mAdapter;

    private ArrayList<Point> mDataList;

    protected UserInfoSharedPreferences mSPUtil;
    private ProgressDialog mProgressDialog;
    
    private LinearLayout.LayoutParams linearParams;
    private double list_height;
    private double bl;
    private double height;
    
    /**
     * Running total of the integral values in the latest reply; initData resets it to 0 before
     * each request.
     */
    private int TotalNum;

    /**
     * Message codes: 11 shows the progress dialog, creating it on first use; 22 dismisses it if it
     * is showing; 33 applies a finished reply to the screen.
     */
    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 11:
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(mContext, null, PointQueryUI.this.getString(R.string.dlg_query), true, true);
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
            case 33:
                int color_black = R.color.color_black;
                int color_orange = R.color.color_orange;
                // The list is hidden when the reply held no records, leaving only the summary line
                // visible.
                if(mDataList.size()>0){
                    mListView.setVisibility(View.VISIBLE);
                }else{
                    mListView.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                mTxtSumPoint.setText(TextColorUtil.setThirdTextColor(mContext, getString(R.string.txt_sum_point), color_black, TotalNum+"", color_orange,
                        getString(R.string.txt_point), color_black));
                // The change button and the saved integral are updated only here, after a reply
                // has been parsed. Every parsed reply saves its total, so a reply without records
                // stores 0.
                mChangeBtn.setVisibility(View.VISIBLE);
                mSPUtil.setIntegral(TotalNum);
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_point_query);
        mContext = this;
        mSPUtil = UserInfoSharedPreferences.getInstance(this);
        mBackBtn = (Button) this.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mChangeBtn = (Button) this.findViewById(R.id.point_change_btn);
        mChangeBtn.setOnClickListener(this);
        mListView = (ListView) this.findViewById(R.id.listview);
        mDataList = new ArrayList<Point>();

        mAdapter = new PointAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);

        mTxtSumPoint = (TextView) this.findViewById(R.id.sum_point);   
        
        initData();
        // The layout params and the screen height are captured for onWindowFocusChanged, which
        // runs after layout, when the list's measured height is known.
        linearParams=(LinearLayout.LayoutParams) mListView.getLayoutParams(); //取列表当前的布局参数
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
        height = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            list_height = mListView.getMeasuredHeight();
            // bl is the list's share of the screen height in percent. With a 1280 px screen and a
            // measured list of 1000 px, bl is about 78, so the height becomes 1280 × 0.66 = 844.8,
            // cast to 844 px. At or under 66 percent the list keeps its height.
            bl = (list_height/height)*100;
            if(bl>66){
                list_height = height*0.66;
                linearParams.height = (int)list_height;
                mListView.setLayoutParams(linearParams);
            }
        }
    }

    private void initData() {
        // The list is empty right after the clear, so this always hides it until message 33 shows
        // it again.
        mDataList.clear();
        if(mDataList.size()>0){
            mListView.setVisibility(View.VISIBLE);
        }else{
            mListView.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        // The request carries no parameters.
        TotalNum = 0;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.GET_POINT_URL, params, null, this);
        // The listener is set again on each reload, replacing the previous one. It reads the row's
        // Point from the adapter and passes it under "pointBean", the key that
        // PointDetailedQueryUI reads.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext,PointDetailedQueryUI.class);
                Point pointBean = (Point) mAdapter.getItem(position);
                intent.putExtra("pointBean", pointBean);
                startActivity(intent);
                
            }
        });
    }

    @Override
    protected void onResume() {
        if (isChange) {
            isChange = false;
            initData();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (mBackBtn == v) {
            finish();
        } else if (mChangeBtn == v) {
            // Set before the redemption page starts, so the next onResume fetches the points
            // again.
            isChange = true;
            Intent intent = new Intent(this, RedeemCreditsUI.class);
            startActivity(intent);
        }
    }
    public void interpret(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String result = obj.getString("result");
            // Only result "1" with a non-empty data array adds rows. Anything else still sends
            // message 33, with an empty list and a total of 0.
            if ("1".equals(result)) {
                JSONArray array = obj.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    ArrayList<Point> tempList = new ArrayList<Point>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        Point point = new Point();
                        point.setTitle(JSONUtils.getString(item, "title"));
                        point.setAppid(JSONUtils.getString(item, "appid"));
                        point.setIntegral(JSONUtils.getString(item, "integral"));
                        // The integral is read twice: as a string kept on the Point for display,
                        // and as an int added to the total, so items with 30 and 12 give 42.
                        TotalNum = TotalNum+JSONUtils.getInt(item, "integral");
                        tempList.add(point);
                    }
                    if(tempList != null && tempList.size() >0){
                        mDataList.addAll(tempList);
                    }
                }
            }
            mHandler.sendEmptyMessage(33);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void launchProgress() {
        mHandler.sendEmptyMessage(11);
    }

    @Override
    public void cancelProgress() {
        mHandler.sendEmptyMessage(22);
    }
   
}
