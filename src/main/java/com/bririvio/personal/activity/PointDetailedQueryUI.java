/*
 * Lists the point records of one app chosen on the point summary screen, which passes a serialized
 * Point under the "pointBean" extra. onCreate reads that Point, binds an adapter to mDataList and
 * calls initData, which posts an asynchronous request for that app's records. NetworkManager
 * reports back through the JSONInterpret methods: launchProgress and cancelProgress show and hide
 * a progress dialog, and interpret fills mDataList from the reply. Each of these only sends a
 * message to mHandler, which does the dialog and view work on the main thread where the handler
 * was created. Once the window has focus, the list height is capped at two thirds of the screen.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.adapter.DetailsPointsAdapter;
import com.bririvio.personal.bean.DetailsPointsBean;
import com.bririvio.personal.bean.Point;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.TextColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointDetailedQueryUI extends Activity implements View.OnClickListener,JSONInterpret{

    private Context mContext;

    private boolean isChange;

    private Button mBackBtn;

    private TextView mTxtSumPoint;

    private ListView mListView;

    private DetailsPointsAdapter mAdapter;

    private ArrayList<DetailsPointsBean> mDataList;

    private ProgressDialog mProgressDialog;

    /**
     * linearParams, list_height, bl and height together support the height cap applied in
     * onWindowFocusChanged.
     */
    private LinearLayout.LayoutParams linearParams;
    private double list_height;
    private double bl;
    private double height;
    
    private Point pointBean;
    
    /**
     * Total shown in the summary line. initData resets it to "0", and it is replaced by the
     * Point's integral once a reply holds records.
     */
    private String TotalNum;

    /**
     * Message codes: 11 shows the progress dialog, creating it on first use; 22 dismisses it if it
     * is showing; 33 refreshes the list and the summary line after a reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 11:
                if (mProgressDialog == null) {
                    // The dialog is created not cancelable, so it stays until message 22 arrives,
                    // and later requests reuse the same dialog.
                    mProgressDialog = ProgressDialog.show(mContext, null, PointDetailedQueryUI.this.getString(R.string.dlg_query), true, true);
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
                mAdapter.notifyDataSetChanged();
                // The summary joins three colored pieces: the app's title plus the sum label in
                // black, TotalNum in orange, and the point unit in black.
                mTxtSumPoint.setText(TextColorUtil.setThirdTextColor(mContext, pointBean.getTitle()+getString(R.string.txt_sum_point), color_black, TotalNum+"", color_orange,
                        getString(R.string.txt_point), color_black));
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_point_query_detail);
        mContext = this;
        Intent intent = getIntent();
        // Must be read before initData, which takes the appid from it; a missing extra would leave
        // pointBean null.
        pointBean = (Point) intent.getSerializableExtra("pointBean");
        mBackBtn = (Button) this.findViewById(R.id.back_btn);
        TextView titalTV = (TextView)this.findViewById(R.id.title_point_query);
        titalTV.setText(R.string.txt_detalis_points);
        mBackBtn.setOnClickListener(this);
        mListView = (ListView) this.findViewById(R.id.listview);
        mDataList = new ArrayList<DetailsPointsBean>();

        mAdapter = new DetailsPointsAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);

        mTxtSumPoint = (TextView) this.findViewById(R.id.sum_point);   
        
        initData();
        // The layout params and the screen height are captured here for onWindowFocusChanged,
        // which runs after layout, when measured sizes are known.
        linearParams=(LinearLayout.LayoutParams) mListView.getLayoutParams(); //取列表当前的布局参数
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
        height = wm.getDefaultDisplay().getHeight();
        
    }
    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        if(hasFocus){
            // bl is the list's share of the screen height in percent. With a 1920 px screen and a
            // measured list of 1500 px, bl is about 78, so the height becomes 1920 × 0.66 =
            // 1267.2, cast to 1267 px. A list at or under 66 percent keeps its height.
            list_height = mListView.getMeasuredHeight();
            bl = (list_height/height)*100;
            if(bl>66){
                list_height = height*0.66;
                linearParams.height = (int)list_height;
                mListView.setLayoutParams(linearParams);
            }
            
        }
    }

    private void initData() {
        // Clearing and notifying first keeps the adapter from showing old rows while the new
        // request is pending.
        mDataList.clear();
        mAdapter.notifyDataSetChanged();
        TotalNum = "0";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("appid", pointBean.getAppid()));
        // Requests at most 20 records for the selected appid.
        params.add(new BasicNameValuePair("limit", "20"));
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.GET_POINT_DETAIL_URL, params, null, this);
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
        }
    }
    @Override
    public void interpret(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String result = obj.getString("result");
            // Only result "1" with a non-empty data array adds rows. Any other reply still sends
            // message 33, which refreshes an empty list and shows a total of "0".
            if ("1".equals(result)) {
                JSONArray array = obj.getJSONArray("data");
                if (array != null && array.length() > 0) {
                    ArrayList<DetailsPointsBean> tempList = new ArrayList<DetailsPointsBean>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        DetailsPointsBean bean = new DetailsPointsBean();
                        bean.setBak(JSONUtils.getString(item, "bak"));
                        bean.setIntegral(JSONUtils.getInt(item, "integral"));
                        bean.setCreatetime(JSONUtils.getLong(item, "createtime"));
                        // The total comes from the Point that was passed in, not from the records,
                        // so it is the same on every iteration.
                        TotalNum = pointBean.getIntegral();
                        tempList.add(bean);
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
