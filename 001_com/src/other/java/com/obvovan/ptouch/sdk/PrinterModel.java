/*
 * Turns either an Android bitmap or one page of a PDF into printer-ready bytes stored in a fresh
 * PrintData, and offers helpers that repeat that data for several copies or dump it to files. Both
 * creation paths take the same steps in order: optional custom paper setup, an intermediate file,
 * a one-bit bitmap from PrintData.makeOneBitBitmap, and then the subclass's createRasterData.
 * Paper size, orientation and copy count come from the static fields of Parameter. The result size
 * is checked against the static writeSize. Each path returns 0 on success and a small non-zero
 * code for each failure point.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public abstract class PrinterModel {

    /**
     * Static, so one value is shared by all PrinterModel instances; it is set through setWriteSize
     * and compared with the raster buffer length in both creation paths, where a shorter buffer
     * yields code 1.
     */
    protected static int writeSize;
    protected byte[] mCustomInfo = null;
    /**
     * Replaced by a new PrintData at the start of each createPrnData call, so getPrintData returns
     * only the data from the most recent call.
     */
    protected PrintData mPrintData;

    /**
     * Implemented in the native library loaded by the static block below; being protected static,
     * subclasses can call them from createRasterData.
     */
    protected static native byte[] oneBitBitmapToRaster(byte[] bitmapData, int srcWidth, int srcHeight,
            int dstWidth, int dstHeight, int maxWidth, int maxHeight, byte[] customTemperature,
            int temperatureNum, int mArgbColor);
    protected static native byte[] oneBitBitmapToRasterPj(byte[] bitmapData, int srcWidth, int srcHeight,
            int dstWidth, int dstHeight, int maxWidth, int maxHeight, boolean Extend_m, boolean rotate_m,
            byte[] customTemperature, int temperatureNum, int mArgbColor, int num);
    
    static {
        // Runs once when the class is first loaded; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("createdata");
    }

    /**
     * Starts a new PrintData before filling it, so any earlier result held in mPrintData is
     * dropped; the int returned is the code from createPrnDataFromImage.
     */
    protected int createPrnData(Bitmap image, int dithering_mode){
        mPrintData = new PrintData(); 
        return createPrnDataFromImage(mPrintData, image, dithering_mode);
    }
    
    
    /**
     * pagenum counts from 1; the PDF path subtracts one before asking the PDF library for a page.
     */
    protected int createPrnData(String PDFPath, String byteFilePath, int dithering_mode, int pagenum){
        mPrintData = new PrintData();       
        return createPrnDataFromPDF(mPrintData, PDFPath, byteFilePath, dithering_mode, pagenum);
    }

    /**
     * Reads its input from the file at the static Printer.byteFilePath rather than from an
     * argument, so the intermediate file must already be written there; it logs how many
     * milliseconds the native conversion took. Both callers treat a null result as code 4.
     */
    protected byte[] createOneBitBitmap(int dst_maxsize_w, int dst_maxsize_h, int dithering_mode,
            boolean mirror_p, double scale, int scale_w, int scale_h) {
        long tt = System.currentTimeMillis();
        byte[] bitmapData = PrintData.makeOneBitBitmap(Printer.byteFilePath,
                                                       dst_maxsize_w, dst_maxsize_h, dithering_mode,
                                                       1, mirror_p, scale, scale_w, scale_h,
                                                       1);
        long nativetime = System.currentTimeMillis() - tt;
        Log.d("BrotherAndroidSdk", "native=" + nativetime);
        return bitmapData;
    }

    
    /**
     * Subclasses build the model-specific raster bytes from the one-bit bitmap; callers have
     * already swapped width and height for landscape, and a null return makes them report code 2.
     */
    abstract protected byte[] createRasterData(byte[] data,int width,int height);

   

    public int getWriteSize(){
        return writeSize;
    }

    protected void setWriteSize(int printDataSize){
        writeSize = printDataSize;
    }

    public PrintData getPrintData(){
        return mPrintData;
    }

    
    /**
     * Result codes: 6 when a custom model's paper setup fails, 3 when the RGB file cannot be
     * written, 4 when the one-bit conversion returns null, 2 when createRasterData returns null, 1
     * when the buffer is shorter than writeSize or memory runs out, otherwise 0.
     */
    protected int createPrnDataFromImage(PrintData printData , Bitmap image, int dithering_mode){
        
        int iRet = 0;
        boolean mirror_p;
        double scale = 0;
        
        // Custom models must load their paper info before any conversion; with the base class
        // defaults this branch does nothing.
        if(isCustomModel()){
            if(!setCustomPaperInfo()){
                return 6;
            }
        }
        try{
            // The bitmap is first written to the intermediate file that createOneBitBitmap later
            // reads; a false result gives code 3.
            if(createRGBFile(image , printData)){
                int imageWidth ;
                int imageHeight ;
                int paperWidth ;
                int paperHeight ;
               
                imageWidth= image.getWidth();
                imageHeight= image.getHeight();
                Paper paper = new Paper();
                // Paper dimensions come from the globally selected Parameter.mPaperSize and are
                // used here only to compute the scale.
                paperWidth = paper.getWidth(Parameter.mPaperSize);
                paperHeight = paper.getHeight(Parameter.mPaperSize);
                
                // Landscape output relies on the native conversion with mirror_p set, and the
                // raster dimensions are swapped further down to match.
                if(Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE){
                    mirror_p = true;
                }else{
                    mirror_p = false;
                }
                
                scale = printData.getScale(imageWidth, imageHeight, paperWidth,paperHeight);
                byte[] oneBitBitmapData;
                int scale_w,scale_h;
                // An exact 1.0 keeps the original size. Otherwise, a 1000x600 image at scale 0.5
                // gives scale_w = (int)(500 + 0.5) = 500 and scale_h = (int)(300 + 0.5) = 300; the
                // added 0.5 rounds to the nearest pixel instead of truncating.
                if(scale == 1.0){
                    scale_w = imageWidth;
                    scale_h = imageHeight;
                }else{
                    scale_w = (int) ((double)imageWidth * scale + 0.5);
                    scale_h = (int) ((double)imageHeight * scale + 0.5);
                }
                
                // The maximum size passed is the unscaled image size, while scale_w and scale_h
                // carry the target size.
                oneBitBitmapData =  createOneBitBitmap(imageWidth,imageHeight,dithering_mode,mirror_p,scale,scale_w,scale_h);
                
                if(oneBitBitmapData == null){
                    return 4; 
                }
                
                int rasWidth;
                int rasHeight;
                // In landscape the scaled width becomes the raster height, so the 500x300 example
                // above is rasterised 300 wide and 500 high.
                if(Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE){
                    rasWidth = scale_h;
                    rasHeight = scale_w;
                } else {
                    rasWidth = scale_w;
                    rasHeight = scale_h;
                }
                
                printData.buffer = createRasterData(oneBitBitmapData, rasWidth, rasHeight);
            if (printData.buffer != null) {
                int printDataSize = printData.buffer.length;
                    // A buffer shorter than writeSize is reported as code 1; otherwise the local
                    // reference to the one-bit data is cleared so it can be collected.
                    if (printDataSize < writeSize) {
                        iRet = 1;
                    } else {
                        oneBitBitmapData = null;
                    }
                } else {
                    iRet = 2;
                }
            } else {
                iRet = 3;
            }
        } catch (OutOfMemoryError ex) {
            iRet = 1;
        }
        return iRet;
    }

    /**
     * Result codes: 6 for a failed custom paper setup, 5 when the PDF library reports the file
     * cannot be printed or has no pages, 4 for a null one-bit bitmap, 2 for a null raster buffer.
     * Code 1 covers an unreadable page size, a failed render, a buffer shorter than writeSize, or
     * running out of memory. Otherwise 0.
     */
    protected int createPrnDataFromPDF(PrintData printData,String PDFPath,String byteFilePath,int dithering_mode,int pagenum){
        
        int iRet = 0;
        boolean mirror_p = false;
        
        if(isCustomModel()){
            if(!setCustomPaperInfo()){
                return 6;
            }
        }
        try {
            int iPrint = AndrJFPDFEMB.CanPrint(PDFPath);
            if (iPrint == 0) {
                return 5;
            }
            int iPage = AndrJFPDFEMB.GetPageCount(PDFPath);
            if(iPage == 0){ 
                return 5;
            }
            
            int paperWidth; 
            int paperHeight; 

            Paper paper = new Paper();
            paperWidth = paper.getWidth(Parameter.mPaperSize);
            paperHeight = paper.getHeight(Parameter.mPaperSize);
            // A paper height of 0 is filled in from the page's aspect ratio; for example, a
            // 600-dot paper width and a 200x400 page give zoom 2.0 and paperHeight 1200.
            if(paperHeight == 0){
                int pageWidth; 
                int pageHeight; 
                PDFSize pdfSize = new PDFSize();
                pdfSize = this.getPDFSize(PDFPath, pagenum - 1);
                pageWidth = pdfSize.width;
                pageHeight = pdfSize.height;
                // getPDFSize returns zero sizes on every failure, so a zero here means the page
                // could not be measured, and the ratio below is only computed from a measured
                // page.
                if(pageHeight == 0 || pageWidth == 0){
                    return 1;   
                }
                double zoom = (double) pageHeight / pageWidth;
                paperHeight = (int) (paperWidth * zoom);
            }
            // The page index is pagenum - 1; any non-zero result from the renderer is reported as
            // code 1.
            int err = AndrJFPDFEMB.makeImage(PDFPath, pagenum - 1, paperWidth, paperHeight, byteFilePath);
            if(err != 0){
                return 1;
            }
            
            if(Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE){
                mirror_p = true;
            }else{
                mirror_p = false;
            }

            byte[] oneBitBitmapData;
            
            // The page was rendered at exactly the paper size, so the conversion runs with scale
            // 1.0 and the paper size as both maximum and target.
            oneBitBitmapData =  createOneBitBitmap(paperWidth, paperHeight, dithering_mode,mirror_p , 1.0 ,paperWidth, paperHeight);

            if(oneBitBitmapData == null){
                return 4;   
            }

            int rasWidth;
            int rasHeight;
            if(Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE){
                rasWidth = paperHeight;
                rasHeight = paperWidth;
            } else {
                rasWidth = paperWidth;
                rasHeight = paperHeight;
            }

            printData.buffer = createRasterData(oneBitBitmapData, rasWidth, rasHeight);
            if (printData.buffer == null) {
                iRet = 2;
            } else {
                int printDataSize = printData.buffer.length;
                if (printDataSize < writeSize) {
                    iRet = 1;
                }
            }
            // Unlike the image path, the local reference to the one-bit data is cleared whether or
            // not the size check passed.
            oneBitBitmapData = null;
        } catch (OutOfMemoryError ex) {
            iRet = 1;
        }
        return iRet;
    }

    
    /**
     * Writes the bitmap's pixels through PrintData.byteFileWriteRGB, then recycles the bitmap it
     * was given and requests a garbage collection so its pixel memory is released as soon as the
     * file is written.
     */
    protected boolean createRGBFile(Bitmap bitmapData, PrintData printData) {
        
        boolean iRet = false;
        iRet = PrintData.byteFileWriteRGB(bitmapData, bitmapData.getWidth(), bitmapData.getHeight());
        bitmapData.recycle();
        bitmapData = null;
        System.gc();
        return iRet;
    }

    protected boolean getCustomPaperInfo(){
        return false;   
    }

    /**
     * These hooks return false by default; a subclass that returns true from isCustomModel must
     * also override setCustomPaperInfo to return true, or both creation paths stop with code 6.
     */
    protected boolean setCustomPaperInfo(){
        return false;   
    }

    
    protected boolean isCustomModel(){
        return false;   
    }

    /**
     * The zero defaults double as the failure value that getPDFSize returns.
     */
    public class PDFSize {
        public int width   = 0; 
        public int height  = 0; 
    }

    
    /**
     * pageNo is zero-based. The PDF library is set up and torn down within each call: it is
     * initialised with a work area, the document and then the page are loaded, and each early
     * return undoes the steps that succeeded before it.
     */
    protected PDFSize getPDFSize(String PDFPath, int pageNo){
        PDFSize pdfSize = new PDFSize();
        
        if(PDFPath.length() == 0){
            return pdfSize;
        }
        if(pageNo < 0){
            return pdfSize;
        }
        
        // 1024 * 1024 * 16 = 16,777,216 bytes.
        int libMemSize  = 1024 * 1024 * 16;

        
        int err = AndrJFPDFEMB.InitJFPDFEMBLib(libMemSize);
        if(err != 0){
            return pdfSize;
        }
        
        err = AndrJFPDFEMB.StartLoadDocument(PDFPath, null);
        
        if(err != 0){
            AndrJFPDFEMB.DestoryJFPDFEMBLib();
            return pdfSize;
        }
         
        err = AndrJFPDFEMB.LoadPage(pageNo);
        
        if(err != 0){
            AndrJFPDFEMB.CloseDocument();
            AndrJFPDFEMB.DestoryJFPDFEMBLib();
            return pdfSize;
        }
        pdfSize.width = AndrJFPDFEMB.GetPageSizeW();
        pdfSize.height = AndrJFPDFEMB.GetPageSizeH();
        
        AndrJFPDFEMB.ClosePage();
        AndrJFPDFEMB.CloseDocument();
        AndrJFPDFEMB.DestoryJFPDFEMBLib();
        
        return pdfSize;
    }

     /**
      * Writes byteBuffer to prnDataForDebug.prn in external storage, replacing any earlier file,
      * by copying it into a 512-byte scratch array chunk by chunk; for example, 1100 bytes go out
      * as 512, 512 and 76. Returns false on an IOException and true otherwise.
      */
     protected boolean createPrnFile(byte[] byteBuffer) {
        
         BufferedOutputStream out = null;
         byte[] b_array = new byte[512];
         int iWriteAllByte = 0;
         int iWriteByte = 0;
         int bufferSize = byteBuffer.length;

         try {
             File file = new File(Environment.getExternalStorageDirectory().getPath()
                     + "/prnDataForDebug.prn");
             out = new BufferedOutputStream(new FileOutputStream(file));
             while (iWriteAllByte < bufferSize) {
                 iWriteByte = 0;
                 // The inner loop stops at whichever comes first: the end of the buffer or a full
                 // 512-byte chunk.
                 while (iWriteAllByte + iWriteByte < bufferSize && 512 > iWriteByte) {
                     b_array[iWriteByte] = byteBuffer[iWriteAllByte + iWriteByte];
                     iWriteByte++;
                 }
                 out.write(b_array, 0, iWriteByte);
                 iWriteAllByte += iWriteByte;
             }
             out.close();
         } catch (IOException ioe) {
             Log.e("Brother Print SDK", "IOException is catched in write method.");
             byteBuffer = null;
             System.gc();
             return false;
         }
         byteBuffer = null;
         System.gc();
         return true;
    }
     
    /**
     * Builds data for Parameter.mNumberOfCopies copies. before_data is taken as the header at the
     * start of printData, and the body runs from there through the last 0x1a byte. The body is
     * repeated once per copy with its final byte set to 0x0c, then the very last byte is set back
     * to 0x1a. Example: a 10-byte header with the last 0x1a at index 49 gives a 40-byte body, and
     * 3 copies give 130 bytes.
     */
    protected byte[] makeCopyData(byte[] before_data, byte[] printData) {
        byte[] after_data;
        int copyNum = Parameter.mNumberOfCopies;
        int lastIndex = 0;
        // Searching backward means only the last 0x1a in printData marks the end of the body.
        for (int i = printData.length - 1; i >= 0; i--) {
            if (printData[i] == 0x1a) {
                lastIndex = i;
                break;
            }
        }
        byte[] muchNewData = new byte[lastIndex + 1 - before_data.length];
        System.arraycopy(printData, before_data.length, muchNewData, 0, muchNewData.length);

        after_data = new byte[before_data.length + copyNum * muchNewData.length];
        System.arraycopy(before_data, 0, after_data, 0, before_data.length);

        muchNewData[muchNewData.length - 1] = 0x0c;
        // pageSizeByte records how many bytes each copy occupies in after_data, with the header
        // counted in the first copy, so the entries sum to after_data.length; the example above
        // gives {50, 40, 40}.
        pageSizeByte = new int[copyNum];
        for (int i = 0; i < copyNum; i++) {
            System.arraycopy(muchNewData, 0, after_data, before_data.length + i
                    * muchNewData.length, muchNewData.length);
            if (i == 0) {
                pageSizeByte[i] = before_data.length + muchNewData.length;
            } else {
                pageSizeByte[i] = muchNewData.length;
            }
        }
        after_data[after_data.length - 1] = 0x1a;
        return after_data;
    }
    
    /**
     * Public and rewritten by each makeCopyData call; it stays null until one of them has run.
     */
    public int[] pageSizeByte = null;
    
    /**
     * Works like the two-argument form but inserts middle_data between consecutive copies and
     * returns null when the copy count is zero or negative. Example: a 10-byte header, 40-byte
     * body, 5-byte middle_data and 3 copies give 140 bytes: header at 0, copies at 10, 55 and 100,
     * separators at 50 and 95, and pageSizeByte {50, 45, 45}.
     */
    protected byte[] makeCopyData(byte[] before_data, byte[] printData, byte[] middle_data) {
        byte[] after_data;
        int copyNum = Parameter.mNumberOfCopies;
        if (copyNum <= 0) {
            return null;
        }
        int lastIndex = 0;
        for (int i = printData.length - 1; i >= 0; i--) {
            if (printData[i] == 0x1a) {
                lastIndex = i;
                break;
            }
        }
        byte[] muchNewData = new byte[lastIndex + 1 - before_data.length];
        System.arraycopy(printData, before_data.length, muchNewData, 0, muchNewData.length);

        // There are copyNum - 1 separators, one fewer than the copies.
        after_data = new byte[before_data.length + copyNum * muchNewData.length + middle_data.length
                * (copyNum - 1)];
        System.arraycopy(before_data, 0, after_data, 0, before_data.length);

        muchNewData[muchNewData.length - 1] = 0x0c;

        System.arraycopy(muchNewData, 0, after_data, before_data.length, muchNewData.length);
        for(int i = 1; i < copyNum; i++){
            // Copy i starts after the header, i earlier bodies and i separators; its separator
            // sits directly before it.
            System.arraycopy(middle_data, 0, after_data, before_data.length + i* muchNewData.length + middle_data.length* (i-1), middle_data.length);
            System.arraycopy(muchNewData, 0, after_data, before_data.length + i* muchNewData.length + middle_data.length* i, muchNewData.length);
        }

        pageSizeByte = new int[copyNum];
        for (int i = 0; i < copyNum; i++) {
            if (i == 0) {
                pageSizeByte[i] = before_data.length + muchNewData.length;
            } else {
                pageSizeByte[i] = muchNewData.length + middle_data.length;
            }
        }
        after_data[after_data.length - 1] = 0x1a;
        return after_data;
    }

    /**
     * Appends the message with a CRLF line ending to AndroidSdk.log in external storage; the
     * result is true whether or not the write succeeded.
     */
    protected static boolean writeLogFile(String message){
        
        File logFile;
        try {
            
            logFile = new File(Environment.getExternalStorageDirectory().toString() + "/AndroidSdk.log");
            FileWriter filewriter = new FileWriter(logFile, true);
            filewriter.write(message + "\r\n");
            filewriter.close();
        } catch (IOException e) {
            return true;
        }
        return true;
    }
}
