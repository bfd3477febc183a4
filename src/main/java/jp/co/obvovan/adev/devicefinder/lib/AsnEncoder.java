/*
 * Lays out the PDU in the order AsnPduSequence reads it back: request id, error status at 1, error
 * index at 2, then one OID-and-value sequence per varbind, in enumeration order.
 */
package jp.co.obvovan.adev.devicefinder.lib;

import java.util.Enumeration;

/**
 * Builds an SNMP v1 PDU from its fields and varbinds.
 */
public class AsnEncoder {
	AsnObject EncodePdu(byte type, int reqId, int errstat, int errind, Enumeration<varbind> vbs) {
		AsnPduSequence pdu = new AsnPduSequence(type);
		pdu.add(new AsnInteger(reqId));
		pdu.add(new AsnInteger(errstat));
		pdu.add(new AsnInteger(errind));
		AsnSequence list = new AsnSequence();
		while (vbs.hasMoreElements()) {
			varbind vb = vbs.nextElement();
			AsnSequence seq = new AsnSequence();
			seq.add(vb.getOid());
			seq.add(vb.getValue());
			list.add(seq);
		}
		pdu.add(list);
		return pdu;
	}
}
