/*
 * Android Handler that turns messages into dialogs: callers post a what code (SET_APN, UPDATE,
 * CLOSE_PD, INFO) from any thread, and handleMessage runs the matching UI work on the handler's
 * looper. A single progress dialog is kept in pd; UPDATE creates it or changes its title, and
 * CLOSE_PD dismisses and clears it.
 */
package com.selvelix.jwt.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvelix.jwt.R;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.component.NewProgressDialog;

public class MessageHandler extends Handler {
	public static final int SET_APN = 0;
	public static final int UPDATE = 1;
	public static final int CLOSE_PD = 3;

	public static final int INFO = 4;

	Context ctx;

	public NewProgressDialog pd;

	public MessageHandler(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SET_APN:
			setApn();
			break;
		case UPDATE:
			updateProgress(msg.obj);
			break;
		case CLOSE_PD:
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			break;
		case INFO:
			// msg.obj must be non-null here; info() builds such messages with the text as obj.
			new NewCustomDialog.Builder(ctx).setTitle(R.string.hit)
					.setMessage(msg.obj.toString())
					.setPositiveButton("确定", null).show();
		}
	}

	public void info(String messageText) {
		Message msg = new Message();
		msg.what = INFO;
		msg.obj = messageText;
		Log.d("MESSAGE", messageText);
		this.sendMessage(msg);

	}

	private void updateProgress(Object obj) {
		// A dialog that was dismissed without CLOSE_PD is replaced by a new one rather than
		// retitled.
		if (pd == null || !pd.isShowing()) {
			pd = NewProgressDialog.show(ctx, obj.toString());
		} else {
			Log.d("MESSAGE", obj.toString());
			pd.setTitle(obj.toString());
		}
	}

	private void setApn() {
		String message = "自动设置失败请手工创建专用接入点!";
		NewCustomDialog dialog = new NewCustomDialog.Builder(ctx)
				.setTitle("设置APN")
				.setMessage(message)
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										"android.settings.APN_SETTINGS");
								ctx.startActivity(intent);
							}
						}).create();
		// Not cancelable, so the user leaves only through the button, which opens the system APN
		// settings screen.
		dialog.setCancelable(false);
		dialog.show();
	}
}
