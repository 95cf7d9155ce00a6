package com.meldarix.api;

/** A kind of device for BLEManager, found by the name it advertises, whatever its address. */
public class BleDevice {
	final String name;
	final BleDeviceCallback.bleDeviceCallback callback;

	public BleDevice(String name, String address, BleDeviceCallback.bleDeviceCallback callback) {
		this.name = name;
		this.callback = callback;
	}
}
