/*
 * Both overloads end in a single post to the main looper, and the resource overload resolves its
 * text first.
 */
package com.selvelix.jwt.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, posted to the main thread so that any thread may call them.
 */
public class ToastUtil {

	public static void showToast(final Context context, final String text) {
		// Even when called on the main thread, the toast waits until the caller returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
}
