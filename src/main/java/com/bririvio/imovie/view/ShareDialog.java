/*
 * A full-screen share dialog with SMS, Weibo and email icons. Tapping an icon runs its action if
 * one has been set and then dismisses the dialog; tapping the root layout dismisses it without
 * running anything. The constructor inflates layout_dialog_share, sizes the window, finds the
 * views and attaches listeners, in that order, because the listeners need the views found just
 * before. Actions can be set at any time before a tap, since each handler reads its field only
 * when clicked.
 */
package com.bririvio.imovie.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bririvio.imovie.R;

public class ShareDialog extends Dialog implements View.OnClickListener {
	private Activity mContext;
	private ViewGroup layout_root;
	private ImageView imageView_sms, imageView_weibo, imageView_email;
	/**
	 * The three action fields stay null until their setters run; a handler skips a null action but
	 * still dismisses.
	 */
	private SmsAction sAction;
	private EmailAction eAction;
	private WeiboAction wAction;

	public ShareDialog(Activity context) {
		super(context, R.style.dialog_menu);
		mContext = context;
		setContentView(R.layout.layout_dialog_share);
		setProperty();
		initView();
		initData();
		setListener();

	}
	private void initView() {
		layout_root=(ViewGroup) findViewById(R.id.layout_root);
		imageView_sms = (ImageView) findViewById(R.id.share_imageView_sms);
		imageView_weibo = (ImageView) findViewById(R.id.share_imageView_weibo);
		imageView_email = (ImageView) findViewById(R.id.share_imageView_email);
	}

	private void initData() {

	}
	
	private void setListener() {
		// Taps on an icon are handled by that icon's own listener, so only taps elsewhere on the
		// root dismiss the dialog here.
		layout_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		imageView_sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sAction != null) {
					sAction.doAction();
				}
				dismiss();
			}
		});
		imageView_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wAction != null) {
					wAction.doAction();
				}
				dismiss();
			}
		});
		imageView_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (eAction != null) {
					eAction.doAction();
				}
				dismiss();
			}
		});
	}


	private void setProperty() {
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		// A factor of 1.0 keeps the window at the full display size.
		p.height = (int) (d.getHeight() * 1.0); // 高度设置为屏幕高度
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕宽度
		window.setAttributes(p);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void show() {
		super.show();
	}

	public interface SmsAction {
		void doAction();
	}
	public interface EmailAction {
		void doAction();
	}
	public interface WeiboAction {
		void doAction();
	}
	/**
	 * Calling a setter again replaces the earlier action.
	 */
	public void setSmsAction(ShareDialog.SmsAction a) {
		sAction = a;
	}
	public void setEmailAction(ShareDialog.EmailAction a) {
		eAction = a;
	}
	public void setWeiboAction(ShareDialog.WeiboAction a) {
		wAction = a;
	}
	
}
