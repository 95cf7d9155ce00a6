/*
 * Connection states sent through onUpdateStatus; BLE_ERROR marks a disconnect whose status was not
 * GATT_SUCCESS.
 */
package com.meldarix.api;

public enum BluetoothStatus {
	BLE_STATUS_CONNECTING,
	BLE_STATUS_CONNECTED,
	BLE_STATUS_DISCONNECTED,
	BLE_ERROR
}
