/*
 * A type with no fields, passed to the app callback for glucose readings.
 */
package com.meldarix.api;

public class BloodGlucoseData {
}
