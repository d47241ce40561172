/*
 * Base for personal-center screens: it shows a header, a profile-completion line, a message box
 * button and a points view, and adds a subclass layout into the body. On creation it posts a login
 * with the account and password stored in UserInfoSharedPreferences. The login and unbind
 * callbacks write the reply into those preferences and post codes to mHandler. The handler
 * refreshes the views and shows or hides one shared progress dialog. Subclasses must call setLayou
 * before super.onCreate and must implement onLoginSuccess.
 */
package com.bririvio.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.bririvio.personal.centerview.IntegralInquiry;
import com.bririvio.personal.centerview.MessageBoxButton;
import com.bririvio.personal.centerview.PersonalInfo;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.imove.BaseActivity;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.network.LoginAsyncTask;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.ToastUtil;
import com.bririvio.personal.widget.PersonalCenterHeadView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心基类：头像、待办信息、消息盒子、积分查询。
 * 子类通过setLayou()添加自己的布局。
 */
public abstract class BaseCenterActivity extends BaseActivity implements LoginAsyncTask.OnLoginFinishListener {
    protected Context mContext;
    protected UserInfoSharedPreferences mSPUtil;
    /**
     * These are message codes handled by mHandler. The literals 11 and 22 in the switch are also
     * codes (show and hide the progress dialog), so every code must stay distinct.
     */
    protected final static short SIGIN_SUCCESS = 17;
    protected final static int REMOVE = 7;
    protected final static int REMOVE_F = 10;
    protected final static short BIND = 2;
    protected final static short MODIFY = 9;
    private LinearLayout bodyLayout;
    private PersonalCenterHeadView headView;
    private PersonalInfo personalInfoView;
    private MessageBoxButton boxButton;
    private IntegralInquiry integralInquiry;
    private ProgressDialog mProgressDialog;
    /**
     * Resource id of the subclass layout; 0 means setLayou was not called.
     */
    private int selfLayout;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * activity. Network callbacks post codes here so that view updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SIGIN_SUCCESS:
                    initData();// 刷新个人中心信息
                    // The points come from preferences, which GetLoginInfo updates just before it
                    // posts this code.
                    integralInquiry.setPoint(mSPUtil.getIntegral() + "分");// 显示积分
                    headView.initView();
                    break;
                case REMOVE:
                    initData();
                    break;
                case REMOVE_F:
                    ToastUtil.shortToast(mContext, "解除绑定失败");
                    break;
                case 22:// 关闭进度框
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 11:// 显示进度框
                    // The dialog is created once and then reused. It cannot be closed by back or
                    // by an outside touch, so only code 22 dismisses it.
                    if (mProgressDialog == null) {
                        mProgressDialog = ProgressDialog.show(mContext, null,
                                getString(R.string.dlg_process), true, true);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                    } else {
                        mProgressDialog.show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        // The view lookups in getData depend on this layout being set first.
        setContentView(R.layout.activity_base_person_center);
        getData();
        super.onCreate(savedInstanceState);
    }

    private void getData() {
        personalInfoView = (PersonalInfo) findViewById(R.id.center_personal_info);
        boxButton = (MessageBoxButton) findViewById(R.id.center_personal_messagebox);
        integralInquiry = (IntegralInquiry) findViewById(R.id.integralInquiry_view);
        mSPUtil = UserInfoSharedPreferences.getInstance(this);
        login(mSPUtil.getAccount(), mSPUtil.getPassword());
        headView = (PersonalCenterHeadView) findViewById(R.id.base_persion_center_head);
        bodyLayout = (LinearLayout) findViewById(R.id.center_body);

        // Throws when setLayou was not called before onCreate. Otherwise the subclass layout is
        // inflated with no parent and added to the body.
        if (selfLayout != 0) {
            bodyLayout.addView(View.inflate(mContext, selfLayout, null));
            return;
        } else {
            throw new RuntimeException("请在调用父类的oncreat()之前，设置setLayou（）方法");
        }
    }

    /**
     * 设置自己的布局
     *
     * @param selfLayout
     */
    public void setLayou(int selfLayout) {
        this.selfLayout = selfLayout;
    }

    @Override
    protected void onResume() {
        // Each time the screen returns, the visible fields are refreshed from stored preferences,
        // before any new login reply arrives.
        boxButton.reSetFlag();
        setSchedule();
        integralInquiry.setPoint(mSPUtil.getIntegral() + "分");
        headView.initView();
        super.onResume();
    }

    private void login(String username, String password) {
        // Only empty strings skip the request; null values pass this check.
        if (!"".equals(username) && !"".equals(password)) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("name", username));
            pairs.add(new BasicNameValuePair("password", password));

            NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.LOGIN_URL, pairs, null,
                    new GetLoginInfo());
        }
    }

    /**
     * 解除绑定
     */
    public void removeBind() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("userid", mSPUtil.getSinaUid()));
        NetworkManager.getInstance(this).asyncPostRequest(APIProtocol.REMOVE_BIND_URL, pairs, null,
                new ReMoveBindInterpret());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only a RESULT_OK result triggers a refresh.
        if (resultCode == Activity.RESULT_OK) {
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置待办事项
     */
    private void setSchedule() {
        int num = mSPUtil.getSchedule();
        // Zero shows the empty-profile text. Any other value shows the completion string, then the
        // number and a percent sign; for example, 60 gives the completion text followed by 60%.
        if (num == 0) {
            personalInfoView.setText(getString(R.string.msg_write_null));
        } else {
            personalInfoView.setText(getString(R.string.msg_complete) + num + "%");
        }
    }

    /**
     * Handles the login reply. On result "1" it copies each profile field from data into
     * preferences and sets the global member id. It then posts SIGIN_SUCCESS and marks this
     * activity's result as OK. Any other result does nothing, and a JSONException is only printed.
     */
    private class GetLoginInfo implements JSONInterpret {
        @Override
        public void interpret(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                String s = obj.getString("result");

                if ("1".equals(s)) {
                    JSONObject objdata = obj.getJSONObject("data");
                    BririVioAppConfig.mMemberID = JSONUtils.getString(objdata, "memberid");
                    mSPUtil.setMemberId(JSONUtils.getString(objdata, "memberid"));
                    mSPUtil.setSchedule(JSONUtils.getInt(objdata, "schedule"));
                    mSPUtil.setNickName(JSONUtils.getString(objdata, "nick"));
                    mSPUtil.setGender(JSONUtils.getInt(objdata, "gender"));
                    mSPUtil.setHeadFace(JSONUtils.getString(objdata, "headface"));
                    mSPUtil.setBirthday(JSONUtils.getLong(objdata, "birthday"));
                    mSPUtil.setArea(JSONUtils.getInt(objdata, "area"));
                    mSPUtil.setStreet(JSONUtils.getInt(objdata, "street"));
                    mSPUtil.setCommunity(JSONUtils.getInt(objdata, "community"));
                    mSPUtil.setAddress(JSONUtils.getString(objdata, "location"));
                    mSPUtil.setIntroduce(JSONUtils.getString(objdata, "introduce"));
                    mSPUtil.setIntegral(JSONUtils.getInt(objdata, "integral"));
                    mSPUtil.setConsume(JSONUtils.getInt(objdata, "consume_count"));
                    mSPUtil.setName(JSONUtils.getString(objdata, "name"));
                    mSPUtil.setTalentUsePasword(JSONUtils.getString(objdata, "password"));
                    mSPUtil.setKey(JSONUtils.getString(objdata, "key"));
                    mSPUtil.setCommonID(JSONUtils.getString(objdata, "common_id"));
                    // org.json get throws JSONException when the key is absent, and the catch then
                    // skips the success message below. A value that is a JSONObject means a bound
                    // Sina account; any other value marks it unbound.
                    Object object_sina = objdata.get("weibo_open_user");
                    if (object_sina instanceof JSONObject) {
                        JSONObject mSina = (JSONObject) object_sina;
                        mSPUtil.setBindSina("true");
                        mSPUtil.setSinaUid(JSONUtils.getString(mSina, "userid"));
                        mSPUtil.setSinaAccount(JSONUtils.getString(mSina, "nick"));
                    } else {
                        mSPUtil.setBindSina("false");
                    }
                    mHandler.sendEmptyMessage(SIGIN_SUCCESS);
                    // Lets a caller that started this activity for a result receive RESULT_OK.
                    setResult(Activity.RESULT_OK);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void launchProgress() {
            // The progress callbacks go through mHandler, so the dialog is shown and hidden on the
            // handler's thread.
            mHandler.sendEmptyMessage(11);
        }

        @Override
        public void cancelProgress() {
            mHandler.sendEmptyMessage(22);
        }
    }

    /**
     * Handles the unbind reply. Result "1" posts REMOVE and clears the stored Sina bind fields.
     * Result "0" posts REMOVE_F, which shows a failure toast. Any other result is ignored.
     */
    class ReMoveBindInterpret implements JSONInterpret {
        @Override
        public void interpret(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                String result = obj.getString("result");
                if ("1".equals(result)) {
                    mHandler.sendEmptyMessage(REMOVE);
                    mSPUtil.setBindSina("false");
                    mSPUtil.setSinaUid("");
                    mSPUtil.setSinaAccount("");
                } else if ("0".equals(result)) {
                    mHandler.sendEmptyMessage(REMOVE_F);
                }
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

    /**
     * Declared abstract again so that every concrete subclass must supply the login-success
     * callback from LoginAsyncTask.OnLoginFinishListener.
     */
    @Override
    public abstract void onLoginSuccess();

}
