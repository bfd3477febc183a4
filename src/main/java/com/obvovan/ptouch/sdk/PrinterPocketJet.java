/*
 * Converts a bitmap into a PocketJet print job: it builds a one-bit bitmap natively, then prepends
 * a 37-byte setup command to the raster data. createRasterData must run first in each job, because
 * it sets pj600 and the two M9 fields. The setup builders and getFeedModeCmdValue then read those
 * fields. setFeedLength fills the last five bytes of whichever setup array is chosen.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;

class PrinterPocketJet extends PrinterModel{

	/**
	 * Set only by initPjCommandM9, from the paper ID. Otherwise it stays at the zero that
	 * createRasterData resets it to, and it is passed on into raster conversion.
	 */
	int printStartPosM9;
	int lineMaxSizeM9;
	/**
	 * Recomputed on each createRasterData call. initPjCommand and getFeedModeCmdValue both read
	 * it, so it must be set before either builder runs.
	 */
	boolean pj600;
	
	protected byte[] createOneBitBitmap(int width, int height,
			int dithering_mode, boolean landScape, double zoom, int dstWidth, int dstHeight) {
		
		long tt = System.currentTimeMillis();
		
		
		// Uses the bitmap already stored at Printer.byteFilePath. The call is timed only so the
		// native duration can be logged below.
		byte[] oneBitBitmapData = PrintData.makeOneBitBitmap(Printer.byteFilePath, width, height, dithering_mode, 0, landScape, zoom, dstWidth, dstHeight, 0);
		
		long nativetime = System.currentTimeMillis() - tt;
		
		Log.d("BrotherAndroidSdk", "native="+nativetime);
				
		return oneBitBitmapData;
	}

	protected byte[] createRasterData(byte[] oneBitBitmapData, int width, int height) {
		int paperWidth = 0, paperHeight = 0, paperID = 0, leftMargin = 0, topMargin = 0;
		
		Paper paper = new Paper();
		paperWidth = paper.getWidth(Parameter.mPaperSize);
		paperHeight = paper.getHeight(Parameter.mPaperSize);
		
		leftMargin = mPrintData.getLeftMargin(paperWidth, width);
		topMargin = mPrintData.getTopMargin(paperHeight, height);
		
		// A null return means the image and margins do not fit the paper, and no command is built.
		if (!mPrintData.marginCheck(width, height, leftMargin, topMargin, paperWidth, paperHeight)){
			return null;
		}

		paperID = paper.getSetPaper(Parameter.mPaperSize);
		pj600 = false;

		if(Parameter.mPrinter == PrinterInfo.Model.PJ_622  ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_623  ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_662 ||
			Parameter.mPrinter == PrinterInfo.Model.PJ_663){
			pj600 = true;
		}
		
		// Reset so the non-M9 path passes zeros for both values. An unknown paper ID in M9 mode
		// also leaves them at zero.
		printStartPosM9 = 0;
		lineMaxSizeM9 = 0;
		
		byte initCmd[] = null;
		
		if(Parameter.mMode9){
		     initCmd = initPjCommandM9(paperID, height);
		}else{
		     initCmd = initPjCommand(paperID, height);
		}
		// The returned data already starts with initCmd, whose length is passed so the converter
		// can reserve room for it.
		byte[] rasterData = oneBitBitmapToRasterPj(oneBitBitmapData, width,
				height, paperWidth, paperHeight, topMargin, leftMargin,
				pj600, Parameter.mMode9, initCmd, initCmd.length, lineMaxSizeM9, printStartPosM9);
        					
		return rasterData;

	}
	
	/**
	 * Both builders produce 37 bytes. The feed-length slot starts at index 32 in each, so
	 * setFeedLength can use fixed offsets. This layout uses a 2-byte clear, so every field sits
	 * one index lower than in the M9 layout.
	 */
	byte[] initPjCommand(int paperID, int height) {
		byte[] cmdPrn1 = {  0x1b, 0x40,										//Clear buffer
								0x1b, 0x7e, 0x68, 0x00, 0x00,					//Set media info
								0x1b, 0x7e, 0x64, 0x00, 0x00,					//Set density
								0x1b, 0x7e, 0x66, 0x00,							//Set feed mode
								0x1b, 0x7e, 0x70, 0x00,							//Set carbon
								0x00,											//padding
							//	Cancel customize paper info (filled in for 622/662 only)
								0x00, 0x00, 0x00, 0x00, 0x00,
								0x00, 0x00, 0x00, 0x00, 0x00,
								0x00,
							//	Feed length command (filled in by setFeedLength)
								0x00, 0x00, 0x00, 0x00, 0x00 };
		byte[] cmdPrn2 = {	//	Cancel customize paper info (for only 622/662)
								0x1b, 0x7e, 0x65, 0x44, 0x01,					// ESC, ~, e, 'D', 01
								0x1b, 0x7e, 0x65, 0x51, 0x00					// ESC, ~, e, 'Q', 00
								 };

		// A paper ID outside 0 to 5 leaves the two media bytes at zero.
		switch(paperID )
		{
		case 0:
			cmdPrn1[ 5] =  (byte)0x98;
			cmdPrn1[ 6] = (byte)0x08;
			break;
		case 1:
			cmdPrn1[ 5] =  (byte)0xE4;
			cmdPrn1[ 6] = (byte)0x0C;
			break;
		case 2:
			cmdPrn1[ 5] = 0x55;
			cmdPrn1[ 6] = 0x08;
			break;
		case 3:
			cmdPrn1[ 5] = (byte)0x80;
			cmdPrn1[ 6] = 0x0C;
			break;
		case 4:
			cmdPrn1[ 5] = (byte)0xAD;
			cmdPrn1[ 6] = 0x0A;
			break;
		case 5:
			cmdPrn1[ 5] = 0x04;
			cmdPrn1[ 6] = 0x10;
			break;
		}

		cmdPrn1[10] = getDensityCmdValue(Parameter.mPjDensity);
		cmdPrn1[15] = getFeedModeCmdValue();

		if(Parameter.mPjCarbon)
		{
			cmdPrn1[19] = 0x01;
		}

		if( pj600 )
			System.arraycopy(cmdPrn2, 0, cmdPrn1, 21, cmdPrn2.length);

		setFeedLength(cmdPrn1, height);

		byte[] prnData = new byte[ cmdPrn1.length ];
		System.arraycopy(cmdPrn1, 0, prnData, 0, cmdPrn1.length);

		return prnData;
	}

	/**
	 * The 3-byte clear shifts the media, density, feed and carbon bytes up by one index compared
	 * with initPjCommand. The two ESC ~ e commands are always present here, not only for pj600.
	 */
	byte[] initPjCommandM9(int paperID, int height) {
		byte[] cmdPrn1 = {  0x1b, 0x5e, 0x40,								 	// Clear(initialize) ESC,^,@
								0x1b, 0x7e, 0x68, 0x00, 0x00,					// ESC, ~, h, Media Type, Media Width
								0x1b, 0x7e, 0x64, 0x00, 0x00,					// ESC, ~, d, Density
								0x1b, 0x7e, 0x66, 0x00,							// ESC, ~, f, Feed Mode
								0x1b, 0x7e, 0x70, 0x00,							// ESC, ~, p, Carbon
								0x00,
								0x1b, 0x7e, 0x65, 0x44, 0x01,					// ESC, ~, e, 'D', 01
								0x1b, 0x7e, 0x65, 0x51, 0x00,					// ESC, ~, e, 'Q', 00
							//	Feed length command (filled in by setFeedLength)
								0x00, 0x00, 0x00, 0x00, 0x00
							};

		switch(paperID )
		{
		case 0:
			cmdPrn1[ 6] = (byte)0x98;
			cmdPrn1[ 7] = (byte)0x08;
			lineMaxSizeM9 = 220;
			printStartPosM9 = 8;
			break;
		case 1:
			cmdPrn1[ 6] = (byte)0xE4;
			cmdPrn1[ 7] = (byte)0x0C;
			lineMaxSizeM9 = 328;
			printStartPosM9 = 12;
			break;
		case 2:
			cmdPrn1[ 6] = 0x55;
			cmdPrn1[ 7] = 0x08;
			lineMaxSizeM9 = 220;
			printStartPosM9 = 6;
			break;
		case 3:
			cmdPrn1[ 6] = (byte)0x80;
			cmdPrn1[ 7] = 0x0C;
			lineMaxSizeM9 = 328;
			printStartPosM9 = 8;
			break;
		case 4:
			cmdPrn1[ 6] = (byte)0xAD;
			cmdPrn1[ 7] = 0x0A;
			lineMaxSizeM9 = 220;
			printStartPosM9 = 6;
			break;
		case 5:
			cmdPrn1[ 6] = 0x04;
			cmdPrn1[ 7] = 0x10;
			lineMaxSizeM9 = 328;
			printStartPosM9 = 8;
			break;
		}

		cmdPrn1[11] = getDensityCmdValue(Parameter.mPjDensity);
		cmdPrn1[16] = getFeedModeCmdValue();

		if(Parameter.mPjCarbon)
		{
			cmdPrn1[20] = 0x01;
		}

		setFeedLength(cmdPrn1, height);

		byte[] prnData = new byte[ cmdPrn1.length ];
		System.arraycopy(cmdPrn1, 0, prnData, 0, cmdPrn1.length);

		return prnData;
	}

	/**
	 * Indices 0 to 10 select table entries directly. Any other value falls back to entry 5, so 3
	 * gives table[3] and both -1 and 11 give table[5].
	 */
	byte getDensityCmdValue(int setDensity)
	{

		byte[] densityTbl= {   0x00,
		   						0x18, 0x30, 0x48, 0x60, 0x78,
								(byte)0x90,
		   						(byte)0xA8, (byte)0xC0, (byte)0xD8, (byte)0xFF
		  						};

		if( setDensity >= 0 && setDensity <= 10 )
		{
			//						Set value
			return densityTbl[ setDensity ];
		}
		else
		{
			//						Default density
			return densityTbl[ 5 ];
		}
	}

	byte getFeedModeCmdValue()
	{

		// Also covers any mode not listed below. End-of-page-retract yields 0x03 only when pj600
		// is set, and otherwise stays 0x01.
		byte retByte= 0x01;

		switch(Parameter.mPjFeedMode){
		case PJ_FEED_MODE_FREE:
			retByte = 0x00;
			break;
		case PJ_FEED_MODE_FIXEDPAGE:
			retByte = 0x01;
			break;
		case PJ_FEED_MODE_ENDOFPAGE:
			retByte = 0x02;
			break;
		case PJ_FEED_MODE_ENDOFPAGERETRACT:
			if( pj600 ){
				retByte = 0x03;
			}
			break;
		}

		return retByte;
	}

	/**
	 * Only the free and fixed-page modes write the ESC ~ l length command. Other modes leave the
	 * five trailing bytes zero. The length is written little-endian and truncated to 16 bits; for
	 * example, length 300 with feed 20 gives 320 = 0x0140, stored as 0x40 then 0x01.
	 */
	private void setFeedLength(byte[] prnData, int height){
		switch(Parameter.mPjFeedMode){
		case PJ_FEED_MODE_FREE:
			// A positive custom feed overrides the feed-mode byte written earlier, so it must run
			// after getFeedModeCmdValue. Index 16 is the M9 position of that byte and index 15 the
			// other one.
			if( Parameter.mCustomFeed > 0 ){
				if (Parameter.mMode9){
				    prnData[ 16 ] = 0x01;
				}else{
				    prnData[ 15 ] = 0x01;
				}
			}
			if (Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM){
				prnData[ 32 + 0 ] =  0x1B;
				prnData[ 32 + 1 ] =  0x7E;
				prnData[ 32 + 2 ] =  0x6C;
				prnData[ 32 + 3 ] =  (byte)(Parameter.mCustomPaperLength + Parameter.mCustomFeed);
				prnData[ 32 + 4 ] =  (byte)((Parameter.mCustomPaperLength + Parameter.mCustomFeed) >> 8);
			} else {
				//長さ指定PAGE以外でも長さ設定コマンドが必要なのかを要確認
				//高さで代用しているがcustom紙サイズを使う場合は長さ指定しないとダメ？
				prnData[ 32 + 0 ] =  0x1B;
				prnData[ 32 + 1 ] =  0x7E;
				prnData[ 32 + 2 ] =  0x6C;
				prnData[ 32 + 3 ] =  (byte)(height + Parameter.mCustomFeed);
				prnData[ 32 + 4 ] =  (byte)((height + Parameter.mCustomFeed) >> 8);
			}
			break;
		case PJ_FEED_MODE_FIXEDPAGE:
			if (Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM){
				prnData[ 32 + 0 ] =  0x1B;
				prnData[ 32 + 1 ] =  0x7E;
				prnData[ 32 + 2 ] =  0x6C;
				prnData[ 32 + 3 ] =  (byte)(Parameter.mCustomPaperLength + Parameter.mCustomFeed);
				prnData[ 32 + 4 ] =  (byte)((Parameter.mCustomPaperLength + Parameter.mCustomFeed) >> 8);
			} else {
				prnData[ 32 + 0 ] =  0x1B;
				prnData[ 32 + 1 ] =  0x7E;
				prnData[ 32 + 2 ] =  0x6C;
				if (Parameter.mMode9){
				    // Reads back the media bytes written by the paper switch (high byte at 7, low
				    // at 6) and adds the custom feed. The non-M9 branch reads indices 6 and 5
				    // instead.
				    prnData[ 32 + 3 ] = (byte)(((prnData[7] & 0xFF)*256) + (prnData[6] & 0xFF) + Parameter.mCustomFeed);
				    prnData[ 32 + 4 ] = (byte)((((prnData[7] & 0xFF)*256) + (prnData[6] & 0xFF) + Parameter.mCustomFeed) >> 8);
				}else{
				    prnData[ 32 + 3 ] = (byte)(((prnData[6] & 0xFF)*256) + (prnData[5] & 0xFF) + Parameter.mCustomFeed);
				    prnData[ 32 + 4 ] = (byte)((((prnData[6] & 0xFF)*256) + (prnData[5] & 0xFF) + Parameter.mCustomFeed) >> 8);
				}
			}
			break;
		}
	}

	protected boolean setCustomPaperInfo() {
		int paperWidth = 0, paperHeight = 0;
		Paper paper = new Paper();
		
		paperWidth = Parameter.mCustomPaperWidth;
		paperHeight = Parameter.mCustomPaperLength;
		// Rejects a non-positive width or length, and any width wider than the LEGAL paper width.
		if( paperWidth <= 0 || paperHeight <= 0 ) {
			return false;
		}

		if( paperWidth > paper.getWidth(PrinterInfo.PaperSize.LEGAL)){
			return false;
		}
    	
		Paper customPaper = new Paper();
		customPaper.setWidth(paperWidth);
		customPaper.setHeight(paperHeight);
		return true;
	}
	
	protected boolean isCustomModel() {
		// True only when the paper size is CUSTOM.
		if (Parameter.mPaperSize == PrinterInfo.PaperSize.CUSTOM){
			return true;
		}
		return false;
	}
	
}
