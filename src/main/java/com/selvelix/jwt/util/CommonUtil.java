package com.selvelix.jwt.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共工具方法
 */
public class CommonUtil {

	public static boolean isnull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Whether the value is there and its text is not blank (a view counts by its own text). */
	public static boolean isnotnull(Object o) {
		if (o instanceof TextView) {
			o = ((TextView) o).getText();
		}
		return o != null && !isnull(o.toString());
	}

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	/** The JSON object as a map; nested objects come back as maps too. */
	public static HashMap<String, Object> json2map(String json) {
		return new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
		}.getType());
	}

	public static String map2json(Map map) {
		return new Gson().toJson(map);
	}

	/** The value under key as text, "" when it is missing. */
	public static String getString(Map map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	/** The value under key as a Date: a Date as it is, text as "yyyy-MM-dd HH:mm:ss", else null. */
	public static Date getDate(Map map, String key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value == null || isnull(value.toString())) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.toString());
		} catch (ParseException e) {
			return null;
		}
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** The bitmap as PNG bytes. */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Finishes every open screen, then ends the process. */
	public static void exit() {
		for (Activity acty : new ArrayList<Activity>(Const.getConst().activityList)) {
			acty.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
