/*
 * Holds the printer-ready byte buffer, helpers for scaling and margins, and the code that sends
 * the buffer to an OutputStream. PrinterModel fills buffer through its own pipeline: bitmap rows
 * go to a byte file through byteFileWriteRGB, makeOneBitBitmap produces a 1-bit image, and a
 * raster conversion follows. createPrnData and the ArrayList constructor load buffer directly
 * instead. flushBuffer hands buffer to a SendThread that writes it in chunks, then polls for up to
 * about three minutes for the thread to finish. Scaling and margins read the static Parameter
 * settings, so those settings must be in place before these methods run.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PrintData {
    /**
     * Bytes sent by flushBuffer. PrinterModel assigns this after raster conversion, and it is null
     * after a failed file read.
     */
    byte[]      buffer;
    Paper       paper = new Paper();
    /**
     * flushBuffer stores the stream, byte count and per-chunk pause in mOutStream, mWriteSize and
     * mWait before starting SendThread, which reads these fields instead of taking arguments.
     */
    OutputStream    mOutStream;
    SendThread  mSendStatus;
    PrinterModel    printerModel;
    /**
     * SendThread writes mSendSucceed and mIsSend, and flushBuffer polls them. mIsSend is true
     * while the thread is sending and false once it has finished.
     */
    boolean         mSendSucceed;
    boolean         mIsSend;
    int             mWriteSize;
    int             mWait;
    int             bitmapWidth;
    int             bitmapHeight;
    int             paperWidth;
    int             paperHeight;
    int             sampleSize;
    /**
     * Native helper from the createdata library. byteFileWriteRGB passes it each block of ARGB
     * pixels, the block length and the target path, with the flag false only for the first block.
     */
    private static native boolean byteFileWrite(int[] oneLineBuffer,int writepos, String byteFilePath, boolean bmpFlag );
    /**
     * Native call that reads the byte file written by byteFileWriteRGB and returns the converted
     * image bytes. PrinterModel reports a null result as code 4.
     */
    public static native byte[] makeOneBitBitmap(String byteFilePath,int bitmapWidth,int bitmapHeight, int dithering_mode, int redmode, boolean LS, double resize,int paperCutWidth,int paperCutheight, int color);

    static {
        // Loads the native library when the class is first initialised, before either native
        // method can be called.
        System.loadLibrary("createdata");
    }

    public PrintData(PrinterModel printerModel){
        this.printerModel = printerModel;
    }

    /**
     * PrinterModel uses this form; printerModel stays null and buffer is assigned later.
     */
    public PrintData(){

    }
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Method to read prn file.
     * @param filepath file name
     * @return buffer Data buffer to be created
     */
    public byte[] createPrnData(String filepath) {

        // Read output data
        FileInputStream fin;
        try {
            fin = new FileInputStream(filepath);
            // The buffer is sized once from available(), and bytes beyond that count are never
            // stored.
            buffer = new byte[fin.available()];

            int i = 0;
            try{
                // The loop has no exit test. It ends when i passes the buffer end and the
                // resulting index exception is swallowed below, so exactly buffer.length reads are
                // kept.
                while (true){
                    buffer[i++] = (byte)fin.read();
                }
            }catch(Exception e){
                //Nop.
            }

        } catch (FileNotFoundException e) {
            Log.e("BrotherAndroidSdk", "FileNotFoundException is catched in createPrnData method.");
            // A missing or unreadable file clears buffer, and null is returned.
            buffer = null;
        } catch (IOException e) {
            Log.e("BrotherAndroidSdk", "IOException is catched in createPrnData method.");
            buffer = null;
        }
        return buffer;
    }

    public PrintData(ArrayList<Byte> pdfBuffer) {
        // Unboxes each Byte into a new array; a null element would throw NullPointerException.
        buffer = new byte[pdfBuffer.size()];
        int i = 0;
        for (Byte data : pdfBuffer) {
            buffer[i++] = data;
        }
    }

    /**
     * In FIT_TO_PAGE mode this returns the largest factor that keeps the image inside the paper,
     * comparing against swapped bitmap sides in landscape. Every other mode returns 1.0.
     */
    public double getScale(int bitmapWidth, int bitmapHeight, int paperWidth, int paperHeight) {
        double zoom = 0;
        double widthScll = 0;
        double heightScll = 0;
        if (Parameter.mPrintMode == PrinterInfo.PrintMode.FIT_TO_PAGE) {
            if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {

                widthScll = (double) paperWidth / (double) bitmapWidth;
                heightScll = (double) paperHeight / (double) bitmapHeight;
            } else {
                widthScll = (double) paperWidth / (double) bitmapHeight;
                heightScll = (double) paperHeight / (double) bitmapWidth;
            }
            zoom = Math.min(widthScll, heightScll);
            // A paper height of 0 makes heightScll 0, so only the width limits the scale. For
            // example, paper 720 wide and 0 high with a 360 by 200 portrait bitmap gives zoom 2.0.
            if (heightScll == 0) zoom = widthScll;
        } else {
            zoom = 1.0;
        }
        return zoom;
    }


    /**
     * Method to output data to the printer
     * @param OutStream output stream
     * @param writeSize number of bytes to send
     * @return result
     */
    public boolean flushBuffer(OutputStream OutStream, int writeSize) {
        int wait ;

        // PJ_520, PJ_522, PJ_523, PJ_560, PJ_562 and PJ_563 get a 100 ms pause between chunks;
        // every other model gets 1 ms.
        if (Parameter.mPrinter == PrinterInfo.Model.PJ_522 || Parameter.mPrinter == PrinterInfo.Model.PJ_523){
            wait =  100;
        } else if (Parameter.mPrinter == PrinterInfo.Model.PJ_520){
            wait =  100;
        } else if (Parameter.mPrinter == PrinterInfo.Model.PJ_560){
            wait =  100;
        } else if (Parameter.mPrinter == PrinterInfo.Model.PJ_562){
            wait =  100;
        } else if (Parameter.mPrinter == PrinterInfo.Model.PJ_563){
            wait =  100;
        } else{
            wait =  1;
        }
        mWriteSize = writeSize;
        mWait = wait;
        mOutStream = OutStream;
        mSendStatus = new SendThread();
        mSendStatus.start();
        // Checks once a second, up to 180 times, whether SendThread has cleared mIsSend.
        for (int i = 0; i < 180; i++) {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
            }
            if (mIsSend == false) {
                // Waits until the thread has ended before reading mSendSucceed, so the value read
                // is its final one.
                while (mSendStatus.isAlive() == true) {
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                    }
                }
                mSendStatus = null;

                if (mSendSucceed == true){
                    return true;
                }
                return false;
            }
        }
        // After the 180 checks run out, the stream is closed and five more seconds pass before the
        // thread is checked again.
        try {
            OutStream.close();
        }catch (IOException e) {
        }
        try {Thread.sleep(5000);}
        catch (InterruptedException e) {
        }

        // Interrupting the thread is a last resort after five more seconds, and the call then
        // always reports failure.
        if (mSendStatus.isAlive()) {
            mSendStatus.interrupt();
        }
        mSendStatus = null;
        return false;
    }

    public class SendThread extends Thread {
        public void run() {
            mIsSend = true;
            // Success is assumed at the start and cleared only by an IOException from write or
            // flush.
            mSendSucceed = true;
            int iWriteByte = 0;  //Number of bytes written this time
            int pos = 0;

            int iWriteByteMax = Parameter.mWriteSizeMax;  //Max possible size to be written

            try {
                // Divide and Output
                for (iWriteByte = mWriteSize; iWriteByte > iWriteByteMax; iWriteByte -= iWriteByteMax, pos += iWriteByteMax) {
                    mOutStream.write(buffer, pos, iWriteByteMax );
                    try { 
                        Thread.sleep(mWait); 
                    }
                    catch (InterruptedException e) { 
                        e.printStackTrace(); 
                    }
                }

                // Output remaining data
            try { 
                // A one-second pause always comes before the last write, even when the loop sent
                // nothing.
                Thread.sleep(1000); 
            }
            catch (InterruptedException e) { 
                e.printStackTrace(); 
            }
                mOutStream.write(buffer, pos, iWriteByte);
                mOutStream.flush();
            } 
            catch (IOException e) {
                 Log.e("BrotherAndroidSdk", "IOException is catched in flushBuffer method.");
                 mSendSucceed = false;
            }
            System.gc();
            // mIsSend is cleared last, so flushBuffer sees the thread as done only after the final
            // write, the flush and any mSendSucceed update.
            mIsSend = false;
        }
    }

    /**
     * Method to divide the bitmap into blocks of lines and to write the pixel array
     * @param amap Bitmap to be written
     * @return result 
     */
    public static boolean byteFileWriteRGB(Bitmap amap, int width, int height) {
        boolean iRet = false;
        int     bunkatu_su;
        int     wrk1;
        int     wrk2;
        int     writepos;

        // Estimates the image size as width*height*16 divided by 8388608 and picks the block count
        // from it: 10 blocks up to 10, 100 blocks from 11 to 30, and 1000 blocks above 30. For
        // example, a 1000 by 6000 image gives 11, so 100 blocks of 60 rows.
        wrk1 = (width * height * 16) / (8388608);


        bunkatu_su = 10;

        if ((10 < wrk1) && (wrk1 <= 30)) bunkatu_su = 100;
        else if  (wrk1 > 30) bunkatu_su = 1000;

             // wrk1 is reused as rows per block and wrk2 holds the leftover rows. When the height
             // is below the block count, every block is empty and all rows go out in the
             // remainder.
             wrk1  = height / bunkatu_su;
             wrk2  = height % bunkatu_su;

        try {
                writepos = 0;
                for (int i = 0; i < bunkatu_su; i++) {
                    int[] pictureBuffer = new int[width * wrk1];
                    amap.getPixels(pictureBuffer, 0, width, 0, i * wrk1, width, wrk1);

                    // Only the first block passes false for the flag. writepos counts the pixels
                    // already written, so the remainder starts at row writepos/width.
                    byteFileWrite(pictureBuffer,pictureBuffer.length,Printer.byteFilePath,(i == 0 ? false : true));
                    writepos = writepos + width * wrk1;
                }

                if (wrk2 > 0) {
                    int[] pictureBuffer = new int[width * wrk2];
                    amap.getPixels(pictureBuffer, 0, width, 0, writepos / width, width, wrk2);
                    // bunkatu_su is at least 10 here, so the remainder always passes true.
                    byteFileWrite(pictureBuffer,pictureBuffer.length,Printer.byteFilePath,(bunkatu_su == 0 ? false : true));
                }

                iRet = true;
            } catch (Exception e) {
                // Any exception, such as one from getPixels or the native call, makes the result
                // false.
                iRet = false;
            }
        return iRet;
    }

    /**
     * Method to get the top margin (in dots)
     * @param paperHeight
     * @param bitmapHeight
     * @return topMargin
     */
    public int getTopMargin (int paperHeight, int bitmapHeight) {
        // Top margin
        int topMargin = 0;
        // Portrait uses the vertical alignment and the top margin. Landscape uses the horizontal
        // alignment and the left margin. For example, paperHeight 1000 and bitmapHeight 600 give
        // 200 for MIDDLE and 400 for BOTTOM.
        if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
            switch (Parameter.mVAlign) {
            case TOP:
                topMargin = Parameter.mMargin.top;
                break;
            case MIDDLE:
                topMargin = (paperHeight - bitmapHeight) / 2;
                break;
            case BOTTOM:
                topMargin = paperHeight - bitmapHeight;
                break;
            default:
                break;
            }
            
        } else {
            switch (Parameter.mAlign) {
            case LEFT:
                topMargin = Parameter.mMargin.left;
                break;
            case CENTER:
                topMargin = (paperHeight - bitmapHeight) / 2;
                break;
            case RIGHT:
                topMargin = paperHeight - bitmapHeight;
                break;
            default:
                break;
            }
        }
        
        return topMargin;
    }

    /**
     * Method to get the left margin (in dots)
     * @param paperWidth
     * @param bitmapWidth
     * @return leftMargin
     */
    public int getLeftMargin(int paperWidth, int bitmapWidth) {
        // Left margin
        int leftMargin = 0;
        if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
            switch (Parameter.mAlign) {
            case LEFT:
                leftMargin = Parameter.mMargin.left;
                break;
            case CENTER:
                leftMargin = (paperWidth - bitmapWidth) / 2;
                break;
            case RIGHT:
                leftMargin = paperWidth - bitmapWidth;
                break;
            default:
                break;
            }
            
        } else {
            // In landscape the vertical alignment sets the left offset in reverse: BOTTOM gives 0,
            // and TOP pushes the image to the far side less the top margin. For example,
            // paperWidth 800, bitmapWidth 500 and a top margin of 20 give 280.
            switch (Parameter.mVAlign) {
            case BOTTOM:
                leftMargin = 0;
                break;
            case MIDDLE:
                leftMargin = (paperWidth - bitmapWidth) / 2;
                break;
            case TOP:
                leftMargin = paperWidth - ( bitmapWidth + Parameter.mMargin.top );
                break;
            default:
                break;           
            }
        }
        return leftMargin;
    }
    
    /**
     * Rejects negative margins and any overrun of the paper height; the width is compared only in
     * portrait. For example, topMargin 200 with a 600-dot image on 700-dot paper fails because 800
     * exceeds 700.
     */
    public boolean marginCheck(int bitmapWidth, int bitmapHeight,
            int leftMargin, int topMargin, int paperWidth, int paperHeight) {
        // Check whether it can be printed or not
        if (leftMargin < 0 || topMargin < 0) {
            return false;
        }
        if (Parameter.mOrientation == PrinterInfo.Orientation.PORTRAIT) {
            // Width comparison
            if (leftMargin + bitmapWidth > paperWidth) {
                return false;
            }
        }

        // Height comparison
        if (topMargin + bitmapHeight > paperHeight) {
            return false;
        }
        return true;
    }

}
