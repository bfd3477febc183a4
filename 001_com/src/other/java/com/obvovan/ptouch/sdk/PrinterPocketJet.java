/*
 * Turns a bitmap or PDF page into a byte stream for a printer. The image is made into a one-bit
 * bitmap, then a native routine turns it into raster data together with a 37-byte setup command
 * block. The block is built from the static Parameter settings (paper, density, feed mode, carbon,
 * custom feed and length) in one of two layouts, chosen by Parameter.mMode9. createRasterData
 * drives the flow: it sets pj600 and resets the mode-9 line fields before building the block,
 * because the builders read pj600 and initPjCommandM9 writes the values that are then passed to
 * native code.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.util.Log;

class PrinterPocketJet extends PrinterModel {
    /**
     * Replaced by each createPrnData call; createRasterData reads margins from it, so one of those
     * calls must run first or it throws a NullPointerException.
     */
    PrintData mPrintData;
    /**
     * Recomputed by createRasterData before the command block is built; initPjCommand and
     * getFeedModeCmdValue both branch on it.
     */
    boolean pj600;
    /**
     * Set only by initPjCommandM9 for setPaper 0 to 5; otherwise it keeps the 0 that
     * createRasterData stored just before.
     */
    int lineMaxSizeM9;
    int printStartPosM9;
    /**
     * Static, so one value is shared by every instance; getWriteSize returns it.
     */
    static int writeSize;
    static {
        // Must be loaded before oneBitBitmapToRaster, the native method declared below, can be
        // called.
        System.loadLibrary("createdata");
    }

    public int getWriteSize(){
        return writeSize;
    }

    public PrintData getPrintData(){
        return mPrintData;
    }

    private native static byte[] oneBitBitmapToRaster(byte[] bmpdata, int width, int height, int paperWidth, int paperHeight, int offsetX, int offsetY, boolean pj600, boolean mode9, byte[] initCmd, int initCmdSize, int lineMaxSizeM9, int printStartPosM9);

    public int createPrnData(Bitmap bitmap, int dithering_mode) {
        mPrintData = new PrintData();
        return createPrnDataFromImage(mPrintData, bitmap, dithering_mode);
    }

    public int createPrnData(String path, String byteFilePath, int dithering_mode, int pagenum) {
        mPrintData = new PrintData();
        return createPrnDataFromPDF(mPrintData, path, byteFilePath, dithering_mode, pagenum);
    }

    /**
     * Delegates to PrintData.makeOneBitBitmap with the shared Printer.byteFilePath and a fixed 0
     * argument, then logs the elapsed milliseconds under the tag BrotherAndroidSdk.
     */
    protected byte[] createOneBitBitmap(int width, int height, int dithering_mode, boolean Landscape, double zoom, int scaleWidth, int scaleHeight) {
        long tt = System.currentTimeMillis();
        byte[] oneBitBitmapData = PrintData.makeOneBitBitmap(Printer.byteFilePath, width, height, dithering_mode, 0, Landscape, zoom, scaleWidth, scaleHeight);
        long nativetime = System.currentTimeMillis() - tt;
        Log.d("BrotherAndroidSdk", "native=" + nativetime);
        return oneBitBitmapData;
    }

    protected byte[] createRasterData(byte[] onebitbitmap, int width, int height) {
        Paper paper = new Paper();
        int paperWidth = paper.getWidth(Parameter.mPaperSize);
        int paperHeight = paper.getHeight(Parameter.mPaperSize);
        int offsetX = mPrintData.getLeftMargin(paperWidth, width);
        int offsetY = mPrintData.getTopMargin(paperHeight, height);

        // A failed margin check yields null instead of raster data, so callers must handle a null
        // result.
        if (mPrintData.marginCheck(width, height, offsetX, offsetY, paperWidth, paperHeight) == false) {
            return null;
        }
        int setPaper = paper.getSetPaper(Parameter.mPaperSize);
        byte[] initCmd;
        byte[] rasterData;
        // Must be decided before the init command is built, because both builders and the
        // feed-mode lookup read this flag.
        pj600 = false;
        if (Parameter.mPrinter == PrinterInfo.Model.PJ_662 ||
                Parameter.mPrinter == PrinterInfo.Model.PJ_663) {
            pj600 = true;
        }
        // Reset here so a paper code outside 0 to 5 in mode 9, or any job outside mode 9, passes
        // zeros to native code rather than values left from an earlier job.
        printStartPosM9 = 0;
        lineMaxSizeM9 = 0;
        if (Parameter.mMode9 == true) {
            initCmd = initPjCommandM9(setPaper, height);
        } else {
            initCmd = initPjCommand(setPaper, height);
        }
        rasterData = oneBitBitmapToRaster(onebitbitmap, width, height, paperWidth, paperHeight, offsetX, offsetY, pj600, Parameter.mMode9, initCmd, initCmd.length, lineMaxSizeM9, printStartPosM9);
        return rasterData;
    }

    /**
     * Bytes 5 and 6 hold a paper value in low-then-high order; for case 0 that is 0x98 and 0x08,
     * that is 0x0898 = 2200. An unmatched setPaper leaves both bytes 0. Bytes 21 to 30 are filled
     * only when pj600 is set, and byte 31 is never written. Bytes 32 to 36 are left to
     * setFeedLength.
     */
    byte[] initPjCommand(int setPaper, int height) {
        byte[] prnData = new byte[37];
        prnData[0] = 0x1B;
        prnData[1] = 0x40;
        prnData[2] = 0x1B;
        prnData[3] = 0x7E;
        prnData[4] = 0x68;
        prnData[5] = 0;
        prnData[6] = 0;
        switch (setPaper) {
            case 0:
                prnData[5] = (byte) 0x98;
                prnData[6] = (byte) 0x08;
                break;
            case 1:
                prnData[5] = (byte) 0xE4;
                prnData[6] = (byte) 0x0C;
                break;
            case 2:
                prnData[5] = (byte) 0x55;
                prnData[6] = (byte) 0x08;
                break;
            case 3:
                prnData[5] = (byte) 0x80;
                prnData[6] = (byte) 0x0C;
                break;
            case 4:
                prnData[5] = (byte) 0xAD;
                prnData[6] = (byte) 0x0A;
                break;
            case 5:
                prnData[5] = (byte) 0x04;
                prnData[6] = (byte) 0x10;
                break;
        }
        prnData[7] = 0x1B;
        prnData[8] = 0x7E;
        prnData[9] = 0x64;
        prnData[10] = getDensityCmdValue(Parameter.mPjDensity);
        prnData[11] = 0;
        prnData[12] = 0x1B;
        prnData[13] = 0x7E;
        prnData[14] = 0x66;
        prnData[15] = getFeedModeCmdValue();
        prnData[16] = 0x1B;
        prnData[17] = 0x7E;
        prnData[18] = 0x70;
        prnData[19] = 0x00;
        if (Parameter.mPjCarbon == true) {
            prnData[19] = 0x01;
        }
        prnData[20] = 0;
        if (pj600 == true) {
            prnData[21] = 0x1B;
            prnData[22] = 0x7E;
            prnData[23] = 0x65;
            prnData[24] = 0x44;
            prnData[25] = 1;
            prnData[26] = 0x1B;
            prnData[27] = 0x7E;
            prnData[28] = 0x65;
            prnData[29] = 0x51;
            prnData[30] = 0;
        }
        setFeedLength(prnData, height);
        return prnData;
    }

    /**
     * Same block as initPjCommand, but the prefix is one byte longer, so each later field moves up
     * one place: paper value at 6 and 7, feed mode at 16. The section that initPjCommand adds only
     * for pj600 is always present here, at 22 to 31.
     */
    byte[] initPjCommandM9(int setPaper, int height) {
        byte[] prnData = new byte[37];
        prnData[0] = 0x1B;
        prnData[1] = 0x5E;
        prnData[2] = 0x40;
        prnData[3] = 0x1B;
        prnData[4] = 0x7E;
        prnData[5] = 0x68;
        prnData[6] = 0;
        prnData[7] = 0;
        switch (setPaper) {
            case 0:
                prnData[6] = (byte) 0x98;
                prnData[7] = (byte) 0x08;
                lineMaxSizeM9 = 220;
                printStartPosM9 = 8;
                break;
            case 1:
                prnData[6] = (byte) 0xE4;
                prnData[7] = (byte) 0x0C;
                lineMaxSizeM9 = 328;
                printStartPosM9 = 12;
                break;
            case 2:
                prnData[6] = (byte) 0x55;
                prnData[7] = (byte) 0x08;
                lineMaxSizeM9 = 220;
                printStartPosM9 = 6;
                break;
            case 3:
                prnData[6] = (byte) 0x80;
                prnData[7] = (byte) 0x0C;
                lineMaxSizeM9 = 328;
                printStartPosM9 = 8;
                break;
            case 4:
                prnData[6] = (byte) 0xAD;
                prnData[7] = (byte) 0x0A;
                lineMaxSizeM9 = 220;
                printStartPosM9 = 6;
                break;
            case 5:
                prnData[6] = (byte) 0x04;
                prnData[7] = (byte) 0x10;
                lineMaxSizeM9 = 328;
                printStartPosM9 = 8;
                break;
        }
        prnData[8] = 0x1B;
        prnData[9] = 0x7E;
        prnData[10] = 0x64;
        prnData[11] = getDensityCmdValue(Parameter.mPjDensity);
        prnData[12] = 0;
        prnData[13] = 0x1B;
        prnData[14] = 0x7E;
        prnData[15] = 0x66;
        prnData[16] = getFeedModeCmdValue();
        prnData[17] = 0x1B;
        prnData[18] = 0x7E;
        prnData[19] = 0x70;
        prnData[20] = 0x00;
        if (Parameter.mPjCarbon == true) {
            prnData[20] = 0x01;
        }
        prnData[21] = 0;
        prnData[22] = 0x1B;
        prnData[23] = 0x7E;
        prnData[24] = 0x65;
        prnData[25] = 0x44;
        prnData[26] = 1;
        prnData[27] = 0x1B;
        prnData[28] = 0x7E;
        prnData[29] = 0x65;
        prnData[30] = 0x51;
        prnData[31] = 0;
        setFeedLength(prnData, height);
        return prnData;
    }

    /**
     * The table is rebuilt on every call. Index 0 is never assigned, so a setting of 0 returns 0.
     * Values outside 0 to 10 fall back to index 5, which is 0x78.
     */
    byte getDensityCmdValue(int setDensity) {
        byte[] densityTbl = new byte[11];
        densityTbl[1] = 0x18;
        densityTbl[2] = 0x30;
        densityTbl[3] = 0x48;
        densityTbl[4] = 0x60;
        densityTbl[5] = 0x78;
        densityTbl[6] = (byte) 0x90;
        densityTbl[7] = (byte) 0xA8;
        densityTbl[8] = (byte) 0xC0;
        densityTbl[9] = (byte) 0xD8;
        densityTbl[10] = (byte) 0xFF;
        if (0 <= setDensity && 10 >= setDensity) {
            return densityTbl[setDensity];
        }
        return densityTbl[5];
    }

    byte getFeedModeCmdValue() {
        // ENDOFPAGERETRACT only gives 3 on pj600 models; otherwise it stays at this default of 1,
        // as does any mode the switch does not list.
        byte retByte = 1; //PJ_FEED_MODE_FIXEDPAGE
        switch (Parameter.mPjFeedMode) {
            case PJ_FEED_MODE_FREE:
                retByte = 0;
                break;
            case PJ_FEED_MODE_FIXEDPAGE:
                retByte = 1;
                break;
            case PJ_FEED_MODE_ENDOFPAGE:
                retByte = 2;
                break;
            case PJ_FEED_MODE_ENDOFPAGERETRACT:
                if (pj600 == true) {
                    retByte = 3;
                }
               break;
        }
        return retByte;
    }

    /**
     * The first 21 bytes stay zero, and the raster follows them unchanged; 100 raster bytes give a
     * 121-byte array.
     */
    protected byte[] rasterToPrn(byte[] rastdata) {
        byte[] prnData = new byte[rastdata.length + 21];
        for (int i = 0; i < rastdata.length; i++) {
            prnData[i + 21] = rastdata[i];
        }

        return prnData;
    }

    /**
     * Writes bytes 32 to 36 only in FREE and FIXEDPAGE modes; in other modes they stay zero. Each
     * length is stored low byte first and keeps only 16 bits, so sums above 65535 wrap.
     */
    private void setFeedLength(byte[] prnData, int height) {
        switch (Parameter.mPjFeedMode) {
            case PJ_FEED_MODE_FREE:
                // A positive custom feed overwrites the feed-mode byte with 1, which is the value
                // getFeedModeCmdValue gives for FIXEDPAGE. The index depends on the layout, 16 in
                // mode 9 and 15 otherwise.
                if (Parameter.customFeed > 0) {
                    if (Parameter.mMode9 == true) {
                        prnData[16] = 1;
                    } else {
                        prnData[15] = 1;
                    }
                }
                if (Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM) {
                    prnData[32] = 0x1B;
                    prnData[33] = 0x7E;
                    prnData[34] = 0x6C;
                    prnData[35] = (byte) (Parameter.customPaperLength + Parameter.customFeed);
                    prnData[36] = (byte) ((Parameter.customPaperLength + Parameter.customFeed) >> 8);
                } else {
                    prnData[32] = 0x1B;
                    prnData[33] = 0x7E;
                    prnData[34] = 0x6C;
                    // For example, height 1000 and customFeed 24 give 1024, written as 0x00 then
                    // 0x04.
                    prnData[35] = (byte) (height + Parameter.customFeed);
                    prnData[36] = (byte) ((height + Parameter.customFeed) >> 8);
                }
                break;
            case PJ_FEED_MODE_FIXEDPAGE:
                if (Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM) {
                    prnData[32] = 0x1B;
                    prnData[33] = 0x7E;
                    prnData[34] = 0x6C;
                    prnData[35] = (byte) (Parameter.customPaperLength + Parameter.customFeed);
                    prnData[36] = (byte) ((Parameter.customPaperLength + Parameter.customFeed) >> 8);
                } else {
                    prnData[32] = 0x1B;
                    prnData[33] = 0x7E;
                    prnData[34] = 0x6C;
                    // Reads back the paper value the builder already wrote, which is why
                    // setFeedLength is called last. Case 0 with customFeed 0 gives 2200 again,
                    // written as 0x98 then 0x08; an unmatched paper code gives just customFeed.
                    if (Parameter.mMode9 == true) {
                        prnData[35] = (byte) ((prnData[7] & 0xFF) * 256 + (prnData[6] & 0xFF) + Parameter.customFeed);
                        prnData[36] = (byte) (((prnData[7] & 0xFF) * 256 + (prnData[6] & 0xFF) + Parameter.customFeed) >> 8);
                    } else {
                        prnData[35] = (byte) ((prnData[6] & 0xFF) * 256 + (prnData[5] & 0xFF) + Parameter.customFeed);
                        prnData[36] = (byte) (((prnData[6] & 0xFF) * 256 + (prnData[5] & 0xFF) + Parameter.customFeed) >> 8);
                    }
                }
                break;
        }
    }
}
