/*
 * Drives GoldenBLEDeviceManager under Robolectric against GSH601StandIn and checks the exact
 * sequence RecordingApp recorded. Each test starts with Bluetooth enabled and a fresh manager, and
 * destroys the manager afterwards.
 */
package com.meldarix.spo2.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

import com.meldarix.spo2.GSH601StandIn;
import com.meldarix.spo2.RecordingApp;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoldenBLEDeviceManagerTest {
	private static final String MAC = "00:11:22:33:AA:BB";
	/**
	 * What every successful connect records before anything else.
	 */
	private static final String CONNECTED = "found " + MAC + ", BLE_STATUS_CONNECTING 0, BLE_STATUS_CONNECTED 0";
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final RecordingApp app = new RecordingApp();
	private final GSH601StandIn gsh601 = new GSH601StandIn(MAC);
	private GoldenBLEDeviceManager manager;

	@Before
	public void setUp() {
		shadowOf(adapter).setEnabled(true);
		manager = new GoldenBLEDeviceManager(RuntimeEnvironment.getApplication(), app);
	}

	@After
	public void tearDown() {
		manager.destroy();
	}

	private void connect() {
		manager.scanLeDevice(true, "");
		gsh601.advertise();
	}

	@Test
	public void boundMacLetsOnlyThatDeviceThroughAndStoppingTheScanClearsIt() {
		GSH601StandIn other = new GSH601StandIn("66:77:88:99:AA:BB");
		// Expected: the lower-case bound MAC still lets gsh601 connect, while other is ignored.
		// After stopping and restarting with no MAC, other is only reported as found, because a
		// device is already connected.
		manager.scanLeDevice(true, MAC.toLowerCase());
		other.advertise();
		gsh601.advertise();
		manager.scanLeDevice(false);
		manager.scanLeDevice(true);
		other.advertise();
		assertEquals(CONNECTED + ", found 66:77:88:99:AA:BB", app.calls());
	}

	@Test
	public void scanWithBluetoothOffOrNoAdapterDoesNothing() {
		shadowOf(adapter).setEnabled(false);
		connect();
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		manager = new GoldenBLEDeviceManager(RuntimeEnvironment.getApplication(), app);
		manager.scanLeDevice(true, "");
		manager.scanLeDevice(false);
		assertEquals("", app.calls());
	}

	@Test
	public void pathBeforeLollipopFindsAndConnects() {
		// Forcing API 19 takes the legacy LeScanCallback path, so exactly one legacy callback must
		// be registered.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		manager.scanLeDevice(true, "");
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		gsh601.advertise();
		assertEquals(CONNECTED, app.calls());
	}

	@Test
	public void failedConnectGivesAnErrorWithItsCode() {
		shadowOf(gsh601.device).setGattConnectionInterceptor(gatt -> shadowOf(gsh601.device).simulateGattConnectionChange(133, 0));
		connect();
		assertEquals("found " + MAC + ", BLE_STATUS_CONNECTING 0, BLE_ERROR 133", app.calls());
	}

	/** Also DataParser's rules: wrong starts dropped, no values twice, each frame copied at once. */
	@Test
	public void framesSplitAcrossNotificationsReachTheApp() throws InterruptedException {
		connect();
		gsh601.send(new byte[] {(byte) 0xAA, 98, 72});
		// The 50 bytes are expected as five 10-byte frames. AA 98 72 50 gives spo2 98 pr 72 and
		// wave 50. The frame starting 0x55 is dropped. AA 98 72 60 gives only wave 60. AA 98 174
		// 70 gives pr 174, since the byte is masked to 0..255, and wave 70. AA 97 174 200 gives
		// spo2 97 and wave 200.
		gsh601.send(new byte[] {50, 0, 0, 0, 0, 0, 0, 0x55, 1, 1, 1, 0, 0, 0, 0, 0, 0, (byte) 0xAA});
		gsh601.send(new byte[] {98, 72, 60, 0, 0, 0, 0, 0, 0, (byte) 0xAA, 98, (byte) 174, 70, 0, 0, 0, 0, 0, 0});
		gsh601.send(new byte[] {(byte) 0xAA, 97, (byte) 174, (byte) 200, 0, 0, 0, 0, 0, 0});
		assertTrue(app.waitFor("wave 200"));
		assertEquals(CONNECTED + ", spo2 98 pr 72, wave 50, wave 60, spo2 98 pr 174, wave 70, spo2 97 pr 174, wave 200", app.calls());
	}

	@Test
	public void logLinesReachTheAppOnlyInDebugMode() {
		connect();
		// Debug mode is enabled only after connecting, so no log lines for the find and connect
		// are expected; the drop then logs and reports BLE_STATUS_DISCONNECTED 0.
		manager.setDebugMode(true);
		gsh601.drop();
		assertEquals(CONNECTED + ", log disconnected " + MAC + ", BLE_STATUS_DISCONNECTED 0", app.calls());
	}

	@Test
	public void destroyDisconnectsClosesTheGattAndLetsTheAppGo() {
		connect();
		// Scanning again after connecting, and advertising after destroy, must add nothing beyond
		// the disconnect that destroy causes; the first GATT must end up closed.
		manager.scanLeDevice(true);
		BluetoothGatt gatt = shadowOf(gsh601.device).getBluetoothGatts().get(0);
		manager.destroy();
		gsh601.advertise();
		assertTrue(shadowOf(gatt).isClosed());
		assertEquals(CONNECTED + ", BLE_STATUS_DISCONNECTED 0", app.calls());
	}
}
