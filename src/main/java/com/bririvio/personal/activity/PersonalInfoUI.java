/*
 * Shows the signed-in user's profile, read from UserInfoSharedPreferences, and opens
 * PersonalInfoEditUI to change it. onCreate binds the views and listeners once. initData refills
 * every field from the stored values on each onResume and again after a successful edit result. A
 * successful edit sets isChange, and the back key then passes RESULT_OK to the activity that
 * started this one, so the caller can tell the profile changed.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.db.UserInfoSharedPreferences;
import com.bririvio.personal.util.AsyncImageLoader;

/**
 * 个人信息
 */
public class PersonalInfoUI extends Activity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult when opening the edit screen; a result counts
     * as an edit only when its request code equals this value.
     */
    private static final short TO_EDTET = 33;

    /**
     * Set once an edit returns RESULT_OK and never cleared; backAction reads it to decide whether
     * to report RESULT_OK.
     */
    private boolean isChange = false;

    private Button mBackBtn;

    private Button mEditBtn;

    private TextView mTxtAcountNum;

    private TextView mTxtNickName;

    private TextView mTxtGender;

    private TextView mTxtAge;

    private TextView mTxtAddress;

    private TextView mTxtDomain;

    private ImageView mIVHeadface;

    private UserInfoSharedPreferences mSPUtil;

    private Context mContext;

    private AsyncImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_info);

        // mContext and both helpers must exist before onResume runs initData, which uses them to
        // load the avatar and the stored values.
        mContext = this;
        mImageLoader = AsyncImageLoader.getInstance();
        mSPUtil = UserInfoSharedPreferences.getInstance(this);
        initView();
        setListener();
    }

    private void initView() {
        mBackBtn = (Button) this.findViewById(R.id.back_btn);
        mEditBtn = (Button) this.findViewById(R.id.edit_btn);

        mTxtAcountNum = (TextView) this.findViewById(R.id.account_number);
        mTxtNickName = (TextView) this.findViewById(R.id.nickname);
        mTxtGender = (TextView) this.findViewById(R.id.gender);
        mTxtAge = (TextView) this.findViewById(R.id.age);
        mTxtAddress = (TextView) this.findViewById(R.id.address);

        mTxtDomain = (TextView) this.findViewById(R.id.domain);

        mIVHeadface = (ImageView) this.findViewById(R.id.headface_image);
    }

    private void setListener() {
        mBackBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
    }

    /**
     * Empty values fall back in two ways: the head face and account leave the layout's existing
     * content, while the other fields show the unknown or placeholder text.
     */
    private void initData() {
        String headFace = mSPUtil.getHeadFace();
        if (!"".equals(headFace)) {
            mImageLoader.getAvatarImage(mContext, headFace, mIVHeadface);
        }

        String accountNum = mSPUtil.getAccount();
        if (!"".equals(accountNum)) {
            mTxtAcountNum.setText(accountNum);
        }

        String nickName = mSPUtil.getNickName();
        if (!"".equals(nickName)) {
            mTxtNickName.setText(nickName);
        } else {
            mTxtNickName.setText(R.string.msg_unkown);
        }

        int gender = mSPUtil.getGender();
        if (gender == 1) {
            mTxtGender.setText(R.string.txt_man);
        } else if (gender == 2) {
            mTxtGender.setText(R.string.txt_woman);
        } else {
            mTxtGender.setText(R.string.msg_unkown);
        }
        
        // The birthday is stored in seconds, hence the multiplication by 1000, and zero means
        // unset. Age is the elapsed milliseconds divided down to days, then by 365 with integer
        // truncation, so 3650 elapsed days gives 10 and 729 days gives 1.
        long birthday = mSPUtil.getBirthday();
        if (birthday != 0L) {
            int age = (int) ((System.currentTimeMillis() - birthday * 1000) / 24 / 60 / 60 / 1000 / 365);
            mTxtAge.setText(new StringBuilder(String.valueOf(age)).toString());
        }else{
            mTxtAge.setText(R.string.msg_unkown);
        }

        String address = mSPUtil.getAddress();
        if (!"".equals(address)) {
            mTxtAddress.setText(address);
        }else{
            mTxtAddress.setText(R.string.msg_unkown);
        }

        String introduce = mSPUtil.getIntroduce();
        // An introduction of "0", after trimming, is treated the same as empty and shown as the
        // gray placeholder. The color is set in both branches because the view may still carry the
        // color from an earlier call.
        if(TextUtils.isEmpty(introduce)||"0".equals(introduce.trim())){
            mTxtDomain.setTextColor(Color.GRAY);
            mTxtDomain.setText(R.string.txt_domain_null);
        }else{
            mTxtDomain.setTextColor(Color.BLACK);
            mTxtDomain.setText(introduce);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, including the first start, so values saved elsewhere
        // appear without extra wiring.
        initData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (mBackBtn == v) {
            finish();

        } else if (mEditBtn == v) {
            Intent editIntent = new Intent(this, PersonalInfoEditUI.class);
            startActivityForResult(editIntent, TO_EDTET);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed: a cancelled edit or a result for another request code leaves the
        // screen and isChange as they were. The initData call here is repeated by onResume, which
        // follows.
        if (resultCode == RESULT_OK && requestCode == TO_EDTET) {
            initData();
            isChange = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so the result can be set before finishing; the on-screen
        // back button calls finish directly and sets no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void backAction() {
        if (isChange) {
            this.setResult(RESULT_OK);
        }
        finish();
    }
}
