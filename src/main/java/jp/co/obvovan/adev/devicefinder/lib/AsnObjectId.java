/*
 * Keeps an OID as an int array, parsed from dotted text or taken from the decoder, and writes it
 * with BER.encodeOID.
 */
package jp.co.obvovan.adev.devicefinder.lib;

import java.io.IOException;
import java.io.OutputStream;

import org.snmp4j.asn1.BER;

/**
 * ASN.1 OBJECT IDENTIFIER. Arcs are unsigned 32-bit numbers, held in an int.
 */
public class AsnObjectId extends AsnObject {
	private final int[] value;

	AsnObjectId(int[] value) {
		this.value = value;
	}

	AsnObjectId(String oid) {
		String[] arcs = oid.split("\\.");
		this.value = new int[arcs.length];
		for (int i = 0; i < arcs.length; i++) {
			// Parsing as long and then casting keeps arcs above Integer.MAX_VALUE: 4294967295 is
			// stored as -1, and toString's 0xFFFFFFFFL mask prints it back as 4294967295.
			this.value[i] = (int) Long.parseLong(arcs[i]);
		}
	}

	@Override
	void write(OutputStream out) throws IOException {
		BER.encodeOID(out, BER.OID, this.value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.value.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(this.value[i] & 0xFFFFFFFFL);
		}
		return sb.toString();
	}
}
