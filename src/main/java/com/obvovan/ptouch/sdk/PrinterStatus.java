/*
 * Holds one status reading: a 32-byte buffer and fields that start at ERROR_NONE and -1, with
 * labelColor and labelFontColor left null until someone assigns them.
 */
package com.obvovan.ptouch.sdk;

import java.util.Arrays;

public class PrinterStatus {
    public byte[] statusBytes = new byte[32];
    public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
    public int batteryLevel = -1;
    public int labelId = -1;
    public LabelInfo.LabelColor labelColor;
    public LabelInfo.LabelColor labelFontColor;
    public int labelType = -1;
    public int batteryResidualQuantityLevel = -1;
    public int maxOfBatteryResidualQuantityLevel = -1;
    public int isACConnected = -1;
    public int isBatteryMounted = -1;

    public PrinterStatus() {
        // The constructor sets the same values that the field initializers already give.
        Arrays.fill(statusBytes, (byte) 0);
        this.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        this.batteryLevel = -1;
        this.labelId = -1;
    }

    /**
     * Package-private; returns the errorCode field as currently assigned.
     */
    PrinterInfo.ErrorCode getLastError() {

        return this.errorCode;
    }
}
