/*
 * A plain TextView subtype with no behaviour of its own.
 */
package com.selvelix.jwt.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The login screen's log: a text view that lines are appended to.
 */
public class LoginInfoShowView extends TextView {

	/**
	 * This is the constructor the layout inflater calls for the XML tag.
	 */
	public LoginInfoShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
