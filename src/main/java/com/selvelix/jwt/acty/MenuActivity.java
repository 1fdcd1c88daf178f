package com.selvelix.jwt.acty;

import android.content.Intent;
import android.util.Log;
import android.view.View;

public class MenuActivity extends JWTActivity {
	/**
	 * 执法记录仪
	 * 
	 * @param target
	 */
	public void goZFJLY(View target) {
		Intent intent = new Intent();
		intent.setAction("com.jingyi.controlv9f");
		startActivity(intent);
	}

	public void clickICON(View target) {
		String[] attr = {};
		try {
			// The tag has the form "fully.qualified.ClassName|permission", the permission part
			// optional. The pipe is escaped because split takes a regex.
			attr = ((String) target.getTag()).split("\\|", -1);
			/* 类名 */
			String className = attr[0];
			Log.d("DEBUG", "菜单tag:" + className);
			if (className != null && !"".equals(className)) {
				/* 权限 */
				String s = attr.length > 1 ? attr[1] : "";// 暂时没用
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),Class.forName(className));

				startActivity(intent);
			} else {
				// An empty class name shows a placeholder message instead of opening a screen.
				info("功能待开发!");
			}
		} catch (ClassNotFoundException e) {
			// 功能待开发!
			e.printStackTrace();
			info(e.getMessage());
		}
	}
}
