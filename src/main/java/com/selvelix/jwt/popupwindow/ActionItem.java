/*
 * Holds one popup menu entry; its icon is resolved from a resource id when the item is made.
 */
package com.selvelix.jwt.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup: its icon and title.
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

	@Override
	public String toString() {
		// ArrayAdapter shows this text as the row's title.
		return mTitle.toString();
	}
}
