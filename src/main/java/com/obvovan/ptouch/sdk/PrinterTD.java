/*
 * Builds print jobs for TD-model printers from a one-bit image. createRasterData works out margins
 * from the selected paper size and checks that the image fits. It then puts an initialization
 * command block from initRjCommand in front of the image and passes both to the shared raster
 * conversion. That block embeds bytes from a custom paper file, so mCustomInfo must already be
 * filled by getCustomPaperInfo, reached through setCustomPaperInfo, before a job is built. Model,
 * paper size, rotation, peel mode and density are read from static Parameter fields.
 */
package com.obvovan.ptouch.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

class PrinterTD extends PrinterModel
{
	/**
	 * Head widths used to centre the paper on the head: 448 for TD_2020 and TD_2120N, 672 for
	 * every other model.
	 */
	final int TDHEADERWIDTH_300 = 672;
	final int TDHEADERWIDTH_200 = 448;

	protected byte[] createRasterData(byte[] oneBitBitmapData, int width, int height)
	{
		byte[] rasterData;
		
		Paper	paper = new Paper();
		int paperWidth = paper.getWidth( Parameter.mPaperSize );
		int paperHeight = paper.getHeight( Parameter.mPaperSize );
		
		int leftMargin = mPrintData.getLeftMargin( paperWidth, width );
		int topMargin;
		// A paper height of zero means no fixed length: the page height becomes the image height
		// plus its top margin.
		if( paperHeight == 0 )
		{
			topMargin = mPrintData.getTopMargin( height, height );
			paperHeight = height + topMargin;
		}
		else
		{
			topMargin = mPrintData.getTopMargin( paperHeight, height );
		}
		
		
		// 印刷データが範囲内に収まっているかチェック。
		if( false == mPrintData.marginCheck(width, height, leftMargin, topMargin, paperWidth, paperHeight) ) 
		{
			// A null result tells the caller that the image does not fit the paper with these
			// margins.
			return null;
		}

		// プリンタコマンドを生成する。
		byte[] prnCmd = initRjCommand(height + topMargin);

		// ヘッドの幅
		int headerWidth;
		if(Parameter.mPrinter == PrinterInfo.Model.TD_2020 || Parameter.mPrinter == PrinterInfo.Model.TD_2120N){
			headerWidth = TDHEADERWIDTH_200;
		}else{
			headerWidth = TDHEADERWIDTH_300;	
		}
		// Shifts the image so the paper sits centred under the head; for example, a head of 448
		// and a paper width of 400 add 24 to the margin. Integer division drops half a unit when
		// the difference is odd.
		leftMargin += (headerWidth - paperWidth) / 2;

		//　ラスターデータを生成する。
		rasterData = oneBitBitmapToRaster(oneBitBitmapData, width, height, headerWidth, paperHeight, topMargin, leftMargin, prnCmd, prnCmd.length, 1);

		return rasterData;
	}

	/**初期化情報のコマンドを生成する
	 */
	byte[] initRjCommand(int rasterLength)
	{
		byte[] initData1 = 
			{
				0x1B, 0x40,  // ESC @	 	: Initialize
				0x1B, 0x69, 0x61, 0x01,	// ESC i a	: Specify Switch Dynamic Commands
			};

		byte[] initData2 = new byte[]
			{
				0x1B, 0x69, 0x7A,			// ESC i z 	: Print Information Command
				0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00,			// Raster length (set below)
				0x00, 0x00,
				0x1B, 0x69, 0x4D, 	            // ESC i M       : Various Mode settings
				0x00,							// 180 Deg. Rotation, Peel mode (set below)
				0x1B, 0x69, 0x4B,				// ESC i K		: Expanded Mode Settings
				0x08,
				0x4D, 
				0x02,
				0x1B, 0x69, 0x58, 0x65, 0x32, 
				0x01,
				0x00,
				0x00,							// Density (set below)
			};

		// 編集したエリアに設定値をセットする。
		initData2[7] = (byte) (rasterLength % 256);
		// Together with the line above and the two below, this stores the raster length
		// little-endian in bytes 7 to 10; 300 rows gives 0x2C, 0x01, 0x00, 0x00.
		initData2[8] = (byte) (rasterLength / 256 % 256);
		initData2[9] = (byte) (rasterLength / 65536 % 256);
		initData2[10] = (byte) (rasterLength / 16777216 % 256);
		
		// Rotation and peel flags are separate bits, so enabling both gives 0x18.
		byte modeSetting = 0;

		// 180度回転フラグ
		if (Parameter.mRotate180) {
			modeSetting += 0x08;
		}
		
		// ピールモード
		if (Parameter.mPeelMode) {
			modeSetting += 0x10;
		}

		initData2[16] = modeSetting;

		// コマンドを結合する。
		initData2[30] = getRjDensity();
		// The result is initData1, then mCustomInfo from offset 20 onward, then initData2.
		// mCustomInfo must already hold at least 20 bytes.
		byte[] prnData = new byte[initData1.length + mCustomInfo.length - 20 + initData2.length];
		System.arraycopy(initData1, 0, prnData, 0, initData1.length);
		System.arraycopy(mCustomInfo, 20, prnData, initData1.length, mCustomInfo.length-20);
		System.arraycopy(initData2, 0, prnData, initData1.length+mCustomInfo.length-20, initData2.length);

		return prnData;
	}
	
