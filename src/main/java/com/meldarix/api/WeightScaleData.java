/*
 * A type with no fields, passed to the app callback for weight readings.
 */
package com.meldarix.api;

public class WeightScaleData {
}
