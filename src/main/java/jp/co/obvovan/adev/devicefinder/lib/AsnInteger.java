package jp.co.obvovan.adev.devicefinder.lib;

import java.io.IOException;
import java.io.OutputStream;

import org.snmp4j.asn1.BER;

/**
 * ASN.1 INTEGER, two's complement in as few octets as the value needs.
 */
public class AsnInteger extends AsnObject {
	private final int value;

	public AsnInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	@Override
	void write(OutputStream out) throws IOException {
		// Writes tag, length and the fewest two's complement octets, e.g. 128 needs two, 00 80,
		// because 80 alone would read as -128.
		BER.encodeInteger(out, BER.INTEGER, this.value);
	}

	@Override
	public String toString() {
		return String.valueOf(this.value);
	}
}
