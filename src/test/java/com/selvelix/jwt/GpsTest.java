package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.service.GpsService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.util.List;

/** GPS reporting: the position reaches the backend every 30 s; GPS off and no provider say so. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
	@Rule
	public BackendRule backend = new BackendRule();
	private Intent toMain;
	private LocationManager locations;

	@Before
	public void logIn() throws Exception {
		final Login login = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		toMain = BackendRule.next(login);
		locations = (LocationManager) backend.app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The main window starts the service, and Android runs it. */
	private ServiceController<GpsService> start() {
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		Intent gps = shadowOf(main).getNextStartedService();
		return Robolectric.buildService(GpsService.class, gps).create().startCommand(0, 1);
	}

	@Test
	public void theFixesOf30SecondsReachTheBackend() throws Exception {
		start();
		fix(31.2304, 121.4737);
		Thread.sleep(30500);
		fix(31.2311, 121.4742);
		BackendRule.await(() -> Files.exists(backend.data.resolve("gps.tsv")));
		List<String> rows = Files.readAllLines(backend.data.resolve("gps.tsv"));
		assertEquals(3, rows.size());
		assertTrue(rows.get(1), rows.get(1).matches("\\S+\t100001\t.*\t100001\t1\t.*\t121.4737\t31.2304\t-1\t-1\ttrue\t.*"));
		assertTrue(rows.get(2), rows.get(2).contains("\t121.4742\t31.2311\t"));
	}

	@Test
	public void gpsOffAndNoProviderAskForTheLocationSettings() {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ServiceController<GpsService> service = start();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("gps未启用，定位误差较大，是否启用精度更高的gps？", shadowOf(asked).getMessage());
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(service.get()).getNextStartedActivity().getAction());

		shadowOf(locations).setLocationEnabled(false);
		service.startCommand(0, 2);
		asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("位置服务尚未开启，请设置!", shadowOf(asked).getMessage());
		asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(service.get()).getNextStartedActivity().getAction());
	}

	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
	}
}
