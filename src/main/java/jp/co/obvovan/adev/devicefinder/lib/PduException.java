/*
 * The base checked exception here, carrying an optional message, which EncodingException extends.
 */
package jp.co.obvovan.adev.devicefinder.lib;

public class PduException extends Exception {
	private static final long serialVersionUID = 338120193312027908L;

	public PduException() {
		super();
	}

	public PduException(String s) {
		super(s);
	}
}
