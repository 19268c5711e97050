/*
 * Stand-in for PhotoView's PhotoViewAttacher (PhotoView is not served here): it makes an ImageView
 * zoomable with a pinch, on the platform's ScaleGestureDetector and the view's image matrix.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final ScaleGestureDetector scaleDetector;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private float scale = 1f;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				// Unlike PhotoView, which checks the matrix bounds after each scale, this stub
				// does not pull the zoomed image back to fill the view.
				suppMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				applyMatrix();
				return true;
			}
		});
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				update();
			}
		});
	}

	/**
	 * Fits the view's current drawable in the view again, unzoomed
	 */
	public void update() {
		baseMatrix.reset();
		suppMatrix.reset();
		scale = 1f;
		Drawable d = imageView.getDrawable();
		if (d != null && imageView.getWidth() > 0 && imageView.getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only pinches are read: this stub does not pan the image on a drag or zoom on a double
		// tap as PhotoView does, and it consumes every touch.
		scaleDetector.onTouchEvent(event);
		return true;
	}

	private void applyMatrix() {
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		imageView.setImageMatrix(m);
	}
}
