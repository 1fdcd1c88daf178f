package com.selvelix.jwt.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A ViewPager that starts a page swipe only when the current page's image is scaled wider than the
 * screen.
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int item = getCurrentItem();
		// Each page must tag its ImageView "view_" plus its index, e.g. "view_2" for page 2, or
		// the lookup returns null.
		ImageView imageView = (ImageView) findViewWithTag("view_" + item);
		// A page without a picture (none, not read yet, or one that failed to load) is as narrow as
		// an empty image, so the pager does not take the gesture.
		if (imageView == null || imageView.getDrawable() == null) {
			return false;
		}
		DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
		Drawable d = imageView.getDrawable();
		Rect r = d.getBounds();
		float[] f = new float[9];
		Matrix matrix = imageView.getMatrix();
		matrix.getValues(f);
		ImageState imageState = new ImageState();
		imageState.setLeft(f[2]);
		imageState.setTop(f[5]);
		// f[0], f[2] and f[5] are the matrix's X scale and X and Y translation. For example, a 400
		// px wide drawable at scale 3 maps to 1200 px.
		float mapWidth = r.width() * f[0];
		imageState.setRight(imageState.getLeft() + mapWidth);
		imageState.setBottom(imageState.getTop() + r.height() * f[0]);

		// Multi-touch is never intercepted, so pinch gestures reach the image.
		if (ev.getPointerCount() > 1) {
			return false;
		}

		int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// Cancel and up are never intercepted. A down and the moves after it go to the pager (when
		// the image is wide enough, below), which takes the gesture once it moves sideways.
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			return false;
		}
		// only let the pager take over when the scaled image is wider than the screen
		if (mapWidth > dm.widthPixels)
			return super.onInterceptTouchEvent(ev);
		return false;
	}
}
