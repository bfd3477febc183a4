/*
 * Holds one optional byte array that combine copies into a target buffer at pos, returning the
 * next free position; a null or too-short target gives 0.
 */
package com.obvovan.ptouch.sdk;

public class Command {
	private byte[] data = null;
	public void setData(byte[] data) {
		this.data = data;
		return;
	}
	public int getDataLength() {
		return this.data!=null?this.data.length:0;
	}
	public int combine(byte[] sourceTemp, int pos) {
		if(sourceTemp==null) {
			return 0;
		}
		if(data!=null) {
			if(sourceTemp.length < pos + data.length) {
				return 0;
			}
			System.arraycopy(data, 0, sourceTemp, pos, data.length);
			return pos + data.length;
		}
		return pos;
	}
}
