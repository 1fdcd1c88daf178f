/*
 * Shows the query menu by setting its layout on top of MenuActivity's setup.
 */
package com.selvelix.jwt.zhcx;

import android.os.Bundle;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.MenuActivity;

/**
 * 综合查询: one entry per query screen, each tagged "class|permission" and opened by clickICON.
 */
public class Menu extends MenuActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhcx);
	}
}
