/*
 * Builds the print job bytes for this printer family. Each createPrnData call creates a fresh
 * PrintData, then passes it to the inherited image or PDF routine. createRasterData reads
 * mPrintData, so it must only run after createPrnData has set it. The overridden hooks produce a
 * one-bit bitmap, rasterize it natively behind a command header, and end the stream with one
 * terminator byte.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class PrinterRJ extends PrinterModel {
	private native static byte[] oneBitBitmapToRaster(byte[] oneBitData, int width, int height, 
    							int paperWidth, int paperheight, 
    							int topMargin, int leftMargin, byte[] rasterHeader, int rasterHeaderSize);
	static int writeSize;
	PrintData mPrintData;
	/**
	 * Paper is centred within this width, so the raster's left margin gets half of the unused
	 * width added.
	 */
	final int RJHEADERWIDTH = 832;	// RJprinter header width.

	@Override
	public int getWriteSize() {
		return writeSize;
	}

	@Override
	public PrintData getPrintData() {
		return mPrintData;
	}

	@Override
	public int createPrnData(Bitmap bitmap, int dithering_mode) {
		mPrintData = new PrintData();
		return createPrnDataFromImage(mPrintData, bitmap, dithering_mode);
	}

	@Override
	public int createPrnData(String filePath, String tempPath, int dithering_mode, int pageNo) {
		mPrintData = new PrintData();
		return createPrnDataFromPDF(mPrintData, filePath, tempPath, dithering_mode, pageNo);
	}

    @Override
	protected byte[] createOneBitBitmap(int iWidth, int iHeight, int dithering_mode, boolean reduceflag, double reduceRatio, int placingLeft, int placingTop) {
    	
		//調査用 
		long	lTimeS = System.currentTimeMillis();
		byte[] byteRaster = PrintData.makeOneBitBitmap(Printer.byteFilePath, iWidth, iHeight, dithering_mode, 1,
		                                               reduceflag, reduceRatio, placingLeft, placingTop);
		// Measures the native conversion time in milliseconds and sends it to logcat under the SDK
		// tag.
		long	lNative = System.currentTimeMillis() - lTimeS;
		Log.d("BrotherAndroidSdk","native=" + lNative);
    	return byteRaster;
	}		

	@Override
	protected byte[] createRasterData(byte[] oneBitData, int width, int height) {
		Paper paper = new Paper();
		int paperWidth = paper.getWidth(Parameter.mPaperSize);
		int paperHeight = paper.getHeight(Parameter.mPaperSize);
		int leftMargin = mPrintData.getLeftMargin(paperWidth, width);
		int topMargin;
		// A paper height of 0 means the length follows the image, so the top margin is computed
		// against the image height itself and the page height becomes image plus margin.
		if(paperHeight == 0){
			topMargin= mPrintData.getTopMargin(height,height);
			paperHeight = (height+topMargin);
		}else{
			topMargin= mPrintData.getTopMargin(paperHeight,height);
		}			
 		// A null return means the image and margins do not fit the paper.
 		if(!mPrintData.marginCheck(width, height, leftMargin, topMargin, paperWidth, paperHeight))
 			return null;

		byte[] pbRaster = initRjCommand(topMargin+height);
		// Example: paperWidth 576 adds (832-576)/2 = 128 dots to the left margin.
		leftMargin += (RJHEADERWIDTH-paperWidth)/2;	//RJprinter header is add to left bitmap.
		byte[] byteRaster = oneBitBitmapToRaster(oneBitData, width, height, paperWidth, paperHeight, topMargin, leftMargin, pbRaster, pbRaster.length);
		return byteRaster;
	}

	public static boolean writeLogFile(String data) {
		// IOExceptions are swallowed, so the method returns true whether or not the line was
		// written.
		try {
			File file = new File("/sdcard/AndroidSdk.log");
			FileWriter filewriter = new FileWriter(file,true);
			data += "\r\n";
			filewriter.write(data);
			filewriter.close();
		} catch (IOException e) {
		}
		return true;
	}

	@Override
	protected byte[] rasterToPrn(byte[] rasterData) {
		// The output is one byte longer than the input: it is an exact copy with a trailing
		// terminator.
		byte[] byteData = new byte[rasterData.length + 1];
		
		for(int i=0;i<rasterData.length;i++){
			byteData[i] = rasterData[i];
		}
		byteData[rasterData.length] = 0x1A; //CTRL_Z
		return byteData;
	}	
	
	byte[] initRjCommand(final int nVertSize){
	    final byte[] InitCmdPT = {
	    		(byte)0x1B, (byte)0x40,
	    		(byte)0x1B, (byte)0x69, (byte)0x61, (byte)0x01
	    };

	    final byte[] InitCmdRJ = {
	    		(byte)0x1B, (byte)0x69, (byte)0x7A, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
	    		(byte)0x1B, (byte)0x69, (byte)0x4D, (byte)0x00, 
	    		(byte)0x1B, (byte)0x69, (byte)0x4B, (byte)0x08, (byte)0x4D, (byte)0x02, 
	    		(byte)0x1B, (byte)0x69, (byte)0x58, (byte)0x65, (byte)0x32, (byte)0x01, (byte)0x00, (byte)0x00
	    };
	    // This array is allocated fresh on each call, so patching it does not affect later
	    // headers.
	    byte[] initData = InitCmdRJ;
		// Stores the total row count little-endian in bytes 7 to 10, for example 1000 gives E8 03
		// 00 00.
		initData[ 7] = (byte)(nVertSize%256);
		initData[ 8] = (byte)(nVertSize/256%256);
		initData[ 9] = (byte)(nVertSize/65536%256);
		initData[10] = (byte)(nVertSize/16777216%256);
		initData[30]= getRjDensity();
	    // The header is the fixed prefix, then mCustomInfo, then the patched block, in that order.
	    byte[] pbyteCmd    = new byte[InitCmdPT.length + mCustomInfo.length + initData.length];

	    System.arraycopy(InitCmdPT,  0, pbyteCmd, 0, 											   InitCmdPT.length);
	    System.arraycopy(mCustomInfo,0, pbyteCmd, InitCmdPT.length, 							               mCustomInfo.length);
	    System.arraycopy(initData,   0, pbyteCmd, InitCmdPT.length + mCustomInfo.length, initData.length);
	    return pbyteCmd;
	}

	/**
	 * Maps densities -5 to 5 onto 0x7B to 0x85, which is 0x80 plus the value; any other value
	 * falls back to 0x80.
	 */
	private byte getRjDensity(){
		byte bRet = (byte)0x80;
		switch(Parameter.mRjDensity){
		case-5:bRet=(byte)0x7b;break;
		case-4:bRet=(byte)0x7c;break;
		case-3:bRet=(byte)0x7d;break;
		case-2:bRet=(byte)0x7e;break;
		case-1:bRet=(byte)0x7f;break;
		case 0:bRet=(byte)0x80;break;
		case 1:bRet=(byte)0x81;break;
		case 2:bRet=(byte)0x82;break;
		case 3:bRet=(byte)0x83;break;
		case 4:bRet=(byte)0x84;break;
		case 5:bRet=(byte)0x85;break;
		}	
		return bRet;
	}

	static{
		// Loads the library that backs the native oneBitBitmapToRaster when the class is
		// initialised, so it is present before any raster call.
		System.loadLibrary("createdata");
	}
}
