/*
 * A type with no fields, passed to the app callback for temperature readings.
 */
package com.meldarix.api;

public class TemperatureData {
}
