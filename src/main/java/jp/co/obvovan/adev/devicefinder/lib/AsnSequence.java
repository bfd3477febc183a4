/*
 * Writes its children, in the order they were added, as one BER constructed value whose tag is
 * SEQUENCE unless AsnPduSequence passes a PDU tag.
 */
package jp.co.obvovan.adev.devicefinder.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.snmp4j.asn1.BER;

/**
 * ASN.1 SEQUENCE (or another constructed type) of values, written with its length first.
 */
public class AsnSequence extends AsnObject {
	private final byte type;
	private final Vector<AsnObject> objs = new Vector<AsnObject>();

	public AsnSequence() {
		this(BER.SEQUENCE);
	}

	AsnSequence(byte type) {
		this.type = type;
	}

	public void add(AsnObject obj) {
		this.objs.addElement(obj);
	}

	public int getObjCount() {
		return this.objs.size();
	}

	public AsnObject getObj(int i) {
		return this.objs.elementAt(i);
	}

	@Override
	void write(OutputStream out) throws IOException {
		// Children are encoded into a buffer first because the header needs the body length: a
		// sequence holding one AsnNull gets body 05 00, so its header is 30 02.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < this.objs.size(); i++) {
			this.objs.elementAt(i).write(body);
		}
		BER.encodeHeader(out, this.type, body.size());
		body.writeTo(out);
	}
}
