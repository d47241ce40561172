/*
 * Runs the registration screen: it checks the entered email and password, posts a registration
 * request, and on success logs in with the same credentials before opening a personal center
 * screen. Network replies arrive through JSONInterpret callbacks, and those callbacks only post
 * "what" codes to mHandler, which builds and dismisses every dialog. The steps run in a fixed
 * chain: register, then SUC_MESSAGE, then TO_LOGIN 1500 ms later, then login with GetLoginInfo,
 * then getUUID with getUUIDRequest, then REGISTER_SUCCESS. mUsername and mPassword are captured by
 * register and read again by login and GetLoginInfo, and the message field carries progress text
 * from launchProgress to the handler.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bririvio.personal.BririVioAppConfig;
import com.bririvio.personal.NullPersonCenterActivity;
import com.bririvio.personal.R;
import com.bririvio.personal.common.APIProtocol;
import com.bririvio.personal.common.SettingSPUtil;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.imove.MoviePersonalCenterActivity;
import com.bririvio.personal.json.JSONInterpret;
import com.bririvio.personal.json.JSONUtils;
import com.bririvio.personal.protocol.NetworkManager;
import com.bririvio.personal.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUI extends Activity implements View.OnClickListener, JSONInterpret {
    static final int AUTO_LOGIN = 1;// 自动登录

    private static final int REGISTER_FAILED = 0;// 注册失败
    private static final int REGISTER_SUCCESS = 1;// 注册成功
    /**
     * SUC_MESSAGE shows the success dialog, FAL_MESSAGE shows msg.obj as an error text, and
     * TO_LOGIN follows SUC_MESSAGE after 1500 ms to close that dialog and start the login.
     */
    private static final int SUC_MESSAGE = 2;
    private static final int FAL_MESSAGE = 3;
    private static final int TO_LOGIN = 4;
    private UserInfoSharedPreferences mSPUtil;
    /**
     * Text for the progress dialog; each launchProgress sets it before posting code 11, and case
     * 11 reads it.
     */
    private CharSequence message;
    private ProgressDialog mProgressDialog;
    private AlertDialog mSucAlertDialog;
    private AlertDialog mFailAlertDialog;
    private String appid = null;
    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private EditText mAgainPwdEdit;
    /**
     * Trimmed account entered in register; it is reused by the automatic login and saved to
     * preferences by GetLoginInfo.
     */
    private String mUsername;
    private String mPassword;
    private Button mOkBtn;
    private Button mCancelBtn;
    private Context mContext;
    /**
     * Launch extra "0" or "1" that chooses a plain or third-party registration and the screen that
     * cancel returns to.
     */
    private String isDitch;
    private NetworkManager networkManager;
    /**
     * Callbacks never touch views; they post codes here, so every dialog is created and dismissed
     * on the thread whose looper this handler was bound to when the activity was constructed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUC_MESSAGE:
                    // The success dialog cannot be cancelled; its custom layout is set after
                    // show() so it replaces the content the AlertDialog installs when it is shown.
                    mSucAlertDialog = new AlertDialog.Builder(mContext).create();
                    mSucAlertDialog.setCancelable(false);
                    mSucAlertDialog.show();
                    Window sucwindow = mSucAlertDialog.getWindow();
                    sucwindow.setContentView(R.layout.dlg_login);
                    TextView sucTv = (TextView) sucwindow.findViewById(R.id.dlg_text);
                    sucTv.setText(R.string.msg_register_success);
                    // Leaves the success text up for 1500 ms, then TO_LOGIN continues the chain.
                    sendEmptyMessageDelayed(TO_LOGIN, 1500);
                    break;
                case TO_LOGIN:
                    // mSucAlertDialog is set here because TO_LOGIN is only sent from the
                    // SUC_MESSAGE case; clearAllItem runs before login, so whatever it removes is
                    // gone before GetLoginInfo writes the new profile.
                    mSucAlertDialog.dismiss();
                    mSPUtil.clearAllItem();
                    login(mUsername, mPassword);
                    break;
                case FAL_MESSAGE:
                    // Error text comes from msg.obj, which register fills with a string resource
                    // and the interpret callbacks fill with the server's error_msg.
                    mFailAlertDialog = new AlertDialog.Builder(mContext).create();
                    mFailAlertDialog.setCancelable(false);
                    mFailAlertDialog.show();
                    Window falwindow = mFailAlertDialog.getWindow();
                    falwindow.setContentView(R.layout.dlg_login);
                    TextView falTv = (TextView) falwindow.findViewById(R.id.dlg_text);
                    falTv.setText((String) msg.obj);
                    // The progress dialog is dismissed so the error is not left behind it;
                    // REGISTER_FAILED then closes the error after 1500 ms.
                    if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    mHandler.sendEmptyMessageDelayed(REGISTER_FAILED, 1500);
                    break;
                case REGISTER_FAILED:
                    if (mFailAlertDialog != null && mFailAlertDialog.isShowing())
                        mFailAlertDialog.dismiss();
                    break;
                // Posted only from getUUIDRequest's finally block, so navigation waits until the
                // uuid request has been answered or has failed to parse.
                case REGISTER_SUCCESS:
                    if (mFailAlertDialog != null && mFailAlertDialog.isShowing()) {
                        mFailAlertDialog.dismiss();
                    }
                   if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                       mProgressDialog.dismiss();
                   }
                    junpToActivity();
                    // finish removes the registration screen, so Back from the personal center
                    // does not return here.
                    finish();
                    break;
                case 11:
                    // Indeterminate progress with the text from the message field;
                    // setCancelable(false) overrides the cancelable true passed to show.
                    mProgressDialog = ProgressDialog.show(mContext, null, message, true, true);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    break;
                case 22:
                    // Dismiss code posted by cancelProgress and by the error and uuid paths; the
                    // null and showing checks make repeated posts harmless.
                    if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);

        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        appid = getIntent().getStringExtra("APPID");
        mContext = this;
        mSPUtil = UserInfoSharedPreferences.getInstance(this);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(this);
        mOkBtn = (Button) findViewById(R.id.register_btn);
        mOkBtn.setOnClickListener(this);
        mAccountEdit = (EditText) findViewById(R.id.account);
        mPasswordEdit = (EditText) findViewById(R.id.password);
        mAgainPwdEdit = (EditText) findViewById(R.id.again_password);

        isDitch = getIntent().getStringExtra("isDitch");
        // Kept for getUUID; the other requests fetch the same singleton again through getInstance.
        networkManager = NetworkManager.getInstance(mContext);
    }

    /**
     * Picks the personal center by BririVioAppConfig.mAppId, which must parse as a decimal integer
     * or Integer.parseInt throws NumberFormatException. For example, "6" opens
     * MoviePersonalCenterActivity, "2" opens FoodPersonalCenterUI, 3, 8, 9, 10 and 11 open
     * NullPersonCenterActivity, and any other number, such as 1, opens PersonalCenterUI.
     */
    protected void junpToActivity() {
        Intent intent;
        int appId = Integer.parseInt(BririVioAppConfig.mAppId);// 应用的id
        switch (appId) {
            case 2:// 美食

                intent = new Intent(this, FoodPersonalCenterUI.class);
                startActivity(intent);
                break;
            case 3:// 交通违法
                intent = new Intent(this, NullPersonCenterActivity.class);
                startActivity(intent);
                break;
            case 6:// 影视
                intent = new Intent(this, MoviePersonalCenterActivity.class);
                startActivity(intent);
                break;
            case 8:// 燃气
                intent = new Intent(this, NullPersonCenterActivity.class);
                startActivity(intent);
                break;
            case 9:// 体育
                intent = new Intent(this, NullPersonCenterActivity.class);
                startActivity(intent);
                break;
            case 10:// 学习圈
                intent = new Intent(this, NullPersonCenterActivity.class);
                startActivity(intent);
                break;
            case 11:// 健康
                intent = new Intent(this, NullPersonCenterActivity.class);
                startActivity(intent);
                break;
            default:// 本地
                intent = new Intent(this, PersonalCenterUI.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (mCancelBtn == v) {
            if ("1".equals(isDitch)) {
                startActivity(new Intent(this, BindLoginUI.class));
                finish();
            } else if ("0".equals(isDitch)) {
                startActivity(new Intent(this, LoginUI.class));
                finish();
            }

        } else if (mOkBtn == v) {
            PublicUtil.hideSoftMethod(this);
            register();

        }

    }

    /**
     * Applies the checks in order, and the first one that fails posts FAL_MESSAGE with its text
     * and sends nothing. A request is sent only when every check passes and isDitch is "0" or "1";
     * the reply goes to this activity's interpret.
     */
    private void register() {

        mUsername = mAccountEdit.getText().toString().trim();
        mPassword = mPasswordEdit.getText().toString().trim();

        String againPwd = mAgainPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mUsername)) {
            Message message = new Message();
            message.obj = getString(R.string.msg_account_null);
            message.what = FAL_MESSAGE;
            mHandler.sendMessage(message);

        } else {

            // 判断邮箱格式
            String check = "\\w+(\\.\\w+)*@\\w+(\\.\\w+)+";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(mUsername);
            if (!matcher.matches()) {
                Message message = new Message();
                message.obj = getString(R.string.msg_email_error);
                message.what = FAL_MESSAGE;
                mHandler.sendMessage(message);
            } else if (TextUtils.isEmpty(mPassword)) {
                Message message = new Message();
                message.obj = getString(R.string.msg_password_null);
                message.what = FAL_MESSAGE;
                mHandler.sendMessage(message);

            } else if (mPasswordEdit.getText().length() < 6 || mPasswordEdit.getText().length() > 20) {
                Message message = new Message();
                message.obj = getString(R.string.msg_length_short);
                message.what = FAL_MESSAGE;
                mHandler.sendMessage(message);

            } else if (TextUtils.isEmpty(againPwd)) {

                Message message = new Message();
                message.obj = "确认密码不能为空哦~";
                message.what = FAL_MESSAGE;
                mHandler.sendMessage(message);
            } else if (!mPassword.equals(againPwd)) {
                Message message = new Message();
                message.obj = getString(R.string.msg_password_inconsistent);
                message.what = FAL_MESSAGE;
                mHandler.sendMessage(message);
            } else if (isDitch.equals("0")) {// 不是第三方登录
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("name", mUsername));
                params.add(new BasicNameValuePair("password", mPassword));
                params.add(new BasicNameValuePair("is_open", "0"));
                NetworkManager.getInstance(RegisterUI.this).asyncPostRequest(APIProtocol.REGISTER_URL, params, null, this);
            } else if (isDitch.equals("1")) {// 该账号为第三方登录账号
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("name", mUsername));
                params.add(new BasicNameValuePair("password", mPassword));
                params.add(new BasicNameValuePair("is_open", "1"));
                params.add(new BasicNameValuePair("userid", mSPUtil.getUserid_dsf()));
                params.add(new BasicNameValuePair("headface", mSPUtil.getHeadFace()));
                params.add(new BasicNameValuePair("gender", mSPUtil.getGender_dsf()));
                params.add(new BasicNameValuePair("type", mSPUtil.getType_dsf()));
                params.add(new BasicNameValuePair("nick_dsf", mSPUtil.getNick_dsf()));
                params.add(new BasicNameValuePair("memberid", mSPUtil.getMemberid_dsf()));
                params.add(new BasicNameValuePair("openid", mSPUtil.getOpenid_dsf()));
                params.add(new BasicNameValuePair("name_dsf", mSPUtil.getName_dsf()));
                params.add(new BasicNameValuePair("lastloginip", mSPUtil.getLastloginip_dsf()));
                params.add(new BasicNameValuePair("password_dsf", mSPUtil.getPassword_dsf()));
                NetworkManager.getInstance(RegisterUI.this).asyncPostRequest(APIProtocol.REGISTER_URL, params, null, this);

            }

        }

    }

    @Override
    public void interpret(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String result = obj.getString("result");
            if ("1".equals(result)) {
                mHandler.sendEmptyMessage(SUC_MESSAGE);

            } else {
                Message message = new Message();
                message.obj = obj.get("error_msg");
                message.what = FAL_MESSAGE;
                mHandler.sendMessage(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void launchProgress() {
        // The text must be stored before code 11 is posted, because case 11 reads the field and
        // not the message.
        message = getString(R.string.dlg_register);
        mHandler.sendEmptyMessage(11);

    }

    @Override
    public void cancelProgress() {
        // Dismisses the registration progress dialog through code 22.
        mHandler.sendEmptyMessage(22);

    }

    /**
     * Sends nothing when either value is empty; on the TO_LOGIN path both were already checked as
     * non-empty by register.
     */
    private void login(String username, String password) {
        if (!"".equals(username) && !"".equals(password)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("name", username));
            params.add(new BasicNameValuePair("password", password));
            NetworkManager.getInstance(RegisterUI.this).asyncPostRequest(APIProtocol.LOGIN_URL, params, null, new GetLoginInfo());

        }

    }

    /**
     * Handles the login reply. On success it stores the auto-login flag, the credentials and each
     * profile field, copies memberid into the static BririVioAppConfig.mMemberID, and then starts
     * the uuid request that leads to navigation. On failure it shows error_msg, and on a parse
     * error it only dismisses the progress dialog.
     */
    private class GetLoginInfo implements JSONInterpret {

        @Override
        public void interpret(String json) {
            try {

                JSONObject obj = new JSONObject(json);
                String result = obj.getString("result");

                if ("1".equals(result)) {
                    JSONObject data = obj.getJSONObject("data");
                    mSPUtil.setAutoLogin(1);
                    mSPUtil.setAccount(mUsername);// 保存用户名帐号
                    mSPUtil.setPassword(mPassword);
                    BririVioAppConfig.mMemberID = com.bririvio.personal.json.JSONUtils
                            .getString(data, "memberid");
                    mSPUtil.setMemberId(com.bririvio.personal.json.JSONUtils
                            .getString(data, "memberid"));
                    mSPUtil.setSchedule(com.bririvio.personal.json.JSONUtils
                            .getInt(data, "schedule"));
                    mSPUtil.setNickName(com.bririvio.personal.json.JSONUtils
                            .getString(data, "nick"));
                    mSPUtil.setGender(com.bririvio.personal.json.JSONUtils
                            .getInt(data, "gender"));
                    mSPUtil.setHeadFace(com.bririvio.personal.json.JSONUtils
                            .getString(data, "headface"));
                    mSPUtil.setBirthday(com.bririvio.personal.json.JSONUtils
                            .getLong(data, "birthday"));
                    mSPUtil.setArea(com.bririvio.personal.json.JSONUtils.getInt(
                            data, "area"));
                    mSPUtil.setStreet(com.bririvio.personal.json.JSONUtils
                            .getInt(data, "street"));
                    mSPUtil.setCommunity(com.bririvio.personal.json.JSONUtils
                            .getInt(data, "community"));
                    mSPUtil.setAddress(com.bririvio.personal.json.JSONUtils
                            .getString(data, "location"));
                    mSPUtil.setIntroduce(com.bririvio.personal.json.JSONUtils
                            .getString(data, "introduce"));
                    mSPUtil.setIntegral(com.bririvio.personal.json.JSONUtils
                            .getInt(data, "integral"));
                    mSPUtil.setConsume(com.bririvio.personal.json.JSONUtils
                            .getInt(data, "consume_count"));
                    mSPUtil.setIs_shop(com.bririvio.personal.json.JSONUtils
                            .getString(data, "is_shop"));
                    mSPUtil.setName(com.bririvio.personal.json.JSONUtils
                            .getString(data, "name"));
                    mSPUtil.setTalentUsePasword(com.bririvio.personal.json.JSONUtils.getString(data, "password"));
                    mSPUtil.setKey(com.bririvio.personal.json.JSONUtils
                            .getString(data, "key"));

                    mSPUtil.setCommonID(com.bririvio.personal.json.JSONUtils.getString(data, "common_id"));

                    Log.i("uuid", "getUUID start");
                    // Runs after setMemberId because getUUID sends mSPUtil.getMemberId() as the
                    // userid parameter.
                    getUUID("10");
                    Log.i("uuid", "getUUID finish");

                    // Only a JSON object counts as a bound Weibo account; any other value, such as
                    // false or a string, stores "false". data.get throws JSONException when the
                    // key is absent, which reaches the catch block after getUUID has already been
                    // sent.
                    Object object = data.get("weibo_open_user");
                    if (object instanceof JSONObject) {
                        JSONObject mSina = (JSONObject) object;
                        mSPUtil.setBindSina("true");
                        mSPUtil.setSinaUid(com.bririvio.personal.json.JSONUtils
                                .getString(mSina, "userid"));
                        mSPUtil.setSinaAccount(com.bririvio.personal.json.JSONUtils
                                .getString(mSina, "nick"));
                    } else {
                        mSPUtil.setBindSina("false");
                    }
                    // Same rule as for Weibo, but the QQ and Renren flags are stored as booleans.
                    Object object_qq = data.get("qq_open_user");
                    if (object_qq instanceof JSONObject) {
                        JSONObject mQq = (JSONObject) object_qq;
                        mSPUtil.setBindQq(true);
                        mSPUtil.setQqUid(com.bririvio.personal.json.JSONUtils
                                .getString(mQq, "userid"));
                        mSPUtil.setQqAccount(com.bririvio.personal.json.JSONUtils
                                .getString(mQq, "nick"));
                    } else {
                        mSPUtil.setBindQq(false);
                    }
                    Object object_rr = data.get("renren_open_user");
                    if (object_rr instanceof JSONObject) {
                        JSONObject mRr = (JSONObject) object_rr;
                        mSPUtil.setBindRr(true);
                        mSPUtil.setRrUid(com.bririvio.personal.json.JSONUtils
                                .getString(mRr, "userid"));
                        mSPUtil.setRrAccount(com.bririvio.personal.json.JSONUtils
                                .getString(mRr, "nick"));
                    } else {
                        mSPUtil.setBindRr(false);
                    }

                } else {
                    Message message = new Message();
                    message.obj = (obj.get("error_msg"));
                    message.what = FAL_MESSAGE;
                    mHandler.sendMessage(message);

                }

            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(22);
            }

        }

        @Override
        public void launchProgress() {
            // Reuses code 11 with the login text, so the progress dialog reappears during login.
            message = getString(R.string.dlg_login);
            mHandler.sendEmptyMessage(11);
        }

        /**
         * Left empty, so the login progress dialog stays up until getUUIDRequest posts code 22.
         */
        @Override
        public void cancelProgress() {
        }

    }

    /**
     * Fetches the preferences instance again and asks the ad host's getad endpoint for a single
     * item (num 1). It sends the given pid and the stored member id, and getUUIDRequest handles
     * the reply.
     */
    public void getUUID(String id) {
        Log.i("uuid", "getUUID ");
        mSPUtil = UserInfoSharedPreferences.getInstance(mContext);
        List<NameValuePair> adParams = new ArrayList<NameValuePair>();
        adParams.add(new BasicNameValuePair("pid", id));
        adParams.add(new BasicNameValuePair("userid", mSPUtil.getMemberId()));
        adParams.add(new BasicNameValuePair("num", "1"));
        String url = APIProtocol.AD_HOST_URL + "/index.php?m=Topic&c=api&a=getad";
        networkManager.asyncPostRequest(url, adParams, null, new getUUIDRequest());
    }

    /**
     * uuid is read when getUUID constructs this object, so it holds the value stored for the
     * member id at that moment.
     */
    class getUUIDRequest implements JSONInterpret {
        SettingSPUtil adSPUtil = new SettingSPUtil(mContext);
        String uuid = mSPUtil.getUUID(mSPUtil.getMemberId());

        @Override
        public void interpret(String json) {
            Log.i("uuid", "getUUID json=" + json);
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.has("uuid") && obj.get("uuid") != null) {
                    // A stored uuid is replaced only when it is "0"; any other stored value is
                    // kept and the server's value is ignored.
                    if ("0".equals(uuid)) {
                        uuid = String.valueOf(obj.get("uuid"));
                        mSPUtil.setUUID(mSPUtil.getMemberId(), uuid);
                    }
                    Log.i("uuid", "LoginUI mSPUtil.getMemberId()=" + mSPUtil.getMemberId());
                    Log.i("uuid", "LoginUI uuid=" + uuid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs whether parsing succeeds or not, so navigation always follows the uuid
                // reply. REGISTER_SUCCESS already dismisses the progress dialog, so the 22 posted
                // after it finds nothing showing.
                mHandler.sendEmptyMessage(REGISTER_SUCCESS);// 跳转到个人信息界面
                Log.i("uuid", "LoginUI Success uuid=" + uuid);
                mHandler.sendEmptyMessage(22);
            }

        }

        @Override
        public void launchProgress() {
        }

        @Override
        public void cancelProgress() {
            // Also dismisses the progress dialog if the network layer cancels progress for this
            // request.
            mHandler.sendEmptyMessage(22);
        }
    }
}
