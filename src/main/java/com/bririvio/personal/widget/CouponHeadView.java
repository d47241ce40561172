package com.bririvio.personal.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvio.personal.R;

/**
 * Three-tab coupon header (unused, used, expired) with back and delete buttons; the hosting
 * Context must implement OnTabClickListener.
 */
public class CouponHeadView extends RelativeLayout implements
		View.OnClickListener {

	private static final int UNUSED_TAB = 0;
	private static final int USED_TAB = 1;
	private static final int EXPIRED_TAB = 2;
	/**
	 * Handler message codes; they are kept distinct from the tab ids 0 to 2 only for readability,
	 * since they travel on a separate channel.
	 */
	private static final int DIALOG_SHOW = 3;
	private static final int DIALOG_DISMISS = 4;

	public Context context;

	private Button button1;
	private Button button2;
	private Button button3;
	private Button buttonBack;
	private Button buttonDele;

	private OnTabClickListener mTabClick;
	private AlertDialog mFailAlertDialog;

	public interface OnTabClickListener {
		void onTabClick(int tabNum);
		void toFinish();
		void getDeleButton(Button dele);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_SHOW:
				// A new dialog is created on each delete click; the field keeps only the latest
				// one for the delayed dismissal.
				mFailAlertDialog = new AlertDialog.Builder(context).create();
				mFailAlertDialog.setCancelable(true);
				mFailAlertDialog.setCanceledOnTouchOutside(true);
				mFailAlertDialog.show();
				// 注意，要在dialog.show()的后面
				Window falwindow = mFailAlertDialog.getWindow();
				// The content view can only be replaced after show(), because the window is set up
				// at that point.
				falwindow.setContentView(R.layout.dlg_login);
				TextView falTv = (TextView) falwindow
						.findViewById(R.id.dlg_text);
				falTv.setText(context.getString(R.string.msg_delete_food_prompt));
				// The notice dismisses itself after 5 seconds unless the user cancels it first.
				mHandler.sendEmptyMessageDelayed(DIALOG_DISMISS, 5000);
				break;
			case DIALOG_DISMISS:
				// Guards against the user having already closed the dialog, or a dismissal
				// arriving for a dialog that is no longer shown.
				if (mFailAlertDialog != null && mFailAlertDialog.isShowing()) {
					mFailAlertDialog.dismiss();
				}
				break;
			default:
				break;
			}

		}
	};

	public CouponHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// A ClassCastException is thrown here if the Context does not implement
		// OnTabClickListener.
		mTabClick = (OnTabClickListener) context;

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.layout_voucher_view, this);

		button1 = (Button) findViewById(R.id.unused_btn);
		button2 = (Button) findViewById(R.id.used_btn);
		button3 = (Button) findViewById(R.id.expired_btn);
		buttonBack = (Button) findViewById(R.id.back_btn);
		buttonDele = (Button) findViewById(R.id.vouche_delete_btn);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
		buttonDele.setOnClickListener(this);
		
		// Hands the delete button to the host so it can show or hide it; resetFocus hides it again
		// on every tab change.
		mTabClick.getDeleButton(buttonDele);

	}

	@Override
	public void onClick(View v) {

		if (button1 == v) {
			resetFocus(UNUSED_TAB);
			mTabClick.onTabClick(UNUSED_TAB);
		} else if (button2 == v) {
			resetFocus(USED_TAB);
			mTabClick.onTabClick(USED_TAB);
		} else if (button3 == v) {
			resetFocus(EXPIRED_TAB);
			mTabClick.onTabClick(EXPIRED_TAB);
		} else if (buttonBack == v) {
			mTabClick.toFinish();
		} else if (buttonDele == v) {
			// The delete button only shows the prompt dialog; no deletion is done in this view.
			mHandler.sendEmptyMessage(DIALOG_SHOW);
		}

	}

	/**
	 * Exactly one of the three tabs is highlighted. On every tab change the delete button is
	 * hidden, so the host must re-show it after onTabClick if needed.
	 */
	private void resetFocus(int focusId) {
		switch (focusId) {
		case UNUSED_TAB:
			button1.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button2.setTextColor(context.getResources().getColor(
					R.color.color_gray));
			button3.setTextColor(context.getResources().getColor(
					R.color.color_gray));

			button1.setBackgroundResource(R.drawable.coupon_button);
			button2.setBackgroundResource(0);
			button3.setBackgroundResource(0);

			button1.setSelected(true);
			button2.setSelected(false);
			button3.setSelected(false);
			
			buttonDele.setVisibility(View.GONE);

			break;
		case USED_TAB:
			button1.setTextColor(context.getResources().getColor(
					R.color.color_gray));
			button2.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button3.setTextColor(context.getResources().getColor(
					R.color.color_gray));

			button1.setBackgroundResource(0);
			button2.setBackgroundResource(R.drawable.coupon_button);
			button3.setBackgroundResource(0);

			button1.setSelected(false);
			button2.setSelected(true);
			button3.setSelected(false);
			
			buttonDele.setVisibility(View.GONE);

			break;
		case EXPIRED_TAB:
			button1.setTextColor(context.getResources().getColor(
					R.color.color_gray));
			button2.setTextColor(context.getResources().getColor(
					R.color.color_gray));
			button3.setTextColor(context.getResources().getColor(
					R.color.color_white));

			button1.setBackgroundResource(0);
			button2.setBackgroundResource(0);
			button3.setBackgroundResource(R.drawable.coupon_button);

			button1.setSelected(false);
			button2.setSelected(false);
			button3.setSelected(true);
			
			buttonDele.setVisibility(View.GONE);

			break;
		}
	}

}
