/*
 * Declares the events BLEManager sends to a registered device. onDiscoverDevice reaches every
 * registered entry for each accepted scan hit; the other events reach only the connected entry,
 * from the GATT callback.
 */
package com.meldarix.api;

import android.bluetooth.*;

import java.util.List;

public class BleDeviceCallback {
	public interface bleDeviceCallback {
		void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
		void onConnectDevice(BluetoothDevice device);
		void onDisconnectDevice(BluetoothDevice device);
		void onDiscoverCharacteristicsForService(BluetoothGatt bleGatt, BluetoothDevice device, List<BluetoothGattService> gattServices);
		void onUpdateValueForCharacteristic(BluetoothGatt bleGatt, BluetoothDevice device, BluetoothGattCharacteristic gattCharacteristic, BleManagerCallback callback);
		void onReceiveCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothDevice device);
		void onReceiveDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, BluetoothDevice device);
	}
}
