/*
 * Renders one PDF page into a bitmap file sized for the chosen paper, and reports failures by
 * setting the shared printer result's error code instead of throwing. createPrnDataFromPDF first
 * checks the file, then picks the bitmap size by print mode. When the height is zero, it asks
 * getPDFSize for the page's dimensions to scale it. getPDFSize runs its own init, load, measure
 * and teardown sequence on the library.
 */
package com.obvovan.ptouch.sdk;

import com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB;

class PdfPrint {

    public void createPrnDataFromPDF(String PDFPath, BitmapData bitmapData,
            Paper paper, int pdfPageNo) {
        try {
            if (AndrJFPDFEMB.CanPrint(PDFPath) == 0) {
                Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
                return;
            }

            int pageCount = AndrJFPDFEMB.GetPageCount(PDFPath);
            if (pageCount == 0) {
                Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
                return;
            }

            // FIT_TO_PAPER uses the full paper size in dots; other modes use only the printable
            // image area.
            if (Printer.getUserPrinterInfo().printMode == PrinterInfo.PrintMode.FIT_TO_PAPER) {
                bitmapData.bitmapWidth = paper.mPaperWidthDot;
                bitmapData.bitmapHeight = paper.mPaperHeightDot;
            } else {
                bitmapData.bitmapWidth = paper.mImageAreaWidthDot;
                bitmapData.bitmapHeight = paper.mImageAreaHeightDot;
            }

            // No fixed height: derive it from the page's aspect ratio.
            if (bitmapData.bitmapHeight == 0) {
                PDFSize dMediaBox = getPDFSize(PDFPath, pdfPageNo - 1);
                // getPDFSize returns zeros on any failure, so a zero side means the page could not
                // be measured; this also guards the division below.
                if (dMediaBox.height == 0 || dMediaBox.width == 0) {
                    Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
                    return;
                }

                // Example: a width of 696 dots and a 595 by 842 page give 586032 / 595, about
                // 984.9, truncated to 984.
                bitmapData.bitmapHeight = (int) ((double) bitmapData.bitmapWidth
                        * dMediaBox.height / dMediaBox.width);
            }

            int flag = AndrJFPDFEMB.makeImage(PDFPath, pdfPageNo - 1,
                    bitmapData.bitmapWidth, bitmapData.bitmapHeight,
                    bitmapData.bitmapFile);
            // Any non-zero result from makeImage is reported as out of memory.
            if (flag != 0) {
                Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
            }

        } catch (OutOfMemoryError e) {
            // Catching OutOfMemoryError turns an oversized render into an error code.
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
        }
    }

    public class PDFSize {
        public int width = 0;
        public int height = 0;
    }

    /**
     * Returns 0 by 0 when the path is empty, the page index is negative or a library step fails;
     * each failure branch undoes only the completed steps, in reverse order.
     */
    private PDFSize getPDFSize(String PDFPath, int Page_Num) {
        final int MemorySize = 16777216;
        PDFSize dMediaBox = new PDFSize();
        if (PDFPath.length() == 0) {
            return (dMediaBox);
        }

        if (Page_Num < 0) {
            return (dMediaBox);
        }

        if (AndrJFPDFEMB.InitJFPDFEMBLib(MemorySize) != 0) {
            return (dMediaBox);
        }

        if (AndrJFPDFEMB.StartLoadDocument(PDFPath, null) != 0) {
            AndrJFPDFEMB.DestoryJFPDFEMBLib();
            return (dMediaBox);
        }

        if (AndrJFPDFEMB.LoadPage(Page_Num) != 0) {
            AndrJFPDFEMB.CloseDocument();
            AndrJFPDFEMB.DestoryJFPDFEMBLib();
            return (dMediaBox);
        }
        // Sizes are read while the page is still loaded, before closing the page, document and
        // library.
        dMediaBox.width = AndrJFPDFEMB.GetPageSizeW();
        dMediaBox.height = AndrJFPDFEMB.GetPageSizeH();
        AndrJFPDFEMB.ClosePage();
        AndrJFPDFEMB.CloseDocument();
        AndrJFPDFEMB.DestoryJFPDFEMBLib();
        return (dMediaBox);
    }


}
