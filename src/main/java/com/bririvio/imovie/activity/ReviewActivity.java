/*
 * Shows a pull-to-refresh list of reviews for the movie passed in the intent, and lets the user
 * open CommentActivity to add one. getComment fetches one page on a background thread and posts
 * the rows to mHandler, which appends them to beans on the main thread and creates or updates the
 * adapter. The start, total and isRefresh fields are shared between that thread and the handler to
 * track paging. Pulling down, or coming back from CommentActivity with result 100, resets paging
 * and reloads from offset 0; pulling up loads the next page only while total is known and larger
 * than start.
 */
package com.bririvio.imovie.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.ReviewAdapter;
import com.bririvio.imovie.bean.CommentBean;
import com.bririvio.imovie.bean.ResultCommentBean;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.PullToRefreshBase;
import com.bririvio.imovie.view.PullToRefreshListView;
import com.bririvio.personal.bean.MovieListBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 影评列表界面
 * 
 *
 */
public class ReviewActivity extends BaseActivity {

    
    /**
     * Inner list of refreshlistView, taken in initData.
     */
    private ListView listView;
    private PullToRefreshListView refreshlistView;
    private ReviewAdapter adapter;
    /**
     * Backing list handed to the adapter; only the handler changes it, on the main thread.
     */
    private List<CommentBean> beans;
    private Activity mContext = this;
    private MovieListBean movieBean;
    

    /**
     * Offset of the next page, advanced by the count the server returns: after a first reply with
     * count 10, the next request sends start=10.
     */
    private int start = 0;
    /**
     * -1 means no reply has set it yet; afterwards it holds the server's total.
     */
    private int total = -1;
    private int limit = 10;
    /**
     * When true, the next GET_COMMENT_LIST clears beans before appending, so a reload replaces the
     * rows instead of adding to them.
     */
    private boolean isRefresh = false;

    private static final int TOAST_MESSAGE = 10;
    private static final int GET_COMMENT_LIST = 11;
    /**
     * Request code for CommentActivity, checked in onActivityResult.
     */
    private static final int TO_COMMENT = 12;

