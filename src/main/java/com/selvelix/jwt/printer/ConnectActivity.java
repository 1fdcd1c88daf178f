/*
 * Connects the app to a printer whose kind comes from the "PRINT_TYPE" preference (default
 * "CP810"), choosing a layout and a connection service for that kind. initData picks the layout
 * and calls getChatService, which builds a CommonBluetoothChatServ and registers this activity as
 * its listener. The service then reports back through onConnect, onConnectSuccess, onConnectFail
 * and onConnectLost. On success the service is handed to ApplicationEx and the activity finishes
 * with RESULT_OK; on failure it finishes with RESULT_CANCELED. For Bluetooth connections a device
 * address is remembered in the "bluetooth_address" preferences, so the button can connect directly
 * instead of opening the device list.
 */
package com.selvelix.jwt.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.CommonActivity;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.core.bt.BluetoothChatService;
import com.selvelix.jwt.core.bt.CFON840ChatServ;
import com.selvelix.jwt.core.bt.CP50BluetoothChatServ;
import com.selvelix.jwt.core.bt.CommonBluetoothChatServ;
import com.selvelix.jwt.core.bt.SerialPortService;
import com.selvelix.jwt.corewise.cp800.CP800ChatServ;
import com.selvelix.jwt.util.ToastUtil;

