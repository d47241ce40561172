/*
 * Turns a vertical drag at either end of a child view into a refresh request.
 * onInterceptTouchEvent decides when a drag starts and claims the touch stream. onTouchEvent then
 * turns finger travel into header or footer padding and moves through reset, pull, release and
 * refreshing. Subclasses supply the child and the edge tests, and they create the header and
 * footer.
 */
package com.lanbelia.view.pullrefreshview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvio.imovie.R;

/**
 * 下拉刷新 / 上拉加载的外壳。可刷新的视图到顶时下拉、到底时上拉，拉过头部（尾部）的高度后松手，
 * 就进入刷新状态并回调一次 OnRefreshListener2，直到调用 onRefreshComplete()。
 * 头部和尾部由子类放进可刷新的视图里（ListView 的 header / footer），平时用负的 padding 藏起来。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 下拉、上拉时刷新的回调，松手后各调用一次 */
	public static interface OnRefreshListener2 {

		public void onPullDownToRefresh();

		public void onPullUpToRefresh();
	}

	/** ptrMode 的取值：pullDownFromTop、pullUpFromBottom，both 为两者 */
	protected static final int MODE_PULL_DOWN = 1;
	/**
	 * These are bit flags: MODE_BOTH is 1|2, so subclasses test each direction with mMode &
	 * MODE_PULL_DOWN or mMode & MODE_PULL_UP.
	 */
	protected static final int MODE_PULL_UP = 2;
	private static final int MODE_BOTH = 3;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** 手指移动的距离除以它，才是拉出的距离 */
	private static final float FRICTION = 2.0f;

	protected T mRefreshableView;
	/**
	 * These stay null unless the subclass calls createHeaderView or createFooterView; a null view
	 * turns off pulls in that direction.
	 */
	private LoadingView mHeader;
	private LoadingView mFooter;
	private OnRefreshListener2 mOnRefreshListener;

	/** 布局里 ptrMode 给出的可拉方向，默认两头都可拉 */
	protected int mMode = MODE_BOTH;
	private int mState = STATE_RESET;
	/**
	 * Chooses whether setState and onTouchEvent drive mHeader or mFooter.
	 */
	private int mCurrentMode = MODE_PULL_DOWN;
	private boolean mIsBeingDragged = false;
	/**
	 * Set on ACTION_DOWN, then moved to where the drag was recognised, so the slop distance does
	 * not count as pull.
	 */
	private float mDownY;
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			// ptrMode is read before createRefreshableView, because the subclass decides there
			// from mMode whether to add a header, a footer or both.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			mMode = a.getInteger(R.styleable.PullToRefresh_ptrMode, MODE_BOTH);
			a.recycle();
		}
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** 生成可刷新的视图；子类在这里按 mMode 用 createHeaderView / createFooterView 放入头部和尾部 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 视图已滚到最顶，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 视图已滚到最底，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	/** 尾部被拉高 pull 像素后，让它留在视图底部 */
	protected void onFooterPulled(int pull) {
	}

	/** setRefreshing(true) 时把头部滚进视图 */
	protected void scrollToHeader() {
	}

	protected final View createHeaderView(ViewGroup parent) {
		// This is the only place mHeader is set. Call it from createRefreshableView and add the
		// returned view to the refreshable view.
		mHeader = new LoadingView(parent, true);
		return mHeader.mView;
	}

	protected final View createFooterView(ViewGroup parent) {
		mFooter = new LoadingView(parent, false);
		return mFooter.mView;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 显示头部的刷新状态，不回调监听器；doScroll 为 true 时同时滚到头部。
	 */
	public void setRefreshing(boolean doScroll) {
		mIsBeingDragged = false;
		// Forced to pull-down so the header, not the footer, shows the refreshing state.
		mCurrentMode = MODE_PULL_DOWN;
		setState(STATE_REFRESHING);
		if (doScroll) {
			scrollToHeader();
		}
	}

	/** 刷新结束，收起头部和尾部 */
	public void onRefreshComplete() {
		mIsBeingDragged = false;
		setState(STATE_RESET);
	}

	private void setState(int state) {
		mState = state;
		// Reset clears both ends. The other states touch only the view chosen by mCurrentMode, and
		// skip it when it is absent.
		if (state == STATE_RESET) {
			if (mHeader != null) {
				mHeader.setState(STATE_RESET);
			}
			if (mFooter != null) {
				mFooter.setState(STATE_RESET);
			}
			return;
		}
		LoadingView view = mCurrentMode == MODE_PULL_DOWN ? mHeader : mFooter;
		if (view != null) {
			view.setState(state);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 刷新进行中不能再拉
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				float dy = ev.getY() - mDownY;
				// Example with a slop of 16: moving from y=100 to y=120 gives dy 20, so a pull
				// down starts at y=120 if the view is at its top and has a header.
				if (dy > mTouchSlop && mHeader != null && isReadyForPullDown()) {
					startPull(MODE_PULL_DOWN, ev.getY());
				} else if (dy < -mTouchSlop && mFooter != null && isReadyForPullUp()) {
					startPull(MODE_PULL_UP, ev.getY());
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Once dragging begins, returning true takes the remaining events from the child and sends
		// them to onTouchEvent.
		return mIsBeingDragged;
	}

	private void startPull(int mode, float y) {
		mIsBeingDragged = true;
		mCurrentMode = mode;
		mDownY = y;
		setState(STATE_PULL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsBeingDragged) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// Finger travel is halved and clamped at 0. Moving 130 px past mDownY gives pull 65,
			// which reaches the release state with a 60 px header.
			int pull = (int) ((mCurrentMode == MODE_PULL_DOWN ? dy : -dy) / FRICTION);
			if (pull < 0) {
				pull = 0;
			}
			LoadingView view = mCurrentMode == MODE_PULL_DOWN ? mHeader : mFooter;
			// The view is not null here, because startPull is the only place that sets
			// mIsBeingDragged to true, and it runs only when that view exists.
			view.setPull(pull);
			if (mCurrentMode == MODE_PULL_UP) {
				onFooterPulled(pull);
			}
			int state = pull >= view.mHeight ? STATE_RELEASE : STATE_PULL;
			// setState is called only on a change, so the text and arrow are not redone on every
			// move.
			if (state != mState) {
				setState(state);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			if (mState == STATE_RELEASE) {
				// 先进入刷新状态，回调里同步调用 onRefreshComplete() 也能正常收起
				setState(STATE_REFRESHING);
				if (mOnRefreshListener != null) {
					if (mCurrentMode == MODE_PULL_DOWN) {
						mOnRefreshListener.onPullDownToRefresh();
					} else {
						mOnRefreshListener.onPullUpToRefresh();
					}
				}
			} else {
				// Let go short of the threshold: the view hides again and no callback is made.
				setState(STATE_RESET);
			}
			break;
		}
		return true;
	}

	/**
	 * 头部或尾部：箭头、进度圈和一行提示文字。
	 */
	private class LoadingView {
		final View mView;
		final TextView mText;
		final ImageView mImage;
		final ProgressBar mProgress;
		final boolean mIsHeader;
		/**
		 * Natural height, measured once at construction. It serves as both the hidden offset and
		 * the pull needed for release.
		 */
		final int mHeight;
		private boolean mFlipped = false;

		LoadingView(ViewGroup parent, boolean isHeader) {
			mIsHeader = isHeader;
			mView = LayoutInflater.from(getContext()).inflate(
					isHeader ? R.layout.pull_to_refresh_header : R.layout.pull_to_load_footer, parent, false);
			mText = (TextView) mView.findViewById(R.id.pull_to_refresh_text);
			mImage = (ImageView) mView.findViewById(R.id.pull_to_refresh_image);
			mProgress = (ProgressBar) mView.findViewById(R.id.pull_to_refresh_progress);
			mView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeight = mView.getMeasuredHeight();
			// This resolves to LoadingView.setState, so a new view starts hidden and shows its
			// pull label.
			setState(STATE_RESET);
		}

		/** 露出 pull 像素：头部改上边距，尾部改下边距 */
		void setPull(int pull) {
			if (mIsHeader) {
				// Padding is pull - mHeight: pull 0 gives -mHeight and hides the view, pull
				// mHeight gives 0 and shows it fully, and larger pulls add blank space.
				mView.setPadding(0, pull - mHeight, 0, 0);
			} else {
				mView.setPadding(0, 0, 0, pull - mHeight);
			}
		}

		void setState(int state) {
			switch (state) {
			case STATE_RESET:
				setPull(0);
				mImage.clearAnimation();
				mFlipped = false;
				mImage.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				mText.setText(mIsHeader ? R.string.pull_to_refresh_pull_label : R.string.pull_to_load_pull_label);
				break;
			case STATE_PULL:
				flip(false);
				mImage.setVisibility(View.VISIBLE);
				mProgress.setVisibility(View.GONE);
				mText.setText(mIsHeader ? R.string.pull_to_refresh_pull_label : R.string.pull_to_load_pull_label);
				break;
			case STATE_RELEASE:
				// Release only turns the arrow and changes the text; visibility stays as the pull
				// state left it.
				flip(true);
				mText.setText(mIsHeader ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_load_release_label);
				break;
			case STATE_REFRESHING:
				// Padding 0 keeps the view fully shown while the work runs.
				setPull(mHeight);
				mImage.clearAnimation();
				mFlipped = false;
				mImage.setVisibility(View.GONE);
				mProgress.setVisibility(View.VISIBLE);
				mText.setText(mIsHeader ? R.string.pull_to_refresh_refreshing_label
						: R.string.pull_to_load_loading_label);
				break;
			}
		}

		/** 拉够了箭头转半圈，表示可以松手 */
		private void flip(boolean flipped) {
			// Without this check, entering the pull state from reset would rotate an arrow that is
			// already upright.
			if (flipped == mFlipped) {
				return;
			}
			mFlipped = flipped;
			RotateAnimation rotate = new RotateAnimation(flipped ? 0 : -180, flipped ? -180 : 0,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(150);
			rotate.setFillAfter(true);
			mImage.startAnimation(rotate);
		}
	}
}
