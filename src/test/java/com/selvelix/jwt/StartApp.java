/*
 * Runs the app as its launcher would and prints what each screen shows. Starting from the launch
 * intent, each activity is created and, unless it finished in onCreate, brought to visible. After
 * a pause and an idle of the main looper its view tree is printed. A finishing activity leads to
 * the next activity it started; the loop stops at the first activity that stays open, or when one
 * finishes without starting another. print writes each visible text on its own line, with EditText
 * contents in brackets followed by their hint.
 */
package com.selvelix.jwt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's example: Robolectric as the app's host. It starts the application and the
 * launcher activity as Android does, follows the activities each screen starts, and prints what
 * each screen shows. With -Djwt.server=HOST:PORT the device has saved that server in Settings
 * before (so the launcher shows Login). Run it alone: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.prepare();
		Application app = RuntimeEnvironment.getApplication();
		String server = System.getProperty("jwt.server");
		if (server != null) {
			app.getSharedPreferences("share", Context.MODE_PRIVATE).edit()
					.putBoolean("first_run", false).putString("SVC_HOST", server).commit();
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
			Activity acty = controller.get();
			// As Android does, an activity that finishes in onCreate is not shown but destroyed.
			if (!acty.isFinishing()) {
				controller.start().postCreate(null).resume().visible();
			}
			// The real sleep gives background threads time to run before idle delivers the
			// messages they posted to the main looper.
			Thread.sleep(700);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			System.out.println("== " + cls.getSimpleName() + (acty.isFinishing() ? " (finished)" : ""));
			print(acty.getWindow().getDecorView(), "  ");
			// A screen that stays open ends the walk, because the app waits there for input.
			intent = acty.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
		}
	}

	private static void print(View v, String indent) {
		// An invisible view is skipped together with everything under it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// Hints are shown only for EditText, so an empty field still prints as "[]" with its
			// hint.
			String hint = tv instanceof EditText && tv.getHint() != null ? " (" + tv.getHint() + ")" : "";
			if (tv.getText().length() > 0 || hint.length() > 0) {
				System.out.println(indent + (tv instanceof EditText ? "[" + tv.getText() + "]" : tv.getText()) + hint);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