public class ConnectActivity extends CommonActivity implements
		CommonBluetoothChatServ.OnConnectListener {// 连接蓝牙
	public static final int CONNECTY_SUCCESS = 100;
	public static final int CONNECTY_FAIL = 101;
	/**
	 * Request code for DeviceListActivity; onActivityResult handles only this code.
	 */
	private static final int REQUEST_BLUETOOTH_CONNECT_DEVICE = 1001;
	private BluetoothAdapter mBluetoothAdapter;
	private CommonBluetoothChatServ mChatService = null;
	/**
	 * Device address shared by hasBluetoothAddress, onActivityResult and onConnectSuccess: it is
	 * filled from preferences or from the device list, then saved on a successful connection.
	 */
	private String address;
	private ApplicationEx applicationEx;
	private Button connect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView in initData; setFeatureInt later fills the custom title
		// with R.layout.custom_title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		initData();
	}

	public void initData() {
		applicationEx = (ApplicationEx) getApplicationContext();

		// CP810 CP810S CP800 CP830 CP50 CFON840
		final String printType = getSharedPreferences().getString(
				"PRINT_TYPE", "CP810");
		// Serial-style types connect at once, and each button press calls getChatService again,
		// building a fresh service for a retry.
		if ("CP810S".equals(printType) || "CP800".equals(printType)
				|| "CP830".equals(printType)) {
			setContentView(R.layout.activity_connect_serial);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.custom_title);
			connect = (Button) findViewById(R.id.connectBluetooth);
			connect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getChatService(printType);
				}
			});
			// For CP800 and CP810S, getChatService stores the service in mChatService itself
			// before connecting, so the return value need not be kept here.
			getChatService(printType);
		} else if ("CFON840".equals(printType)) {
			// CFON840 sets no layout or title (so no battery icon) and only starts connecting.
			getChatService(printType);
			return;
		} else {
			setContentView(R.layout.activity_connect);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.custom_title);
			connect = (Button) findViewById(R.id.connectBluetooth);
			connect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter is checked on every press, because the user may have switched
					// Bluetooth on after the enable request.
					if (mBluetoothAdapter == null) {
						ToastUtil.showToast(ConnectActivity.this,
								R.string.no_bluetooth);
						finish();
					} else if (!mBluetoothAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, 0);
					} else {
						// hasBluetoothAddress also loads the saved address into the field that
						// getRemoteDevice uses below; with no saved address, the device list
						// supplies one.
						if (hasBluetoothAddress(ConnectActivity.this)) {
							showProgressDialog("连接中...");
							BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
									.getDefaultAdapter();
							BluetoothDevice device = mBluetoothAdapter
									.getRemoteDevice(address);
							mChatService.connect(device);
						} else {
							Intent serverIntent = new Intent(
									ConnectActivity.this,
									DeviceListActivity.class);
							startActivityForResult(serverIntent,
									REQUEST_BLUETOOTH_CONNECT_DEVICE);
						}
					}
				}
			});
			// For the other Bluetooth types, getChatService only builds the service, so it must be
			// stored here for the button and for onActivityResult; nothing connects until a press.
			mChatService = getChatService(printType);
		}
		// Reached by every branch except CFON840's early return.
		applicationEx.setActivity(ConnectActivity.this);
	}

	@Override
	public void onConnectSuccess() {
		applicationEx.setOpen(true);
		closeProgressDialog();
		ToastUtil.showToast(this, "连接成功");
		// Only a BluetoothChatService connection saves the address, which lets the next press skip
		// the device list.
		if (mChatService instanceof BluetoothChatService) {
			saveBluetoothAddress(this, address);
		}
		// Makes the live service available to Print and batteryComponent through getmChatService.
		this.applicationEx.setmChatService(mChatService);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onConnectFail() {
		// Also called directly by getChatService when the print type has no service.
		applicationEx.setOpen(false);
		closeProgressDialog();
		ToastUtil.showToast(this, "连接失败");
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onConnectLost() {
		// Unlike a failure, a lost connection only marks the link closed and leaves this screen
		// open.
		applicationEx.setOpen(false);
		closeProgressDialog();
		ToastUtil.showToast(this, "连接丢失");
	}

	@Override
	public void onConnect() {
		ToastUtil.showToast(this, "连接中...");
	}

	/**
	 * Builds the service for printType and registers this activity as its listener. CP800, CP810S
	 * and CFON840 connect immediately with a null device. Other types need a device chosen through
	 * the button. If the adapter is missing, this finishes and returns null. If the adapter is
	 * off, it asks for it to be enabled and returns the unconnected service. A type with no
	 * service (CP830, or any other) fails to connect and returns null.
	 */
	private CommonBluetoothChatServ getChatService(String printType) {
		CommonBluetoothChatServ serv = null;
		if ("CP810".equals(printType)) {
			serv = new BluetoothChatService(this);
		} else if ("CP810S".equals(printType)) {
			serv = SerialPortService.getInstance();
		} else if ("CP50".equals(printType)) {
			serv = new CP50BluetoothChatServ();
		} else if ("CFON840".equals(printType)) {
			serv = new CFON840ChatServ(this);
		} else if ("CP800".equals(printType)) {
			serv = new CP800ChatServ();
		} else {
			onConnectFail();
			return null;
		}
		// The listener is set before any connect call, so every callback reaches this activity.
		serv.setOnConnectListener(this);
		if ("CP800".equals(printType) || "CP810S".equals(printType)
				|| "CFON840".equals(printType)) {
			showProgressDialog("正在连接，请稍候......");
			// Assigned before connect so that onConnectSuccess, which hands mChatService to the
			// application, sees this service even if it is called during connect.
			mChatService = serv;
			mChatService.connect(null);
		} else {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null) {
				ToastUtil.showToast(this, R.string.no_bluetooth);
				finish();
				serv = null;
			} else if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 0 is not handled in onActivityResult, so once Bluetooth is on the
				// user must press the button to continue.
				startActivityForResult(enableBtIntent, 0);
			}
		}
		return serv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_BLUETOOTH_CONNECT_DEVICE:
			if (resultCode == RESULT_OK) {
				// Kept in the field so that onConnectSuccess can save it; mBluetoothAdapter here
				// is the one getChatService fetched.
				address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				showProgressDialog("正在连接，请稍候......");
				// Attempt to connect to the device
				mChatService.connect(device);
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled device list shows a toast and leaves the activity open for another
				// try.
				ToastUtil.showToast(this, R.string.disable_bluetooth);
			}
			break;
		}
	}

	/**
	 * Returns false when the key is missing or stored empty; loading into the field is a side
	 * effect the button relies on.
	 */
	public boolean hasBluetoothAddress(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"bluetooth_address", Context.MODE_PRIVATE);
		address = sharedPreferences.getString(
				"address", "");
		return !TextUtils.isEmpty(address);
	}

	public void clearBluetoothAddress(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"bluetooth_address", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Clears the whole preferences file, so the next button press opens the device list again.
		editor.clear();
		editor.commit();
		address = "";
	}

	private void saveBluetoothAddress(Context context, String address) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"bluetooth_address", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("address", address);
		editor.commit();
	}

	public void resetBluetooth(View target) {
		clearBluetoothAddress(this);
	}

}
