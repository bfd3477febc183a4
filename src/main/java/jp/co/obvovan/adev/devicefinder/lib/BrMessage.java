/*
 * Collects varbinds and encodes them into one request packet: a top sequence holding an integer 0,
 * the community string and the PDU that AsnEncoder builds from type, request id, error status,
 * error index and the varbinds in the order they were added.
 */
package jp.co.obvovan.adev.devicefinder.lib;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class BrMessage {
	private byte msg_type = (byte) 0xA0;
	private int req_id = 0;
	/**
	 * Both stay 0 in every request, since no setter changes them.
	 */
	private int errstat = 0;
	private int errind = 0;
	private String community = "public";
	private Vector<varbind> reqVarbinds = new Vector<varbind>();

	public void setTypeAndComm(byte type, String comm) {
		this.msg_type = type;
		this.community = comm;
	}

	public void setAllParam(byte type, int id, String comm) {
		this.msg_type = type;
		this.req_id = id;
		this.community = comm;
	}

	/**
	 * Varbinds only accumulate, so a reused instance also resends every varbind added earlier.
	 */
	public void addVarbind(String OID) {
		varbind element = new varbind(OID);
		this.reqVarbinds.addElement(element);
	}

	public void addVarbind(varbind element) {
		this.reqVarbinds.addElement(element);
	}

	public void addVarbind(varbind[] elements) {
		for (int i = 0; i < elements.length; i++) {
			this.reqVarbinds.addElement(elements[i]);
		}
	}

	/**
	 * Returns null, not a partial packet, when any encoding step throws.
	 */
	public byte[] makePacket() {
		ByteArrayOutputStream bout = null;
		try {
			Enumeration<varbind> vbs = this.reqVarbinds.elements();

			AsnSequence asnTopSeq = new AsnSequence();
			asnTopSeq.add(new AsnInteger(0));
			asnTopSeq.add(new AsnOctets(this.community));
			AsnEncoder enc = new AsnEncoder();
			AsnObject asnPduObject = enc.EncodePdu(this.msg_type, this.req_id,
					this.errstat, this.errind, vbs);
			asnTopSeq.add(asnPduObject);

			bout = new ByteArrayOutputStream();
			asnTopSeq.write(bout);
		} catch (Exception e) {
			e.printStackTrace();
			bout = null;
		}
		byte[] encodedPacket = null;
		if (bout != null) {
			encodedPacket = bout.toByteArray();
		}
		return encodedPacket;
	}
}
