package jp.co.obvovan.adev.devicefinder.lib;

/**
 * One SNMP variable binding: an OID and its value (NULL in a request).
 */
public class varbind {
	private final AsnObjectId oid;
	private final AsnObject value;

	public varbind(String oid) {
		this(oid, new AsnNull());
	}

	public varbind(String oid, AsnObject value) {
		this.oid = new AsnObjectId(oid);
		this.value = value;
	}

	/**
	 * From a decoded varbind sequence of OID and value.
	 */
	public varbind(AsnSequence seq) {
		// The cast is unchecked: a sequence whose first element is not an OID throws
		// ClassCastException.
		this.oid = (AsnObjectId) seq.getObj(0);
		this.value = seq.getObj(1);
	}

	public AsnObjectId getOid() {
		return this.oid;
	}

	public AsnObject getValue() {
		return this.value;
	}

	@Override
	public String toString() {
		return this.oid + ": " + this.value;
	}
}
