package jp.co.obvovan.adev.devicefinder.lib;

/**
 * Formatting helpers for SNMP data.
 */
public class SnmpUtilities {
	public static String toHex(byte b) {
		// Masking with 0xFF keeps negative bytes positive, so (byte) -1 prints as "FF".
		return String.format("%02X", b & 0xFF);
	}
}
