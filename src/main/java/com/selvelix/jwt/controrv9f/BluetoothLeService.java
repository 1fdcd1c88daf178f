/*
 * Bound service that owns at most one BluetoothGatt. A client binds, takes the service from
 * LocalBinder, calls connect, and later reads services or writes characteristics through the same
 * gatt. Discovery starts from the connection callback, so services appear only some time after
 * connect returns true. Unbinding closes and clears the gatt, after which reads give an empty list
 * and writes give false.
 */
package com.selvelix.jwt.controrv9f;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the GATT link to one recorder for ControlActivity: connect, the recorder's services once
 * discovered, and writes. Unbinding closes the link.
 */
public class BluetoothLeService extends Service {

	/**
	 * Returns this service object directly, so it serves only clients in the same process.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private BluetoothGatt gatt;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		return super.onUnbind(intent);
	}

	// Starts the link; false when Bluetooth is off. The services are discovered once the link is up.
	public boolean connect(String address) {
		// A null adapter means the device has no Bluetooth.
		BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return false;
		}
		// With autoConnect false this makes a direct attempt; true only means the attempt started,
		// and success arrives in the callback.
		gatt = adapter.getRemoteDevice(address).connectGatt(this, false, callback);
		return gatt != null;
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			Log.i("BluetoothLeService", "state " + newState + " status " + status);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				g.discoverServices();
			}
		}
	};

	// Empty until the link is up and the services are discovered.
	public List<BluetoothGattService> getSupportedGattServices() {
		return gatt == null ? new ArrayList<BluetoothGattService>() : gatt.getServices();
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		return gatt != null && gatt.writeCharacteristic(characteristic);
	}
}
