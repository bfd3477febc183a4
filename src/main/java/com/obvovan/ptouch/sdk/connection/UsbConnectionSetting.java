/*
 * Carries the target printer spec, the device open() finds, and one UsbManager shared by all
 * instances.
 */
package com.obvovan.ptouch.sdk.connection;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obvovan.ptouch.sdk.PrinterSpec;

public class UsbConnectionSetting {
	public PrinterSpec mSpec;
	public static UsbManager mUsbManager;
	public UsbDevice mDevice;

	public UsbConnectionSetting(PrinterSpec deviceSpec) {
		mSpec = deviceSpec;
	}
}
