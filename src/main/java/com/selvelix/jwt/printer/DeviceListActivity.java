/*
 * Lets the user pick a Bluetooth device and hands its MAC back to the caller. onCreate sets up the
 * two lists, registers a receiver for discovery broadcasts and asks for any missing permissions.
 * The scan button starts discovery, the receiver fills the second list, and discoveryFinished
 * resets the title and the button. Every adapter call that needs a permission is wrapped, so a
 * refusal is logged and the screen carries on. The address is taken from the end of the tapped
 * row's text.
 */
package com.selvelix.jwt.printer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvelix.jwt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 选择蓝牙设备. Lists the paired devices and, after the scan button, the devices found by
 * discovery, one row "name\naddress" each (the address alone when there is no name). A tap
 * finishes with RESULT_OK and the chosen MAC in EXTRA_DEVICE_ADDRESS; going back finishes with
 * RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

	private static final String TAG = "DeviceListActivity";

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Matches the answer in onRequestPermissionsResult to the request made in onCreate.
	 */
	private static final int REQUEST_PERMISSIONS = 1;

	/** Length of a MAC such as 00:11:22:AA:BB:CC, the end of every device row. */
	private static final int MAC_LENGTH = 17;

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;
	/**
	 * Guards unregisterReceiver, which throws for a receiver that was never registered, as happens
	 * when onCreate finishes early for lack of an adapter.
	 */
	private boolean receiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle(R.string.select_device);
		// Leaving by the back key means nothing was chosen.
		setResult(Activity.RESULT_CANCELED);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter on the device, the screen closes at once with RESULT_CANCELED.
		if (mBtAdapter == null) {
			finish();
			return;
		}

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
				// The button stays hidden until discoveryFinished shows it again.
				v.setVisibility(View.GONE);
			}
		});

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		// Both lists share one click listener, which reads the address from the row text.
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The Bluetooth stack sends these, so the receiver has to accept broadcasts from outside.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		receiverRegistered = true;

		// The paired list is filled before permissions are asked for; if bonded devices are
		// refused, it shows the none-paired row.
		showPairedDevices();
		String[] missing = missingPermissions();
		// Below Android 6 nothing is wanted, so requestPermissions, which needs API 23, is only
		// reached on Android 6 or later.
		if (missing.length > 0) {
			requestPermissions(missing, REQUEST_PERMISSIONS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) {
			try {
				// Discovery runs on the adapter, not on the screen, so it is stopped here.
				mBtAdapter.cancelDiscovery();
			} catch (SecurityException e) {
				Log.w(TAG, "cancelDiscovery refused", e);
			}
		}
		if (receiverRegistered) {
			unregisterReceiver(mReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Whatever was granted, the paired list is rebuilt.
		if (requestCode == REQUEST_PERMISSIONS) {
			// Without them the lists stay as they are.
			showPairedDevices();
		}
	}

	/**
	 * Runtime permissions that listing and discovery need and that are not granted yet. An app
	 * targeting Android 12 or later needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT there; otherwise
	 * discovery results need the location permission from Android 6 on.
	 */
	private String[] missingPermissions() {
		List<String> wanted = new ArrayList<String>();
		// The device and the app's target SDK must both be Android 12 or later for the new
		// permissions to apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
			wanted.add(Manifest.permission.BLUETOOTH_SCAN);
			wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		List<String> missing = new ArrayList<String>();
		for (String p : wanted) {
			if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		return missing.toArray(new String[missing.size()]);
	}

	private void showPairedDevices() {
		// Cleared first so that a second call does not list devices twice.
		mPairedDevicesArrayAdapter.clear();
		Set<BluetoothDevice> pairedDevices = null;
		try {
			pairedDevices = mBtAdapter.getBondedDevices();
		} catch (SecurityException e) {
			Log.w(TAG, "getBondedDevices refused", e);
		}
		if (pairedDevices != null && pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				mPairedDevicesArrayAdapter.add(label(device));
			}
		} else {
			mPairedDevicesArrayAdapter.add(getString(R.string.none_paired));
		}
	}

	private void doDiscovery() {
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		try {
			// A running discovery is stopped first so that the new one starts fresh.
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
			}
			mBtAdapter.startDiscovery();
		} catch (SecurityException e) {
			Log.w(TAG, "startDiscovery refused", e);
			// Discovery did not start, so the title and scan button are reset here.
			discoveryFinished();
		}
	}

	private void discoveryFinished() {
		setTitle(R.string.select_device);
		// The placeholder is added only when discovery found nothing.
		if (mNewDevicesArrayAdapter.getCount() == 0) {
			mNewDevicesArrayAdapter.add(getString(R.string.none_found));
		}
		findViewById(R.id.button_scan).setVisibility(View.VISIBLE);
	}

	private static String label(BluetoothDevice device) {
		String name = null;
		try {
			name = device.getName();
		} catch (SecurityException e) {
			// the address alone still identifies it
		}
		// An empty name counts as no name.
		if (name == null || name.length() == 0) {
			return device.getAddress();
		}
		return name + "\n" + device.getAddress();
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String row = (String) parent.getItemAtPosition(position);
			// A row shorter than a MAC cannot end with one.
			if (row == null || row.length() < MAC_LENGTH) {
				return;
			}
			// For the row Printer, newline, 00:11:22:AA:BB:CC, the last 17 characters are the MAC.
			String address = row.substring(row.length() - MAC_LENGTH);
			// Rows such as "none found" carry no address.
			if (!BluetoothAdapter.checkBluetoothAddress(address)) {
				return;
			}
			try {
				// Discovery is stopped before leaving so that it does not go on after the choice
				// is made.
				mBtAdapter.cancelDiscovery();
			} catch (SecurityException e) {
				Log.w(TAG, "cancelDiscovery refused", e);
			}
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device == null) {
					return;
				}
				// If reading the bond state is refused, the device is treated as unpaired and
				// listed.
				int bondState = BluetoothDevice.BOND_NONE;
				try {
					bondState = device.getBondState();
				} catch (SecurityException e) {
					// list it as unpaired
				}
				// Paired devices are already in the first list.
				if (bondState != BluetoothDevice.BOND_BONDED) {
					String row = label(device);
					// A device reported more than once in a scan gives the same label and is added
					// only once.
					if (mNewDevicesArrayAdapter.getPosition(row) < 0) {
						String none = getString(R.string.none_found);
						// Removes the none-found row left by an earlier scan before the first real
						// device goes in.
						mNewDevicesArrayAdapter.remove(none);
						mNewDevicesArrayAdapter.add(row);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				discoveryFinished();
			}
		}
	};
}