    /**
     * Runs on the main thread, so every view and beans change happens here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case TOAST_MESSAGE:
                refreshlistView.onRefreshComplete();
                // errorStr is set by the worker thread before this message is sent.
                ImovieToast.show(mContext, errorStr);
                break;
            case GET_COMMENT_LIST:
                /*
                 * 如果需要刷新
                 */
                if(isRefresh){
                    beans.clear();
                }
                // msg.obj must hold a List<CommentBean>; the cast is unchecked.
                beans.addAll((List<CommentBean>) msg.obj);
                /*
                 * 如果在原来没有列表的情况下 直接绑定
                 */
                if(adapter == null){
                    adapter = new ReviewAdapter(ReviewActivity.this, beans,movieBean.getName(),total);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setTotalNumber(total);
                }
                refreshlistView.onRefreshComplete();
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_review);
        // The caller must pass a MovieListBean under "movieBean"; getComment reads its movie id on
        // every request.
        movieBean = (MovieListBean) this.getIntent().getSerializableExtra("movieBean");
        // myHandler is assigned before super.onCreate, ahead of the base class's own setup.
        myHandler = new ImovieHandler(mContext);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        ImageView titalRight = (ImageView) findViewById(R.id.layout_merge_head_right_iv);
        refreshlistView = (PullToRefreshListView) findViewById(R.id.activity_review_list_ls);
        titalRight.setImageResource(R.drawable.activity_review_button_review);
    }

    @Override
    public void initData() {
        beans = new ArrayList<CommentBean>();
        // Needs refreshlistView, so findViewById must have run before initData.
        listView = refreshlistView.getRefreshableView();
        listView.setSelected(false);
        listView.setSelector(android.R.color.transparent);
        // First load, with start 0 and total -1.
        getComment();
    }

    @Override
    public void setListener() {
        refreshlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh() {
                // Resets paging so the reply replaces the whole list from offset 0.
                isRefresh = true;
                total = -1;
                start = 0;
                getComment();
            }

            @Override
            public void onPullUpToRefresh() {
                isRefresh = false;
                // Loads more only after a reply has set total and rows remain: total 25 with start
                // 20 loads, while start 30 shows the all-loaded toast.
                if (total != -1 && total > start) {
                    getComment();
                } else {
                    refreshlistView.onRefreshComplete();
                    ImovieToast.show(mContext, "数据已全部加载完成");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        /*
         * 返回
         */
        case R.id.layout_merge_head_left_iv:
            finish();
            break;
        /*
         * 去评论去
         */
        case R.id.layout_merge_head_right_iv:
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("movieBean", movieBean);
            startActivityForResult(intent, TO_COMMENT);
            
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 100 from CommentActivity triggers a reload from the first page, and 100 is passed
        // on to this activity's own caller.
        if(TO_COMMENT == requestCode && 100==resultCode){
            isRefresh=true;
            total=-1;
            start = 0;
            getComment();
            setResult(100);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取评论列表
     */
    private void getComment() {

        // The network call runs off the main thread; results go back through Message objects.
        new Thread() {

            @Override
            public void run() {
                // Before the request, a TOAST_MESSAGE is sent to myHandler rather than mHandler.
                message = Message.obtain();
                message.what = TOAST_MESSAGE;
                myHandler.sendMessage(message);
                // 参数集合
                ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
                strParams.add(new BasicNameValuePair("appid ", "6"));
                strParams.add(new BasicNameValuePair("contentid",movieBean.getMovieid()));
                strParams.add(new BasicNameValuePair("showall", "1"));
                strParams.add(new BasicNameValuePair("status", "0"));
                // start and limit define the page window sent to the server.
                strParams.add(new BasicNameValuePair("start", start + ""));
                strParams.add(new BasicNameValuePair("limit", limit + ""));
                strParams.add(new BasicNameValuePair("order", "1"));
                try {
                    String jsonStr = new LanbeliaRequest(getApplicationContext())
                    .getJSON(strParams, "comment", "api", "commentlist");
                    
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic CommentBean type that Gson needs to build
                    // the list items.
                    ResultCommentBean<CommentBean> result = gson.fromJson(jsonStr, new TypeToken<ResultCommentBean<CommentBean>>(){}.getType());
                    if (result != null) {
                        /*
                         * 如果返回成功
                         */
                        if (1 == result.getResult()) {
                            List<CommentBean> list = result.getData();
                            // start grows by the count actually returned, not by limit, so a short
                            // page moves the offset only that far.
                            start += result.getCount();
                            total = result.getTotal();
                            message = Message.obtain();
                            message.what = GET_COMMENT_LIST;
                            // the list is changed on the main thread, where the adapter is told
                            message.obj = list;
                            mHandler.sendMessage(message);
                            // 如果返回失败
                        } else if (result.getResult() == 0) {
                            message = Message.obtain();
                            message.what = TOAST_MESSAGE;
                            errorStr = result.getError_msg();
                            mHandler.sendMessage(message);
                        }
                    }

                    // 抛出异常处理
                } catch (Exception e) {
                    message = Message.obtain();
                    message.what = TOAST_MESSAGE;
                    // Only IOException and TimeoutException produce a toast; other exceptions are
                    // only printed.
                    if (e instanceof IOException) {
                        errorStr = mContext.getResources().getString(
                                R.string.error_network);
                        mHandler.sendMessage(message);
                    } else if (e instanceof TimeoutException) {
                        errorStr = mContext.getResources().getString(
                                R.string.error_timeout);
                        mHandler.sendMessage(message);
                    }
                    e.printStackTrace();
                } finally {
                    // Runs whatever the outcome, sending GET_COMMENT_LIST with no list to
                    // myHandler.
                    message = Message.obtain();
                    message.what = GET_COMMENT_LIST;
                    myHandler.sendMessage(message);
                }
            }
        }.start();
    }
}
