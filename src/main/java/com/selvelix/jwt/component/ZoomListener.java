/*
 * Tracks a pinch on the view it is set on. A second finger going down records the finger distance
 * and the current scale, moves rescale by the ratio of distances, and lifting a finger ends the
 * pinch. setViewPager must be called before any touch.
 */
package com.selvelix.jwt.component;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch zoom on an image page: two fingers scale the touched view, and the pager does not swipe
 * while they are down.
 */
public class ZoomListener implements View.OnTouchListener {
	private ViewPager viewPager;
	private float startDistance;
	private float startScale = 1f;

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			startScale = v.getScaleX();
			viewPager.requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && startDistance > 0) {
				// Scale follows the distance ratio and never drops below 1. For example, starting
				// at 1.5 with 200 px, 300 px gives 2.25, and 100 px gives 0.75, which is held at
				// 1.
				float scale = Math.max(1f, startScale * distance(event) / startDistance);
				v.setScaleX(scale);
				v.setScaleY(scale);
				return true;
			}
			return false;
		case MotionEvent.ACTION_POINTER_UP:
			startDistance = 0;
			viewPager.requestDisallowInterceptTouchEvent(false);
			return true;
		default:
			return false;
		}
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
