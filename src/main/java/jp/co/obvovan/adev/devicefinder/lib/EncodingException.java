/*
 * A PduException subtype with no fields of its own, built with or without a message.
 */
package jp.co.obvovan.adev.devicefinder.lib;

public class EncodingException extends PduException {
	private static final long serialVersionUID = -308788296697121250L;

	public EncodingException() {
		super();
	}
	
	public EncodingException(String s) {
		super(s);
	}
}
