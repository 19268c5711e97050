/*
 * Image view for a catalogue page that borrows the gesture and scale detectors of an
 * ImageViewTouch. It reports each finger lift to a PageTouchCallback along with that view's
 * current scale factor. Until setData supplies a non-null ImageViewTouch, touches are consumed and
 * ignored.
 */
package it.velreria.catalogue.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import it.velreria.catalogue.model.PageTouchCallback;

public class PageImageView extends ImageView {
	protected GestureDetector mGestureDetector;
	protected int mDoubleTapDirection = 1; 
	protected ScaleGestureDetector mScaleDetector;

	private PageTouchCallback pagerCallback;
	private ImageViewTouch touchPage;
	
	public void setData(PageTouchCallback pagerCallback,ImageViewTouch touchPage) {
		this.pagerCallback = pagerCallback;	
		this.touchPage = touchPage;

		if (touchPage != null) {
			mGestureDetector = touchPage.mGestureDetector;
			mScaleDetector = touchPage.mScaleDetector;	
		}
	}
	
	public PageImageView(Context context, AttributeSet set) {
		super(context, set);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchPage != null) {
			mScaleDetector.onTouchEvent(event);
	        // Pinches take priority: taps and scrolls reach the gesture detector only while no
	        // scale gesture is in progress.
	        if (!mScaleDetector.isInProgress()) {
	            mGestureDetector.onTouchEvent(event);
	        }

	        int action = event.getAction();
	        switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_UP:
	        	pagerCallback.tapTrigger(event.getX(), event.getY(), touchPage.mCurrentScaleFactor);	        	
	        	break;
	        }			
		}
		// Returning true for every event keeps this view receiving the whole gesture stream.
		return true;
     }

}
