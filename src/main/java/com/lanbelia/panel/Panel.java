/*
 * Opens or closes a content child when its handle child is clicked, with an optional slide. Open
 * state is read from the content's visibility. mAnimating and mOpening carry one slide from
 * setOpen to the delayed mSlideEnd, which finishes it and calls the listener. The whole panel is
 * translated, not just the content.
 */
package com.lanbelia.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.bririvio.imovie.R;

/**
 * 抽屉面板：子视图里有把手（panelHandle）和内容（panelContent），点把手展开或收起内容。
 * 一开始是收起的。把手在内容前面时（底部面板）内容向下滑出，在后面时（顶部面板）向上滑出；
 * 横向的 LinearLayout 则向右、向左滑出。
 */
public class Panel extends LinearLayout {

	/** 展开、收起动画的时长（毫秒） */
	private static final int DURATION = 500;

	/** 面板展开、收起后的回调 */
	public interface OnPanelListener {

		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	private View mHandle;
	private View mContent;
	private Interpolator mInterpolator;
	private OnPanelListener mOnPanelListener;
	private boolean mAnimating = false;
	private boolean mOpening;

	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both ids must exist among the inflated children, because later calls use these views
		// without null checks.
		mHandle = findViewById(R.id.panelHandle);
		mContent = findViewById(R.id.panelContent);
		mContent.setVisibility(View.GONE);
		mHandle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setOpen(!isOpen(), true);
			}
		});
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mOnPanelListener = listener;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public boolean isOpen() {
		return mContent.getVisibility() == View.VISIBLE;
	}

	/**
	 * 展开或收起；已经是这个状态或动画还没结束时什么都不做，返回 false。
	 */
	public boolean setOpen(boolean open, boolean animate) {
		// Every request is refused while a slide runs, so a quick second click on the handle
		// cannot start another animation.
		if (mAnimating || open == isOpen()) {
			return false;
		}
		if (!animate) {
			mContent.setVisibility(open ? View.VISIBLE : View.GONE);
			notifyListener(open);
			return true;
		}
		boolean vertical = getOrientation() == VERTICAL;
		int distance;
		if (open) {
			// 内容还没排过版，先量出它的大小
			if (vertical) {
				mContent.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			} else {
				mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
			}
			distance = vertical ? mContent.getMeasuredHeight() : mContent.getMeasuredWidth();
			mContent.setVisibility(View.VISIBLE);
		} else {
			distance = vertical ? mContent.getHeight() : mContent.getWidth();
		}
		// When the content comes before the handle, the distance flips sign: a height of 120 gives
		// an opening slide from -120 to 0 instead of from 120 to 0.
		if (indexOfChild(mContent) < indexOfChild(mHandle)) {
			distance = -distance;
		}
		float from = open ? distance : 0;
		float to = open ? 0 : distance;
		TranslateAnimation animation = vertical ? new TranslateAnimation(0, 0, from, to)
				: new TranslateAnimation(from, to, 0, 0);
		animation.setDuration(DURATION);
		if (mInterpolator != null) {
			animation.setInterpolator(mInterpolator);
		}
		mAnimating = true;
		mOpening = open;
		startAnimation(animation);
		// The end is timed with postDelayed. During a closing slide the content stays visible, and
		// only mSlideEnd hides it.
		postDelayed(mSlideEnd, DURATION);
		return true;
	}

	private Runnable mSlideEnd = new Runnable() {

		@Override
		public void run() {
			clearAnimation();
			mAnimating = false;
			if (!mOpening) {
				mContent.setVisibility(View.GONE);
			}
			notifyListener(mOpening);
		}
	};

	private void notifyListener(boolean open) {
		if (mOnPanelListener != null) {
			if (open) {
				mOnPanelListener.onPanelOpened(this);
			} else {
				mOnPanelListener.onPanelClosed(this);
			}
		}
	}
}
