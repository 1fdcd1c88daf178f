package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.controrv9f.BluetoothLeService;
import com.selvelix.jwt.controrv9f.ControlActivity;
import com.selvelix.jwt.controrv9f.ListenerConnSevice;
import com.selvelix.jwt.controrv9f.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import standin.BodyCamera;

/** The body camera (执法记录仪) over BLE: scan, connect, the command buttons, GPS frames, leaving. */
@RunWith(RobolectricTestRunner.class)
public class BodyCameraTest {
	static final String CAMERA = "00:11:22:33:44:55";
	@Rule
	public BackendRule backend = new BackendRule();
	final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	ActivityController<MainActivity> scan;
	ActivityController<ControlActivity> control;
	final List<ActivityController<ControlActivity>> opened = new ArrayList<>();

	@Before
	public void bluetoothOn() {
		shadowOf(adapter).setEnabled(true);
	}

	/** Leaving the screen stops the service that polls the pairings. */
	@After
	public void leave() {
		for (ActivityController<ControlActivity> c : opened) {
			if (!c.get().isDestroyed()) {
				c.destroy();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scanListsEachDeviceOnceAndEachButtonReachesTheCamera() throws Exception {
		final Login login = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainWindow main = Robolectric.buildActivity(MainWindow.class, BackendRule.next(login)).setup().get();
		QueryScreens.tap(main, "执法记录仪");
		Intent entry = BackendRule.next(main);
		assertEquals(MainActivity.class.getName(),
				backend.app.getPackageManager().resolveActivity(entry, 0).activityInfo.name);

		BodyCamera camera = new BodyCamera(backend.app);
		ControlActivity screen = connect(entry, air(camera, "V9F", CAMERA), air(null, "CP50", "66:55:44:33:22:11"));
		for (int id : new int[] { R.id.phonto, R.id.vedoi, R.id.record_layt, R.id.vedoi_flag_layt }) {
			screen.findViewById(id).performClick();
		}
		assertEquals(Arrays.asList("930A06", "900A03", "920A05", "910A04"), camera.frames());
		scan.get().findViewById(R.id.scan).performClick();
		assertEquals("a new scan lists afresh", 0, ((ListView) scan.get().findViewById(R.id.listView)).getCount());
	}

	@Test
	public void aPhoneWithoutBluetoothClosesTheScanScreen() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<MainActivity> none = Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(none.get().isFinishing());
		none.destroy();
	}

	@Test
	public void gpsSendsEachFixAsFramesOffTheUiThread() throws Exception {
		BodyCamera camera = new BodyCamera(backend.app);
		ControlActivity screen = connect(new Intent("com.jingyi.controlv9f"), air(camera, "V9F", CAMERA));
		screen.findViewById(R.id.gps_loc_layt).performClick();
		LocationManager locations = (LocationManager) backend.app.getSystemService(Context.LOCATION_SERVICE);
		// One coordinate a fix, about 10 s each; fixes that come meanwhile are dropped.
		for (int i = 0; camera.frames().size() < 4 && i < 30; i++) {
			long before = System.currentTimeMillis();
			shadowOf(locations).simulateLocation(fix(31.2304, 121.4737));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue("the UI thread is not held", System.currentTimeMillis() - before < 1000);
			Thread.sleep(1000);
		}
		// [sign][ASCII digits]0A[low byte of the sum of those, 0x23, 0x40 and the frame length]
		assertEquals(Arrays.asList("8033310A59", "813233303430300A23", "823132310A8C", "833437333730300A31"),
				camera.frames());
		screen.findViewById(R.id.gps_loc_layt).performClick();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void leavingClearsOnlyTheCamerasPairingAndUnbinds() throws Exception {
		BluetoothDevice cam = air(new BodyCamera(backend.app), "V9F", CAMERA);
		BluetoothDevice printer = air(null, "CP50", "66:55:44:33:22:11");
		for (BluetoothDevice d : new BluetoothDevice[] { cam, printer }) {
			shadowOf(d).setCreatedBond(true);
			shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
		}
		ControlActivity screen = connect(new Intent("com.jingyi.controlv9f"), cam);
		// The camera pairs once connected; the listening service tells of it.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(cam, printer)));
		BackendRule.await(() -> info(screen).contains("连接成功......"));

		control.destroy();
		scan.destroy();
		assertEquals(BluetoothDevice.BOND_NONE, cam.getBondState());
		assertEquals("the printer stays paired", BluetoothDevice.BOND_BONDED, printer.getBondState());
		assertEquals(2, shadowOf(backend.app).getUnboundServiceConnections().size());
	}

	@Test
	public void aTapWithoutTheCamerasServicesSaysWhatIsMissing() throws Exception {
		BodyCamera camera = new BodyCamera(backend.app);
		air(camera, "V9F", CAMERA);
		shadowOf(adapter).setEnabled(false);
		ControlActivity off = open(Robolectric.buildActivity(ControlActivity.class, new Intent().putExtra("address", CAMERA)));
		off.findViewById(R.id.phonto).performClick();
		BackendRule.await(() -> info(off).contains("设备连接失败！！！") && info(off).contains("error:Service个数<0！！！"));

		shadowOf(adapter).setEnabled(true);
		camera.server().clearServices();
		camera.server().addService(new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY));
		ControlActivity empty = open(Robolectric.buildActivity(ControlActivity.class, new Intent().putExtra("address", CAMERA)));
		empty.findViewById(R.id.phonto).performClick();
		BackendRule.await(() -> info(empty).contains("error:Characteristic个数<0！！！"));
		assertEquals(0, camera.frames().size());
	}

	/** Opens the scan screen, lets the devices advertise (the first one again and again) and taps the first row. */
	private ControlActivity connect(Intent entry, BluetoothDevice... devices) throws Exception {
		scan = Robolectric.buildActivity(MainActivity.class, entry).setup();
		for (BluetoothDevice d : new BluetoothDevice[] { devices[0], devices[0], devices[devices.length - 1], devices[0] }) {
			for (BluetoothAdapter.LeScanCallback c : shadowOf(adapter).getLeScanCallbacks()) {
				c.onLeScan(d, -60, new byte[0]);
			}
		}
		BackendRule.await(() -> true);
		ListView rows = (ListView) scan.get().findViewById(R.id.listView);
		assertEquals("each device once", devices.length, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		Intent toControl = BackendRule.next(scan.get());
		assertEquals(CAMERA, toControl.getStringExtra("address"));
		return open(control = Robolectric.buildActivity(ControlActivity.class, toControl));
	}

	/** Android hosts the services the screen binds; Robolectric leaves that to the test. */
	private ControlActivity open(ActivityController<ControlActivity> screen) throws Exception {
		for (Class<? extends Service> c : Arrays.asList(BluetoothLeService.class, ListenerConnSevice.class)) {
			Intent bind = new Intent(backend.app, c);
			shadowOf(backend.app).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName(backend.app, c), Robolectric.buildService(c, bind).create().get().onBind(bind));
		}
		opened.add(screen);
		ControlActivity acty = screen.setup().get();
		BackendRule.await(() -> info(acty).contains("设备连接"));
		return acty;
	}

	/**
	 * The air between the phone and a device, which Robolectric lacks: a GATT connection to the
	 * camera comes up with its services, and each write reaches the camera.
	 */
	private BluetoothDevice air(final BodyCamera camera, String name, String address) {
		final BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			for (BluetoothGattService s : camera.server().getServices()) {
				shadowOf(gatt).addDiscoverableService(s);
			}
			final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
			shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
					app.onConnectionStateChange(g, status, state);
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
					shadowOf(camera.server()).notifyOnCharacteristicWriteRequest(device, 0, c, false, false, 0, c.getValue());
					app.onCharacteristicWrite(g, c, status);
				}
			});
			new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
		});
		return device;
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	private static String info(Activity acty) {
		return QueryScreens.texts(acty, R.id.textView_info);
	}
}
