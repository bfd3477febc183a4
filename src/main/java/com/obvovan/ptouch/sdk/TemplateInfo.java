package com.obvovan.ptouch.sdk;

import java.util.Date;

public class TemplateInfo {

	/** Template key */
	public int key;
	/** Template size */
	public int fileSize;
	/** Checksum */
	public int checksum;
	/** Template name */
	public String fileName;
	/** Modification Date */
	public Date modifiedDate;

	/**
	 * Constructor
	 * @param key Template key
	 * @param fileSize Template size
	 * @param checksum Checksum
	 * @param modifiedDate Modification date
	 * @param fileName Template name
	 */
	public TemplateInfo(int key, int fileSize, int checksum, byte[] modifiedDate, String fileName) {
		this.key = key;
		this.fileSize = fileSize;
		this.checksum = checksum;
		this.fileName = fileName;
		// The raw date bytes are converted here by Printer.getDate, so only the converted Date is
		// kept, never the bytes.
		this.modifiedDate = Printer.getDate(modifiedDate);
	}
}
