/*
 * Shows a paged list of cinemas from the movie_cinema_list API, optionally narrowed to one movie
 * by the movieid extra, and opens a cinema's detail screen on tap. initData starts the first
 * CinemaInfoAsyncTask, and later pull-down and pull-up gestures start further tasks. These tasks
 * read and advance the shared start, total and upFlag fields, and onPostExecute either replaces or
 * appends to cinemaInfoBeans. Network and timeout failures raised on the background thread, plus
 * JSON and server errors, are routed through MyHandler, which runs on the main thread and shows a
 * toast. The flag extra "0" switches the title, the back icon, the personal-center button and the
 * back-key behaviour.
 */
package com.bririvio.imovie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.bririvio.imovie.adapter.CinemaInfoAdapter;
import com.bririvio.imovie.bean.DataBean;
import com.bririvio.imovie.bean.ResultBean;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.imovie.view.PullToRefreshBase;
import com.bririvio.imovie.view.PullToRefreshListView;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.bean.CinemaInfoBean;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 描述：影院排期／影院资讯界面
 */
public class CinemaScheduleActivity extends BaseActivity {

    /***** 控件/对象 *****/
    private Activity mContext;

    private ImageView imavBack;
    private TextView tvTilte;
    private ListView lvCinemaInfo;
    private RelativeLayout rellEmptyView;
    private PullToRefreshListView ptrlvCinemaInfo;

    /***** 数据源 *****/
    private ArrayList<CinemaInfoBean> cinemaInfoBeans;
    /**
     * Built over the same list object as cinemaInfoBeans, and setmList is called with that list
     * after every change.
     */
    private CinemaInfoAdapter ciAdapter;

    /***** 工具类 *****/
    private static LoadingDataDialog loadingDataDialog;    // 加载数据提示框
    /**
     * Created in initData on the main thread, so messages sent from doInBackground are handled on
     * the UI thread.
     */
    private MyHandler handler;
    private LanbeliaRequest lanbeliaRequest;

    /**
     * start is the offset of the next page and grows by each reply's count; total holds the
     * server's total, with -1 meaning not yet known; limit is the page size sent with every
     * request.
     */
    private int start = 0;
    private int total = -1;
    private int limit = 10;
    private String movieid;                                // 影片id
    private String flag;                                   // 标识：为0时显示首页图标和个人中心入口，并屏蔽返回键
    private boolean isFirstLoadFlag = false;               // 是否是第一次加载
    /**
     * True makes the next reply replace the list (pull-down); false appends it (pull-up). It
     * starts false, so the first load appends to the empty list.
     */
    private boolean upFlag = false;

