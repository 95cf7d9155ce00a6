/*
 * Keeps one shared manager that scans for BLE devices, connects to the first one whose advertised
 * name matches a registered BleDevice, and passes that link's GATT events to the entry's callback.
 * Status and log lines go to the app's callback. Initial must run before anything that scans or
 * logs, because it sets mAdapter and mManagerCallback. Both scan paths feed onFound:
 * scanLeDevice21 on Lollipop and later, scanLeDevice before that. close releases the GATT and
 * mConnectedDevice so a later match can connect again. unBindService stops the scan and detaches
 * the app callback.
 */
package com.meldarix.api;

import android.bluetooth.*;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/** Finds and connects the kinds of device added, and hands their GATT events on. */
public class BLEManager {
	/**
	 * Created lazily by getInstance; every caller shares this one manager and its state.
	 */
	private static BLEManager instance;
	private Context mContext;
	private BleManagerCallback mManagerCallback;
	private BluetoothAdapter mAdapter;
	/**
	 * Checked in insertion order by onFound; the first entry whose name matches connects, and
	 * every entry hears each accepted discovery.
	 */
	private final List<BleDevice> mDevices = new ArrayList<>();
	/**
	 * An empty string accepts any address; otherwise onFound compares ignoring case.
	 */
	private String mConnectMacAddress = "";
	/**
	 * The scan state last requested, shared by both scan paths, so asking for the current state
	 * again does nothing.
	 */
	private boolean mScanning;
	/**
	 * Receives the GATT events; it is set on a match and cleared only by close, so a disconnect
	 * alone does not allow another connection.
	 */
	private BleDevice mConnectedDevice;
	private BluetoothGatt mGatt;

	/**
	 * Synchronized so that two threads calling at once cannot create two managers.
	 */
	public static synchronized BLEManager getInstance() {
		if (instance == null) {
			instance = new BLEManager();
		}
		return instance;
	}

	public void Initial(Context context, BleManagerCallback.bleManagerCallback callback) {
		mContext = context;
		mManagerCallback = new BleManagerCallback(callback);
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// A null adapter means no Bluetooth; isSupportBluetooth reports false and the scan methods
		// must not be called.
		mAdapter = manager == null ? null : manager.getAdapter();
	}

	public void addDevice(BleDevice bleDevice) {
		mDevices.add(bleDevice);
	}

	public void clearAllDevice() {
		mDevices.clear();
	}

	public void bindConnectMacAddress(String macAddress) {
		mConnectMacAddress = macAddress;
	}

	public boolean isSupportBluetooth() {
		return mAdapter != null;
	}

	public boolean isBluetoothAvailable() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	/**
	 * Acts only when enable differs from mScanning, so startScan is never issued twice for the
	 * same callback.
	 */
	public void scanLeDevice21(boolean enable) {
		if (enable != mScanning) {
			if (enable) {
				mAdapter.getBluetoothLeScanner().startScan(mScanCallback);
			} else {
				mAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
			}
			// mScanning changes only after the platform call has returned.
			scanned(enable);
		}
	}

	/**
	 * Uses the pre-Lollipop adapter API with mLeScanCallback; it shares mScanning with
	 * scanLeDevice21.
	 */
	public void scanLeDevice(boolean enable) {
		if (enable != mScanning) {
			if (enable) {
				mAdapter.startLeScan(mLeScanCallback);
			} else {
				mAdapter.stopLeScan(mLeScanCallback);
			}
			scanned(enable);
		}
	}

	private void scanned(boolean enable) {
		mScanning = enable;
		log(enable ? "scan started" : "scan stopped");
	}

	/**
	 * This only disconnects: the GATT stays open until close, and the disconnect is reported
	 * through onConnectionStateChange.
	 */
	public void disconnectDevice() {
		if (mGatt != null) {
			mGatt.disconnect();
		}
	}

