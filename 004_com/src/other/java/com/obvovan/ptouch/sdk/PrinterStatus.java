package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.util.Arrays;

public class PrinterStatus {
    /**
     * Printer status information
     */
    public byte statusBytes[] = new byte[32];

    /**
     * Error information
     */
    public ErrorCode errorCode;

    /**
     * Battery information (-1:No battery level information)
     */
    public int batteryLevel;

    /**
     * Constructor
     */
    public PrinterStatus() {
        Arrays.fill(statusBytes, (byte) 0);
        errorCode = ErrorCode.ERROR_NONE;
        batteryLevel = -1;
    }
}
