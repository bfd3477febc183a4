package com.Zaltero.AndJFPDFEMB;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

public class AndrJFPDFEMB {
	/**
	 * 4 bytes per pixel, as in one int of ARGB data.
	 */
	static final int	pixelLength = 4;					//bytes per pixel.

	public static final int AndJFPDFEMB_RESULT_AndrError          = -1            ; /**< Error on the Java side */
	public static final int AndJFPDFEMB_RESULT_SUCCESS            =  0            ; /**< Success */
	public static final int AndJFPDFEMB_RESULT_MEMORY             =  1            ; /**< Memory error */
	public static final int AndJFPDFEMB_RESULT_ERROR              =  2            ; /**< Undefined error */
	public static final int AndJFPDFEMB_RESULT_PASSWORD           =  3            ; /**< Password error */
	public static final int AndJFPDFEMB_RESULT_FORMAT             =  4            ; /**< Format error */
	public static final int AndJFPDFEMB_RESULT_FILE               =  5            ; /**< File error */
	public static final int AndJFPDFEMB_RESULT_PARAM              =  6            ; /**< Param can not use */
	public static final int AndJFPDFEMB_RESULT_STATUS             =  7            ; /**< Do Function state error */
	public static final int AndJFPDFEMB_RESULT_TOBECONTINUED      =  8            ; /**< To be continued */
	public static final int AndJFPDFEMB_RESULT_NOTFOUND           =  9            ; /**< Not found */
	
	//character sets
	public static final int AndJFPDFEMB_CHARSET_DEFAULT	= 0;					/**< ANSI */
	public static final int AndJFPDFEMB_CHARSET_GB		= 936;
	public static final int AndJFPDFEMB_CHARSET_BIG5	= 950;
	public static final int AndJFPDFEMB_CHARSET_JIS		= 932;
	public static final int AndJFPDFEMB_CHARSET_KOREA	= 949;
	public static final int AndJFPDFEMB_CHARSET_UNICODE	= 1200;

	//link types
	public static final int AndJFPDFEMB_LINK_PAGE	= 1;
	public static final int AndJFPDFEMB_LINK_URL	= 3;

	//reflow parse flags
	public static final int AndJFPDFEMB_REFLOW_PARSE_IMAGE		= 1;
	public static final int AndJFPDFEMB_REFLOW_PARSE_PAGEMODE	= 4;

	/**
	 * All members are static, so no instance is needed.
	 */
	private AndrJFPDFEMB() {//This class cannot be instantiated.
	}	

	static {
		// The native library loads once when the class initialises. Every native method below
		// depends on it.
		System.loadLibrary("AndrJFPDFEMB");
	}
	
	public	class	AndrJFPDFEMB_Point {
		public int x;
		public int y;
	}
	public	class	AndrJFPDFEMB_Rect {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}
	
	/**
	 * @description:	set Renderer to Start x Axis(From top-left corner).
	 *
	 * @param:			x		start x axis.
	 *
	 * @return:			null.
	 */
	public static native void	SetRenderStartX(final int x);

	/**
	 * @description:	set Renderer to Start y Axis(From top-left corner).
	 *
	 * @param:			y		start y axis.
	 *
	 * @return:			null.
	 */
	public static native void	SetRenderStartY(final int y);

	/**
	 * @description:	set the render width.
	 *
	 * @param:			x		render width.
	 *
	 * @return:			null.
	 */
	public static native void	SetRenderSizeX(final int x);

	public static native void	SetRenderSizeY(final int x);

	/**
	 *@param:			Renderer it from clock-wise, Rotate 90 degree.each time. The values of Rotate.
	 *					*0------------<[Rotate=0]no rotate
	 *           	*1------------<[Rotate=1]rotate 90  degree clock-wise.
	 *           	*2------------<[Rotate=2]rotate 180 degree clock-wise.
	 *          		*3------------<[Rotate=3]rotate 270 degree clock-wise.
	 */
	public static native void	SetRenderRotate(final int x);
	
	//Render flags.
	public static final int AndJFPDFEMB_RENDERFLAG_ANNOT 	=  1;		// Need to draw annotations. 
    public static final int AndJFPDFEMB_RENDERFLAG_LCD_TEXT = 2;		// Optimize for LCD displays. 
    public static final int AndJFPDFEMB_RENDERFLAG_BGR_STRIPE = 4; 	// Is BGR stripe.
    public static final int AndJFPDFEMB_RENDERFLAG_DROP_OBJECTS = 8;		// No draw images and annotations.
    
