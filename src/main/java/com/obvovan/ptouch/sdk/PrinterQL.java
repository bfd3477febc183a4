/*
 * Builds a QL print job. It sizes margins from the image-area parameters and converts the bitmap
 * to raster data with a setup command placed in front. It then joins the command and raster data
 * through makeCopyData and records the total size with setWriteSize. The setup command is 200 zero
 * bytes followed by print-information, cut and page commands.
 */
package com.obvovan.ptouch.sdk;

import java.util.Arrays;

class PrinterQL extends PrinterModel{

	protected byte[] createRasterData(byte[] oneBitBitmapData, int width, int height) {
		int paperWidth, paperHeight, leftMargin, topMargin;
		int headPinNum;
		byte[] initCommand;
		
		//Margin value.
		paperWidth = Parameter.mImageAreaWidth;
		paperHeight = Parameter.mImageAreaLength;
		
		leftMargin = mPrintData.getLeftMargin(paperWidth, width);
		// A zero image length means there is no fixed page length. The top margin is then computed
		// against the image height itself, and the page height becomes height plus that margin.
		if(paperHeight == 0){
			topMargin = mPrintData.getTopMargin(height, height);
			paperHeight = height + topMargin;
		}else{
    		topMargin = mPrintData.getTopMargin(paperHeight, height);
		}
		
		if (!mPrintData.marginCheck(width, height, leftMargin, topMargin, paperWidth, paperHeight)){
			return null;
		}
		
		initCommand = initCommand(height+topMargin);
		
		headPinNum = Parameter.mHeadPinNum;
		// The pin offset is added only after marginCheck, so the check is against the image area,
		// not the head position.
		leftMargin	+= Parameter.mPinOffsetLeft;
		byte[] rasterData = oneBitBitmapToRaster(oneBitBitmapData, width,
				height, headPinNum, paperHeight, topMargin, leftMargin,
				initCommand, initCommand.length, 1);
		
		byte[] newData = makeCopyData(initCommand, rasterData);
		
		setWriteSize(newData.length);
		
		return newData;
	}

	byte[] initCommand(int rasterLength) {
		// The 200 zero bytes become the leading part of the returned command.
		byte[] cmd = new byte[200];
		Arrays.fill(cmd, (byte) 0);

		byte[] cmdPrn = {	0x1b, 0x40,				//Clear internal command
							0x1b, 0x69, 0x61, 0x01,	//Set control command (Switch automatic status notification mode)
							0x1b, 0x69, 0x7a,		//Set print information
							0x00, 0x00, 0x00, 0x00,
							0x00, 0x00, 0x00, 0x00,
							0x00, 0x00,
							//	Auto cut
							0x1b, 0x69, 0x4d, 0x00,
							//	Set page number
							0x1b, 0x69, 0x41, 0x01,
							//	End cut
							0x1b, 0x69, 0x4b, 0x00,
							//	M, 0x02
							0x4d, 0x02
						};

		//=========================================================
		//=========================================================
		//	Printer information
		//=========================================================	
		cmdPrn[ 9 ] = (byte)0xce;
		cmdPrn[ 10 ] = (byte) Parameter.mLabelType;
		cmdPrn[ 11 ] = (byte)Parameter.mLabelWidth;
		cmdPrn[ 12 ] = (byte)Parameter.mLabelLength;
		// Stored little-endian in bytes 13 to 16, so 1000 becomes E8 03 00 00. Bytes 10 to 12
		// above are truncated to their low 8 bits.
		cmdPrn[ 13 ] = (byte)(rasterLength % 0x100);
		cmdPrn[ 14 ] = (byte)((rasterLength / 0x100) % 0x100);
		cmdPrn[ 15 ] = (byte)((rasterLength / 0x10000) % 0x100);
		cmdPrn[ 16 ] = (byte)((rasterLength / 0x1000000) % 0x100);

		//	----------------------------------
		if (Parameter.mIsAutoCut){
		//	----------------------------------
			cmdPrn[ 22 ] = 0x40;		// ESC, i, M, M(AUTO_CUT)
		//	----------------------------------
		}
		
		//	----------------------------------
		if (Parameter.mIsEndCut){
		//	----------------------------------
			cmdPrn[ 30 ] = 0x08;			// ESC, i, K, K
		//	----------------------------------
		}

		byte[] prnData = new byte[ cmd.length + cmdPrn.length ];
		System.arraycopy(cmd, 0, prnData, 0, cmd.length);
		System.arraycopy(cmdPrn, 0, prnData, cmd.length, cmdPrn.length);

		return prnData;
	}

	protected boolean setCustomPaperInfo()
	{
		Paper customPaper = new Paper();
		customPaper.setWidth(Parameter.mImageAreaWidth);
		customPaper.setHeight(Parameter.mImageAreaLength);
		
		return true;
	}
	
	protected boolean isCustomModel() {
		// The result is true for every paper size. When the size is not CUSTOM,
		// setPaperSize(CUSTOM) is also called on a new Parameter.
		if (Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM){
			Parameter printerParam = new Parameter();
			printerParam.setPaperSize(PrinterInfo.PaperSize.CUSTOM);
		}
		return true;
	}
	
}
