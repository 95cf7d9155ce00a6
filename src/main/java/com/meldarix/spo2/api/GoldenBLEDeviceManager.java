/*
 * Public entry point for apps. The constructor initializes the BLEManager singleton with an
 * internal callback. The scan methods register a fresh GSH601BleDevice and start or stop scanning
 * with the call that suits the Android API level, while disconnect and destroy tear the manager
 * down. The internal callback passes discovery, status changes, SpO2 readings and pleth samples to
 * the app's GoldenBLEDeviceManagerCallback. It closes the manager on disconnect or error and
 * forwards log text only in debug mode.
 */
package com.meldarix.spo2.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.meldarix.api.BLEManager;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.BloodGlucoseData;
import com.meldarix.api.BloodPressureData;
import com.meldarix.api.BluetoothStatus;
import com.meldarix.api.SPO2Data;
import com.meldarix.api.TemperatureData;
import com.meldarix.api.WeightScaleData;
import com.meldarix.spo2.GSH601BleDevice;

public class GoldenBLEDeviceManager {

	/**
	 * Only gates forwarding of log messages in onReceiveLogMessage.
	 */
	private Boolean debugMode = false;
	private BLEManager bleManager;
	private GoldenBLEDeviceManagerCallback mDeviceCallback;
	public GoldenBLEDeviceManager(Context context,GoldenBLEDeviceManagerCallback deviceCallback){
		mDeviceCallback =  deviceCallback;
		bleManager = BLEManager.getInstance();
		// bleCallBack is a field initializer, which runs before this body, so the manager receives
		// a non-null callback.
		bleManager.Initial(context, bleCallBack);
	}
	
	private void setupBleDevice () {
		if (bleManager != null) {
			// Clearing first keeps repeated scan calls from registering several oximeter
			// instances.
			bleManager.clearAllDevice();
			bleManager.addDevice(new GSH601BleDevice().bleDevice);
		}
	}
	/**
	 * 取得 SDK 版本
	 * @return
	 */
	public String getSDKVersion(){
		return "1.0.0";
	}
	
	/**
	 * 是開啟 debug mode, 可看到顯示 Log 內容
	 * 
	 * @param isOpen
	 */
	public void setDebugMode(Boolean isOpen) {
		this.debugMode = isOpen;
	}
	
	/**
	 * 開始/停止 掃描裝置
	 * @param isScan
	 * @param filterMacAddress: 當 filterMacAddress =“” 空字串，不會 filter 有指定 macAddress 的裝置，以掃出全部藍芽裝置
	 */
	public void scanLeDevice(Boolean isScan, String filterMacAddress){
		if (isScan) {
			// The MAC filter is bound only when starting; stopping goes through the other
			// overload, which clears it back to an empty string.
			bleManager.bindConnectMacAddress(filterMacAddress);
		}
		scanLeDevice(isScan);
	}
	/**
	 * 開始/停止 掃描裝置
	 * @param isScan
	 */
	public void scanLeDevice (Boolean isScan) {
		// Runs for both start and stop, so each call replaces the registered device with a new
		// GSH601BleDevice.
		setupBleDevice();
		if (isScan) {
			if (bleManager != null) {
				// If Bluetooth is unsupported or unavailable, starting does nothing and the app
				// gets no callback saying so.
				if (bleManager.isSupportBluetooth()) {
					if (bleManager.isBluetoothAvailable()) {
						// Below API 21 (LOLLIPOP) the legacy scanLeDevice is used; from API 21 on,
						// scanLeDevice21.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							bleManager.scanLeDevice(true);
						} else {
							bleManager.scanLeDevice21(true);
						}
					}
				}
			}
		} else { // 停止掃描
			if (bleManager != null) {
				if (!isScan) {
					bleManager.bindConnectMacAddress("");
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					bleManager.scanLeDevice(false);
				} else {
					bleManager.scanLeDevice21(false);
				}
			}
		}
}
	
	/**
	 * 斷開藍芽裝置
	 */
	public void disconnect(){
		if (bleManager != null) {
			// Disconnects the device, then closes the manager, then unbinds its service.
			bleManager.disconnectDevice();
			bleManager.close();
			bleManager.unBindService();
		}
	}
	/**
	 * 釋放資源，結束前呼叫。
	 */
	public void destroy(){
		// Destroy does exactly what disconnect does.
		disconnect();
	}

	private BleManagerCallback.bleManagerCallback bleCallBack = new BleManagerCallback.bleManagerCallback() {

		@Override
		public void onDiscoverDevice(BluetoothDevice device, int rssi,byte[] scanRecord) {
			if (mDeviceCallback != null) {
				mDeviceCallback.onDiscoverDevice(device);
			}
		}

		@Override
		public void onUpdateStatus(BluetoothDevice device, BluetoothStatus status, int errorCode) {
			if (status == BluetoothStatus.BLE_STATUS_CONNECTING) {
				Log.v("status", "connecting");
			} else if (status == BluetoothStatus.BLE_STATUS_CONNECTED) {
				Log.v("status", "connected");
			} else if (status == BluetoothStatus.BLE_STATUS_DISCONNECTED) {
				Log.v("status", "disconnect");
				if (bleManager != null) {
					// Closes the manager when the link drops; the app still gets the DISCONNECTED
					// status afterwards.
					bleManager.close();
				}
			} else if (status == BluetoothStatus.BLE_ERROR) {
				Log.v("status", "ble error" + errorCode);
				if (bleManager != null) {
					bleManager.close();
				}
			}
			// Every status, including connecting and connected, reaches the app after the local
			// handling above.
			if (mDeviceCallback != null) {
				mDeviceCallback.onConnectStatusChange(device,status,errorCode);
			}
		}

		// Temperature, glucose, blood pressure, weight and ECG data are ignored; only SpO2 and
		// pleth events are passed on.
		@Override
		public void onReceiveTemperatureMeasurementData(BluetoothDevice device,TemperatureData temperatureData) {
		}

		@Override
		public void onReceiveBloodGlucoseMeasurementData(BluetoothDevice device,BloodGlucoseData bloodGlucoseData) {
		}

		@Override
		public void onReceiveBloodPressureMeasurementData(BluetoothDevice device,BloodPressureData bloodPressureData) {
		}

		@Override
		public void onReceiveWeightScaleMeasurementData(BluetoothDevice device,WeightScaleData weightScaleData) {
		}

		@Override
		public void onReceiveSPO2MeasurementData(BluetoothDevice device,SPO2Data spo2Data) {
			if (mDeviceCallback != null) {
				// Flattens SPO2Data into separate SpO2 and pulse-rate integers for the app
				// interface.
				mDeviceCallback.onReceiveSPO2MeasurementData(device,spo2Data.getSpo2(),spo2Data.getPulseRate());
			}
		}

		@Override
		public void onReceiveSPO2PlethWave(int amp) {
			if (mDeviceCallback != null) {
				mDeviceCallback.onReceiveSPO2PlethWave(amp);
			}
		}

		@Override
		public void onReceiveLogMessage(String log) {
			// Log messages are dropped unless setDebugMode(true) was called.
			if (debugMode) {
				if (mDeviceCallback != null) {
					mDeviceCallback.showLogMessage(log);	
				}
			}
		}

		@Override
		public void onReceiveEcgMeasurementData(BluetoothDevice device,
				int waveForm, byte[] ecgpack) {
		}

	};
}
