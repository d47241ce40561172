/*
 * Draws a window of adapter item views around the current item, shifted by mScrollingOffset. The
 * views sit in an off-screen LinearLayout that is rebuilt when mItemsDirty is set or the width
 * changes. Drags, flings and the settling scroll all feed pixel deltas into doScroll, which moves
 * the offset and changes the current item once it passes half an item. A Scroller drives flings
 * and justify through computeScroll, and mLastScrollY turns its absolute positions into deltas.
 */
package com.lanbelia.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bririvio.imovie.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直的滚轮选择器：中间一行是当前项，上下拖动或快速滑动换项，用户每滚过一项回调
 * OnWheelChangedListener.onChanged(wheel, old, new)（代码里 setCurrentItem 不回调）；松手后停在最近的一项上。
 * 各项的视图由 WheelViewAdapter 提供，放在一个不挂到窗口上的 LinearLayout 里画出来。
 */
public class WheelView extends View {

	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 松手后对齐到整项的动画时长（毫秒） */
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter mViewAdapter;
	private int mCurrentItem = 0;
	/** 各项相对静止位置的偏移，向下为正，不超过半项 */
	private int mScrollingOffset = 0;

	/** 当前项上下各几项的视图，mFirstItem 是第一个的下标 */
	private LinearLayout mItemsLayout;
	private int mFirstItem;
	/**
	 * Set when the adapter or the current item changes, so onDraw rebuilds the item views before
	 * drawing.
	 */
	private boolean mItemsDirty = true;

	private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	/**
	 * The previous Scroller Y; each computeScroll passes only the difference to doScroll.
	 */
	private int mLastScrollY;

	private Drawable mBackground;
	private Drawable mCenterDrawable;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mBackground = getResources().getDrawable(R.drawable.wheel_bg);
		mCenterDrawable = getResources().getDrawable(R.drawable.wheel_val);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null && mCurrentItem >= mViewAdapter.getItemsCount()) {
			// An out-of-range current item is clamped: 3 items with current 7 give 2, and an empty
			// adapter gives 0.
			mCurrentItem = Math.max(0, mViewAdapter.getItemsCount() - 1);
		}
		// Any running fling or settle is stopped and the offset cleared, since both belonged to
		// the old items.
		mScroller.forceFinished(true);
		mScrollingOffset = 0;
		mItemsDirty = true;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** 下标超出范围时不变 */
	public void setCurrentItem(int index) {
		if (mViewAdapter == null || index < 0 || index >= mViewAdapter.getItemsCount()
				|| index == mCurrentItem) {
			return;
		}
		mCurrentItem = index;
		mItemsDirty = true;
		invalidate();
	}

	/** 重建当前项上下各 VISIBLE_ITEMS / 2 + 1 项的视图并排版 */
	private void buildItems(int widthMeasureSpec) {
		mItemsLayout.removeAllViews();
		if (mViewAdapter != null) {
			// With 5 visible rows, half is 3: current 10 builds items 7 to 13, cut off at 0 and at
			// the last index.
			int half = VISIBLE_ITEMS / 2 + 1;
			mFirstItem = Math.max(0, mCurrentItem - half);
			int last = Math.min(mViewAdapter.getItemsCount() - 1, mCurrentItem + half);
			for (int i = mFirstItem; i <= last; i++) {
				mItemsLayout.addView(mViewAdapter.getItem(i, null, mItemsLayout));
			}
		}
		// The unbounded height lets every row take its natural height.
		mItemsLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(), mItemsLayout.getMeasuredHeight());
		mItemsDirty = false;
	}

	private int getItemHeight() {
		if (mItemsLayout.getChildCount() > 0 && mItemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			return mItemsLayout.getChildAt(0).getMeasuredHeight();
		}
		// Before any rows exist, this falls back to a fifth of the view height and never goes
		// below 1, since doScroll divides by it.
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		buildItems(widthMeasureSpec);
		int width = resolveSize(mItemsLayout.getMeasuredWidth(), widthMeasureSpec);
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		mBackground.setBounds(0, 0, width, height);
		mBackground.draw(canvas);

		if (mItemsDirty || mItemsLayout.getWidth() != width) {
			buildItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		}
		int itemHeight = getItemHeight();
		if (mItemsLayout.getChildCount() > 0) {
			// Puts the current row in the middle band. With height 250, rows of 50, current 10,
			// first 7 and offset 0, top is -50, so row 10 sits at 100..150.
			int top = (height - itemHeight) / 2 - (mCurrentItem - mFirstItem) * itemHeight + mScrollingOffset;
			canvas.save();
			canvas.clipRect(0, 0, width, height);
			canvas.translate(0, top);
			mItemsLayout.draw(canvas);
			canvas.restore();
		}

		mCenterDrawable.setBounds(0, (height - itemHeight) / 2, width, (height + itemHeight) / 2);
		mCenterDrawable.draw(canvas);
	}

	/** 各项移动 delta 像素，移过半项就换当前项 */
	private void doScroll(int delta) {
		int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		mScrollingOffset += delta;
		// Example with rows of 50: current 4, offset 0 and delta +30 give offset 30 and round(0.6)
		// = 1, so pos is 3 and the offset becomes 30 - 50 = -20.
		int pos = mCurrentItem - Math.round((float) mScrollingOffset / itemHeight);
		if (pos < 0) {
			pos = 0;
		} else if (pos > count - 1) {
			pos = count - 1;
		}
		mScrollingOffset -= (mCurrentItem - pos) * itemHeight;
		// 到了两头不能再拉
		if ((pos == 0 && mScrollingOffset > 0) || (pos == count - 1 && mScrollingOffset < 0)) {
			mScrollingOffset = 0;
		}
		int old = mCurrentItem;
		// setCurrentItem does not notify, so listeners are called here, once per change, with the
		// old and new index.
		setCurrentItem(pos);
		if (pos != old) {
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, pos);
			}
		}
		invalidate();
	}

	/** 滚到离当前项最近的整项位置 */
	private void justify() {
		if (mScrollingOffset != 0) {
			mLastScrollY = 0;
			// Scrolls from 0 by -offset over 200 ms. An offset of -20 is brought back to 0 as
			// computeScroll feeds +20 through doScroll.
			mScroller.startScroll(0, 0, 0, -mScrollingOffset, JUSTIFY_DURATION);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (mScroller.isFinished()) {
				// When a fling ends, justify settles the wheel on the nearest item.
				justify();
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mViewAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps scrolling parents from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mGestureDetector.onTouchEvent(event);
		// After a fling the Scroller is still running, so settling waits until computeScroll sees
		// it finish.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any fling or settle in progress.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous Y minus the current Y, so negating it makes a downward
			// drag a positive offset.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastScrollY = 0;
			// The fling starts at 0 with very wide Y bounds, and computeScroll turns its positions
			// into doScroll deltas.
			mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
			invalidate();
			return true;
		}
	};
}