    private static final int MSG_WHAT_ERROR_NETWORK = 101; // 网络错误的消息
    private static final int MSG_WHAT_ERROR_TIMEOUT = 102; // 超时错误的消息
    private static final int MSG_WHAT_ERROR_JSON = 103;    // JSON解析错误的消息
    private static final int MSG_WHAT_ERROR_RETURN = 104;  // 错误返回的消息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate; a missing flag or movieid stays null, which
        // means the non-"0" mode and an unfiltered request.
        setContentView(R.layout.index_cinema_info);
        mContext = this;
        flag = getIntent().getStringExtra("flag");
        movieid = getIntent().getStringExtra("movieid");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        ptrlvCinemaInfo = (PullToRefreshListView) findViewById(R.id.ptrlvCinemaInfo);// 资讯列表
        tvTilte = (TextView) findViewById(R.id.tvTilte);
        imavBack = (ImageView) findViewById(R.id.imavBack);
        ImageView personalCenter = (ImageView) findViewById(R.id.imavPersonalCenter);
        if ("0".equals(flag)) {
            imavBack.setImageResource(R.drawable.button_inside_home);
            personalCenter.setVisibility(View.VISIBLE);
        } else {
            imavBack.setImageResource(R.drawable.button_back);
            personalCenter.setVisibility(View.GONE);
        }
        // The empty view starts hidden and is shown only after a successful reply leaves the list
        // empty.
        rellEmptyView = (RelativeLayout) findViewById(R.id.tvEmptyListView);
        rellEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        if ("0".equals(flag)) {
            tvTilte.setText("影院资讯");
        } else {
            tvTilte.setText("影院排期");
        }
        // The request helper, list and handler must exist before the first task starts, since
        // doInBackground and onPostExecute use them.
        lanbeliaRequest = new LanbeliaRequest(this);
        cinemaInfoBeans = new ArrayList<CinemaInfoBean>();
        handler = new MyHandler(this);
        ciAdapter = new CinemaInfoAdapter(this, cinemaInfoBeans);
        // The inner ListView is taken from the pull-to-refresh wrapper; the adapter and item
        // clicks go on it, refresh events on the wrapper.
        lvCinemaInfo = ptrlvCinemaInfo.getRefreshableView();
        lvCinemaInfo.setSelector(android.R.color.transparent);
        lvCinemaInfo.setDivider(getResources().getDrawable(R.drawable.list_fenggexian));
        lvCinemaInfo.setDividerHeight(2);
        lvCinemaInfo.setFooterDividersEnabled(false);
        lvCinemaInfo.setAdapter(ciAdapter);
        // The list stays hidden until a successful reply holds at least one cinema.
        ptrlvCinemaInfo.setVisibility(View.GONE);
        // 异步请求资讯列表数据
        new CinemaInfoAsyncTask(this).execute("");
    }

    @Override
    public void setListener() {
        // 资讯列表Item点击事件监听
        lvCinemaInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Positions are shifted by one before indexing, so position 1 opens the first
                // cinema; the bean goes in the data extra and movieid is forwarded only when
                // non-empty.
                CinemaInfoBean countInfoBean = cinemaInfoBeans.get(arg2 - 1);
                Intent intent = new Intent(CinemaScheduleActivity.this, TheaterInformationActivity.class);
                intent.putExtra("data", countInfoBean);
                if (!TextUtils.isEmpty(movieid)) {
                    intent.putExtra("movieid", movieid);
                }
                startActivity(intent);
            }
        });
        // 下拉刷新/上拉加载事件监听
        ptrlvCinemaInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh() {
                // Resets paging so the request asks for start 0 and the reply replaces the whole
                // list instead of appending.
                upFlag = true;
                total = -1;
                start = 0;
                new CinemaInfoAsyncTask(CinemaScheduleActivity.this).execute("");
            }

            @Override
            public void onPullUpToRefresh() {
                // Marks the coming reply as a page to append.
                upFlag = false;
                // Paging stops once the server total is known and start reaches it; with total
                // 20 and start 20 no further page is requested. total stays -1 until the first
                // good reply, so paging always proceeds before that.
                if (total != -1 && total <= start) {
                    ptrlvCinemaInfo.onRefreshComplete();
                    ImovieToast.show(CinemaScheduleActivity.this, "数据已全部加载完成");
                } else {
                    new CinemaInfoAsyncTask(CinemaScheduleActivity.this).execute("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imavBack:
                // With flag "0" this icon shows the home image, but a click still just finishes
                // this screen.
                finish();
                break;
            case R.id.imavPersonalCenter:
                MobclickAgent.onEvent(mContext, "new_logo");
                // A member id of "0" is treated as not logged in and opens the login screen with
                // request code 1; otherwise the personal center opens directly.
                if ("0".equals(mSPUtil.getMemberId())) {
                    Intent intentLogin = new Intent(this, LoginUI.class);
                    intentLogin.putExtra("APPID", (short) 1);
                    startActivityForResult(intentLogin, 1);
                } else {
                    Intent intent = new Intent(this, MoviePersonalCenterActivity.class);
                    intent.putExtra("APPID", (short) 1);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏加载数据dialog
     */
    private static void dismissLoadingDataDialog() {
        // The field is static so this static helper can reach it; it is cleared only when it was
        // showing, and a null or hidden dialog makes this a no-op.
        if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
            loadingDataDialog.dismiss();
            loadingDataDialog = null;
        }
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With flag "0" the back key is reported unhandled and super is skipped, so the default
        // back handling does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("0".equals(flag)) {
                return false;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 描述：异步类，用于加载资讯列表
     */
    private class CinemaInfoAsyncTask extends AsyncTask<String, String, String> {
        private Context context;

        public CinemaInfoAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Only the first task of the screen shows the loading dialog; isFirstLoadFlag then
            // stays true, so later refreshes rely on the pull-to-refresh indicator alone.
            if (!isFirstLoadFlag) {
                loadingDataDialog = new LoadingDataDialog(CinemaScheduleActivity.this);
                loadingDataDialog.show();
                isFirstLoadFlag = !isFirstLoadFlag;
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            boolean isUp = "up".equals(params[0]) ? true : false;
            String json = null;
            // Sends the current start offset and limit; movieid is added only when non-empty,
            // otherwise the parameter is omitted.
            ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
            strParams.add(new BasicNameValuePair("start",String.valueOf(start)));
            strParams.add(new BasicNameValuePair("limit",String.valueOf(limit)));
            if(!TextUtils.isEmpty(movieid)){
                strParams.add(new BasicNameValuePair("movieid",movieid));
            }
            try {
                // On IOException or TimeoutException the error goes to the handler and null is
                // returned, which leaves the list unchanged in onPostExecute.
                json = lanbeliaRequest.getJSON(strParams, "movie", "api", "movie_cinema_list");
            } catch (IOException e) {
                handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
                e.printStackTrace();
            } catch (TimeoutException e) {
                handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; the dialog is dismissed first whatever the outcome.
            dismissLoadingDataDialog();
            ResultBean<CinemaInfoBean> cinemaInfoListResult = null;
            try {
                Type movieListBeanType = new TypeToken<ResultBean<CinemaInfoBean>>() {
                }.getType();
                Gson gson = new Gson();
                // Gson yields null for a null string, so a failed request skips every branch
                // below; malformed text lands in the catch and a JSON-error toast.
                cinemaInfoListResult = gson.fromJson(result, movieListBeanType);
            } catch (JsonSyntaxException e) {
                handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
                e.printStackTrace();
            }
            if (cinemaInfoListResult != null) {
                if (1 == cinemaInfoListResult.getResult()) {
                    DataBean<CinemaInfoBean> dataBean = cinemaInfoListResult.getData();
                    if (dataBean != null) {
                        // Worked example: a first reply with count 10 and total 25 gives start 10;
                        // two more pull-ups bring start to 25, after which onPullUpToRefresh stops
                        // requesting.
                        start += dataBean.getCount();
                        total = dataBean.getTotal();
                        // A pull-down reply replaces the list; otherwise the page is appended.
                        if (upFlag) {
                            cinemaInfoBeans.clear();
                            cinemaInfoBeans.addAll(dataBean.getList());
                            ciAdapter.setmList(cinemaInfoBeans);
                        } else {
                            cinemaInfoBeans.addAll(dataBean.getList());
                            ciAdapter.setmList(cinemaInfoBeans);
                        }
                    }
                    // An empty result shows the empty view; a non-empty one reveals the list that
                    // initData hid.
                    if (cinemaInfoBeans.size() == 0) {
                        rellEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        ptrlvCinemaInfo.setVisibility(View.VISIBLE);
                    }
                } else if (cinemaInfoListResult.getResult() == 0) {
                    Message message = Message.obtain();
                    message.obj = cinemaInfoListResult.getError_msg();
                    message.what = MSG_WHAT_ERROR_RETURN;
                    handler.sendMessage(message);
                }
            }
            // The refresh indicator is reset on every outcome, including error replies and failures.
            ptrlvCinemaInfo.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * 描述：handler处理异步请求的结果
     */
    private class MyHandler extends Handler {
        private Context context;

        public MyHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each error case dismisses the loading dialog in case it is still up, then shows its
            // toast.
            switch (msg.what) {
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
                    // msg.obj carries the server's error_msg; a null message shows no toast.
                    if (msg.obj != null) {
                        ImovieToast.show(context, msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
