/*
 * Shadows for TabHost, TabHost.TabSpec, ActivityGroup and the SDK sandbox check. The TabHost and
 * TabSpec shadows implement no methods, so the framework's own code runs for those classes in
 * place of Robolectric's list-keeping shadows. The other two shadows patch what a tab's activity
 * needs from its parent group and its start.
 */
package com.selvelix.jwt;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setting: tabs, their and their specs behave as on a device. Robolectric's own
 * shadows of them only keep a list of specs, so no tab shows its indicator or starts its activity.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Empty, so every TabSpec method runs the framework's code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A tab's activity knows the activity group that started it as its parent, as on a device. */
	@Implements(ActivityGroup.class)
	public static class ChildActivities extends ShadowActivityGroup {
		@RealObject
		private ActivityGroup real;

		@Implementation
		protected Activity getParent() {
			// Uses Robolectric's parent when one is set and otherwise falls back to the activity's
			// mParent field.
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
		}
	}

	/** A tab's activity is started by the activity thread, which asks whether it is a sandboxed SDK's: no app SDK runs sandboxed here. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so the activity thread treats every started tab activity as an
			// ordinary one.
			return false;
		}
	}
}
