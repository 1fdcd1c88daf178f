/*
 * Stand-in for the body camera (执法记录仪), a BLE device that cannot be had here: a GATT server
 * with one service whose one writable characteristic takes the app's command and GPS frames. It
 * keeps every frame written to it, as hex text, in frames(), where a run can read what the camera
 * was sent; it acts on none of them.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BodyCamera {

	static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	static final UUID COMMANDS = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

	private final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
	private final BluetoothGattServer server;

	public BodyCamera(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		server = manager.openGattServer(context, callback);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(COMMANDS, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		server.addService(service);
	}

	/** The camera's GATT server, for the link that carries the phone's requests to it. */
	public BluetoothGattServer server() {
		return server;
	}

	/** The frames written to the camera so far, oldest first, as upper-case hex. */
	public List<String> frames() {
		synchronized (frames) {
			return new ArrayList<String>(frames);
		}
	}

	private final BluetoothGattServerCallback callback = new BluetoothGattServerCallback() {
		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
				BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded,
				int offset, byte[] value) {
			StringBuilder hex = new StringBuilder();
			for (byte b : value) {
				hex.append(String.format("%02X", b & 0xff));
			}
			frames.add(hex.toString());
			if (responseNeeded) {
				server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
			}
		}
	};
}
