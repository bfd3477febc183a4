package jp.co.obvovan.adev.devicefinder.lib;

/**
 * An SNMP v1 PDU: request id, error status, error index and the varbind list, under the PDU type
 * tag (0xA0 get, 0xA1 get-next, 0xA2 response).
 */
public class AsnPduSequence extends AsnSequence {
	AsnPduSequence(byte type) {
		super(type);
	}

	public int getWhatError() {
		// Index 0 holds the request id, so error status is at 1 and error index at 2.
		return ((AsnInteger) getObj(1)).getValue();
	}

	public int getWhereError() {
		return ((AsnInteger) getObj(2)).getValue();
	}

	public AsnSequence getVarBind() {
		return (AsnSequence) getObj(3);
	}
}
