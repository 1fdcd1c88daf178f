/*
 * Stateless static helpers shared by the screens. They cover text tests, JSON and map conversion
 * with typed reads that fall back to defaults instead of failing, capital-numeral amounts, bitmap
 * and list sizing, and an exit built on Const's screen list.
 */
package com.selvelix.jwt.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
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

	/**
	 * Whitespace alone counts as null: "  " is null, but " a" is not.
	 */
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

	public static boolean isEmpty(Object o) {
		return o == null || TextUtils.isEmpty(o.toString());
	}

	/** The JSON object as a map; nested objects come back as HashMaps too. */
	public static HashMap<String, Object> json2map(String json) {
		// Gson fills Object values with Double for numbers and with its own map type for objects,
		// so "5" comes back as 5.0.
		HashMap<String, Object> map = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		if (map != null) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (e.getValue() instanceof Map) {
					// Writing the nested map back to JSON and parsing it again yields a HashMap
					// whose own nested maps are converted the same way. Maps inside lists stay as
					// Gson made them.
					e.setValue(json2map(map2json((Map) e.getValue())));
				}
			}
		}
		return map;
	}

	public static String map2json(Map map) {
		return new Gson().toJson(map);
	}

	/** The value under key as text, "" when it is missing. */
	public static String getString(Map map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? "" : value.toString();
	}

	/** The value under key as a whole number, 0 when it is missing or not a number. */
	public static int getInt(Map map, String key) {
		try {
			// Parsing as a double accepts Gson's 5.0 as well as "5". The cast drops the fraction
			// toward zero, so "-2.5" gives -2, and "" fails into 0.
			return (int) Double.parseDouble(getString(map, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A whole amount in capital Chinese numerals with 元, e.g. "150" gives 壹佰伍拾元; other text as it is. */
	public static String GetChinaNumber(String number) {
		long n;
		try {
			n = Long.parseLong(number.trim());
		} catch (NumberFormatException e) {
			return number;
		}
		String digits = "零壹贰叁肆伍陆柒捌玖", units = "拾佰仟万拾佰仟亿";
		if (n == 0) {
			return "零元";
		}
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = String.valueOf(n).length() - 1; i >= 0; i--) {
			int d = (int) (n / (long) Math.pow(10, i) % 10);
			if (d == 0) {
				zero = true;
				// A zero in the 万 or 亿 place still writes its unit, because that unit names the
				// whole group above it: 100000 gives 壹拾万元.
				if (i == 4 || i == 8) {
					sb.append(units.charAt(i - 1));
				}
				continue;
			}
			// A single 零 stands for a whole run of zeros between non-zero digits, and no 零 trails:
			// 1005 gives 壹仟零伍元, and 10000 gives 壹万元.
			if (zero && sb.length() > 0) {
				sb.append('零');
			}
			zero = false;
			sb.append(digits.charAt(d));
			// The ones place gets no unit. units.charAt(i - 1) maps place 1 to 拾, up to place 8 to
			// 亿.
			if (i > 0) {
				sb.append(units.charAt(i - 1));
			}
		}
		return sb.append('元').toString();
	}

	/** The image file scaled down to about width x height. */
	public static Bitmap decodeSampledBitmapFromResource(String path, int width, int height) {
		return ImageUtil.readBitmapAutoSize(path, width, height);
	}

	/** Sets the list's height to that of all its rows, so that it shows whole inside a ScrollView. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Zero specs mean UNSPECIFIED, so each row reports its natural height whatever the
			// list's width.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. Three 50 px rows with 2 px dividers give 150 + 4 = 154,
		// and no rows give 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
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
			// A new formatter is made on each call, because SimpleDateFormat keeps state while
			// parsing. It is lenient, so a day past the month's end rolls into the next month.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value.toString());
		} catch (ParseException e) {
			return null;
		}
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, which gives 5.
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
		// The loop walks a copy, so screens that leave the list as they finish cannot disturb it.
		for (Activity acty : new ArrayList<Activity>(Const.getConst().activityList)) {
			acty.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