    /**濃度を整数値から対応するバイト値に変換する。
     * @return	変換後の濃度値。(0x7B～0x85)
     */
    private byte getRjDensity()
    {
        // Each setting from -5 to 5 maps to 0x80 plus the setting; any other value keeps the
        // default 0x80.
        byte bRet = (byte) 0x80;

        switch (Parameter.mRjDensity)
        {
            case -5:
        		bRet = (byte) 0x7B;
                break;
            case -4:
        		bRet = (byte) 0x7C;
                break;
            case -3:
        		bRet = (byte) 0x7D;
                break;
            case -2:
        		bRet = (byte) 0x7E;
                break;
            case -1:
        		bRet = (byte) 0x7F;
                break;
            case 0:
                bRet = (byte) 0x80;
                break;
            case 1:
        		bRet = (byte) 0x81;
                break;
            case 2:
                bRet = (byte) 0x82;
                break;
            case 3:
                bRet = (byte) 0x83;
                break;
            case 4:
                bRet = (byte) 0x84;
                break;
            case 5:
                bRet = (byte) 0x85;
                break;
        }
        return bRet;
    }
	
	
	/**カスタムペーパー情報を取得する
	 * @return 成功した場合 true, 失敗した場合 false
	 */
	protected boolean getCustomPaperInfo()
	{
		boolean bRet = true;
	    try {
	        // SDカード内のCustom Paperファイルを取得する。
	        String path = Environment.getExternalStorageDirectory().toString();
	        path = path  + "/com.obvovan.ptouch.sdk";
	        // The custom paper file is read from a fixed folder on external storage.
	        String filepath = path + "/CustomizePaper_TD.bin";
	        File file = new File(filepath);
	        if (!file.exists()) {
	        	return false;
	        }
	        FileInputStream fileInputStream = new FileInputStream(filepath);
	        // available() is taken as the file size. For an empty file the do-while still writes
	        // index 0 of a zero-length array; that exception is caught, so the method returns
	        // false.
	        int filesize = fileInputStream.available();
	        mCustomInfo = new byte[filesize];
	        int count = 0;
	        do{
	        	mCustomInfo[count++] = (byte) fileInputStream.read();
	        } while (count < filesize);
	        fileInputStream.close();
	    } 
		catch (Exception e) 
		{
	    	return false;
		}
		
		// A file too short for the fields read up to byte 36 is rejected.
		if (mCustomInfo.length < 37) {
			return false;
		}
		// To check whether CustomPaper matches with corresponded printer model or selected printer model.
		switch (Parameter.mPrinter) {
		// TD_2020, TD_2120N and TD_2130N all require the same values in bytes 9 and 10; any other
		// selected model rejects the file.
		case TD_2020:
			if (mCustomInfo[9] != 0x35 || (mCustomInfo[10] != 0x33 && mCustomInfo[10] != 0x35 && mCustomInfo[10] != 0x36)) {
				bRet = false;				
			}
			break;
		case TD_2120N:
		case TD_2130N:
			if (mCustomInfo[9] != 0x35 || (mCustomInfo[10] != 0x33 && mCustomInfo[10] != 0x35 && mCustomInfo[10] != 0x36)) {
				bRet = false;
			}
			break;
		default:
			bRet = false;
			break;
		}
		return bRet;
	}
	   
	/**カスタムペーパーに情報をセットする。
	 */
	protected boolean setCustomPaperInfo()
	{
		int paperWidth = 0;
		int paperHeight = 0;

		if (getCustomPaperInfo() == false) {
			return false;
		}
		
		// Width and height are little-endian 16-bit values in bytes 33–34 and 35–36; low 0xC0 and
		// high 0x01 give 448. The 0xff mask keeps bytes above 0x7F from turning negative.
		paperWidth = (int)(mCustomInfo[34] & 0xff) * (int)256 + (int)(mCustomInfo[33] & 0xff);
		paperHeight = (int)(mCustomInfo[36] & 0xff) * (int)256 + (int)(mCustomInfo[35] & 0xff);
		
		// Only a zero width is rejected here, since the value can't be negative; a zero height
		// passes.
		if (paperWidth <= 0) {
			return false;
		}
		Paper customPaper = new Paper();
		customPaper.setWidth( paperWidth );
		customPaper.setHeight( paperHeight );
		
		return true;
	}
	
	/**カスタムモデルか否か。
	 */
	protected boolean isCustomModel()
	{
		// Always returns true. When the paper size is not CUSTOM, it calls setPaperSize(CUSTOM) on
		// a new Parameter instance first.
		if( Parameter.mPaperSize != PrinterInfo.PaperSize.CUSTOM )
		{
			Parameter printerParam = new Parameter();
			printerParam.setPaperSize(PrinterInfo.PaperSize.CUSTOM);
		}
		return true;
	}
}
