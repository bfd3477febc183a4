package com.obvovan.ptouch.sdk;

/**
 * Information about a network printer.
 */
public class NetPrinter {
	
	/** Node name */
	public String nodeName;
	
	/** IP address */
	public String ipAddress;
	
	/** MAC address */
	public String macAddress;
	
	/** Serial number */
	public String serNo;
	
	/** Model name */
	public String modelName;
	
}