    public static native int	SetRenderFlags(final int flags);

    public static native int	GetRenderStartX();
	public static native int	GetRenderStartY();
	public static native int	GetRenderSizeX();
	public static native int	GetRenderSizeY();
	public static native int	GetRenderRotate();
	public static native int	GetRenderFlags();

	public static native int	GetPageSizeW();
	public static native int	GetPageSizeH();

	//init lib
	private static native int	InitNativeLib(int libmemorysize);
	public	static boolean	LibHaveInit = false;			//if had init, the the value is true.
	public	static boolean	DocumentHaveOPen = false;
	/**
	 * Calling this again destroys the native library before reinitialising it. LibHaveInit is set
	 * only when the native init returns 0.
	 */
	public static int	InitJFPDFEMBLib(int libmemorysize) {
		
		if (LibHaveInit == false) {
			int	err = InitNativeLib(libmemorysize);
			if (err == 0){
				LibHaveInit = true;
			}
			return err;
		}else
		{
			DestoryNativeLib();
			int	err = InitNativeLib(libmemorysize);
			if (err == 0){
				LibHaveInit = true;
			}
			return err;
		}
	}
	private static native void	DestoryNativeLib();
	public	static void DestoryJFPDFEMBLib()
	{
		if (LibHaveInit){
			DestoryNativeLib();
			LibHaveInit = false;
		}
	}
	
	/**
	 * Only one document is tracked. An open one is closed before loading, and if that close fails,
	 * -1 (AndJFPDFEMB_RESULT_AndrError) is returned without loading.
	 */
	public	static	int	StartLoadDocument(String filename, String password)			//load PDF file.
	{
		if (!DocumentHaveOPen)
		{
			int	err = nativeLoadDocument(filename, password);
			
			if (0 == err)
			{
				DocumentHaveOPen = true;
			}
			
			return	err;
		}else
		{
			if (0 == CloseDocument())
			{
				int err = nativeLoadDocument(filename, password);
				
				if (0 == err)
				{
					DocumentHaveOPen = true;
				}
				return	err;
			}
			return -1;
		}
	}
	private static native int	nativeLoadDocument(String filename, String password);//Load a PDF document, with an optional password.
	/**
	 * With no document open this returns 0 (success) without calling native code. The flag is
	 * cleared only when the native close succeeds.
	 */
	public	static int CloseDocument() {
		if (DocumentHaveOPen)
		{
			int err = nativeCloseDocument();
			if (0 == err)
			{
				DocumentHaveOPen = false;
			}
			return err;
		}else
		{
			return 0;
		}
		
	}
	public	static native int	nativeCloseDocument();                                          //Close the opened PDF

	public	static native int	LoadPage(int pageIndex);									//Load one page
	public	static native int	ClosePage();																//close one opened page
	public	static native int	StartParsePage();										//This function start to parse content of an opened page
	public	static native int	StartQuickDraw();										//start quick draw
	public	static native int	StartRenderPage();														//start one step render
	public	static native int	QuickDrawPartPage(int destLeft, int destTop, int destWidth, int destHeight, int[] aryPixels); //quick draw part of the page
	public	static native int	CreatDIB(int diB_Width, int diB_Height);				//This function creates the DIB.
	public	static native int	GetIntRGBData(int[] aryPixels);							//copy the DIB pixels into the array.
	public	static native int	GetPixelColorInt(int destLeft, int destTop);			//return the color of point.
	private	static native int 	GetDibBitmap(Bitmap dibitmap);
	public	static native int	GetDibWidth();			
	public	static native int 	GetDibHeight();
	public 	static native int	GetCurrentPageIndex();									// return current index of opened page
	public	static native int	GetPageCount();													// Return number of pages in current PDF document.
	public	static native byte[]	GetDocInfo(String infoType);					// return information of opened PDF.
	public	static native int	EstimatePageComplexity();								//return page complexity

	/**
	 * @description:	Checks whether the document can be opened without a password.
	 *
	 * @param:			filename	Full path
	 *
	 * @return:			If the file can be opened,function will returns 1; otherwise (for example, documents requiring a password),function will return 0.
	 */
	public static		int CanPrint(String filename)
	{
		// 1024*1024*16 = 16,777,216 bytes of library memory.
		int	libmemorysize = 1024*1024*16;
		// This reinitialises the shared native library and destroys it before returning. Any
		// document opened earlier through this class is no longer usable afterwards.
		int	err = InitJFPDFEMBLib(libmemorysize);
		if (err != 0){
			return 0;
		}
		int	nReturn = 0;
		do{

			//load document
			err = StartLoadDocument(filename, null);
			if (err == 0)
			{
				CloseDocument();
			}
			else
			{
				nReturn = 0;
				break;
			}
			nReturn = 1;
		} while (false);

		DestoryJFPDFEMBLib();
		return nReturn;
	}
	
