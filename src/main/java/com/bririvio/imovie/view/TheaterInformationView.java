/*
 * Builds a two-panel theater screen: an upper panel with address, phone, hours, bus text and a
 * gallery, and a lower panel with three date labels, a schedule list and a handle image. initView
 * inflates both panels, sizes them from the width and height passed to the constructor, and
 * computes the slide distance weiyi. A vertical fling on the handle goes through the
 * GestureDetector to onFling, which calls up() or down(). Those start a Scroller animation that
 * computeScroll replays frame by frame as scrollTo on this whole view, while upFlag records which
 * of the two positions the view is at or heading to.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.utils.MathUtil;

public class TheaterInformationView extends LinearLayout implements
		View.OnTouchListener, GestureDetector.OnGestureListener {

	private RelativeLayout rellDown;
	private LinearLayout llUp;
	private Context context;
	private Scroller scroller;
	private GestureDetector mGestureDetector;
	/**
	 * True after up() and false after down(); onFling reads it so that each direction only starts
	 * an animation from the opposite position.
	 */
	private boolean upFlag = false;
	float start = 0;
	private ImageView imavHandler;
	private ListView lvPaiQi;
	private TextView tvMovieDate1, tvMovieDate2, tvMovieDate3;
	private TextView tvTheaterInformationAddress, tvTheaterInformationPhone,
			tvTheaterInformationTime, tvTheaterInformationBus;
	private GalleryFlow galleryFlow; // 画廊
	private int width, height;

	/**
	 * w and h are the pixel sizes the panels are computed from; they are read only inside
	 * initView, so later size changes of this view do not resize the panels.
	 */
	public TheaterInformationView(Context context, int w, int h) {
		super(context);
		this.context = context;
		width = w;
		height = h;
		scroller = new Scroller(context);
		// Gestures reach this detector only from touches on the handle image, which onTouch
		// forwards.
		mGestureDetector = new GestureDetector(this);
		initView();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ListView getLvPaiQi() {
		return lvPaiQi;
	}

	public GalleryFlow getGalleryFlow() {
		return galleryFlow;
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		llUp = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.therater_info_up, null);
		addView(llUp);

		RelativeLayout relativeLayout1 = (RelativeLayout) llUp
				.findViewById(R.id.relativeLayout1);
		LinearLayout.LayoutParams lp = (LayoutParams) relativeLayout1
				.getLayoutParams();
		// Keeps the header block at a fixed ratio to the width: a width of 640 gives 398 px, and
		// 1080 gives 671 px because integer division truncates.
		lp.height = width * 398 / 640;
		relativeLayout1.setLayoutParams(lp);

		tvTheaterInformationAddress = (TextView) llUp
				.findViewById(R.id.tvTheaterInformationAddressNew);
		tvTheaterInformationPhone = (TextView) llUp
				.findViewById(R.id.tvTheaterInformationPhoneNew);
		tvTheaterInformationTime = (TextView) llUp
				.findViewById(R.id.tvTheaterInformationTimeNew);
		tvTheaterInformationBus = (TextView) llUp
				.findViewById(R.id.tvTheaterInformationBusNew);

		rellDown = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.therater_info_down, null);
		// The lower panel fills what is left of the given height after width*80/640 plus 45 px;
		// with w 640 and h 1136 that is 1136 - (80 + 45) = 1011 px.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height - (width * 80 / 640 + 45));
		addView(rellDown, lp2);
		// 把手
		imavHandler = (ImageView) rellDown.findViewById(R.id.imageView5);
		imavHandler.setOnTouchListener(this);
		// 画廊
		galleryFlow = (GalleryFlow) llUp.findViewById(R.id.galleryFlowMovie);
		lvPaiQi = (ListView) rellDown.findViewById(R.id.lvPaiQi);
		lvPaiQi.setEmptyView(rellDown.findViewById(R.id.tvEmptyListView));
		// 三个时间日期
		tvMovieDate1 = (TextView) rellDown.findViewById(R.id.tvMovieDate1);
		tvMovieDate2 = (TextView) rellDown.findViewById(R.id.tvMovieDate2);
		tvMovieDate3 = (TextView) rellDown.findViewById(R.id.tvMovieDate3);

		// Each label loads the same asset font separately; the file must exist under assets/fonts
		// or createFromAsset throws.
		tvMovieDate1.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/digiface.ttf"));
		tvMovieDate2.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/digiface.ttf"));
		tvMovieDate3.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/digiface.ttf"));
		int h1 = width * 80 / 640;
		int h2 = width * 398 / 640;
		int dimen = MathUtil.dip2px(context, 120);
		// Slide distance in px is the header height minus width*80/640, plus 120 dp converted by
		// MathUtil.dip2px; with width 640 and a converted value D this is 398 - 80 + D = 318 + D.
		weiyi = h2 - h1+dimen;
	}

	private void upDownChange() {
		// The flag flips as soon as the animation starts, so a second fling in the same direction
		// during the 500 ms run is ignored.
		upFlag = !upFlag;
		invalidate();
	}

	private int weiyi = 0;

	private void down() {
		// Animates scroll Y from weiyi back to 0 over 500 ms, bringing the upper panel back; it
		// assumes the view currently sits at weiyi.
		scroller.startScroll(0, weiyi, 0, -weiyi, 500);
		upDownChange();
	}

	private void up() {
		// Animates scroll Y from 0 to weiyi over 500 ms, moving both panels up so the lower panel
		// takes most of the screen.
		scroller.startScroll(0, 0, 0, weiyi, 500);
		upDownChange();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the animation runs; each invalidate schedules
		// another draw, which calls computeScroll again until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		
		}
		super.computeScroll();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void scrollBy(int x, int y) {
		super.scrollBy(x, y);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	/**
	 * Each null or empty argument is replaced by one fixed placeholder string before it is shown,
	 * so none of the four labels is left blank.
	 */
	public void setBaseInfo(String addr, String t, String m, String b) {
		String address = addr;
		String telephone = t;
		String movieTime = m;
		String busStop = b;
		if (TextUtils.isEmpty(address)) {
			address = "暂无数据";
		}
		if (TextUtils.isEmpty(telephone)) {
			telephone = "暂无数据";
		}
		if (TextUtils.isEmpty(movieTime)) {
			movieTime = "暂无数据";
		}
		if (TextUtils.isEmpty(busStop)) {
			busStop = "暂无数据";
		}

		tvTheaterInformationAddress.setText(address);
		tvTheaterInformationPhone.setText(telephone);
		tvTheaterInformationTime.setText(movieTime);
		tvTheaterInformationBus.setText(busStop);
	}

	/**
	 * Dates are shown exactly as given, with no placeholder for null or empty values.
	 */
	public void setThreeDate(String date1, String date2, String date3) {
		tvMovieDate1.setText(date1);
		tvMovieDate2.setText(date2);
		tvMovieDate3.setText(date3);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed; the detector only observes it.
		mGestureDetector.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	// 向上滑动和向下滑动
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling counts only when the vertical travel exceeds 50 px. A downward fling acts only
		// from the up state, and an upward fling only from the down state. Horizontal travel and
		// both velocities are ignored.
		if (e2.getY() > e1.getY() && e2.getY() - e1.getY() > 50) {
			if (upFlag) {
				down();
			}
		} else if (e2.getY() < e1.getY() && e1.getY() - e2.getY() > 50) {
			if (upFlag == false) {
				up();
			}
		}
		return false;
	}

}
