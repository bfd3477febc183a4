/*
 * Turns an image or PDF page into print data for one printer model, keeping the job's PrintData in
 * mPrintData. createPrnData builds a fresh PrintData and passes it to the inherited
 * createPrnDataFromImage or createPrnDataFromPDF. The raster step reads margins from mPrintData,
 * so it relies on createPrnData having set that field first. One-bit bitmaps come from
 * PrintData.makeOneBitBitmap, and raster conversion runs in the native "createdata" library.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.util.Log;

class PrinterMPrint extends PrinterModel {
    /**
     * Static, so one value is shared by every instance and returned by getWriteSize.
     */
    static int writeSize;
    PrintData mPrintData;

    @Override
    public int getWriteSize() {
        return writeSize;
    }

    @Override
    public PrintData getPrintData() {
        return mPrintData;
    }

    /**
     * Native conversion that takes the one-bit buffer, paper size, margins and a command header
     * with its length, and returns the raster bytes.
     */
    private static native byte[] oneBitBitmapToRaster(byte[] mBuffer, int wid, int height,
                                                      int paperwidth, int paperlen,
                                                      int topMargin,
                                                      int leftMargin,
                                                      byte[] rasterToPrn,
                                                      int RtoP_size);

    static {
        // Loaded when the class initializes; if the library is missing, first use of the class
        // throws UnsatisfiedLinkError.
        System.loadLibrary("createdata");
    }

    @Override
    public int createPrnData(Bitmap bitmap, int ditheringMode) {
        // A new PrintData per call, so margins from an earlier job never carry over.
        mPrintData = new PrintData();
        return createPrnDataFromImage(mPrintData, bitmap, ditheringMode);
    }

    @Override
    public int createPrnData(String path,
                             String byteFilePath, int ditheringMode, int pageNum) {
        mPrintData = new PrintData();
        return createPrnDataFromPDF(mPrintData, path, byteFilePath,
                ditheringMode, pageNum);
    }

    @Override
    protected byte[] createOneBitBitmap(int width, int height, int ditheringMode,
                                        boolean landScape, double zoom,
                                        int dstWidth, int dstHeight) {

        long tt = java.lang.System.currentTimeMillis();
        byte[] oneBitData = PrintData.makeOneBitBitmap(Printer.byteFilePath,
                width, height, ditheringMode, 1, landScape, zoom,
                dstWidth, dstHeight);
        // Elapsed time of the bitmap step, logged for debugging only.
        long nativetime = java.lang.System.currentTimeMillis() - tt;
        Log.d("BrotherAndroidSdk", "native=" + nativetime);
        return oneBitData;
    }

    @Override
    protected byte[] createRasterData(byte[] oneData, int wid, int height) {

        Paper mPaper = new Paper();
        int paperWidth = mPaper.getWidth(Parameter.mPaperSize);
        int paperHeight = mPaper.getHeight(Parameter.mPaperSize);

        int topMargin = mPrintData.getTopMargin(paperHeight,
                height);
        int leftMargin = mPrintData.getLeftMargin(paperWidth,
                wid);

        // Returns null when the image and margins do not fit the paper, so callers must handle
        // null.
        if (!mPrintData.marginCheck(wid, height, leftMargin,
                topMargin, paperWidth, paperHeight)) {
            return null;
        }
        // The header is rebuilt on each call and its length is passed with it.
        byte[] rasterToPrn = initMwCommand();
        byte[] rasterData = oneBitBitmapToRaster(
                 oneData, wid, height,paperWidth, paperHeight, topMargin,
                leftMargin, rasterToPrn, rasterToPrn.length);
        return rasterData;
    }

    byte[] initMwCommand() {
        byte[] prnData = new byte[10];
        int p = 0;
        prnData[p++] = 27;
        prnData[p++] = 64;
        prnData[p++] = 27;
        prnData[p++] = 105;
        prnData[p++] = 97;
        prnData[p++] = 1;
        prnData[p++] = 27;
        prnData[p++] = 64;
        prnData[p++] = 77;
        prnData[p++] = 2;

        return prnData;
    }

    @Override
    protected byte[] rasterToPrn(byte[] rasterdata) {
        // Copies the raster and appends one trailing byte of 26, so 100 bytes of input become 101,
        // with index 100 set to 26.
        byte[] prnData = new byte[rasterdata.length + 1];
        for (int i = 0; i < rasterdata.length; i++) {
            prnData[i] = rasterdata[i];

        }
        prnData[rasterdata.length] = 26;
        return prnData;
    }
}
