/*
 * Carries six per-model values, passed to the constructor in order, into public mutable fields;
 * the constructor does not check any of them.
 */
package com.obvovan.ptouch.sdk;

public class PrinterSpec {
    public PrinterSpec(int modelId, int usdId, int headpin, int xDpi, int yDpi,
                boolean printerCase) {
        mModelId = modelId;
        mUsdId = usdId;
        mHeadpin = headpin;
        mXDpi = xDpi;
        mYDpi = yDpi;
        mPrinterCase = printerCase;
    }

    public int mModelId;
    public int mUsdId;
    public int mHeadpin;
    public int mXDpi;
    public int mYDpi;
    public boolean mPrinterCase;
}
