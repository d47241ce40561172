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
 * 电影团购券/团购券公共头部
 * 
 */
public class FilmGroupPurchaseHeadView extends RelativeLayout implements
		View.OnClickListener {

	/**
	 * Tab ids 0 to 2 are passed to onTabClick; 3 and 4 are handler message codes only.
	 */
	private static final int UNUSED_TAB = 0;
	private static final int USED_TAB = 1;
	private static final int EXPIRED_TAB = 2;
	private static final int DIALOG_SHOW = 3;
	private static final int DIALOG_DISMISS = 4;

	public Context context;

	private Button button1;
	private Button button2;
	private Button button3;
	private Button buttonBack;
	/**
	 * Static, so each new instance overwrites it and it keeps a reference to the most recently
	 * inflated view and its Context.
	 */
	public static Button buttonDele;
	private Button mButtonDele;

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
				mFailAlertDialog = new AlertDialog.Builder(context).create();
				mFailAlertDialog.setCancelable(true);
				mFailAlertDialog.setCanceledOnTouchOutside(true);
				// getWindow().setContentView must come after show(), otherwise the dialog's own
				// layout replaces it.
				mFailAlertDialog.show();
				Window falwindow = mFailAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				TextView falTv = (TextView) falwindow
						.findViewById(R.id.dlg_text);
				falTv.setText(context.getString(R.string.msg_delete_film_prompt));
				// The notice closes itself after 5 seconds if it is still showing.
				mHandler.sendEmptyMessageDelayed(DIALOG_DISMISS, 5000);
				break;
			case DIALOG_DISMISS:
				// The user may already have cancelled the dialog by tapping outside or pressing
				// back before the delay ends.
				if (mFailAlertDialog != null && mFailAlertDialog.isShowing()) {
					mFailAlertDialog.dismiss();
				}
				break;
			default:
				break;
			}

		}
	};

	public FilmGroupPurchaseHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// A ClassCastException is thrown here if the hosting Context does not implement
		// OnTabClickListener.
		mTabClick = (OnTabClickListener) context;

		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.layout_film_group_view, this);

		button1 = (Button) findViewById(R.id.unused_btn);
		button2 = (Button) findViewById(R.id.used_btn);
		button3 = (Button) findViewById(R.id.expired_btn);
		buttonBack = (Button) findViewById(R.id.back_btn);
		mButtonDele = (Button) findViewById(R.id.vouche_delete_btn);
		buttonDele = mButtonDele;

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
		mButtonDele.setOnClickListener(this);

		// Gives the host the delete button so it can control its visibility after a tab switch.
		mTabClick.getDeleButton(mButtonDele);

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
		} else if (mButtonDele == v) {
			// Only the prompt is shown here; no deletion is performed in this view.
			mHandler.sendEmptyMessage(DIALOG_SHOW);
		}

	}

	/**
	 * One tab is highlighted (white text, coupon_button background, selected) and the others are
	 * reset. Every case hides the delete button.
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

			mButtonDele.setVisibility(View.GONE);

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

			mButtonDele.setVisibility(View.GONE);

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

			mButtonDele.setVisibility(View.GONE);

			break;
		}
	}

}
