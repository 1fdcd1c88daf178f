/*
 * Arms one wakeup alarm that broadcasts to UpdateReceiver with the user context attached, and
 * cancels it. Both paths build their pending intent through getPendingIntent, so a cancel matches
 * what was armed.
 */
package com.selvelix.jwt.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.selvelix.jwt.core.UpdateReceiver;

/**
 * Arms and cancels the alarm that starts the background upload (UpdateReceiver).
 */
public class AlarmManagerUtil {

	/** Seconds between two uploads. */
	public static final int UPDATE_INTERVAL = 5 * 60;

	/** Starts the upload once the interval has passed. */
	public static void sendUpdateBroadcast(cn.gov.dalvenia.jwt.core.Context userContext, Context ctx) {
		sendUpdateBroadcast(userContext, ctx, UPDATE_INTERVAL);
	}

	/** Starts the upload after the given seconds, 0 for now. */
	public static void sendUpdateBroadcast(cn.gov.dalvenia.jwt.core.Context userContext, Context ctx, int delaySeconds) {
		Intent intent = new Intent(ctx, UpdateReceiver.class);
		intent.putExtra("user_context", userContext);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// The alarm counts elapsed time since boot and wakes the device. The seconds are
		// multiplied as a long, so the default 300 gives now + 300000 ms.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaySeconds * 1000L,
				getPendingIntent(ctx, intent));
	}

	public static void cancelUpdateBroadcast(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// This intent carries no extras, yet it matches the armed one, because pending intents are
		// matched without comparing extras.
		am.cancel(getPendingIntent(ctx, new Intent(ctx, UpdateReceiver.class)));
	}

	private static PendingIntent getPendingIntent(Context ctx, Intent intent) {
		// FLAG_UPDATE_CURRENT puts the newest extras into the single pending intent. Setting an
		// alarm with that intent again replaces the earlier alarm rather than adding a second one.
		return PendingIntent.getBroadcast(ctx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
