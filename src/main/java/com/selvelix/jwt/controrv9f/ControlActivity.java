/*
 * Remote-controls a Bluetooth LE device whose address arrives in the "address" extra, and streams
 * the phone's location to it. onCreate binds BluetoothLeService. Once bound, that service connects
 * to the address and, on success, ListenerConnSevice is bound; that service's "CONCECTED"
 * broadcast is logged by this activity's receiver. Button clicks send short hex commands through
 * sendData, and the GPS button toggles a Baidu LocationClient whose fixes go out one coordinate at
 * a time on a worker thread. Every status line goes through info, and onDestroy stops the polling
 * service and location, unbinds the services and removes the bond with the connected device.
 */
package com.selvelix.jwt.controrv9f;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.selvelix.jwt.R;
import com.selvelix.jwt.bt.util.BTGPSUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class ControlActivity extends Activity {

	private String connAddress;
	private BluetoothLeService bluetoothLeService;
	private TextView title, textView_info;
	private LinearLayout phonto, vedoi;

	Set<BluetoothDevice> bondedDevices;

	private LocationClient locationClient;

	ScrollView scrollView1;

	private BluetoothAdapter bluetoothAdapter;

	Intent serviceIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.zfjly_control_layout);

		final String address = getIntent().getStringExtra("address");

		Toast.makeText(this, "address = " + address, Toast.LENGTH_SHORT).show();

		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);

		title = (TextView) findViewById(R.id.title_tv);
		title.setText("执法记录仪");
		// 获得手机支持的蓝牙适配器
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

		bluetoothAdapter = bluetoothManager.getAdapter();

		connAddress = address;
		Log.e("err", "ControlActivity--address=" + address);
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// The bind is asynchronous. Until conn.onServiceConnected runs, bluetoothLeService stays
		// null and sendData only logs.
		bindService(gattServiceIntent, conn, BIND_AUTO_CREATE);

		phonto = (LinearLayout) findViewById(R.id.phonto);
		vedoi = (LinearLayout) findViewById(R.id.vedoi);

		textView_info = (TextView) findViewById(R.id.textView_info);

		Toast.makeText(this, "before onClick ", Toast.LENGTH_SHORT).show();

		vedoi.setOnClickListener(new MyListenner());
		phonto.setOnClickListener(new MyListenner());

		/** 定位开始 **/
		intiLoc();
		locationClient.registerLocationListener(new BDLocationListener() {

			// Each sent fix sends only one coordinate: latitude first, then longitude. BTGPSUtils
			// takes about 10 s a coordinate, so it runs off the UI thread and the fixes that come
			// meanwhile are dropped; one full pair takes about 20 s.
			boolean laOrlo = true;
			volatile boolean sending;

			@Override
			public void onReceiveLocation(final BDLocation location) {

				// sending is checked and set on the callback thread and cleared in finally by the
				// worker, so a send that throws still lets the next fix through.
				if (location != null && !sending) {
					sending = true;
					new Thread() {
						@Override
						public void run() {
							try {
								send(location);
							} finally {
								sending = false;
							}
						}
					}.start();
				}
			}

			// BTGPSUtils sends a fraction only when it has six digits.
			private void send(BDLocation location) {
				// Only one worker runs at a time because of sending, so laOrlo flips in order
				// between latitude and longitude.
				if (laOrlo) {
					// Locale.US keeps a dot as the decimal separator, and %.6f pads or rounds to
					// six decimals; for example, 39.9 becomes "39.900000".
					String latitute = String.format(Locale.US, "%.6f", location
							.getLatitude());
					BTGPSUtils.sendLaData(bluetoothLeService, latitute);
					System.out.println("发送纬度====" + latitute);
					laOrlo = false;
				} else {
					String longitute = String.format(Locale.US, "%.6f", location
							.getLongitude());
					BTGPSUtils.sendLoData(bluetoothLeService, longitute); // 经度
					System.out.println("发送经度===" + longitute);
					laOrlo = true;

				}
			}
		});
		// 结束

	}

	class MyListenner implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Each command is six hex digits passed to sendData as text, and the result is logged
			// through info.
			switch (v.getId()) {
			case R.id.phonto:
				sendData("930A06");
				info("点击了拍照按钮");

				break;

			case R.id.vedoi:
				sendData("900A03");
				info("点击了录像按钮");

				break;
			}
		}
	}

	// Handles the other controls by view id. It is public, takes a View and returns void, which is
	// the signature a layout onClick attribute needs.
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_layt:
			sendData("920A05");
			info("点击了录音按钮");
			break;
		case R.id.vedoi_flag_layt:
			sendData("910A04");
			info("点击了视频标记按钮");
			break;
		case R.id.gps_loc_layt:
			// Starting the client also requests a fix at once; the 1000 ms scan span then keeps
			// delivering fixes until the next press stops the client.
			if (!locationClient.isStarted()) {
				locationClient.start();
				locationClient.requestLocation();
			} else {
				locationClient.stop();
			}
			info("gps定位");
			break;
		case R.id.upload_cfbl_layt:
			// Upload only logs; no command is sent.
			info("上传罚单编号");

			break;
		}
	}

	// Writes to the first characteristic of the last GATT service the connection reports, so the
	// device must expose its command characteristic there. The zero byte set at offset 0 is
	// replaced by the whole decoded value when data is non-empty; an empty string leaves that byte
	// set but writes nothing. With no service bound, it only logs and adds no on-screen line.
	public void sendData(String data) {
		if (null != bluetoothLeService) {
			List<BluetoothGattService> btgattservices = bluetoothLeService
					.getSupportedGattServices();
			if (btgattservices.size() > 0) {
				BluetoothGattService btgattservice = btgattservices
						.get(btgattservices.size() - 1);
				List<BluetoothGattCharacteristic> btgattchars = btgattservice
						.getCharacteristics();
				if (btgattchars.size() > 0) {
					final BluetoothGattCharacteristic btgattchar = btgattchars
							.get(0);
					byte[] value = new byte[20];
					value[0] = (byte) 0x00;
					btgattchar.setValue(value[0], BluetoothGattCharacteristic.FORMAT_SINT8,
									0);

					if (!data.equals("")) {
						// data.getBytes() gives the ASCII bytes of the hex text, for example six
						// characters for "930A06", and BluetoothUtils.hex2byte decodes them.
						byte[] valueData = BluetoothUtils.hex2byte(data.getBytes());
						btgattchar.setValue(valueData);
						bluetoothLeService.writeCharacteristic(btgattchar);
					}

				} else {
					Log.e("err",
							"List<BluetoothGattCharacteristic>的--Characteristic个数<0！！！");
					info("error:Characteristic个数<0！！！");
				}
			} else {
				Log.e("err",
						"List<BluetoothGattService>的--Service个数<0！！！");
				info("error:Service个数<0！！！");
			}
		} else {
			Log.e("err", "请重新连接设备！！！");
		}
	}

	// onServiceConnected gets the service through its LocalBinder and connects to connAddress.
	// Only on success does it bind ListenerConnSevice, and serviceIntent then marks that this
	// second binding exists.
	private final ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes sendData fall back to its log-only branch.
			bluetoothLeService = null;
			Log.e("err", "设备断开。。。。。。！！！");
			info("设备断开。。。。。。！！！");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			boolean isConn;
			Log.e("err", "进入--------onServiceConnected！！！" + connAddress);
			// With an empty address, nothing is connected and bluetoothLeService stays null.
			if (!connAddress.equals("")) {
				bluetoothLeService = ((BluetoothLeService.LocalBinder) service)
						.getService();
				isConn = bluetoothLeService.connect(connAddress);
				if (isConn) {
					Log.e("err", "设备连接成功！！！");
					info("设备连接成功！！！");

					serviceIntent = new Intent(getApplicationContext(),
							ListenerConnSevice.class);

					bindService(serviceIntent, Seviceconn,
							Context.BIND_AUTO_CREATE);

				} else {
					Log.e("err", "设备连接失败！！！");
					info("设备连接失败！！！");
				}
			}
		}
	};

	// The callbacks do nothing; the binding keeps ListenerConnSevice alive until onDestroy.
	private final ServiceConnection Seviceconn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	};

	// 注销蓝牙配对
	public void clearDevice(BluetoothDevice device) {

		try {
			// removeBond is not public BluetoothDevice API, so it is invoked by reflection. Any
			// failure, including a missing method, is caught and shown through info.
			Method removeBondMethod = device.getClass().getMethod("removeBond");
			removeBondMethod.invoke(device);
			info("成功清空已配对的设备");
		} catch (Exception e) {
			Log.e("err", "解除绑定失败=" + e.getMessage());
			info("解除绑定失败=" + e.getMessage());
		}
	}

	// 监听连接成功的广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only logs the event; the CONN_DATA value, which ListenerConnSevice sets to "OK", is
			// not checked.
			if(intent.getAction().equals("CONCECTED")){
				String backData = intent.getStringExtra("CONN_DATA");
				Log.e("err", "backData==============================" + backData);
				info("连接成功......");
				
			}


		}

	};

	// Callable from worker threads. The InfoThread is handed to runOnUiThread as a Runnable, so
	// its run executes on the UI thread and no new thread is started.
	public void info(String s) {
		Log.e("zzm debug!!!", s);
		InfoThread t = new InfoThread(s);
		runOnUiThread(t);
	}

	class InfoThread extends Thread {
		String string;
		Exception exception;

		public InfoThread(String string) {
			this.string = string;
		}

		public InfoThread(Exception exception) {
			this.exception = exception;
		}

		@Override
		public void run() {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String date = sdf.format(new Date());
			// An InfoThread built from an exception prints its stack trace and shows "异常:" plus
			// the exception message in place of a text.
			if (exception != null) {
				exception.printStackTrace();
				string = "异常:" + exception.getMessage();
			}
			textView_info.append(date + "\t" + string + "\n");
			// The 10 ms delay lets the appended line be laid out before scrolling to the text
			// view's new height, so the newest line stays in view.
			scrollView1.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollView1.scrollTo(0, textView_info.getHeight());
				}
			}, 10);
		}
	}

	private IntentFilter getMyIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("CONCECTED");

		return filter;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Set<BluetoothDevice> de = bluetoothAdapter.getBondedDevices();
		// Registers the receiver for ListenerConnSevice's "CONCECTED" broadcast.
		registerReceiver(receiver, getMyIntentFilter());
		Log.e("err",
				"onResume----------Set<BluetoothDevice>。sise()==" + de.size());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 解发配对列表
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter
				.getBondedDevices();
		Log.e("err", "onDestroy----------Set<BluetoothDevice>。sise()=="
				+ bondedDevices.size());
		// Removes the bond of the recorder at connAddress only; printers stay paired.
		for (BluetoothDevice dd : bondedDevices) {
			if (dd.getAddress().equals(connAddress)) {
				clearDevice(dd);
			}
			Log.e("err",
					"onDestroy------" + dd.getName() + "  " + dd.getAddress());
		}
		// 停止监听的服务
		Intent intent = new Intent("stopsevice");
		intent.putExtra("STOP", "STOP");
		sendBroadcast(intent);

		unregisterReceiver(receiver);
		locationClient.stop();
		unbindService(conn);
		// serviceIntent is set only once ListenerConnSevice has been bound, and unbinding a
		// connection that was never bound throws IllegalArgumentException.
		if (serviceIntent != null) {
			unbindService(Seviceconn);
		}
	}

	/** 定位开始 **/
	private void intiLoc() {

		// The client is configured here but not started; the GPS button starts and stops it.
		locationClient = new LocationClient(this);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps

		// bd09ll is Baidu's latitude and longitude coordinate system, so the coordinates sent are
		// in that system.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("LocationDemo");
		option.setScanSpan(1000); // 设置发起定位请求的间隔时间为1000ms

		locationClient.setLocOption(option);
	}

}