	/**
	 * Nulling both fields lets the next matching device in onFound connect.
	 */
	public void close() {
		if (mGatt != null) {
			mGatt.close();
		}
		mGatt = null;
		mConnectedDevice = null;
	}

	public void unBindService() {
		// The scan stops first because scanned logs through the app callback, which is cleared on
		// the next line.
		stopScan();
		mManagerCallback.callback = null;
		mContext = null;
	}

	/**
	 * Picks the same path that started the scan. On API 19, for example, it calls stopLeScan.
	 */
	private void stopScan() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			scanLeDevice(false);
		} else {
			scanLeDevice21(false);
		}
	}

	/**
	 * Needs Initial to have run and the app callback to be still set.
	 */
	private void log(String message) {
		mManagerCallback.callback.onReceiveLogMessage(message);
	}

	private void onFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Passes when no MAC is bound or the addresses match ignoring case, so a bound
		// "00:11:22:33:aa:bb" accepts "00:11:22:33:AA:BB".
		if (!(mConnectMacAddress.isEmpty() || mConnectMacAddress.equalsIgnoreCase(device.getAddress()))) {
			return;
		}
		log("found " + device.getAddress());
		mManagerCallback.callback.onDiscoverDevice(device, rssi, scanRecord);
		// Iterating a copy means a callback that adds or clears devices does not disturb this
		// loop.
		for (BleDevice bleDevice : new ArrayList<>(mDevices)) {
			bleDevice.callback.onDiscoverDevice(device, rssi, scanRecord);
			// Only the first match connects while mConnectedDevice is null. A device with a null
			// name never matches.
			if (mConnectedDevice == null && bleDevice.name.equals(device.getName())) {
				stopScan();
				// Set before connectGatt so the GATT callbacks find the device, and so later
				// entries in this loop skip connecting.
				mConnectedDevice = bleDevice;
				log("connecting " + device.getAddress());
				mManagerCallback.callback.onUpdateStatus(device, BluetoothStatus.BLE_STATUS_CONNECTING, 0);
				// autoConnect false makes a direct attempt; mGatt is kept for disconnectDevice and
				// close.
				mGatt = device.connectGatt(mContext, false, mGattCallback);
			}
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = this::onFound;

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// A missing scan record is passed on as null.
			onFound(result.getDevice(), result.getRssi(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
		}
	};

	/** Android sends nothing more for a GATT after close(), which lets mConnectedDevice go. */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			BluetoothDevice device = gatt.getDevice();
			// Reports the status first, then the device callback, then starts discovery, whose
			// result arrives in onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				log("connected " + device.getAddress());
				mManagerCallback.callback.onUpdateStatus(device, BluetoothStatus.BLE_STATUS_CONNECTED, 0);
				mConnectedDevice.callback.onConnectDevice(device);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnectedDevice.callback.onDisconnectDevice(device);
				// Any status other than GATT_SUCCESS becomes BLE_ERROR carrying that code; status
				// 133, for example, logs "error 133" and reports BLE_ERROR 133.
				boolean ok = status == BluetoothGatt.GATT_SUCCESS;
				log(ok ? "disconnected " + device.getAddress() : "error " + status);
				mManagerCallback.callback.onUpdateStatus(device, ok ? BluetoothStatus.BLE_STATUS_DISCONNECTED : BluetoothStatus.BLE_ERROR, status);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			log("services discovered");
			mConnectedDevice.callback.onDiscoverCharacteristicsForService(gatt, gatt.getDevice(), gatt.getServices());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Passes the wrapper so the device callback can send measurements through its
			// null-checking doReceive methods.
			mConnectedDevice.callback.onUpdateValueForCharacteristic(gatt, gatt.getDevice(), characteristic, mManagerCallback);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			mConnectedDevice.callback.onReceiveCharacteristicWrite(gatt, characteristic, gatt.getDevice());
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			mConnectedDevice.callback.onReceiveDescriptorWrite(gatt, descriptor, gatt.getDevice());
		}
	};
}
