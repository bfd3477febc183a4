/*
 * Plain public holder for one network printer's name, location, serial, addresses and model, with
 * no behavior.
 */
package com.obvovan.ptouch.sdk;

public class NetPrinter {
    public String nodeName;
    public String location;

    /**
     * Serial number
     */
    public String serNo;
    /**
     * IP address
     */
    public String ipAddress;
    /**
     * MAC address
     */
    public String macAddress;

    public String modelName;

}
