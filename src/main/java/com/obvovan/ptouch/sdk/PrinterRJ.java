/*
 * Builds RJ print jobs whose setup command embeds a custom-paper file read from external storage.
 * getCustomPaperInfo loads and header-checks that file into mCustomInfo. setCustomPaperInfo reads
 * the paper width and height from it. initRjCommand then copies everything from byte 16 onward
 * between two command blocks, so mCustomInfo must be loaded before any raster data is built.
 */
package com.obvovan.ptouch.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

class PrinterRJ extends PrinterModel{
	/**
	 * Used as the head pin count and to centre the paper on the head.
	 */
	final int RJHEADERWIDTH = 832;
    
    protected byte[] createRasterData(byte[] oneBitBitmapData, int width, int height) {
		int paperWidth, paperHeight, leftMargin, topMargin;
		int headPinNum;
		
		Paper paper = new Paper();
		paperWidth = paper.getWidth(Parameter.mPaperSize);
		paperHeight = paper.getHeight(Parameter.mPaperSize);
		
		leftMargin = mPrintData.getLeftMargin(paperWidth, width);
		if(paperHeight == 0){
			topMargin = mPrintData.getTopMargin(height, height);
			paperHeight = height + topMargin;
		}else{
    		topMargin = mPrintData.getTopMargin(paperHeight, height);
		}
		
		if (!mPrintData.marginCheck(width, height, leftMargin, topMargin, paperWidth, paperHeight)){
			return null;
		}
		
		byte[] prnData = initRjCommand(height+topMargin);
		
		headPinNum = RJHEADERWIDTH;
		// Centres the paper on the head. For example, paper width 576 adds (832 - 576) / 2 = 128
		// dots to the left margin.
		leftMargin	+= (headPinNum - paperWidth) / 2;
		byte[] rasterData = oneBitBitmapToRaster(oneBitBitmapData, width,
				height, headPinNum, paperHeight, topMargin, leftMargin,
				prnData, prnData.length, 1);
		
		return rasterData;
		
	}

	byte[] initRjCommand(int rasterLength) {
		
		byte[] cmdPrn1 = {	0x1b, 0x40,										//Clear buffer
				 			0x1b, 0x69, 0x61, 0x01
						};

		byte[] cmdPrn2 = {	0x1b, 0x69, 0x7a,							//Set media info
							0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00,
							0x00, 0x00,
							//	ESC, i, M
							0x1b, 0x69, 0x4d, 0x00,
							//	ESC, i, K
							0x1b, 0x69, 0x4b, 0x08,
							//	M, 0x02
							0x4d, 0x02,
							//	ESC, i, X, e, 2
							0x1b, 0x69, 0x58, 0x65, 0x32, 0x01,
							//	Density
							0x00, 0x00
						};

		
		//=========================================================
		//=========================================================
		//	Printer information
		//=========================================================	
		cmdPrn2[ 7 ] = (byte)(rasterLength % 0x100);
		cmdPrn2[ 8 ] = (byte)((rasterLength / 0x100) % 0x100);
		cmdPrn2[ 9 ] = (byte)((rasterLength / 0x10000) % 0x100);
		cmdPrn2[ 10 ] = (byte)((rasterLength / 0x1000000) % 0x100);

		// Byte 30 is the second density byte; byte 29 stays zero.
		cmdPrn2[30] = getRjDensity();
		
		
		// Assumes mCustomInfo holds at least 16 bytes. Its bytes from index 16 on sit between the
		// clear command and the media block.
		byte[] prnData = new byte[ cmdPrn1.length + mCustomInfo.length-16 + cmdPrn2.length ];
		System.arraycopy(cmdPrn1, 0, prnData, 0, cmdPrn1.length);
		
		System.arraycopy(mCustomInfo, 16, prnData, cmdPrn1.length, mCustomInfo.length-16);
		System.arraycopy(cmdPrn2, 0, prnData, cmdPrn1.length + mCustomInfo.length-16, cmdPrn2.length);
		
		return prnData;
	}
	
	private byte getRjDensity(){
		// The value is 0x80 offset by the setting from -5 to +5: -2 gives 0x7E and +3 gives 0x83.
		// A setting of 0, or any value out of range, keeps 0x80.
		byte bRet = (byte)0x80;
		
		switch(Parameter.mRjDensity){
		case -5:
			bRet = 0x7B;
			break;
		case -4:
			bRet = 0x7C;
			break;
		case -3:
			bRet = 0x7D;
			break;
		case -2:
			bRet = 0x7E;
			break;
		case -1:
			bRet = 0x7F;
			break;
		case +1:
			bRet = (byte)0x81;
			break;
		case +2:
			bRet = (byte)0x82;
			break;
		case +3:
			bRet = (byte)0x83;
			break;
		case +4:
			bRet = (byte)0x84;
			break;
		case +5:
			bRet = (byte)0x85;
			break;
		}
		
		return bRet;
	}
	
	/**
	 * Get from CustomizePaper_RJ.bin.
	 */
	
	protected boolean getCustomPaperInfo(){
        String path, filepath;
        boolean bRet = true;
        
        try {
			path = Environment.getExternalStorageDirectory().toString()+"/com.obvovan.ptouch.sdk";
	        filepath = path + "/CustomizePaper_RJ.bin";
	
	        File file = new File(filepath);
	        
	        if (!file.exists()){
	        	return false;
	        }
	        
	        FileInputStream fileInputStream = new FileInputStream(filepath);
	        // The array is sized from available(). An empty file makes the first store below fail,
	        // and the catch then returns false.
	        int filesize = fileInputStream.available();
	        mCustomInfo = new byte[filesize];
	        int count = 0;
	        
	    	do{
	    		mCustomInfo[count++] = (byte) fileInputStream.read();  
	    	}while( count < filesize );
	    	
	    	fileInputStream.close();
		}
		catch(Exception e) {
			return false;
        }
        
		// Runs only after a successful read; a file too short for the sizes read from bytes 29 to
		// 32 is rejected.
		if( (mCustomInfo.length < 33)
			|| (mCustomInfo[5] != 0x37)
			|| (( mCustomInfo[6] != 0x31 ) && (mCustomInfo[6] != 0x32))
			 ) {
			bRet = false;
		}
		
        return bRet;
	}
	
	protected boolean setCustomPaperInfo(){
		int paperWidth = 0, paperHeight = 0;
		
		// Reloads mCustomInfo from the file on every call.
		if (!getCustomPaperInfo()){
			return false;
		}
		
		// Width comes from bytes 29 to 30 and height from bytes 31 to 32, low byte first; for
		// example, 0x40 and 0x02 give 576. Only the width is rejected when zero, so a zero height
		// passes.
		paperWidth = (((int)mCustomInfo[30]&0xFF)*256)+((int)mCustomInfo[29]&0xFF);
		paperHeight = (((int)mCustomInfo[32]&0xFF)*256)+((int)mCustomInfo[31]&0xFF);
		if( paperWidth <= 0 ) {
			return false;
		}
    	
		Paper customPaper = new Paper();
		customPaper.setWidth(paperWidth);
		customPaper.setHeight(paperHeight);
		return true;
	}
	
	protected boolean isCustomModel() {
		// Always returns true, as the QL version does.
		if (Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM){
			Parameter printerParam = new Parameter();
			printerParam.setPaperSize(PrinterInfo.PaperSize.CUSTOM);
		}
		return true;
	}

}
