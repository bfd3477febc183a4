/*
 * Holds a printer status snapshot: the raw status bytes, an error code and label and battery
 * values.
 */
package com.obvovan.ptouch.sdk;

public class JNIStatus {
	JNIStatus() {}
	JNIStatus(byte status[], int error, int batteryLevel, int labelColor, int fontColor, int labelId) {
		// The array reference is stored directly, so later changes to the caller's array show
		// here.
		mStatusBytes = status;
		mErrorCode = error;
		mBatteryLevel = batteryLevel;
		mLabelColor = labelColor;
		mLabelFontColor = fontColor;
		mLabelId = labelId;
	}
	public byte[] mStatusBytes;
	public int mErrorCode;
	public int mBatteryLevel;
	public int mLabelColor;
	public int mLabelFontColor;
	public int mLabelId;
	/**
	 * The constructor does not set these fields, so they stay 0 unless assigned afterwards.
	 */
	public int mLegacyBatteryLevel;
	public int mBatteryResidualQuantityLevel;
	public int mMaxOfBatteryResidualQuantityLevel;
	public int mIsACConnected;
	public int mIsBatteryMounted;
	public int mLabelType;
}
