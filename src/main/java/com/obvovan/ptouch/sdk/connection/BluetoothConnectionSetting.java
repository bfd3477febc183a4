/*
 * Holds the adapter shared by all instances, plus the target printer's address.
 */
package com.obvovan.ptouch.sdk.connection;

import android.bluetooth.BluetoothAdapter;

/**
 * BluetoothConnetion クラスの設定変数クラス
 * 
 */
public class BluetoothConnectionSetting {
	public static BluetoothAdapter mBluetoothAdapter;
	public String macAddress = "";
	public String nodeName = "";
}
