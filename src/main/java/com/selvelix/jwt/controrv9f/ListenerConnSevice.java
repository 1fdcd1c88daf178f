/*
 * Runs a background thread that checks every 500 ms whether the default Bluetooth adapter has any
 * bonded device. On the first check that finds one, it broadcasts "CONCECTED" with CONN_DATA "OK"
 * and stops. The loop also ends when a "stopsevice" broadcast carrying STOP equal to "STOP"
 * arrives, or when the service is destroyed; both clear isRunning. onBind hands out a plain Binder
 * with no methods, so clients can only hold the binding.
 */
package com.selvelix.jwt.controrv9f;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.Set;

/**
 * Binding creates the service and starts its polling thread; unbinding ends both.
 */
public class ListenerConnSevice extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, getMyIntentFilter());

		new Thread(new myThread()).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		isRunning = false;
	}
	
	// 广播接收器
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("stopsevice")
					&& intent.getStringExtra("STOP").equals("STOP")) {
				// isRunning is the run flag: true keeps the loop going and false ends it.
				isRunning = false;
				Log.e("err", "-------ListenerConnSevice--停止while循环");
			}
		}

	};
	
	/**
	 * The receiver, onDestroy and the worker write this flag, and the worker reads it on each
	 * pass; it is the loop's only stop signal.
	 */
	boolean isRunning = true;
	
	private IntentFilter getMyIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("stopsevice");
		return filter;
	}


	class myThread implements Runnable {

		@Override
		public void run() {

			BluetoothAdapter blueAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// It polls bonded devices twice a second until one appears or the service stops.
			while (isRunning) {

				// 有已配对的设备时，发送连接广播
				Set<BluetoothDevice> d = blueAdapter.getBondedDevices();
				Log.e("err", "ListenerConnSevice----3333333333333333333333333333------onCreate="
								+ d.size());
				// Any bonded device counts, not only the one ControlActivity connected to.
				if (d.size() > 0) {
					Log.e("err", "ListenerConnSevice----666666666666666666666------onCreate="
									+ d.size());
					Intent intent = new Intent("CONCECTED");
					intent.putExtra("CONN_DATA", "OK");
					sendBroadcast(intent);
					isRunning = false;

				}
				// The sleep still runs after a broadcast, so the loop exits about 500 ms later.
				SystemClock.sleep(500);
			}
		}

	}

}
