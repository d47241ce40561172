/*
 * Scrolling is kept as two offsets. Gestures and the Scroller move mNextX, and each onLayout
 * clamps it, removes children that have left the width and fills gaps on both sides from the
 * adapter. It then shifts all children by the difference and stores the result in mCurrentX.
 * mLeftViewIndex and mRightViewIndex bracket the adapter positions on screen. mMaxX becomes known
 * only when the last item is placed. A data-set change sets a flag that makes the next layout
 * rebuild every child at the old scroll position.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向滚动的列表：拖动、快速滑动都能滚，点击某项回调 OnItemClickListener。
 * 只为看得见的项建子视图，滚出去的子视图留着给 getView 复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	protected ListAdapter mAdapter;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/** 已显示的滚动位置，和下次布局要滚到的位置 */
	private int mCurrentX;
	private int mNextX;
	/** 能滚到的最大位置，排到最后一项之前不知道 */
	private int mMaxX = Integer.MAX_VALUE;
	/** 最左边子视图前一项、最右边子视图后一项的下标 */
	private int mLeftViewIndex = -1;
	private int mRightViewIndex = 0;
	/** 最左边子视图的左边位置 */
	private int mDisplayOffset = 0;
	private boolean mDataChanged = false;
	/**
	 * Detached children waiting to be passed to getView as convertView; poll returns null when the
	 * queue is empty, so the adapter inflates a new view.
	 */
	private LinkedList<View> mRemovedViews = new LinkedList<View>();

	/**
	 * onChanged defers the rebuild to onLayout, which keeps the scroll position; onInvalidated
	 * drops all children and returns to position 0.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			removeAllViewsInLayout();
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Posted rather than called directly, so the next layout pass runs after the current one; this
	 * is how a running scroll advances frame by frame.
	 */
	private Runnable mRequestLayout = new Runnable() {

		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	/**
	 * Returns indices, offsets and the right limit to the empty-list state and stops any fling;
	 * children themselves are removed by the callers.
	 */
	private void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// The pending-change flag is cleared because every child is removed below anyway.
		mDataChanged = false;
		reset();
		mRemovedViews.clear();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 平滑地滚到 x（布局时再限制在两端之内） */
	protected void smoothScrollToX(int x) {
		if (x < 0) {
			x = 0;
		}
		mScroller.forceFinished(true);
		// startScroll takes a distance, so the delta from mNextX is passed: moving from 300 to 100
		// gives -200.
		mScroller.startScroll(mNextX, 0, x - mNextX, 0);
		post(mRequestLayout);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不是定值时取一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Uses the first visible child if there is one. Otherwise it builds, measures and
			// queues a probe view for item 0, so the next fill reuses it.
			View child = getChildCount() > 0 ? getChildAt(0) : null;
			if (child == null) {
				child = mAdapter.getView(0, mRemovedViews.poll(), this);
				measureChild(child);
				mRemovedViews.offer(child);
			}
			// resolveSize keeps the child height within an AT_MOST limit from the parent.
			int height = resolveSize(child.getMeasuredHeight(), heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	/** 给了大小的按给的量，其余按内容量；高度 match_parent 时取列表高度 */
	private void measureChild(View child) {
		// Children without layout params get WRAP_CONTENT both ways, so lp.width and lp.height can
		// be read below.
		if (child.getLayoutParams() == null) {
			child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		LayoutParams lp = child.getLayoutParams();
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == LayoutParams.MATCH_PARENT && getHeight() > 0) {
			// MATCH_PARENT becomes exact only once this view has a height; before the first layout
			// getHeight() is 0 and the child is measured unspecified.
			heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}

	private void addAndMeasureChild(View child, int index) {
		measureChild(child);
		// Index -1 appends and 0 prepends. Passing true avoids requesting another layout, since
		// this runs inside onLayout.
		addViewInLayout(child, index, child.getLayoutParams(), true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// 数据变了：从头重排，停在原来的位置
		if (mDataChanged) {
			// reset() zeroes mNextX, so the old position is restored after it; mMaxX is unknown
			// again until the last item is refilled.
			int oldX = mCurrentX;
			reset();
			mRemovedViews.clear();
			removeAllViewsInLayout();
			mNextX = oldX;
			mDataChanged = false;
		}
		// While the scroller runs, its current x replaces any offset from touch.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// dx is how far content moves on screen: scrolling from 0 to 50 gives dx = -50, shifting
		// children 50 px left. Removal runs first so fill can reuse the freed views, and fill runs
		// before positioning so new children are shifted too.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		// Keeps requesting layouts until the fling or smooth scroll finishes.
		if (!mScroller.isFinished() || mNextX > mMaxX) {
			post(mRequestLayout);
		}
	}

	private void fillList(int dx) {
		int edge = 0;
		// With no children getChildAt(-1) returns null, so filling starts from edge 0.
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Appends items while the shifted right edge is short of the view width and items remain.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// Placing the last item fixes the right limit. For example, mCurrentX 0, a right
				// edge of 1500 and a 1080 px width give mMaxX 420; content narrower than the view
				// gives 0.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		// A shifted left edge above 0 leaves a gap, which is filled with earlier items while any
		// remain.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// mDisplayOffset moves left by each prepended width, so positioning starts at the new
			// first child.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A child whose shifted right edge is at or left of 0 is off screen; its width is added to
		// mDisplayOffset because the next child becomes leftmost.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// Children whose shifted left edge reaches the width are recycled, and mRightViewIndex
		// steps back so they are refetched later.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViews.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// Children are laid edge to edge from the shifted offset, each at its measured size
			// and top-aligned at 0.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children and the gesture detector both see every event; the event counts as handled if
		// either used it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown is what lets GestureDetector deliver later scroll and
			// fling events; stopping the scroller makes a touch halt a fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (getParent() != null) {
				// Stops a parent from intercepting the drag once horizontal scrolling starts.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, which advances toward later items.
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward swipe is negative but must increase the
			// position; the fling is bounded to 0..mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// Child i shows adapter position mLeftViewIndex + 1 + i; with mLeftViewIndex
					// 4, child 2 is item 7.
					int position = mLeftViewIndex + 1 + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};
}
