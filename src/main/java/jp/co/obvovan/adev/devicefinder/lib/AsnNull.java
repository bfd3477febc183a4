package jp.co.obvovan.adev.devicefinder.lib;

import java.io.IOException;
import java.io.OutputStream;

import org.snmp4j.asn1.BER;

/**
 * ASN.1 NULL: the value of every varbind in a request.
 */
public class AsnNull extends AsnObject {
	@Override
	void write(OutputStream out) throws IOException {
		// NULL has no content, so only its tag and a zero length are written.
		BER.encodeHeader(out, BER.NULL, 0);
	}

	@Override
	public String toString() {
		return "AsnNull";
	}
}
