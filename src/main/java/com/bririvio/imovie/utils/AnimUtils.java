/*
 * Shows or hides views with animations. Each method tests isShown before acting, and a view hidden
 * only because an ancestor is hidden counts as not shown. The methods that act attach the
 * animation with setAnimation and then change visibility, so the animation plays on the next draw.
 */
package com.bririvio.imovie.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.bririvio.imovie.R;

public class AnimUtils {

	public static void setTranslateInAnimation(View v) {
		if (v != null && v.isShown()) {
			TranslateAnimation mTranslateAnimation = new TranslateAnimation(0,
					0, 1, 1);
			mTranslateAnimation.setInterpolator(new LinearInterpolator());
			mTranslateAnimation.setDuration(1000);
			mTranslateAnimation.setFillAfter(true);
		}
	}

	public static void setVisibleAnim(View visibleView, Context mContext) {
		if (!visibleView.isShown()) {
			visibleView.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.infromleft));
			visibleView.setVisibility(View.VISIBLE);
		}
	}

	public static void setGoneAnim(View visibleView, Context mContext) {
		if (visibleView.isShown()) {
			visibleView.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.outtoleft));
			visibleView.setVisibility(View.VISIBLE);
		}
	}

	public static void setFluctuateVisibleAnim(View visibleView,
			Context mContext) {
		if (visibleView.isShown()) {
			visibleView.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.animation_slide_in_up));
			visibleView.setVisibility(View.INVISIBLE);
		}
	}

	public static void setlayoutVisibleAnim(View visibleView, Context mContext) {
		if (!visibleView.isShown()) {
			visibleView.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.slide_bottomin_up));
			visibleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fades alpha from 0 to 1 over 800 ms. fillAfter keeps the final alpha after the animation
	 * ends. A null view is ignored.
	 */
	public static void setAlphaFadeInAnim(View v) {
		if (v != null && !v.isShown()) {
			AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
			mAlphaAnimation.setDuration(800);
			mAlphaAnimation.setFillAfter(true);
			v.setAnimation(mAlphaAnimation);
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mirror of the fade-in: alpha goes from 1 to 0 over 800 ms, then the view becomes INVISIBLE,
	 * which keeps its layout space, unlike GONE.
	 */
	public static void setAlphaFadeOutAnim(View v) {
		if (v != null && v.isShown()) {
			AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);
			mAlphaAnimation.setDuration(800);
			mAlphaAnimation.setFillAfter(true);
			v.setAnimation(mAlphaAnimation);
			v.setVisibility(View.INVISIBLE);
		}
	}
}
