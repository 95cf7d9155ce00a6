package com.meldarix.spo2;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.*;

/** Stand-in for a GSH601 pulse oximeter, which can't be had here, on Robolectric's Bluetooth shadows. */
public class GSH601StandIn {
	public final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	private BluetoothGattDescriptor config;

	public GSH601StandIn(String address) {
		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName("GSH601");
		shadowOf(device).setGattConnectionInterceptor(newGatt -> {
			gatt = newGatt;
			BluetoothGattService service = new BluetoothGattService(UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455"), 0);
			characteristic = new BluetoothGattCharacteristic(UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			config = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
			characteristic.addDescriptor(config);
			service.addCharacteristic(characteristic);
			shadowOf(gatt).addDiscoverableService(service);
			shadowOf(gatt).allowCharacteristicNotification(characteristic);
			gatt.connect(); // reports STATE_CONNECTED
		});
	}

	/** Is found by every scan running. */
	public void advertise() {
		// Every result here has RSSI fixed at -60, with a null scan record or an empty legacy one;
		// a real oximeter's advertisement carries its own signal strength and data.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter.getBluetoothLeScanner() != null) {
			for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
				callback.onScanResult(1, new ScanResult(device, null, -60, 0));
			}
		}
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -60, new byte[0]);
		}
	}

	/** Notifies these bytes while the link is up and notifications are on. */
	public void send(byte[] bytes) {
		if (shadowOf(gatt).isConnected() && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			characteristic.setValue(bytes);
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, bytes);
		}
	}

	/** The link is lost. */
	public void drop() {
		gatt.disconnect();
	}
}
