/*
 * Loads a bank card payment page from the ccbURL Intent extra into a WebView and closes with a
 * result once a page reports that the bank debit succeeded. The WebViewClient shows a loading
 * dialog while pages load. After each page finishes, it injects script that passes the page's
 * visible text to the bridge registered as local_obj. The bridge sets isSuccess when the text
 * contains the debit success phrase, derives RESULT_OK or RESULT_CANCELED, and posts
 * MSG_WHAT_RETURN so the UI thread destroys the WebView and finishes. Until then, back steps
 * through WebView history or closes the screen.
 */
package com.bririvio.imovie.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.view.LoadingDataDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡支付
 * 
 * 
 */
public class PaymentOrderCCBActivity extends BaseActivity{

    private WebView webvPayOrder;
    /**
     * Last SSL error handler received; page start and page finish call proceed on it whenever it
     * is set.
     */
    private SslErrorHandler mHandler;
    private LoadingDataDialog loadingDataDialog;
    private static final int MSG_WHAT_RETURN = 10;
    /**
     * Written from the JavaScript bridge and never reset; once true, back navigation is ignored
     * and new pages are hidden.
     */
    private boolean isSuccess = false;
    /**
     * Set on every page start and never cleared here, so after the first page start, each finished
     * page hides the dialog.
     */
    private boolean loadingShowFlag = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_WHAT_RETURN:
                // The loading dialog is not dismissed on this path; the WebView must not be used
                // after this message.
                webvPayOrder.destroy();
                finish();
                break;
            default:
                break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment_order);
        /*
         * 设置该页面默认的返回结果
         */
        this.setResult(Activity.RESULT_FIRST_USER);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViewById() {
        webvPayOrder = (WebView) findViewById(R.id.webvPayOrder);
    }

    @Override
    public void initData() {
        // Null when the extra is absent; the URL is loaded exactly as given.
        String url = this.getIntent().getStringExtra("ccbURL");
        webvPayOrder.setFocusable(true);
        webvPayOrder.getSettings().setPluginState(WebSettings.PluginState.ON);
        webvPayOrder.getSettings().setPluginsEnabled(true);
        webvPayOrder.getSettings().setJavaScriptEnabled(true);
        // 绑定INjavascript接口
        webvPayOrder.addJavascriptInterface(new InJavaScriptLocalObj(),
                "local_obj");
        // 设置可以支持缩放
        webvPayOrder.getSettings().setSupportZoom(true);
        webvPayOrder.getSettings().setSavePassword(false);
        webvPayOrder.getSettings().setSaveFormData(false);
        // 设置出现缩放工具
        webvPayOrder.getSettings().setBuiltInZoomControls(true);
        webvPayOrder.getSettings().setUseWideViewPort(true);

        webvPayOrder.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // After a success result, any further page load hides the WebView.
                if (isSuccess) {
                    webvPayOrder.setVisibility(View.GONE);
                }
                loadingShowFlag = true;
                showLoadingDialog();
                if (mHandler != null) {
                    mHandler.proceed();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Logs every finished URL under the CCB/URL tag.
                Log.i("CCB/URL", url);
                if (loadingShowFlag) {
                    dismissLoadingDialog();
                }
                if (mHandler != null) {
                    mHandler.proceed();
                }
                // Passes the page's visible text to showSource, so every finished page is checked
                // for the debit success phrase.
                view.loadUrl("javascript:window.local_obj.showSource(document.documentElement.innerText);");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                // The handler is cancelled here, and proceed is called on the stored reference at
                // the next page start or finish; the dialog is dropped and created again on
                // demand.
                mHandler = handler;
                if (loadingDataDialog != null) {
                    loadingDataDialog.dismiss();
                    loadingDataDialog = null;
                }
                handler.cancel(); // 证书错误时取消加载
            }

        });
        // Links are not intercepted, so navigation follows the WebView's default handling.
        webvPayOrder.loadUrl(url);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.payment_back:
            // After success the back button does nothing, because the bridge is closing the
            // screen.
            if (!isSuccess) {
                if (webvPayOrder.canGoBack()) {
                    webvPayOrder.goBack();
                } else {
                    handler.sendEmptyMessage(MSG_WHAT_RETURN);
                }
            }

            break;
        default:
            break;
        }
    }

    /**
     * 隐藏加载提示框
     */
    private void dismissLoadingDialog() {
        if (loadingDataDialog != null) {
            try {
                loadingDataDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示加载提示框
     */
    private void showLoadingDialog() {
        // Created lazily, and created again after an SSL error sets it to null.
        if (loadingDataDialog == null) {
            loadingDataDialog = new LoadingDataDialog(this);
        }
        if (!loadingDataDialog.isShowing()) {
            loadingDataDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by returning true; other keys get the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isSuccess) {
                if (webvPayOrder.canGoBack()) {
                    webvPayOrder.goBack();
                } else {
                    handler.sendEmptyMessage(MSG_WHAT_RETURN);
                }
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    final class InJavaScriptLocalObj {
        /**
         * Called from JavaScript on a thread that is not the UI thread; closing is posted to the
         * handler rather than done here.
         */
        @JavascriptInterface
        public void showSource(String html) {
            // Logs the full text of each finished page.
            Log.i("CCB/HTML", html);
            /*
             * 如果交易成功，将之前的标志改为true
             */
            if (html.contains("银行扣款成功")) {
                isSuccess = true;
            }
            /*
             * 如果交易已经成功
             */
            if (isSuccess) {
                try {
                    // {"result":1} gives RESULT_OK; {"result":0,"error_msg":"x"} gives
                    // RESULT_CANCELED with error_msg "x". A missing result reads as 0.
                    JSONObject objectStr = new JSONObject(html);
                    int result_code = objectStr.optInt("result");
                    Log.i("result_code", result_code + "");
                    // result 为 1 表示成功
                    if (result_code == 1) {
                        PaymentOrderCCBActivity.this.setResult(Activity.RESULT_OK);

                    } else {
                        /*
                         * 返回错误结果
                         */
                        Intent intent = new Intent();
                        intent.putExtra("error_msg",
                                objectStr.optString("error_msg"));
                        Log.i("error_msg", objectStr.optString("error_msg"));
                        PaymentOrderCCBActivity.this.setResult(
                                Activity.RESULT_CANCELED, intent);
                    }
                    handler.sendEmptyMessage(MSG_WHAT_RETURN);
                } catch (JSONException e) {
                    // isSuccess may come from an earlier page. Text that is not JSON but contains
                    // the success phrase gives RESULT_OK; text without the phrase gives a cancel
                    // with the busy-server message.
                    if (html.contains("银行扣款成功")) {
                        PaymentOrderCCBActivity.this.setResult(Activity.RESULT_OK);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("error_msg", "服务器忙，请稍后再试");
                        Log.i("error_msg", "异常错误");
                        PaymentOrderCCBActivity.this.setResult(
                                Activity.RESULT_CANCELED, intent);
                    }
                    // Both branches close the screen, so a success page that is not JSON still
                    // ends the flow.
                    handler.sendEmptyMessage(MSG_WHAT_RETURN);
                }

            }

        }
    }

}
