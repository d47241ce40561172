/*
 * Provides the custom header bar for the order screen: a back image, a hidden right image and four
 * tab buttons inflated from layout_my_order_action_bar. A tab click first restyles the buttons
 * through resetFocus and then reports the tab index to the host through OnTabClickListener. The
 * back image asks the host to finish. The right image posts DIALOG_SHOW to mHandler, which shows a
 * prompt dialog and then queues its own DIALOG_DISMISS five seconds later. The host context must
 * implement OnTabClickListener, because the constructor casts it.
 */
package com.bririvio.personal.imove;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvio.personal.R;

public class MyOrderActionBar extends LinearLayout implements View.OnClickListener {
	/**
	 * Tab indices 0 to 3 are passed to onTabClick, and MyOrderActivity uses them directly as
	 * TabHost indices, so they must follow the order in which its addTabs adds the four fragments.
	 */
	private final static int UNEXPENSE_TAB = 0, UNPAY_TAB = 1, USED_TAB = 2,
			BAD_TICKET = 3;
	/**
	 * The what codes handled by mHandler; they only need to differ from each other within this
	 * handler.
	 */
	private final static int DIALOG_SHOW = 4, DIALOG_DISMISS = 5;
	private AlertDialog mFailAlertDialog;
	private Button button1, button2, button3, button4;
	/**
	 * Because this field is static, every instance shares it, and each constructor overwrites it
	 * with its own view and hides it.
	 */
	public static ImageView rightButton;
	private ImageView leftButton;
	private boolean isShow = false;
	public Context context;
	private OnTabClickListener mTabClick;

	public MyOrderActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Throws ClassCastException if the inflating context does not implement
		// OnTabClickListener, so only such an activity can host this view.
		mTabClick = (OnTabClickListener) context;
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_my_order_action_bar, this);

		leftButton = (ImageView) findViewById(R.id.layout_merge_head_left_iv);
		rightButton = (ImageView) findViewById(R.id.layout_merge_head_right_iv);
		rightButton.setVisibility(View.GONE);
		button1 = (Button) findViewById(R.id.unexpense_btn);
		button2 = (Button) findViewById(R.id.unpay_btn);
		button3 = (Button) findViewById(R.id.used_btn);
		button4 = (Button) findViewById(R.id.bad_ticket_btn);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	public interface OnTabClickListener {
		public void onTabClick(int tab);

		public void toFinsih();
	}

	@Override
	public void onClick(View v) {
		if (button1 == v) {
			resetFocus(0);
			mTabClick.onTabClick(UNEXPENSE_TAB);
		} else if (button2 == v) {
			resetFocus(1);
			mTabClick.onTabClick(UNPAY_TAB);
		} else if (button3 == v) {
			resetFocus(2);
			mTabClick.onTabClick(USED_TAB);
		} else if (button4 == v) {
			resetFocus(3);
			mTabClick.onTabClick(BAD_TICKET);
		} else if (leftButton == v) {
			// Delegates finishing to the host instead of finishing here, since this view only
			// holds a Context.
			mTabClick.toFinsih();
		} else if (rightButton == v) {
			// 弹出提示
			mHandler.sendEmptyMessage(DIALOG_SHOW);
		}
	}

	/**
	 * Makes exactly one of the four buttons look active: white text, the coupon_button background
	 * and selected state, while the other three get gray text, no background and unselected state.
	 * For example, focusId 2 highlights button3 only; any value outside 0 to 3 leaves all styling
	 * unchanged.
	 */
	private void resetFocus(int focusId) {
		switch (focusId) {
		case UNEXPENSE_TAB:
			button1.setTextColor(getResources().getColor(R.color.color_white));
			button2.setTextColor(getResources().getColor(R.color.color_gray));
			button3.setTextColor(getResources().getColor(R.color.color_gray));
			button4.setTextColor(getResources().getColor(R.color.color_gray));
			button1.setBackgroundResource(R.drawable.coupon_button);
			// Resource id 0 removes the background drawable instead of loading one.
			button2.setBackgroundResource(0);
			button3.setBackgroundResource(0);
			button4.setBackgroundResource(0);
			button1.setSelected(true);
			;
			button2.setSelected(false);
			;
			button3.setSelected(false);
			;
			button4.setSelected(false);
			;
			break;
		case UNPAY_TAB:
			button1.setTextColor(getResources().getColor(R.color.color_gray));
			button2.setTextColor(getResources().getColor(R.color.color_white));
			button3.setTextColor(getResources().getColor(R.color.color_gray));
			button4.setTextColor(getResources().getColor(R.color.color_gray));
			button1.setBackgroundResource(0);
			button2.setBackgroundResource(R.drawable.coupon_button);
			button3.setBackgroundResource(0);
			button4.setBackgroundResource(0);
			button1.setSelected(false);
			;
			button2.setSelected(true);
			;
			button3.setSelected(false);
			;
			button4.setSelected(false);
			;
			break;
		case USED_TAB:
			button1.setTextColor(getResources().getColor(R.color.color_gray));
			button2.setTextColor(getResources().getColor(R.color.color_gray));
			button3.setTextColor(getResources().getColor(R.color.color_white));
			button4.setTextColor(getResources().getColor(R.color.color_gray));
			button1.setBackgroundResource(0);
			button2.setBackgroundResource(0);
			button3.setBackgroundResource(R.drawable.coupon_button);
			button4.setBackgroundResource(0);
			button1.setSelected(false);
			button2.setSelected(false);
			button3.setSelected(true);
			;
			button4.setSelected(false);
			;
			break;
		case BAD_TICKET:
			button1.setTextColor(getResources().getColor(R.color.color_gray));
			button2.setTextColor(getResources().getColor(R.color.color_gray));
			button3.setTextColor(getResources().getColor(R.color.color_gray));
			button4.setTextColor(getResources().getColor(R.color.color_white));
			button1.setBackgroundResource(0);
			button2.setBackgroundResource(0);
			button3.setBackgroundResource(0);
			button4.setBackgroundResource(R.drawable.coupon_button);
			button1.setSelected(false);
			button2.setSelected(false);
			button3.setSelected(false);
			;
			button4.setSelected(true);
			;
			break;
		default:
			break;
		}
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the view, which
	 * is the UI thread when the view is inflated from a layout.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_SHOW:
				mFailAlertDialog = new AlertDialog.Builder(context).create();
				mFailAlertDialog.setCancelable(true);
				mFailAlertDialog.setCanceledOnTouchOutside(true);
				mFailAlertDialog.show();
				Window falwindow = mFailAlertDialog.getWindow();
				// Runs after show(), because showing the dialog installs the AlertDialog's own
				// content, which this call then replaces with dlg_login.
				falwindow.setContentView(R.layout.dlg_login);
				TextView falTv = (TextView) falwindow
						.findViewById(R.id.dlg_text);
				falTv.setText(context
						.getString(R.string.msg_delete_film_prompt));
				// Closes the prompt automatically 5000 ms later; the guard in DIALOG_DISMISS
				// covers a dialog the user already cancelled.
				mHandler.sendEmptyMessageDelayed(DIALOG_DISMISS, 5000);
				break;

			case DIALOG_DISMISS:
				// Only the most recent dialog is referenced, so a second tap before the timeout
				// replaces mFailAlertDialog and the earlier queued dismiss closes the newer one.
				if (null != mFailAlertDialog && mFailAlertDialog.isShowing()) {
					mFailAlertDialog.dismiss();
				}
				break;

			default:
				break;
			}
		};
	};
}
