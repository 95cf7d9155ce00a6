/*
 * A mutable pair of oxygen saturation and pulse rate; both stay zero until set.
 */
package com.meldarix.api;

public class SPO2Data {
	private int spo2;
	private int pulseRate;

	public int getSpo2() {
		return spo2;
	}

	public void setSpo2(int spo2) {
		this.spo2 = spo2;
	}

	public int getPulseRate() {
		return pulseRate;
	}

	public void setPulseRate(int pulseRate) {
		this.pulseRate = pulseRate;
	}
}
