package com.obvovan.ptouch.sdk;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Date;

public enum TemplateHeader {

	/** Template Header */
	FILE_HEADER_MARK(0, 1),
	FILE_HEADER_SIZE(1, 1),
	SERIES_CODE(2, 1),
	MODEL_CODE(3, 1),
	COUNTRY_COUDE(4, 1),
	INITIALIZATION_INFO(5, 1),
	DATA_TYPE(6, 2),
	INDEX(8, 2),
	ATTRIBUTE(10, 2),
	REGISTRATION(12, 2),
	CHECKSUM(14, 2),
	DATA_SZIE(16, 4),
	REFIX(20, 8),
	NAME(32, 16);

	private int offset = 0;
	private int dataSize = 0;

	/**
	 * Constructor
	 * @param offset offset
	 * @param dataSize data size
	 */
	private TemplateHeader(int offset, int dataSize) {
		this.offset = offset;
		this.dataSize = dataSize;
	}

	/**
	 * Getter.
	 * @return offset
	 */
	public int getOffset() {
		return this.offset;
	}

	/**
	 * Getter
	 * @return data size
	 */
	public int getDataSize() {
		return this.dataSize;
	}

	/**
	 * Get the value.
	 * @param mTemplateHeader Template Header 
	 * @return value
	 */
	public int getValue(byte[] mTemplateHeader) {
		int k = 0;
		int value = 0;

		// Reads dataSize bytes little-endian: the last byte is taken first and shifted up. For
		// bytes {0x34, 0x12}, the result is 0x1234. A 4-byte field whose top bit is set comes out
		// negative as an int.
		for (int i = this.offset + this.dataSize; i > offset; --i) {
			k = 0xFF & mTemplateHeader[i - 1];
			value = value << 8;
			value += k;
		}
		return value;
	}

	/**
	 * Get the text.
	 * @param mTemplateHeader Template Header 
	 * @return text
	 * @throws UnsupportedEncodingException throw exception
	 */
	public String getText(byte[] mTemplateHeader) throws UnsupportedEncodingException {
		String text = "";
		byte[] temp = new byte[this.dataSize];

		// Throws ArrayIndexOutOfBoundsException if the header is shorter than offset + dataSize;
		// trailing zero bytes in the field stay in the returned string.
		System.arraycopy(mTemplateHeader, this.offset, temp, 0, this.dataSize);
		text = new String(temp, "Shift_JIS");
		return text;
	}

	/**
	 * Get the date.
	 * @param mTemplateHeader Template Header
	 * @return date
	 */
	public Date getDate(byte[] mTemplateHeader) {
		byte[] b = new byte[this.dataSize];
		int j = 0;
		// Reverses the little-endian bytes into big-endian order for BigInteger, which reads them
		// as a signed value.
		for (int i = offset + this.dataSize; i > offset; --i, ++j) {
			b[j] = mTemplateHeader[i - 1];
		}

		BigInteger bi = new BigInteger(b);
		long pwdLastSet = bi.longValue();
		// The input is 100 ns ticks since 1601-01-01; subtracting the ticks between 1601 and 1970
		// and then dividing by 10000 gives Unix epoch milliseconds. For example,
		// 116444736000000000 becomes 0, the epoch itself.
		pwdLastSet -= 116444736000000000L;
		pwdLastSet /= 10000;
		Date theDate = new Date(pwdLastSet);

		return theDate;
	}
}
