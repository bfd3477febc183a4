/*
 * Base for printer models that turns a Bitmap or one PDF page into printer bytes stored in a new
 * PrintData. The image path writes the bitmap's pixels to a byte file, scales with
 * PrintData.getScale, has native code build a 1-bit image, and passes it to the subclass's
 * createRasterData. The PDF path renders the page into a byte file at paper size and then follows
 * the same steps at zoom 1.0. Both paths return an int code, 0 for success and 1 to 6 for
 * failures, and compare the result with the static writeSize. Subclasses supply createRasterData
 * and the custom-paper hooks, and can repeat page data with makeCopyData.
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
     * Page size filled by getPDFSize; both fields stay 0 when the size could not be read.
     */
    public class PDFSize{
        public int width  = 0;
        public int height = 0;
    }

    protected PrintData mPrintData;
    /**
     * Static, so a value set through setWriteSize by one model applies to every instance.
     */
    static protected int  writeSize;
    protected byte[] mCustomInfo = null;
    /**
     * Subclasses turn the 1-bit image into the printer's byte stream, and a null result is
     * reported as code 2. In landscape, callers pass the two sides swapped.
     */
    protected abstract byte[] createRasterData(byte[] b_ByteArray, int wwidth, int wlen);
    /**
     * Native converters from the createdata library that subclasses may call from
     * createRasterData.
     */
    protected static native byte[] oneBitBitmapToRaster(byte[] b_ByteArray,int wlen,int wwidth,int paperWidth,int paperLen,int rasFilePixWidth,int rasFilePixLen,byte[] mediaInfo,int wpixLen,int wpixWidth);
    protected static native byte[] oneBitBitmapToRasterPj(byte[] b_ByteArray,int wlen, int wwidth,int paperWidth,int paperLen,int rasFilePixWidth,int rasFilePixLen,boolean my_ms_vertical,boolean my_prnUtil_Utility_half_cut, byte[] mediaInfo,int wpixLen,int wpixWidth,int wleftLen);

    static {
        System.loadLibrary("createdata");
    }
    /**
     * Each call replaces mPrintData, so getPrintData returns only the latest result.
     */
    protected  int createPrnData(Bitmap bmp, int dithering_mode) {
        mPrintData = new PrintData();

        return createPrnDataFromImage(mPrintData, bmp, dithering_mode);
    }

    protected  int createPrnData(String pdfFilepath ,String byteFilePath,int dithering_mode,int pagenum) {
        mPrintData = new PrintData();
        return createPrnDataFromPDF(mPrintData, pdfFilepath, byteFilePath, dithering_mode, pagenum);
    }

    /*
     * Create the 1-bit bitmap from the byte file in the native layer
     */

    protected byte[] createOneBitBitmap( 
            int bitmapWidth, int bitmapHeight,int dithering_mode,
            boolean landScape, double zoom, int paperWidth,int paperHeight) {
        byte[] data1BitMap;
        // redmode and the colour argument are fixed at 1. The callers pass the scaled image size
        // as paperWidth and paperHeight, not the sheet size.
        int redmode = 1;
        long nativetime = 0;
        long tt = 0;
        tt = System.currentTimeMillis();

        data1BitMap = PrintData.makeOneBitBitmap(Printer.byteFilePath,bitmapWidth,bitmapHeight, dithering_mode, redmode, landScape, zoom, paperWidth, paperHeight, 1);
        // The time spent in the native call is logged in milliseconds at debug level.
        nativetime = System.currentTimeMillis() - tt;
        Log.d("BrotherAndroidSdk", "native=" + nativetime);

        return data1BitMap;
    }

    /**
     * Get the write size
     * @return writeSize
     */
    public int getWriteSize() {
        return writeSize;
    }

    /**
     * Set the write size
     * @param i_writeSize write size
     */
    protected void setWriteSize(int i_writeSize) {
        writeSize = i_writeSize;
    }
    
    /**
     * Get the print data
     * @return PrintData
     */
    public PrintData getPrintData() {
        return mPrintData;
    }
    /**
     * Method to create print data from original image
     * @param printData Print data
     * @param bmp Image
     * @return iRet result;
     */
    protected int createPrnDataFromImage(PrintData printData, Bitmap bmp, int dithering_mode) {
        // Results: 0 success, 6 custom paper setup failed, 3 pixel file write failed, 4 1-bit
        // conversion failed, 2 no raster data, and 1 for data shorter than writeSize or out of
        // memory.
        int iRet = 0;          // Returned value

        // Information of bitmap
        int bitmapWidth = 0;
        int bitmapHeight = 0;

        int wwidth;
        int wlen;
        byte[] data1BitMap;

        boolean landScape = false; // true: Landscape, false: Portrait
        double zoom = 0;
        int paperWidth;
        int paperHeight;  //Setting of printing paper
        Paper paper;

        try {
        	//Check if the model is a custom model
        	if(isCustomModel()) {
        		//Acquisition of setting information of the custom printer
                if(!setCustomPaperInfo()){
                    return 6;
                }
        	}

            // Obtain the information value of bitmap
            if (!createRGBFile(bmp,printData)) {
    			return 3;
    		}

            bitmapWidth = bmp.getWidth();

            bitmapHeight = bmp.getHeight();

			
			//Acquisition of setting information of the printer
            paper = new Paper();

            // Sizes come from Paper for Parameter.mPaperSize. A height of 0 makes getScale fit by
            // width only.
            paperWidth = paper.getWidth(Parameter.mPaperSize);
            paperHeight = paper.getHeight(Parameter.mPaperSize);
			
            // Landscape
            if (Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE)
                landScape = true;

            zoom = printData.getScale(bitmapWidth, bitmapHeight, paperWidth, paperHeight); 

            // Size of the scaled image
            if (zoom == 1.0){
                wwidth = bitmapWidth;
                wlen = bitmapHeight;
            }else{
                // Scaled sides are rounded to the nearest dot; for example, 300 by 200 at zoom 2.4
                // gives 720 by 480.
                wwidth = (int)((bitmapWidth  * zoom) + 0.5);
                wlen = (int)((bitmapHeight *zoom) + 0.5);
            }

            // Generate the print data
            data1BitMap = createOneBitBitmap( bitmapWidth, bitmapHeight, dithering_mode, landScape, zoom, wwidth, wlen);
            if (data1BitMap== null) {
                return 4;
            }

            // In landscape, the scaled length is passed as the width and the scaled width as the
            // length.
            if (Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE) {
                printData.buffer = createRasterData(data1BitMap, wlen, wwidth);
            } else {
                printData.buffer = createRasterData(data1BitMap, wwidth, wlen);
            }

            if (printData.buffer == null) {
                iRet = 2;
            }
            if (iRet == 0) {
                    // A buffer shorter than writeSize is reported as code 1.
                    int printDataSize = printData.buffer.length;
                    // Writing command
                    if (printDataSize < writeSize) {
                        iRet = 1;
                    }
            }

            data1BitMap = null;
        } catch (OutOfMemoryError ome) {
            // Running out of memory anywhere in the try block also gives code 1.
            iRet = 1;
        }


        return iRet;
    }

    /**
     * pagenum is 1-based and is reduced by one for every PDF call. Unlike the image path, the
     * custom-paper check here runs outside the try block.
     */
    protected int createPrnDataFromPDF(PrintData printData,String filepath, String byteFilePath,int dithering_mode, int pagenum) {
        int iRet = 0;          // Returned value

        int wwidth;
        int wlen;
        byte[] data1BitMap;
        boolean landScape = false; // true: Landscape, false: Portrait
        int paperWidth;
        int paperHeight;  //Setting of printing paper
        Paper paper;

    	//Check if the model is a custom model
    	if(isCustomModel()) {
    		//Acquisition of setting information of the custom printer
            if(!setCustomPaperInfo()){
                return 6;
            }
    	}
    	
        try {
             
            int err;   

            // Returns code 5 when the PDF library reports the file as unprintable or as having no
            // pages.
            if(AndrJFPDFEMB.CanPrint(filepath) == 0){
              return 5;
            }
            int page = AndrJFPDFEMB.GetPageCount(filepath);
            if(page == 0){
                return 5;
            }

            //Acquisition of setting information of the printer
            paper = new Paper();

            paperWidth = paper.getWidth(Parameter.mPaperSize);
            paperHeight = paper.getHeight(Parameter.mPaperSize);
            
            // For paper with no fixed height, the height follows the page's aspect ratio. For
            // example, width 720 with a 595 by 842 page gives (int)(720*842/595) = 1018.
            if(paperHeight == 0){ //for Continuous Tape
                 PDFSize pdfSize = new PDFSize();
                 pdfSize = getPDFSize(filepath,pagenum-1);
                 
                if(pdfSize.height == 0 || pdfSize.width == 0){
                    return 1;
                }else{
                    paperHeight = (int)((double)paperWidth * ((double)pdfSize.height / (double)pdfSize.width));
                 }
            
            }
            
            // Create image files for PDF readout
            err = AndrJFPDFEMB.makeImage(filepath,pagenum-1,paperWidth,paperHeight,byteFilePath);
            // makeImage renders the page into byteFilePath at paper size, and any nonzero result
            // gives code 1. createOneBitBitmap then reads Printer.byteFilePath, so callers must
            // pass that same path.
            if(err == 0){
                // Landscape
                if (Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE)
                  landScape = true;
                wwidth = paperWidth;
                wlen = paperHeight;

                // Generate the print data
                data1BitMap = createOneBitBitmap( paperWidth, paperHeight, dithering_mode, landScape, 1.0, wwidth, wlen);
                if (data1BitMap== null) {
                    return 4;
                }
                
                if (Parameter.mOrientation == PrinterInfo.Orientation.LANDSCAPE) {
                    printData.buffer = createRasterData(data1BitMap, wlen, wwidth);
                } else {
                    printData.buffer = createRasterData(data1BitMap, wwidth, wlen);
                }

                if (printData.buffer == null) {
                    iRet = 2;
                }
                if (iRet == 0) {
                    int printDataSize = printData.buffer.length;
                    // Writing command
                    if (printDataSize < writeSize) {
                        iRet = 1;
                    }
                }

                data1BitMap = null;
            
            }
        
            else{
                iRet = 1;
            }
        } catch (OutOfMemoryError ome) {
            iRet = 1;
        }
        return iRet;
    }

    /**
     * Method to create RGB data from original image
     * @param printData Print data
     * @return result
     */
    protected boolean createRGBFile(Bitmap bmp, PrintData printData) {

        boolean iRet = false;       // Returned value

        // Writes the pixels through byteFileWriteRGB and then recycles the caller's bitmap
        // whatever the result, so the caller cannot draw from that bitmap afterwards.
        iRet = PrintData.byteFileWriteRGB(bmp, bmp.getWidth(),bmp.getHeight());
       bmp.recycle();
       bmp = null;

        // Release
        System.gc();
        return iRet;

    }
    
    protected boolean getCustomPaperInfo(){
        return false;
    }
    
    /**
     * The default hook reports failure. It is consulted only when isCustomModel returns true, and
     * a failure there makes creation return 6.
     */
    protected boolean setCustomPaperInfo(){
        return false;
    }
    
    /**
     * Standard models return false here, so both creation paths skip the custom paper setup.
     */
    protected boolean isCustomModel(){
        return false;
    }

        protected PDFSize getPDFSize(String PDFPath ,int page){

        // Working memory of 16 MiB handed to the PDF library.
        int libMemSize = 1024*1024*16;  
        int err;
        PDFSize pdfSize = new PDFSize();
        // An empty path, a negative page or any library failure returns the zero size, which
        // createPrnDataFromPDF turns into code 1.
        if(PDFPath.length() == 0) return pdfSize; 
        if(page < 0) return pdfSize; 
        err = AndrJFPDFEMB.InitJFPDFEMBLib(libMemSize);
        if(err != 0) return pdfSize; 
        err = AndrJFPDFEMB.StartLoadDocument(PDFPath,null);
        if(err != 0){
            // Each early exit releases only what has been opened so far, in reverse order: page,
            // then document, then library.
            AndrJFPDFEMB.DestoryJFPDFEMBLib();
            return pdfSize; 
        }
        
        err=AndrJFPDFEMB.LoadPage(page);
        if(err != 0){
            AndrJFPDFEMB.CloseDocument();
            AndrJFPDFEMB.DestoryJFPDFEMBLib();            
            return pdfSize; 
        }
        
        
        pdfSize.width=AndrJFPDFEMB.GetPageSizeW();
        pdfSize.height=AndrJFPDFEMB.GetPageSizeH();
        
        //closefile
        AndrJFPDFEMB.ClosePage();
        AndrJFPDFEMB.CloseDocument();
        AndrJFPDFEMB.DestoryJFPDFEMBLib();
    
        return pdfSize;
    }
    
        /**
         * Assumes sourceData starts with headData and that the page bytes end at its last 0x1a.
         * The page part is copied mNumberOfCopies times after a single header. For example, a
         * 10-byte header, a 110-byte source with 0x1a at index 109 and 3 copies give 100-byte
         * pages and a 310-byte result.
         */
        protected byte[] makeCopyData(byte[] headData, byte[] sourceData) {

        byte[] dest;
        byte[] pageData;
        int destCopy = Parameter.mNumberOfCopies;
        int cutCount = 0;

        // Scans backwards, so the last 0x1a in the source marks the end of the page data.
        for (int i = sourceData.length - 1; i >= 0; i--) {
            if (sourceData[i] == 0x1a) {
                cutCount = i;
                break;
            }
        }
        pageData = new byte[cutCount + 1 - headData.length];

        // Data copy
        System.arraycopy(sourceData, headData.length, pageData, 0, pageData.length);
        dest = new byte[headData.length + (destCopy * pageData.length)];
        System.arraycopy(headData, 0, dest, 0, headData.length);

        // Each copy ends with a form feed; only the last one ends with 0x1a
        pageData[pageData.length - 1] = 0x0c;

        for (int i = 0; i < destCopy; i++) {
            System.arraycopy(pageData, 0, dest, headData.length + i * pageData.length, pageData.length);
        }
        dest[dest.length - 1] = 0x1a;
        return dest;
    }

    /**
     * Create prn file for the analysis purpose
     * @param byteBuffer data to be written
     * @return result
     */
    protected boolean createPrnFile(byte[] byteBuffer) {

        BufferedOutputStream out = null;
        File file = null;

        byte[] b_array = new byte[512];
        int iWriteAllByte = 0;
        int iWriteByte = 0;
        int bufferSize = byteBuffer.length;

        try {
            // Dumps the bytes to prnDataForDebug.prn in external storage, replacing any earlier
            // file.
            file = new File(Environment.getExternalStorageDirectory().getPath() + "/prnDataForDebug.prn");
            out = new BufferedOutputStream(new FileOutputStream(file));

            for ( ; iWriteAllByte < bufferSize; iWriteAllByte += iWriteByte) {
                // Copies up to 512 bytes into b_array on each pass; 1300 bytes go out as 512, 512
                // and 276.
                for (iWriteByte = 0; (iWriteAllByte + iWriteByte) < bufferSize && 512 > iWriteByte; iWriteByte++) {
                    b_array[iWriteByte] = byteBuffer[iWriteAllByte + iWriteByte];
                }
                out.write(b_array, 0, iWriteByte);
            }

            out.close();

        } catch (IOException ioe) {
             Log.e("BrotherAndroidSdk", "IOException is catched in flushBuffer method.");

                // Setting byteBuffer to null only drops this method's reference; the caller's
                // array is untouched.
                byteBuffer = null;
                System.gc();
                return false;

        }

        byteBuffer = null;
        System.gc();
        return true;

    }

    /**
     * Write for logging purpose
     * @param outStr message to be appended
     * @return result
     */
    protected static boolean writeLogFile(String outStr) {
        // Appends the message plus CRLF to AndroidSdk.log in external storage. IOException is
        // swallowed, so the result is always true.
        try {
            FileWriter filewriter;
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/AndroidSdk.log");
            filewriter = new FileWriter( file , true );
            filewriter.write(outStr + "\r\n");
            filewriter.close();
        } catch (IOException ioe) {
        }
        return true;
    }

}
