/*
 * Image view for a cover whose constructor argument is used as a drawable resource id. Each onDraw
 * decodes that resource and paints it at the top-left with a black shadow (blur 10, offset 2 px
 * down), and the normal ImageView drawing then goes on top.
 */
package it.velreria.catalogue.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

public class CoverImageView extends ImageView {

	int position;
	public CoverImageView(Context context, int position) {
		super(context);
		this.position = position;
	}
    
	@Override
    protected void onDraw(Canvas canvas) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), position);

		Paint mShadow = new Paint();
		mShadow.setShadowLayer(10, 0, 2, 0xFF000000);
        canvas.drawBitmap(bmp, 0, 0, mShadow);
        
        super.onDraw(canvas);

	}
	
}
