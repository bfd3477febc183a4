/*
 * Plain holder of one stored template's name, size, date, checksum and key.
 */
package com.obvovan.ptouch.sdk;

import java.util.Date;

public class TemplateInfo {
	
	public String fileName;

	public int fileSize;
	
	public Date modifiedDate;
	
	public int checksum;
	
	public int key;
	
}
