/*
 * Tests the start path: the first run leads to Settings, saving there leads to Login, and Login
 * enables its button only when both fields are filled. It also checks that Login shows a saved
 * badge number and that a row picked in a Settings chooser is shown and saved. setUp prepares the
 * host and resets the application, and tearDown finishes every activity in Const's list, so no
 * test sees another's activities. settle gives Login's polling thread time to update the screen
 * before the button is checked.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.selvelix.jwt.acty.CommChooseActy;
import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.setting.SettingActivity;
import com.selvelix.jwt.util.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The start: first run → Settings → save → Login, a Settings chooser, and the faults met on that path. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Application app;

	@Before
	public void setUp() {
		Host.prepare();
		app = RuntimeEnvironment.getApplication();
		((ApplicationEx) app).reset();
	}

	@After
	public void tearDown() {
		// The loop runs over a copy so the list may change while activities finish; clearing it
		// afterwards leaves none for the next test.
		for (Activity acty : new ArrayList<Activity>(Const.getConst().activityList)) {
			acty.finish();
		}
		Const.getConst().activityList.clear();
	}

	@Test
	public void firstRunOpensSettingsAndSavingReturnsToLogin() throws Exception {
		// Android resumes no activity that finishes in onCreate.
		Login first = Robolectric.buildActivity(Login.class).create().get();
		assertTrue(first.isFinishing());
		// The first Login finishes in onCreate and starts Settings in its place.
		Intent toSettings = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
		assertNull("Settings must not open a second Login", shadowOf(app).getNextStartedActivity());
		// An ordinary screen is neither 3240 nor 1440 wide: the scan type falls back to the camera.
		assertEquals("摄像头扫描", text(settings, R.id.sbc_type_tv));
		((EditText) settings.findViewById(R.id.server_addr_et)).setText("127.0.0.1:18080");
		settings.findViewById(R.id.set_save_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("127.0.0.1:18080", app.getSharedPreferences("share", Context.MODE_PRIVATE).getString("SVC_HOST", null));
		// Saving after the confirm dialog both stores the server address and starts Login from
		// Settings.
		Intent toLogin = shadowOf(settings).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());

		Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		assertFalse(login.isFinishing());
		assertNull("a cold start must open no second Login", shadowOf(app).getNextStartedActivity());
		TextView loginButton = (TextView) login.findViewById(R.id.login_tv);
		// Login's button state is updated by its polling thread, so each check comes after settle:
		// the button stays unclickable until both the badge number and the password are filled.
		settle();
		assertFalse(loginButton.isClickable());
		((EditText) login.findViewById(R.id.JH)).setText("100001");
		settle();
		assertFalse(loginButton.isClickable());
		((EditText) login.findViewById(R.id.PASS_WORD)).setText("Jwt12345");
		settle();
		assertTrue(loginButton.isClickable());
	}

	@Test
	public void loginShowsTheSavedBadgeNumber() {
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit()
				.putBoolean("first_run", false).putString("SVC_HOST", "127.0.0.1:18080")
				.putString("USER_JH", "100002").commit();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("100002", text(login, R.id.JH));
	}

	@Test
	public void aSettingsChooserRowTappedIsShownAndSaved() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.print_type_layt).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		CommChooseActy chooser = Robolectric.buildActivity(CommChooseActy.class, asked.intent).setup().get();
		ListView rows = (ListView) chooser.findViewById(R.id.comm_choose_lv);
		// populateItems lays out the rows so that getChildAt returns a real row view to click.
		shadowOf(rows).populateItems();
		// Row 4 of this chooser is the CP50 printer, whose code the save stores below.
		rows.performItemClick(rows.getChildAt(4), 4, 4);
		assertTrue(chooser.isFinishing());
		// The chooser's result is handed back to Settings by hand, as the framework would do when
		// the chooser finishes.
		shadowOf(settings).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("CP50 蓝牙打印机", text(settings, R.id.print_type_tv));
		settings.findViewById(R.id.set_save_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("CP50", app.getSharedPreferences("share", Context.MODE_PRIVATE).getString(SettingActivity.PRINT_TYPE, null));
	}

	private static String text(Activity acty, int id) {
		return ((TextView) acty.findViewById(id)).getText().toString();
	}

	/** Lets Login's polling thread run once and its messages reach the screen. */
	static void settle() throws InterruptedException {
		// 700 ms lets Login's polling thread run at least once, as in StartApp, before idle
		// delivers its messages.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