	/**
	 * @description:	Returns the page count of a PDF file.
	 *
	 * @param:			filename	Full path
	 *
	 * @return:			If the file if failure,function will returns 0; otherwise the values will be pageCount.
	 */
	public static int	GetPageCount(String filename)
	{
		int	libmemorysize = 1024*1024*16;
		int	err = InitJFPDFEMBLib(libmemorysize);
		if (err != 0){
			return 0;
		}
		int	nReturn = 0;

		//load document
		err = StartLoadDocument(filename, null);
		if (err == 0)
		{
			// This calls the native no-argument overload, which counts pages of the document just
			// loaded.
			nReturn = GetPageCount();
			CloseDocument();
		}
		else
		{
			nReturn = 0;	
		}
		
		DestoryJFPDFEMBLib();

		return nReturn;
	}

	/**
	 * @description:			Renders one page and writes it as raw BGR rows.
	 *
	 * @param:			filename		Full path.
	 * @param:			page			Page_index.
	 * @param:			width			The pixel of the width.
	 * @param:			height			The pixel of the hegiht.   
	 * @param:			dst				The output file path.                             
	 *
	 * @return:			Success:return 0.
	 *        			Empty path, library, load or DIB failure:return 1.
	 *        			Invalid page index or page load failure:return 2.
	 *        			Zero width or height:return 3.
	 *        			Empty output path:return 4.
	 *        			Render failure:return 5.
	 *        			Write failure:return 6.
	 */
	public static int	makeImage(String filename, int page, int width, int height, String dst)
	{
		System.out.println("=========== makeImage ===========");
		System.out.println("makeImage PDFPath: " + filename);
		System.out.println("makeImage page: " + page);
		System.out.println("makeImage width: " + width);
		System.out.println("makeImage height: " + height);
		System.out.println("makeImage DstPath: " + dst);
		// The result stays 6 unless the render succeeds. It is set to 0 just before writing and
		// reset to 6 if writing throws.
		int	nReturn = 6;
		if (filename.length() == 0)		{
			nReturn = 1;
			System.out.println("makeImage 1");
			return nReturn;
		}
		if (page < 0)					{
			nReturn = 2;
			System.out.println("makeImage 2");
			return nReturn;
		}
		// Only zero is rejected here; the sizes are not otherwise checked.
		if (width == 0 || height == 0)	
		{
			nReturn = 3;
			System.out.println("makeImage 3");
			return nReturn;
		}
		if (dst.length() == 0)			
		{
			nReturn = 4;
			System.out.println("makeImage 4");
			return nReturn;
		}
		int	diBWidth = width;
		System.out.println("makeImage 5");
		
		FileOutputStream fos = null;
		do 
		{
			//initialize the library
			int	libmemorysize = 1024*1024*16;
			int	err = InitJFPDFEMBLib(libmemorysize);
			if (err != 0)
			{
				nReturn = 1;
				break;
			}
			System.out.println("makeImage 6");
			//load document
			err = StartLoadDocument(filename, null);
			if (err != 0)
			{
				System.out.println("makeImage StartLoadDocument err : " + err);
				DestoryJFPDFEMBLib();
				nReturn = 1;
				break;
			}
			System.out.println("makeImage 7");
			//check the page index against the page count
			int aPageMax = 0;
			aPageMax = GetPageCount();
			// Page indexes are zero-based, so valid values run from 0 to count - 1.
			if (page >= aPageMax)
			{
				//The page index is out of range.
				System.out.println("Err page >= aPageMax");
				CloseDocument();
				DestoryJFPDFEMBLib();
				return 2;
			}
			System.out.println("makeImage 8");
			//create the DIB with the requested width and height.
			err = CreatDIB(diBWidth, height);
			if (err != 0)
			{
				//DIB creation failure
				System.out.println("CreatDIB Err = " + err);
				CloseDocument();
				DestoryJFPDFEMBLib();
				return 1;
			}

			System.out.println("makeImage 9");
			err = LoadPage(page);
			if (err != 0)
			{
				System.out.println("LoadPage Err = " + err);
				//Read page contents inside the open PDF file failure
				CloseDocument();
				DestoryJFPDFEMBLib();
				return 2;
			}
			System.out.println("makeImage 10");

			int	aPdfW = GetPageSizeW();
			int	aPdfH = GetPageSizeH();
			int aRotate = 0;
			// Rotation is chosen so the page's long side runs along the target's long side. A
			// landscape page into a portrait target turns 90 degrees clockwise, and a portrait (or
			// square) page into a landscape target turns 270 degrees.
			if (aPdfW > aPdfH)
			{
				if (width < height)
				{
					aRotate = 1;
				}
			}
			else
			{
				if (width > height)
				{
					aRotate = 3;
				}
			}
			// Once the page is rotated its width and height trade places, so the fit calculation
			// below must use the swapped size.
			if (aRotate != 0)
			{
				int	aTemp = aPdfW;
				aPdfW = aPdfH;
				aPdfH = aTemp;
			}
			//Fit the page into the target size, keeping its aspect ratio and centering it.
			int	aTX = 0;
			int	aTY = 0;
			int	aTW = 0;
			int	aTH = 0;
			aTH = height;
			// The page is scaled to fill the target height first and falls back to filling the
			// width if that overflows, keeping the aspect ratio. For a 600x800 page into 300x300,
			// aTW = 300 * 600/800 = 225, which fits, so aTX = (300 - 225) / 2 = 37 and the page is
			// centred horizontally.
			aTW = (int) (height * ((double) aPdfW / (double) aPdfH));
			if (aTW > width)
			{
				aTW = width;
				aTH = (int) (width * ((double) aPdfH / (double) aPdfW));
				aTX = 0;
				aTY = (height - aTH) / 2;
			}
			else
			{
				aTY = 0;
				aTX = (width - aTW) / 2;
			}
			SetRenderStartX(aTX);
			SetRenderStartY(aTY);
			SetRenderSizeX(aTW);
			SetRenderSizeY(aTH);
			SetRenderRotate(aRotate);
			// These flags are separate bits, so adding them is the same as OR-ing them: 1 + 8 = 9.
			SetRenderFlags(AndJFPDFEMB_RENDERFLAG_ANNOT
							+ AndJFPDFEMB_RENDERFLAG_DROP_OBJECTS);

			System.out.println("StartRenderPage 前");
			err = StartRenderPage();
			if (err != 0) 
			{
				System.out.println("StartRenderPage Err = " + err);
				ClosePage();
				CloseDocument();
				DestoryJFPDFEMBLib();
				return 5;
			}

			System.out.println("makeImage 11");
			nReturn = 0;
			//write the file with FileOutPutStream.
			try {
				File dstFile = new File(dst);
				// An existing output file is removed first, so its old contents never survive past
				// the new data.
				if(dstFile.exists() == true){
					System.out.println("ファイル削除");
					dstFile.delete();
				}
				
				fos = new FileOutputStream(dstFile);
				// One row buffer holds 3 bytes per pixel and is reused for every row. The output
				// file has no header: it is height rows of width*3 bytes, each pixel written blue,
				// green, red.
				byte[]	rgbDataWrite = new byte[diBWidth * 3];
				for (int aCtY = 0; aCtY < height; ++aCtY)//write each row as BGR bytes.
				{
					int	aDtCt = 0;
					for (int aCtX = 0; aCtX < diBWidth; ++aCtX)
					{
						// Each pixel is read from the DIB at the same coordinates it will occupy
						// in the file. Pixels outside the centred render rectangle are read as
						// well.
						int	aRGB = GetPixelColorInt(aCtX, aCtY);
						rgbDataWrite[aDtCt++] = (byte)Color.blue(aRGB);
						rgbDataWrite[aDtCt++] = (byte)Color.green(aRGB);
						rgbDataWrite[aDtCt++] = (byte)Color.red(aRGB);
					}
					fos.write(rgbDataWrite);
				}
				
				fos.flush();

				System.out.println("書き出し 成功");
			} 
			catch (Exception e) 
			{
				System.out.println("makeImage err : " + e.getMessage());
				nReturn = 6;
			}
			// The stream is closed whether or not writing failed. Errors from close are ignored
			// and do not change the result.
			if(fos != null){
				System.out.println("fos close");
				try {
					fos.close();
				} 
				catch (Exception e) {}
			}

			System.out.println("makeImage 12");
			// Teardown runs in reverse order of setup: page, then document, then library.
			ClosePage();
			System.out.println("makeImage 13");
			CloseDocument();
			System.out.println("makeImage 14");
			DestoryJFPDFEMBLib();
			System.out.println("makeImage 成功");
		} 
		while (false);

		return nReturn;
	}
}
