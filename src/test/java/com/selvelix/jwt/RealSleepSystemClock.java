/*
 * Makes SystemClock.sleep block the calling thread for the real time, while all other timekeeping
 * stays as in ShadowPausedSystemClock.
 */
package com.selvelix.jwt;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host setting: SystemClock.sleep really waits, as on a device. Robolectric's own clock only
 * moves its time on, so the login screen's polling thread would flood the main looper.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller can still see it; the sleep then ends
			// early without an error.
			Thread.currentThread().interrupt();
		}
	}
}
