/*
 * Serves a fixed list of views to a ViewPager: instantiateItem adds the view at a position and
 * returns it as the page key, and destroyItem removes it again.
 */
package com.selvelix.jwt.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pages of a ViewPager made from views built beforehand; each view is its own page key.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public MyViewPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	/**
	 * Removes by position, so the list must not change while its pages are shown.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}
}
