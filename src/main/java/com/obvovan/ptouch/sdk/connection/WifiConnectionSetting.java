/*
 * Address pair for WifiConnection; MAC discovery overwrites its IP.
 */
package com.obvovan.ptouch.sdk.connection;

public class WifiConnectionSetting {
	public String ipAddr;
	public String macAddr;
}
