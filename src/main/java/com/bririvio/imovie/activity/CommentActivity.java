/*
 * Lets a user rate a movie and post a text comment through the postcomment API, and optionally
 * share the text as a microblog post. The send button checks the text, posts the comment on a
 * background thread and, when the share box is checked, also fires an asynchronous share request
 * whose reply arrives in interpret. mHandler, created on the main thread, shows and hides the
 * progress dialog and reports both outcomes with toasts; a successful comment sets result code 100
 * and closes the screen. Ticking the share box walks the user through login and then account
 * binding via onActivityResult.
 */
package com.bririvio.imovie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.ToCommResultBean;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LanbeliaRatingBar;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.personal.activity.BindAccountUI;
import com.bririvio.personal.activity.LoginUI;
import com.bririvio.personal.bean.MovieListBean;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.protocol.NetworkManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我要评论，发送评论的接口
 */
public class CommentActivity extends BaseActivity implements JSONInterpret {
    /*********************************
     * 常量
     *********************************/
    private static final int LOGIN = 111;
    /**
     * BIND and LOGIN are request codes for startActivityForResult; the rest, together with the
     * literals 11 and 22, are mHandler message codes.
     */
    private static final int BIND = 112;
    private static final int COMMIT_FAILED = 113;
    private static final int TOAST_MESSAGE = 114;
    private static final int COMMIT_SUCCESS = 115;
    /**
     * Twice the star rating; it stays 10 if the user never touches the bar.
     */
    private float rating = 10;
    /*********************************
     * 参数
     *********************************/
    private ToCommResultBean resultBean;

    private TextView ratingBarText;
    private EditText editText;
    private LoadingDataDialog mProgressDialog;

    /*********************************
     * 控件／视图
     *********************************/
    private LanbeliaRatingBar ratingBar;
    private MovieListBean movieBean;
    private Activity mContext;
    private CheckBox checkBox;
    private String content;
    /**
     * Set in onCreate and used in onDestroy to report how long the screen was open.
     */
    private long startTime;

    /**
     * Cleared while a comment post is running so repeated taps on send start no second thread; the
     * worker's finally block sets it back.
     */
    private boolean canSendToInternet;

    private UserInfoSharedPreferences mSPUtil;

