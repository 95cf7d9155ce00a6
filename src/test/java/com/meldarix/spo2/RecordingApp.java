/*
 * Records each callback as a short string and appends it, under the object's lock, to a
 * comma-separated list. Tests compare calls() with an expected string. waitFor blocks until a
 * string appears, woken by record's notifyAll or after 5 seconds.
 */
package com.meldarix.spo2;

import android.bluetooth.BluetoothDevice;

import com.meldarix.api.BluetoothStatus;
import com.meldarix.spo2.api.GoldenBLEDeviceManagerCallback;

/** The app's side in the tests and the example. */
public class RecordingApp implements GoldenBLEDeviceManagerCallback {
	/**
	 * Calls in the order received, for example "found 00:11:22:33:AA:BB, BLE_STATUS_CONNECTING 0".
	 */
	private final StringBuilder calls = new StringBuilder();
	boolean print;

	public synchronized String calls() {
		return calls.toString();
	}

	public synchronized boolean waitFor(String call) throws InterruptedException {
		// wait releases the lock so record can append. The loop wakes on notifyAll or every 50 ms,
		// and the match is by substring, so "wave 6" would also match "wave 60".
		for (long end = System.currentTimeMillis() + 5000; calls.indexOf(call) < 0 && System.currentTimeMillis() < end;) {
			wait(50);
		}
		// Returns false if the string never appeared within 5 seconds.
		return calls.indexOf(call) >= 0;
	}

	private synchronized void record(String call) {
		// The first entry gets no leading separator.
		calls.append(calls.length() == 0 ? "" : ", ").append(call);
		if (print) {
			System.out.println(call);
		}
		notifyAll();
	}

	public void onDiscoverDevice(BluetoothDevice device) {
		record("found " + device.getAddress());
	}

	public void onConnectStatusChange(BluetoothDevice device, BluetoothStatus status, int errorCode) {
		// Records the enum name and the code, for example "BLE_ERROR 133".
		record(status + " " + errorCode);
	}

	public void onReceiveSPO2MeasurementData(BluetoothDevice device, int spo2, int pr) {
		record("spo2 " + spo2 + " pr " + pr);
	}

	public void onReceiveSPO2PlethWave(int amp) {
		record("wave " + amp);
	}

	public void showLogMessage(String log) {
		record("log " + log);
	}
}
