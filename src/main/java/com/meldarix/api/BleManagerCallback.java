/*
 * Wraps the app's callback in a volatile field, which BLEManager.unBindService sets to null. The
 * doReceive methods check that field and drop data once it is null, while BLEManager's own log and
 * status calls use it directly. Device callbacks receive this wrapper in
 * onUpdateValueForCharacteristic.
 */
package com.meldarix.api;

import android.bluetooth.BluetoothDevice;

/** Hands measurements on to the app until BLEManager.unBindService. */
public class BleManagerCallback {
	public interface bleManagerCallback {
		void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord);
		void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode);
		void onReceiveTemperatureMeasurementData(BluetoothDevice device, TemperatureData temperatureData);
		void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device, BloodGlucoseData bloodGlucoseData);
		void onReceiveBloodPressureMeasurementData(BluetoothDevice device, BloodPressureData bloodPressureData);
		void onReceiveWeightScaleMeasurementData(BluetoothDevice device, WeightScaleData weightScaleData);
		void onReceiveSPO2MeasurementData(BluetoothDevice device, SPO2Data spo2Data);
		void onReceiveSPO2PlethWave(int amp);
		void onReceiveLogMessage(String log);
		void onReceiveEcgMeasurementData(BluetoothDevice device, int waveForm, byte[] ecgpack);
	}

	/**
	 * Volatile, so a null written by unBindService on one thread is seen by GATT callbacks running
	 * on another.
	 */
	volatile bleManagerCallback callback;

	public BleManagerCallback(bleManagerCallback callback) {
		this.callback = callback;
	}

	public void doReceiveSPO2MeasurementData(BluetoothDevice device, SPO2Data spo2Data) {
		if (callback != null) {
			callback.onReceiveSPO2MeasurementData(device, spo2Data);
		}
	}

	public void doReceiveSPO2SPO2PlethWave(int wave) {
		if (callback != null) {
			callback.onReceiveSPO2PlethWave(wave);
		}
	}
}
