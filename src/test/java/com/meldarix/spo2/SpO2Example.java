/*
 * Runs the manager as an app would, against GSH601StandIn under Robolectric, with debug mode and
 * printing on. Every call RecordingApp receives, log lines included, goes to standard output, and
 * the example asserts nothing.
 */
package com.meldarix.spo2;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.meldarix.spo2.api.GoldenBLEDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app's part against the GSH601 stand-in, printing every call the app gets. */
@RunWith(RobolectricTestRunner.class)
public class SpO2Example {
	@Test
	public void run() throws InterruptedException {
		// The tests show that a scan does nothing while the adapter is off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		RecordingApp app = new RecordingApp();
		app.print = true;
		GoldenBLEDeviceManager manager = new GoldenBLEDeviceManager(RuntimeEnvironment.getApplication(), app);
		manager.setDebugMode(true);
		manager.scanLeDevice(true, "");
		GSH601StandIn gsh601 = new GSH601StandIn("00:11:22:33:AA:BB");
		gsh601.advertise();
		// Three frames, split unevenly.
		gsh601.send(new byte[] {(byte) 0xAA, 98, 72, 40, 0, 0, 0});
		gsh601.send(new byte[] {0, 0, 0, (byte) 0xAA, 98, 72, 55, 0, 0, 0, 0, 0, 0, (byte) 0xAA, 97, 75});
		gsh601.send(new byte[] {61, 0, 0, 0, 0, 0, 0});
		// The 30 bytes form three frames: AA 98 72 40, AA 98 72 55 and AA 97 75 61, each padded
		// with zeros. Under the rules the tests check, the app gets spo2 98 pr 72, wave 40, wave
		// 55, spo2 97 pr 75, then wave 61. Waiting for the last wave lets frames parsed on
		// DataParser's thread arrive before destroy.
		app.waitFor("wave 61");
		manager.destroy();
	}
}
