/*
 * Forwards every broadcast it receives, unchanged, to one listener; which actions arrive depends
 * on the filter it is registered with.
 */
package com.selvelix.jwt.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the package events it receives (installed, removed, changed) on to its listener.
 */
public class PackageEventsReceiver extends BroadcastReceiver {
	private ReceiveListener listener;

	public PackageEventsReceiver(ReceiveListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// There is no filtering here, and the listener must not be null.
		listener.onPackageEvent(intent);
	}

	public interface ReceiveListener {
		void onPackageEvent(Intent intent);
	}
}
