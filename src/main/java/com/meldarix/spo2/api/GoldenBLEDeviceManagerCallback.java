package com.meldarix.spo2.api;

import android.bluetooth.BluetoothDevice;

import com.meldarix.api.BluetoothStatus;

/**
 * Callbacks from GoldenBLEDeviceManager. Status changes for disconnect and error arrive after the
 * manager has already closed.
 */
public interface GoldenBLEDeviceManagerCallback {
	/**
	 * 取得掃到的裝置
	 * @param device
	 */
	void onDiscoverDevice(BluetoothDevice device);
	/**
	 * 裝置狀態發生改變時呼叫
	 * @param device
	 * @param status
	 * @param errorCode
	 */
	void onConnectStatusChange(BluetoothDevice device,BluetoothStatus status,int errorCode);
	/**
	 * 取得血氧測量資料
	 * @param device
	 * @param spo2 : spo2 的值
	 * @param pr : pr的值
	 */
	void onReceiveSPO2MeasurementData(BluetoothDevice device, int spo2, int pr);
	/**
	 * 即時取得 pleth 波形
	 * @param amp
	 */
	void onReceiveSPO2PlethWave (int amp);
	/**
	 * setDebugMode(true); 時才有動作
	 * 當 BleManager 狀態改變時，會回傳狀態
	 * @param log
	 */
	void showLogMessage(String log) ;
}
