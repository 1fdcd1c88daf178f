/*
 * Base for tab pages that live inside a TabMainActivity: onCreate caches the parent host, and
 * subclasses implement save and showOld.
 */
package com.selvelix.jwt.zhifa.common;

import android.os.Bundle;

import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.zhifa.SaveListener;

import java.util.Map;

public abstract class AbsSaveActivity extends JWTActivity implements SaveListener {

	protected TabMainActivity tabMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParent must be a TabMainActivity, or this cast throws.
		tabMain = (TabMainActivity) getParent();
	}

	/**
	 * 将本页数据写入 dataMap.
	 */
	@Override
	public abstract void save(Map<String, Object> dataMap) throws Exception;

	/**
	 * 用历史数据回填本页.
	 */
	@Override
	public abstract void showOld(Map<String, Object> showOld) throws Exception;
}
