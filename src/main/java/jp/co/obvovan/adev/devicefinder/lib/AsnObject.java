package jp.co.obvovan.adev.devicefinder.lib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One ASN.1 value of an SNMP message, written out in BER.
 */
public abstract class AsnObject {
	/**
	 * Writes the whole encoding, tag and length included, so a parent can nest it as is.
	 */
	abstract void write(OutputStream out) throws IOException;
}
