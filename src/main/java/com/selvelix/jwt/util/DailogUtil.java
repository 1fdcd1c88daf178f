/*
 * Builds and shows a titled alert with a single button, from any context.
 */
package com.selvelix.jwt.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * A reminder dialog that a service can show, above the other apps' windows.
 */
public class DailogUtil {

	public static void alert(Context context, String msg, String btnText,
			DialogInterface.OnClickListener btn) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提醒")
				.setMessage(msg).setPositiveButton(btnText, btn).create();
		// The overlay window type lets the alert show without an activity. It needs API 26 and the
		// draw-over-other-apps permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		dialog.show();
	}
}