    /*********************************
     * 方法
     *********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        canSendToInternet = true;
        setContentView(R.layout.activity_comment);
        // movieBean must be in the Intent, since sendMessage reads its movie id.
        movieBean = (MovieListBean) getIntent().getSerializableExtra("movieBean");
        mSPUtil = UserInfoSharedPreferences.getInstance(this);
        mContext = this;
        super.onCreate(savedInstanceState);
    }


    @Override
    public void findViewById() {
        ((TextView) findViewById(R.id.layout_merge_head_tital_tv)).setText("我要评论");
        ((ImageView) findViewById(R.id.layout_merge_head_right_iv)).setImageResource(R.drawable.activity_comment_send);
        ratingBar = (LanbeliaRatingBar) findViewById(R.id.activity_comment_rating_bar);
        ratingBarText = (TextView) findViewById(R.id.activity_comment_rating_bar_tv);
        editText = (EditText) findViewById(R.id.activity_comment_edittext);
        checkBox = (CheckBox) findViewById(R.id.activity_comment_edittext_cb);

    }

    @Override
    public void initData() {

        // The share box always starts unchecked, so sharing needs an explicit tap that runs the
        // login and binding checks.
        checkBox.setChecked(false);
    }

    @Override
    public void setListener() {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingTemp, boolean fromUser) {
                // Example: 3.5 stars gives rating 7.0 and the label "7.0分".
                rating = (ratingTemp * 2);
                ratingBarText.setText(rating + "分");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_merge_head_left_iv:
                finish();
                break;
            case R.id.layout_merge_head_right_iv:
                content = editText.getText().toString();
                // Whitespace-only text counts as empty, but the untrimmed text is what gets
                // posted.
                if (TextUtils.isEmpty(content.trim())) {
                    ImovieToast.show(this, "对不起，发表内容不能为空");
                } else {
                    sendMessage();
                    if (checkBox.isChecked()) {
                        List<NameValuePair> paramsW = new ArrayList<NameValuePair>();
                        paramsW.add(new BasicNameValuePair("userid", mSPUtil.getSinaUid()));
                        paramsW.add(new BasicNameValuePair("type", "1"));
                        // The shared text is capped: a 200-character comment is cut to its first
                        // 139 characters, while 140 or fewer are sent whole. This share runs
                        // independently of the comment post.
                        paramsW.add(new BasicNameValuePair("message", content.length() > 140 ? content.substring(0, 139) : content));
                        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.SHARE_URL, paramsW, null, this);
                    }

                }
                break;
            case R.id.activity_comment_edittext_cb_ll:
                // Clicking the row flips the box; only turning it on checks login (member id "0")
                // and then the getBindSina flag, each via a result screen.
                boolean isCbCheck = checkBox.isChecked();
                checkBox.setChecked(!isCbCheck ? true : false);
                if (checkBox.isChecked()) {
                    if ("0".equals(mSPUtil.getMemberId())) {
                        Intent intent = new Intent(this, LoginUI.class);
                        startActivityForResult(intent, LOGIN);
                    } else {
                        if (!"true".equals(mSPUtil.getBindSina())) {
                            Intent intent = new Intent(this, BindAccountUI.class);
                            startActivityForResult(intent, BIND);
                        }
                    }
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A cancelled binding (result 0) unchecks the box; a successful login still needs binding,
        // so it chains to the bind screen, while any other login result unchecks.
        if (requestCode == BIND) {
            // 绑定新浪微博
            if (resultCode == 0) {
                checkBox.setChecked(false);
            }
        } else if (requestCode == LOGIN) {
            if (resultCode == RESULT_OK) {
                if (!"true".equals(mSPUtil.getBindSina())) {
                    Intent intent;
                    intent = new Intent(this, BindAccountUI.class);
                    startActivityForResult(intent, BIND);
                }
            } else {
                checkBox.setChecked(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendMessage() {
        if (canSendToInternet) {
            canSendToInternet = false;
            new Thread() {
                @Override
                public void run() {
                    // Asks the main-thread handler to show the progress dialog, since views cannot
                    // be touched from this worker thread.
                    mHandler.sendEmptyMessage(11);
                    ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
                    strParams.add(new BasicNameValuePair("contentid", movieBean.getMovieid()));
                    strParams.add(new BasicNameValuePair("userid", mSPUtil.getMemberId()));
                    strParams.add(new BasicNameValuePair("avatarurl", mSPUtil.getHeadFace()));
                    strParams.add(new BasicNameValuePair("content", content));
                    // Float concatenation sends "10.0" for the default rating.
                    strParams.add(new BasicNameValuePair("star", rating + ""));
                    strParams.add(new BasicNameValuePair("moduleid", "6"));
                    try {
                        String comResulstStr = new LanbeliaRequest(CommentActivity.this).getJSON(strParams, "comment",
                                "api", "postcomment");

                        resultBean = new Gson().fromJson(comResulstStr, new TypeToken<ToCommResultBean>() {
                        }.getType());
                    } catch (Exception e) {
                        message = Message.obtain();
                        // Queued before message 22 on the same handler, so the error toast appears
                        // before the comment result is reported.
                        message.what = TOAST_MESSAGE;
                        if (e instanceof IOException) {
                            errorStr = mContext.getResources().getString(R.string.error_network);
                            mHandler.sendMessage(message);
                        } else if (e instanceof TimeoutException) {
                            errorStr = mContext.getResources().getString(R.string.error_timeout);
                            mHandler.sendMessage(message);
                        }

                        e.printStackTrace();
                    } finally {
                        // Always runs, so the dialog is dismissed and a result toast shown even
                        // after an error; the check in message 22 reads resultBean.
                        mHandler.sendEmptyMessage(22);
                        canSendToInternet = true;
                    }
                }
            }.start();
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // The dialog is created once and reused across attempts.
                    if (mProgressDialog == null) {
                        mProgressDialog = new LoadingDataDialog(mContext);
                    }
                    mProgressDialog.show();
                    break;
                case 22:
                    if (resultBean != null) {
                        // Success sets result code 100 for the caller and finishes; any other
                        // result, or no parsed reply, shows a failure toast.
                        if (resultBean.getResult() == 1) {
                            ImovieToast.show(mContext, "发布评论成功");

                            setResult(100);
                            finish();
                        } else {
                            ImovieToast.show(mContext, "发布评论失败");
                        }
                    } else {
                        ImovieToast.show(mContext, "发布评论失败");
                    }
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case TOAST_MESSAGE:

                    ImovieToast.show(mContext, errorStr);
                    break;

                case COMMIT_FAILED:
                    ImovieToast.show(mContext, "微博分享失败");
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case COMMIT_SUCCESS:
                    ImovieToast.show(mContext, "微博分享成功");
                    break;
            }
        }
    };

    /**
     * Receives the share reply; result "1" means success. A body without result, or one that is
     * not valid JSON, is only logged, so no toast appears.
     */
    @Override
    public void interpret(String json) {

        try {
            JSONObject jsonObj = new JSONObject(json);

            String result = jsonObj.getString("result");
            if ("1".equals(result)) {
                mHandler.sendEmptyMessage(COMMIT_SUCCESS);
            } else {
                mHandler.sendEmptyMessage(COMMIT_FAILED);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The JSONInterpret progress hooks are left empty, so the share request shows no progress of
     * its own.
     */
    @Override
    public void launchProgress() {
    }

    @Override
    public void cancelProgress() {
    }

    @Override
    protected void onDestroy() {
        // Reports the milliseconds since onCreate under the new_comment event.
        MobclickAgent.onEventDuration(mContext, "new_comment", System.currentTimeMillis() - startTime);
        super.onDestroy();
    }
}
