/*
 * Draws the bitmap through a display matrix built from two parts. A base matrix fits the rotated
 * bitmap, centred, in the view; a supplementary matrix holds the user's zoom and pan.
 * setImageBitmapReset and onLayout rebuild the base matrix, while zoomTo and scrolling change only
 * the supplementary one, and applyMatrix combines the two after each change. mCurrentScaleFactor
 * tracks the zoom held in mSuppMatrix and stays between 1 and 4.
 */
package it.velreria.catalogue.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import it.velreria.catalogue.model.PageTouchCallback;

/**
 * Zoomable image over the photogallery. Its gesture detectors are shared with the gallery's
 * PageImageViews: a double tap or a pinch on a photo asks the callback to show the zoom view
 * (showImage); a pinch or double tap back to the fitted size asks it to hide the view (hideImage).
 */
public class ImageViewTouch extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	GestureDetector mGestureDetector;
	ScaleGestureDetector mScaleDetector;
	float mCurrentScaleFactor = 1f;

	private PageTouchCallback mCallback;
	private Bitmap mBitmap;
	private int mRotation;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A hidden view only asks to be shown, with no zoom. A visible, zoomed view goes
				// back to fit size and asks to be hidden. A visible view at fit size zooms to 2x
				// around the tap point.
				if (getVisibility() != VISIBLE) {
					showImage();
				} else if (mCurrentScaleFactor > 1f) {
					zoomTo(1f, getWidth() / 2f, getHeight() / 2f);
					hideImage();
				} else {
					zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning works only while zoomed. The distances are the finger's travel since the
				// last event, so negating them moves the image along with the finger.
				if (getVisibility() == VISIBLE && mCurrentScaleFactor > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (getVisibility() != VISIBLE)
					showImage();
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Pinch steps multiply: at 1.5 with a step of 1.2 the target is 1.8, and zoomTo
				// clamps the result to 1..4.
				zoomTo(mCurrentScaleFactor * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// A pinch that ends at the fitted size hides the view.
				if (mCurrentScaleFactor <= 1f)
					hideImage();
			}
		});
	}

	public void setCallback(PageTouchCallback callback) {
		mCallback = callback;
	}

	/**
	 * Shows bitmap fitted to the view and turned by rotation degrees; reset brings the zoom back to 1
	 */
	public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
		mBitmap = bitmap;
		mRotation = rotation;
		setImageBitmap(bitmap);
		// Without reset, the current zoom and pan carry over onto the new bitmap's fit.
		if (reset) {
			mSuppMatrix.reset();
			mCurrentScaleFactor = 1f;
		}
		setBaseMatrix();
		applyMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The fit depends on the view size, which is known only after layout, so the base matrix
		// is rebuilt here.
		if (mBitmap != null) {
			setBaseMatrix();
			applyMatrix();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event. The gesture detector gets them only outside a
		// pinch, so a pinch's pointer moves are not also read as scrolls or taps. Returning true
		// keeps the rest of the gesture coming to this view.
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);
		return true;
	}

	private void showImage() {
		// With no callback set, gestures still zoom the view, but nothing is shown or hidden.
		if (mCallback != null)
			mCallback.showImage();
	}

	private void hideImage() {
		if (mCallback != null)
			mCallback.hideImage();
	}

	// fit the (rotated) bitmap in the view, centred
	private void setBaseMatrix() {
		mBaseMatrix.reset();
		// With no bitmap or a zero view size, the base matrix stays identity, which avoids
		// dividing by zero in the scale.
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0)
			return;
		RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		// Rotating about the bitmap's centre and mapping its bounds gives the rotated box. A
		// 400x200 bitmap turned 90 degrees maps to (100,-100)-(300,300), and the translate moves
		// that box to the origin.
		mBaseMatrix.postRotate(mRotation, bounds.centerX(), bounds.centerY());
		mBaseMatrix.mapRect(bounds);
		mBaseMatrix.postTranslate(-bounds.left, -bounds.top);
		// The smaller ratio makes the whole box fit. The 200x400 box in a 600x600 view gets min(3,
		// 1.5) = 1.5, becomes 300x600, and is then shifted (600-300)/2 = 150 right and 0 down.
		float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((getWidth() - bounds.width() * scale) / 2f, (getHeight() - bounds.height() * scale) / 2f);
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// The matrix is scaled by the ratio to the current factor: going from 2 to 3 posts 1.5
		// around the focus point.
		float delta = scale / mCurrentScaleFactor;
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		mCurrentScaleFactor = scale;
		// Back at 1 the matrix is cleared, which drops any pan, so the fitted image is centred
		// again.
		if (scale == 1f)
			mSuppMatrix.reset();
		applyMatrix();
	}

	private void applyMatrix() {
		// The base matrix comes first, then the user's zoom and pan, so zoom and pan work in view
		// coordinates.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDisplayMatrix);
	}
}
