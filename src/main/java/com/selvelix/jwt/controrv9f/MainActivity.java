/*
 * Lists nearby Bluetooth LE devices and hands the chosen one's address to ControlActivity.
 * Scanning starts in onResume and onRestart and stops in onPause, on a row tap, or ten seconds
 * after it starts; the scan button toggles it through isScan. The callback turns each result, on
 * the UI thread, into a "name\naddress" row in datalist, and message 1 on handler rebuilds the
 * list adapter. When the screen is destroyed, the pairing with the last chosen address is removed
 * by reflection.
 */
package com.selvelix.jwt.controrv9f;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selvelix.jwt.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	BluetoothLeService bluetoothLeService;
	// 定义bleAdapter
	BluetoothAdapter bluetoothAdapter;
	// 定义连接的设备的地址
	private String connAddress;

	// 为true时点击按钮开始扫描，否则停止扫描
	private boolean isScan = true;
	// 用于延时停止扫描
	private Handler mHandler;
	private ListView listview;
	private LinearLayout scanButt;
	private TextView scanbtn_tv;
	/**
	 * Rows for the list; each map holds one key, "device", whose value is the device name, a
	 * newline and its address.
	 */
	private ArrayList<HashMap<String, String>> datalist;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zfjly_main);
		datalist = new ArrayList<HashMap<String, String>>();
		mHandler = new Handler();
		inti();
		listview = (ListView) findViewById(R.id.listView);
		scanButt = (LinearLayout) findViewById(R.id.scan);
		scanbtn_tv = (TextView) findViewById(R.id.scanbtn_tv);
		scanButt.setOnClickListener(new MyOnClickListener());
		listview.setOnItemClickListener(new MyOnItemClickListener());
		addAdapter();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				addAdapter();
				break;

			default:
				break;
			}
		};
	};

	public void addAdapter() {
		// 加载适配器; a list already shown is given the emptied list again, so no stale rows stay
		if (datalist.size() > 0 || listview.getAdapter() != null) {
			SimpleAdapter adapter = new SimpleAdapter(this, datalist,
					R.layout.zfjly_listview_item, new String[] { "device" },
					new int[] { R.id.items });
			listview.setAdapter(adapter);
		}
	}

	/**
	 * onCreate calls this before the other views are found, and onRestart calls it again. With no
	 * adapter the screen is finished; a disabled adapter prompts the user with request code 1.
	 */
	public void inti() {
		title = (TextView) findViewById(R.id.title_tv);
		title.setText("连接执法记录仪");
		// 初始化获取蓝牙适配器
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(this, "设备不支持蓝牙！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else if (!bluetoothAdapter.isEnabled()) {
			Intent in = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(in, 1);
		}
	}

	/**
	 * 通过传入的标志来判断开始扫描还是停止扫描
	 * 
	 * @param enable
	 */
	public void scanLeDevice(final boolean enable) {

		// A delayed stop is posted every time a scan starts, so each scan ends after 10000 ms even
		// if the button is never pressed.
		if (enable) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bluetoothAdapter.stopLeScan(callback);
				}
			}, 10000);
			bluetoothAdapter.startLeScan(callback);
			
		} else {
			bluetoothAdapter.stopLeScan(callback);
		}

	}

	/**
	 * 执法记录仪列表的item绑定事件
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 获取所点击控件的mac地址
			HashMap<String, String> map = datalist.get(position);
			String nameAndAddress = map.get("device");
			int strlen = nameAndAddress.length();
			int startlen = strlen - 17;
			String address = nameAndAddress.substring(startlen, strlen);
			connAddress = address;
			// Scanning stops before leaving, so the callback doesn't keep adding rows while
			// ControlActivity runs.
			scanLeDevice(false);
			Intent intent = new Intent(MainActivity.this,
					ControlActivity.class);
			intent.putExtra("address", connAddress);
			startActivity(intent);
		}
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isScan) {
				datalist.clear();
				scanLeDevice(true);
				addAdapter();
				scanbtn_tv.setText("停 止 扫 描");
				isScan = false;
			} else {
				scanbtn_tv.setText("开 始 扫 描");
				scanLeDevice(false);
				isScan = true;
			}

		}
	}

	/**
	 * The callback is called for every advertisement, off the UI thread, which is why datalist is
	 * only touched inside runOnUiThread.
	 */
	BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int arg1,
				byte[] arg2) {
			// ListView显示扫描到的设备
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> map = new HashMap<String, String>();
					String data = device.getName() + "\n"
							+ device.getAddress();
					map.put("device", data);
					// A device advertises again and again; it is listed once.
					if (!datalist.contains(map)) {
						datalist.add(map);
						handler.sendEmptyMessage(1);
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without Bluetooth onCreate finished the screen and there is no pairing to clear.
		if (bluetoothAdapter == null) {
			return;
		}

		// connAddress stays null until a row is tapped; equals then fails for every device and no
		// pairing is removed.
		Set<BluetoothDevice> d = bluetoothAdapter.getBondedDevices();
		// Only the recorder's pairing is cleared; printers stay paired.
		for (BluetoothDevice dd : d) {
			if (dd.getAddress().equals(connAddress)) {
				clearDevice(dd);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果没有开蓝牙还有弹提示信息框
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);
		}
		scanLeDevice(true);
	}

	/**
	 * 清除指定蓝牙设备的绑定信息
	 * 
	 * @param device
	 */
	public void clearDevice(BluetoothDevice device) {
		// removeBond is looked up by name because it is not public BluetoothDevice API; any
		// failure, including its absence, is swallowed and the pairing stays.
		try {
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		scanLeDevice(false);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		datalist.clear();
		inti();
		scanLeDevice(true);
		addAdapter();
	}

}
