package com.obvovan.sdk.lmprinter;

/**
 * The status bytes as the printer sent them, in their original order.
 */
public class PrinterStatusRawData {
    private final byte[] rawData;

    /**
     * Keeps the given array itself, so getRawData returns that same array object.
     */
    PrinterStatusRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
