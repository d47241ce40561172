/*
 * Renders a Gallery as a cover flow: the Gallery calls getChildStaticTransformation for each
 * child, which measures the child's distance from the centre cached by onSizeChanged. That
 * distance becomes a clamped Y rotation, which transformationImageBitmap applies through one
 * shared Camera. Every child must be an ImageView with exact pixel width and height in its layout
 * params.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

public class GalleryFlow extends Gallery {
	private Camera camera = new Camera();
	private int maxRotationAngle = 30;
	private int maxZoom = 60;
	/**
	 * Set only in onSizeChanged, so it stays 0 until the first layout.
	 */
	private int coverFlowCenter;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(1);
	}

	public GalleryFlow(Context context) {
		super(context);
		setSpacing(1);
	}

	private void setlistener() {

	}

	public int getMaxRotationAngle() {
		return maxRotationAngle;
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		this.maxRotationAngle = maxRotationAngle;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(int maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * Middle of the area inside the padding; for width 500 and padding 10 on each side, this is
	 * 240.
	 */
	public int getCenterOfCoverFlow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
				+ getPaddingLeft();
	}

	public int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		coverFlowCenter = getCenterOfCoverFlow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	protected boolean getChildStaticTransformation(View child,
			Transformation transformation) {

		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;
		// The Transformation is reused between children, so it is cleared before the new matrix is
		// set.
		transformation.clear();
		transformation.setTransformationType(Transformation.TYPE_BOTH);

		// Only a child whose centre matches exactly is left unrotated.
		if (childCenter == coverFlowCenter) {
			ImageView imageView = (ImageView) child;
			transformationImageBitmap(imageView, transformation, 0, 0);
		} else {
			// The angle grows with the distance measured in child widths. With centre 240, child
			// centre 100 and width 200, the angle is 140/200*30 = 21. At child centre -200, it
			// would be 66, so it is clamped to 30. Children left of centre get positive angles.
			rotationAngle = (int) (((float) (coverFlowCenter - childCenter) / childWidth) * maxRotationAngle);
			if (Math.abs(rotationAngle) > maxRotationAngle) {
				if (rotationAngle < 0) {
					rotationAngle = -maxRotationAngle;
				} else {
					rotationAngle = maxRotationAngle;
				}
			}
			ImageView imageView = (ImageView) child;
			transformationImageBitmap(imageView, transformation, rotationAngle,
					coverFlowCenter - childCenter);
		}
		// Returning true tells the Gallery to apply the matrix just built.
		return true;
	}

	/**
	 * The Camera is saved and restored around each use, so one child's rotation never carries into
	 * the next.
	 */
	private void transformationImageBitmap(ImageView child,
			Transformation transformation, int rotation, int offset) {

		camera.save();
		final Matrix imageMatrix = transformation.getMatrix();
		int imageHeight = child.getLayoutParams().height;
		int imageWidth = child.getLayoutParams().width;

		camera.translate(0.0f, 0.0f, 0.0f);
		if (offset != 0) {
			// Scaled by 0.6, so the default 30-degree limit turns a child at most 18 degrees.
			camera.rotateY(rotation * 0.6f);
		}
		camera.getMatrix(imageMatrix);
		// The pivot sits at the centre for the middle child. It is at the left edge when offset is
		// negative, meaning the child is right of centre, and at the right edge when offset is
		// positive. Each child thus turns about its side nearest the middle.
		if (offset == 0) {
			imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
			imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		} else if (offset < 0) {
			imageMatrix.preTranslate(0, -(imageHeight / 2));
			imageMatrix.postTranslate(0, (imageHeight / 2));
		} else if (offset > 0) {
			imageMatrix.preTranslate(-imageWidth, -(imageHeight / 2));
			imageMatrix.postTranslate(imageWidth, (imageHeight / 2));
		}
		camera.restore();
	}

	private void transformImageMatrix(View child, int offset) {
		camera.save();
		ImageView imageView = (ImageView) child;
		Matrix imageMatrix = imageView.getImageMatrix();
		int imageHeight = child.getLayoutParams().height;
		int imageWidth = child.getLayoutParams().width;

		if (offset != 0) {
			camera.rotateY(18);
		}
		camera.getMatrix(imageMatrix);
		if (offset == 0) {
			imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
			imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		} else if (offset < 0) {
			imageMatrix.preTranslate(0, -(imageHeight / 2));
			imageMatrix.postTranslate(0, (imageHeight / 2));
		} else if (offset > 0) {
			imageMatrix.preTranslate(-imageWidth, -(imageHeight / 2));
			imageMatrix.postTranslate(imageWidth, (imageHeight / 2));
		}
		camera.restore();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Halving horizontal velocity makes a fling travel half as far.
		return super.onFling(e1, e2, velocityX / 2, velocityY);
	}

}
