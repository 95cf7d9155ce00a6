package com.meldarix.spo2;

import java.util.concurrent.LinkedBlockingQueue;

/** Reads the GSH601's 10-byte frames, laid out as the README tells, on a thread of its own. */
public class DataParser {
	public interface onPackageReceivedListener {
		void onOxiParamsChanged(OxiParams params);
		void onPlethWaveReceived(int wave);
	}

	public static class OxiParams {
		private final int spo2;
		private final int pulseRate;

		OxiParams(int spo2, int pulseRate) {
			this.spo2 = spo2;
			this.pulseRate = pulseRate;
		}

		public int getSpo2() {
			return spo2;
		}

		public int getPulseRate() {
			return pulseRate;
		}
	}

	private final onPackageReceivedListener mListener;
	private final LinkedBlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<>();
	private Thread mThread;
	private OxiParams mParams;

	public DataParser(onPackageReceivedListener listener) {
		mListener = listener;
	}

	public void start() {
		mThread = new Thread(() -> {
			try {
				while (true) {
					parse(mFrames.take());
				}
			} catch (InterruptedException e) {
				// stop() ends the thread.
			}
		});
		mThread.start();
	}

	public void stop() {
		if (mThread != null) {
			mThread.interrupt();
		}
	}

	/** Queues a copy, since the caller refills the same array at once. */
	public void add(byte[] frame) {
		mFrames.add(frame.clone());
	}

	private void parse(byte[] frame) {
		if ((frame[0] & 0xFF) != 0xAA) {
			return;
		}
		int spo2 = frame[1] & 0xFF;
		int pulseRate = frame[2] & 0xFF;
		if (mParams == null || mParams.spo2 != spo2 || mParams.pulseRate != pulseRate) {
			mParams = new OxiParams(spo2, pulseRate);
			mListener.onOxiParamsChanged(mParams);
		}
		mListener.onPlethWaveReceived(frame[3] & 0xFF);
	}
}
