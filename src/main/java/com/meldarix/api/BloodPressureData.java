/*
 * A type with no fields, passed to the app callback for blood pressure readings.
 */
package com.meldarix.api;

public class BloodPressureData {
}
