/*
 * Renders one page of a PDF into the image file named by BitmapData using an embedded PDF library.
 * createPrnDataFromPDF checks that the file can be printed and has pages, takes the bitmap size
 * from the paper's image area, asks getPDFSize for the page size when the paper gives no height,
 * then renders. Each failure sets Printer.mResult.errorCode and returns false.
 */
package com.obvovan.ptouch.sdk;

public class PdfPrint {
	/**
	 * Create a print image file from a PDF page
	 * @param filePath   PDF file path
	 * @param bitmapData BitmapData
	 * @param paper      label parameters
	 * @param numPage    page number to print (1-based)
	 * @return true on success
	 */
	public boolean createPrnDataFromPDF(String filePath, BitmapData bitmapData, Paper paper, int numPage) {
		try {
			// A zero from CanPrint or GetPageCount is treated as an unsupported file.
			if (com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.CanPrint(filePath) == 0) {
				Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
				return false;
			}
			int nCount = 0;
			if ((nCount = com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.GetPageCount(filePath)) == 0) {
				Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
				return false;
			}

			bitmapData.bitmapWidth = paper.mImageAreaWidth;
			bitmapData.bitmapHeight = paper.mImageAreaHeight;

			// A zero image-area height means the length is free, so it is derived from the page's
			// aspect ratio.
			if (bitmapData.bitmapHeight == 0) {

				PDFSize size = new PDFSize();
				size = getPDFSize(filePath, numPage - 1);

				// getPDFSize returns 0 x 0 on any of its failures, which is reported here as out
				// of memory.
				if (size.height == 0 || size.width == 0) {
					Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
					return false;
				} else {
					// For a width of 600 and a 612 x 792 page, the height is 600 * 792 / 612 =
					// 776.47, truncated to 776.
					bitmapData.bitmapHeight = (int) ((double) bitmapData.bitmapWidth * ((double) size.height / (double) size.width));
				}
			}

			// PDFを画像化する
			int res;
			res = com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.makeImage(
					filePath, numPage - 1, bitmapData.bitmapWidth,
					bitmapData.bitmapHeight,
					bitmapData.bitmapFile);

			if (res != 0) { // メモリ不足
				Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				return false;
			}
		} catch (OutOfMemoryError ex) {
			// Only OutOfMemoryError is caught; other throwables pass to the caller.
			Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
			return false;
		}
		return true;
	}


	public class PDFSize {
		public int width = 0;
		public int height = 0;
	}

	/**
	 * PDFファイルの長さ幅を取得して戻します
	 *
	 * @param PDFPath String  PDFファイルパス
	 * @param page    int     PDFのページ数
	 * @return PDFSize クラスを戻します
	 */
	private PDFSize getPDFSize(String PDFPath, int page) {
		// Both fields start at 0, so every early return below yields a 0 x 0 size.
		PDFSize pdfSize = new PDFSize();
		int res;

		//引数のcheckを行う
		if (PDFPath.length() == 0) {
			return pdfSize;
		}

		if (page < 0) {
			return pdfSize;
		}

		// 16 MiB of working memory handed to the library's init.
		int LIB_MEM_SIZE = (1024 * 1024 * 16);
		//1 JNIライブラリを初期化する
		if (com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.InitJFPDFEMBLib(LIB_MEM_SIZE) != 0) {
			return pdfSize;
		}
		//2 PDFファイルを開く
		res = com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.StartLoadDocument(PDFPath, null);
		// Each failure path releases what was opened, in reverse order, before returning.
		if (res != 0) {
			//4 立ち上げたPDFライブラリを閉じる
			com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.DestoryJFPDFEMBLib();

			return pdfSize;
		}

		//PDFを読み込む
		res = com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.LoadPage(page);
		if (res != 0) {
			//PDFを閉じる
			com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.CloseDocument();

			//4 立ち上げたPDFライブラリを閉じる
			com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.DestoryJFPDFEMBLib();
			return pdfSize;
		}

		// The size is read while the page is loaded; page, document and library are then closed in
		// turn.
		pdfSize.width = com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.GetPageSizeW();
		pdfSize.height = com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.GetPageSizeH();

		//PDFが開かれているなら閉じる
		com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.ClosePage();

		//3 開いているPDFファイルを閉じる
		com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.CloseDocument();

		//4 立ち上げたPDFライブラリを閉じる
		com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB.DestoryJFPDFEMBLib();
		return pdfSize;
	}


}
