/*
 * Bottom bar with four text tabs and a menu toggle button. Clicking a tab highlights it through
 * resetFocus, then reports its index to the OnTabClickListener, which is the Context the bar is
 * inflated with. The indices run from 0 to 3, matching the constants below. The menu button flips
 * isMenuVisible, shows or hides menu_linear with a slide animation and swaps the button icon. The
 * layout is inflated straight into this RelativeLayout, so initLayout can find the child views by
 * id.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.utils.AnimUtils;

/**
 * 主界面底部Bar
 */
public class BottomActionBar extends RelativeLayout implements View.OnClickListener {

	public Context context;
	public static final int FILM_EXPRESS = 0;// 电影快讯
	public static final int CINEMA_INFOMATION = 1;// 影院资讯
	public static final int GROUP_PURCHASE = 2;// 电影团购
	public static final int TV_MORE = 3;// 更多

	private TextView button1;
	private TextView button2;
	private TextView button3;
	private TextView button4;

	private ImageView menuButton;
	private LinearLayout menu_linear;

	private OnTabClickListener mTabClick;

	/**
	 * Tracks the menu state itself rather than reading menu_linear's visibility. It starts false,
	 * so the first click opens the menu.
	 */
	private boolean isMenuVisible = false;

	public BottomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The host Context must implement OnTabClickListener; otherwise this cast throws
		// ClassCastException when the view is inflated.
		mTabClick = (OnTabClickListener) context;
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.layout_bottom_action_bar, this);
		initLayout();
	}

	private void initLayout() {
		button1 = (TextView) findViewById(R.id.tv_film_express);
		button1.setOnClickListener(this);
		button2 = (TextView) findViewById(R.id.tv_cinema_infomation);
		button2.setOnClickListener(this);
		button3 = (TextView) findViewById(R.id.tv_group_purchase);
		button3.setOnClickListener(this);
		button4 = (TextView) findViewById(R.id.tv_more);
		button4.setOnClickListener(this);
		menuButton = (ImageView) findViewById(R.id.menu_img);
		menuButton.setOnClickListener(this);
		menu_linear = (LinearLayout) findViewById(R.id.menu_linear);

		// Tab 0 starts highlighted, but the listener is not called for it here.
		resetFocus(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_film_express:
			resetFocus(0);
			// Focus is reset before the listener runs, so the highlight is already updated when
			// the host reacts to the click.
			mTabClick.onTabClick(0);
			break;
		case R.id.tv_cinema_infomation:
			resetFocus(1);
			mTabClick.onTabClick(1);
			break;
		case R.id.tv_group_purchase:
			resetFocus(2);
			mTabClick.onTabClick(2);
			break;
		case R.id.tv_more:
			resetFocus(3);
			mTabClick.onTabClick(3);
			break;
		case R.id.menu_img:
			if (!isMenuVisible) {
				isMenuVisible = true;
				menuButton.setImageResource(R.drawable.activity_main_button_meun_open);
				AnimUtils.setVisibleAnim(menu_linear, context);
				// Visibility is set explicitly after the AnimUtils call, so the final state here
				// does not depend on that helper's own isShown check.
				menu_linear.setVisibility(View.VISIBLE);
			} else {
				isMenuVisible = false;
				AnimUtils.setGoneAnim(menu_linear, context);
				menuButton.setImageResource(R.drawable.menu_selector);
				// INVISIBLE rather than GONE keeps the menu's layout space reserved while it is
				// hidden.
				menu_linear.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param currenttab
	 *            当前获得焦点的ID
	 */
	public void resetFocus(int currenttab) {
		// The selected tab gets color_blue and the other three get color_white. For example,
		// resetFocus(2) turns only button3 blue. An index outside 0 to 3 leaves all colors
		// unchanged.
		switch (currenttab) {
		case 0:
			button1.setTextColor(context.getResources().getColor(
					R.color.color_blue));
			button2.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button3.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button4.setTextColor(context.getResources().getColor(
					R.color.color_white));
			break;
		case 1:
			button1.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button2.setTextColor(context.getResources().getColor(
					R.color.color_blue));
			button3.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button4.setTextColor(context.getResources().getColor(
					R.color.color_white));
			break;
		case 2:
			button1.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button2.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button3.setTextColor(context.getResources().getColor(
					R.color.color_blue));
			button4.setTextColor(context.getResources().getColor(
					R.color.color_white));
			break;
		case 3:
			button1.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button2.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button3.setTextColor(context.getResources().getColor(
					R.color.color_white));
			button4.setTextColor(context.getResources().getColor(
					R.color.color_blue));
			break;
		default:
			break;
		}
	}

	// tab点击事件监听器
	public interface OnTabClickListener {
		public void onTabClick(int current); // 参数为当前选中的索引
	}

}
