/*
 * Adapts a BLE pulse oximeter to the shared manager framework by wrapping itself in a BleDevice
 * whose callback object reacts to connection, service discovery and notification events. On
 * connect it creates a fresh SPO2Data and DataParser and starts the parser. On service discovery
 * it turns on notifications for the receive characteristic. Each notification's bytes are packed
 * into 10-byte chunks for the parser. The parser listener then passes SpO2, pulse rate and pleth
 * wave values to the manager callback captured from the latest notification.
 */
package com.meldarix.spo2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.SPO2Data;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class GSH601BleDevice {
	private static String TAG = GSH601BleDevice.class.getSimpleName();
	protected static String strName = "GSH601";
	public final static UUID UUID_SERVICE_DATA = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
	/**
	 * Characteristic inside UUID_SERVICE_DATA that carries the measurement stream; its
	 * notifications are enabled by writing the client configuration descriptor below.
	 */
	public final static UUID UUID_CHARACTER_RECEIVE = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

	public final static UUID UUID_MODIFY_BT_NAME= UUID.fromString("00005343-0000-1000-8000-00805F9B34FB");
	public final static UUID UUID_CLIENT_CHARACTER_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothDevice mbleDevice;
	private BleManagerCallback mCallBack;
	
	private SPO2Data spo2Data;
	private DataParser mDataParser;
	/**
	 * Reassembly buffer whose index persists across notifications, so a chunk can straddle two of
	 * them: notifications of 6 then 7 bytes fill one chunk after 4 bytes of the second, leaving 3
	 * bytes waiting.
	 */
	private byte[] buf = new byte[10];
	private int bufIndex = 0;
	
	public BleDevice bleDevice;
	public GSH601BleDevice() {
		// Instance field initializers run before the constructor body, so aBleDeviceCallback is
		// already set here even though it is declared below.
		bleDevice = new BleDevice(strName,"",aBleDeviceCallback);
	}
	public BleDeviceCallback.bleDeviceCallback aBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {

		@Override
		public void onDiscoverDevice(BluetoothDevice device, int rssi,
				byte[] scanRecord) {
		}

		@Override
		public void onConnectDevice(BluetoothDevice device) {
			Log.d (TAG,"onConnectDevice ");
			// Cleared on every connect; until the first notification supplies a callback again,
			// parsed values are computed but not delivered.
			mCallBack = null;
			mbleDevice = null;
			spo2Data = new SPO2Data();
			mDataParser = new DataParser(new DataParser.onPackageReceivedListener() {
				public void onOxiParamsChanged(DataParser.OxiParams params) {
					Log.v(TAG, "spo2" + params.getSpo2());
					spo2Data.setPulseRate(params.getPulseRate());
					spo2Data.setSpo2(params.getSpo2());
					if (null != mCallBack) {
						mCallBack.doReceiveSPO2MeasurementData(device, spo2Data);
					}
				}

				public void onPlethWaveReceived(int wave) {
					if (null != mCallBack) {
						mCallBack.doReceiveSPO2SPO2PlethWave(wave);
					}
				}
			});

			// 启动Parser
			mDataParser.start();
		}
		@Override
		public void onDisconnectDevice(BluetoothDevice device) {
			Log.d (TAG,"onDisconnectDevice ");
			// The parser exists only after a connect, so a disconnect with no prior connect must
			// skip stop().
			if (null != mDataParser) {
				mDataParser.stop();
			}
		}
		@Override
		public void onDiscoverCharacteristicsForService(BluetoothGatt bleGatt,BluetoothDevice device,
				List<BluetoothGattService> gattServices) {
			// Only the first service matching UUID_SERVICE_DATA is handled; the loop breaks after
			// it whether or not notification setup succeeded.
			for (BluetoothGattService gattService : gattServices) {
				if (!UUID_SERVICE_DATA.equals(gattService.getUuid()))
					continue;
				BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID_CHARACTER_RECEIVE); 
				// The descriptor is written only if the local notification switch succeeds;
				// otherwise the device is never told to send data.
				if (bleGatt.setCharacteristicNotification(characteristic, true)) {
					BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CHARACTER_CONFIG);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					bleGatt.writeDescriptor(descriptor);
				}
				break;
			}
		}
		@Override
		public void onUpdateValueForCharacteristic(BluetoothGatt bleGatt,BluetoothDevice device,
				BluetoothGattCharacteristic gattCharacteristic, BleManagerCallback callback) {
			// The manager callback and device arrive only with notifications, so they are
			// refreshed here each time.
			mCallBack = callback;
			mbleDevice = device;
			for (byte b : gattCharacteristic.getValue()) {
				buf[bufIndex++] = b;
				if (bufIndex == buf.length) {
					mDataParser.add(buf);
					bufIndex = 0;
				}
			}
		}
		@Override
		public void onReceiveCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
			// Reads the characteristic back after a write completes.
			gatt.readCharacteristic(characteristic);
		}
		@Override
		public void onReceiveDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor,BluetoothDevice device) {
		}
	};
}
