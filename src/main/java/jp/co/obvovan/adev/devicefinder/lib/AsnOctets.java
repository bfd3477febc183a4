package jp.co.obvovan.adev.devicefinder.lib;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

import org.snmp4j.asn1.BER;

/**
 * ASN.1 OCTET STRING, or the SNMP IpAddress type (four octets, shown dotted).
 */
public class AsnOctets extends AsnObject {
	private final byte type;
	private final byte[] value;

	AsnOctets(byte type, byte[] value) {
		this.type = type;
		this.value = value;
	}

	public AsnOctets(String s) {
		// getBytes() uses the platform default charset.
		this(BER.OCTETSTRING, s.getBytes());
	}

	public AsnOctets(InetAddress ip) {
		this(BER.IPADDRESS, ip.getAddress());
	}

	public String getValue() {
		// Decoded with the platform default charset as well.
		return new String(this.value);
	}

	public byte[] getBytes() {
		// Returns the internal array; changes to it change this value.
		return this.value;
	}

	/**
	 * Two upper-case hex digits per octet, separated by colons (the form of a MAC address).
	 */
	public String toHex() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < this.value.length; i++) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(SnmpUtilities.toHex(this.value[i]));
		}
		return sb.toString();
	}

	@Override
	void write(OutputStream out) throws IOException {
		BER.encodeString(out, this.type, this.value);
	}

	/**
	 * An IpAddress in dotted form, printable text as it is, any other octets as "0x" and toHex().
	 */
	@Override
	public String toString() {
		if (this.type == BER.IPADDRESS) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < this.value.length; i++) {
				if (i > 0) {
					sb.append('.');
				}
				// Masking turns signed bytes into 0 to 255, e.g. -64 prints as 192.
				sb.append(this.value[i] & 0xFF);
			}
			return sb.toString();
		}
		for (int i = 0; i < this.value.length; i++) {
			// Bytes are signed, so every octet 0x80 or above is negative and also selects the hex
			// form.
			if (this.value[i] < 0x20 || this.value[i] == 0x7F) {
				return "0x" + toHex();
			}
		}
		return getValue();
	}
}
