package com.bririvio.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bririvio.personal.R;

/**
 * Two-tab header (news, culture) with a back button; the hosting Context must implement
 * OnTabClickListener.
 */
public class CommentHeadView extends RelativeLayout implements
		View.OnClickListener {

	private static final int NEWS_TAB = 0;
	private static final int CULTURE_TAB = 1;

	public Context context;

	private Button button_news;
	private Button button_culture;
	private Button buttonBack;

	private OnTabClickListener mTabClick;

	public interface OnTabClickListener{
		void onTabClick(int tabNum);
		void toFinish();
		/**
		 * Declared but never called by this view, unlike in CouponHeadView.
		 */
		void getDeleButton(Button deleButton);
	}

	public CommentHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// A ClassCastException is thrown here if the view is inflated in a Context that does not
		// implement OnTabClickListener.
		mTabClick = (OnTabClickListener) context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.layout_comment_view, this);

		button_news = (Button) findViewById(R.id.news_btn);
		button_culture = (Button) findViewById(R.id.culture_btn);
		buttonBack = (Button) findViewById(R.id.back_btn);

		button_news.setOnClickListener(this);
		button_culture.setOnClickListener(this);
		buttonBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// The tab highlight is updated before the listener is notified, so the host sees the new
		// selection already drawn.
		if (button_news == v) {
			resetFocus(NEWS_TAB);
			mTabClick.onTabClick(NEWS_TAB);
		} else if (button_culture == v) {
			resetFocus(CULTURE_TAB);
			mTabClick.onTabClick(CULTURE_TAB);
		} else if(buttonBack == v){
			// The back button only notifies the host; it changes no tab state.
			mTabClick.toFinish();
		}

	}

	/**
	 * Exactly one tab is white with the coupon_button background and selected; the other is gray
	 * with no background. Any other id leaves the buttons unchanged.
	 */
	private void resetFocus(int focusId) {
		switch (focusId) {
		case NEWS_TAB:
			button_news.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button_culture.setTextColor(context.getResources().getColor(
					R.color.color_gray));

			button_news.setBackgroundResource(R.drawable.coupon_button);
			// A resource id of 0 removes the background.
			button_culture.setBackgroundResource(0);

			button_news.setSelected(true);
			button_culture.setSelected(false);

			break;
		case CULTURE_TAB:

			button_news.setTextColor(context.getResources().getColor(
					R.color.color_gray));
			button_culture.setTextColor(context.getResources().getColor(
					R.color.color_white));

			button_news.setBackgroundResource(0);
			button_culture.setBackgroundResource(R.drawable.coupon_button);

			button_news.setSelected(false);
			button_culture.setSelected(true);

			break;
		}
	}

}
