/*
 * Turns the bytes of an SNMP v1 message into a tree of the AsnObject value classes. DecodeSNMP
 * reads the whole stream, decodes its first value, checks the community and returns the PDU.
 * decode peeks at each tag and hands the bytes to snmp4j's BER routines, recursing through
 * constructed types until each declared length is used up.
 */
package jp.co.obvovan.adev.devicefinder.lib;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;

/**
 * Reads an SNMP v1 message (version, community, PDU) from BER. Bytes after the message are
 * ignored.
 */
public class AsnDecoder {
	/**
	 * Throws PduException when the message carries another community or a type this decoder
	 * does not know.
	 */
	AsnPduSequence DecodeSNMP(InputStream in, String community) throws IOException, PduException {
		BERInputStream ber = new BERInputStream(ByteBuffer.wrap(in.readAllBytes()));
		AsnSequence message = (AsnSequence) decode(ber);
		// Element 0 is the version, 1 the community and 2 the PDU. A message of any other shape
		// fails with a ClassCastException, not a PduException.
		if (!((AsnOctets) message.getObj(1)).getValue().equals(community)) {
			throw new PduException("Wrong community");
		}
		return (AsnPduSequence) message.getObj(2);
	}

	private AsnObject decode(BERInputStream in) throws IOException, PduException {
		// mark and reset leave the tag byte in place, because each BER decode call reads the tag
		// itself.
		in.mark(1);
		int tag = in.read();
		in.reset();
		BER.MutableByte type = new BER.MutableByte();
		switch (tag) {
		case BER.INTEGER:
			return new AsnInteger(BER.decodeInteger(in, type));
		case BER.OCTETSTRING:
		case BER.IPADDRESS:
			byte[] octets = BER.decodeString(in, type);
			return new AsnOctets(type.getValue(), octets);
		case BER.NULL:
			BER.decodeNull(in, type);
			return new AsnNull();
		case BER.OID:
			return new AsnObjectId(BER.decodeOID(in, type));
		case BER.SEQUENCE:
		case 0xA0:
		case 0xA1:
		case 0xA2:
			int length = BER.decodeHeader(in, type);
			AsnSequence seq = (tag == BER.SEQUENCE) ? new AsnSequence() : new AsnPduSequence((byte) tag);
			long end = in.getPosition() + length;
			while (in.getPosition() < end) {
				seq.add(decode(in));
			}
			return seq;
		default:
			throw new PduException("Unknown ASN.1 type " + tag);
		}
	}
}
