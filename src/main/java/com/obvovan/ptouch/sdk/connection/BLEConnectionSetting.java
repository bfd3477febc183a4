package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * Settings of a BLEConnection: the adapter that reaches the printer, the printer's address and
 * the context whose main thread runs the GATT calls.
 */
public class BLEConnectionSetting {
	public BluetoothAdapter bluetoothAdapter;
	/**
	 * Starts as an empty string, not null, until a caller sets the printer address.
	 */
	public String macAddress = "";
	public Context context;
}
