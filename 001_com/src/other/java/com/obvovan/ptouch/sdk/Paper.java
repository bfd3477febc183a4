package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.Model;

/**
 * Paper size, margin and printable area information.
 *
 */
class Paper {

	// PJ portrait A7 paper width
	private static final int PAPER_WIDTH_A7 = 816;
	// PJ portrait A7 paper height
	private static final int PAPER_HEIGHT_A7 = 1180;

	// PJ portrait A6 paper width
	private static final int PAPER_WIDTH_A6 = 1152;
	// PJ portrait A6 paper height
	private static final int PAPER_HEIGHT_A6 = 1660;

	// PJ portrait A4 300dpi paper width
	private static final int PAPER_WIDTH_A4_300 = 2400;
	// PJ portrait A4 300dpi paper height
	private static final int PAPER_HEIGHT_A4_300 = 3300;

	// PJ portrait LETTER 300dpi paper width
	private static final int PAPER_WIDTH_LETTER_300 = 2464;
	// PJ portrait LETTER 300dpi paper height 
	private static final int PAPER_HEIGHT_LETTER_300 = 3200;

	// PJ portrait LEGAL 300dpi paper width
	private static final int PAPER_WIDTH_LEGAL_300 = 2464;
	// PJ portrait LEGAL 300dpi paper height
	private static final int PAPER_HEIGHT_LEGAL_300 = 4100;

	// PJ portrait A4 200dpi paper width
	private static final int PAPER_WIDTH_A4_200 = 1600;
	// PJ portrait A4 200dpi paper height
	private static final int PAPER_HEIGHT_A4_200 = 2200;

	// PJ portrait LETTER 200dpi paper width
	private static final int PAPER_WIDTH_LETTER_200 = 1632;
	// PJ portrait LETTER 200dpi paper height
	private static final int PAPER_HEIGHT_LETTER_200 = 2133;

	// PJ portrait LEGAL 200dpi paper width
	private static final int PAPER_WIDTH_LEGAL_200 = 1632;
	// PJ portrait LEGAL 200dpi paper height
	private static final int PAPER_HEIGHT_LEGAL_200 = 2733;

	// PJ portrait M9 300dpi line maximum print length
	public static final int LINE_WIDTH_M9_MAX_300 = 328;
	// PJ portrait M9 200dpi line maximum print length
	public static final int LINE_WIDTH_M9_MAX_200 = 220;

	// PJ portrait A4 300dpi print start position
	public static final int PRINT_START_POS_A4_300 = 12;
	// PJ portrait A4 200dpi print start position
	public static final int PRINT_START_POS_A4_200 = 8;
	// PJ portrait LETTER 300dpi print start position
	public static final int PRINT_START_POS_LETTER_300 = 8;
	// PJ portrait LETTER 200dpi print start position
	public static final int PRINT_START_POS_LETTER_200 = 6;
	// PJ portrait LEGAL 300dpi print start position
	public static final int PRINT_START_POS_LEGAL_300 = 8;
	// PJ portrait LEGAL 200dpi print start position
	public static final int PRINT_START_POS_LEGAL_200 = 6;

	// PJ portrait A4 200dpi paper
	public static final int PJ_A4_200 = 0;
	// PJ portrait A4 300dpi paper
	public static final int PJ_A4_300 = 1;
	// PJ portrait LETTER 200dpi paper
	public static final int PJ_LETTER_200 = 2;
	// PJ portrait LETTER 300dpi paper
	public static final int PJ_LETTER_300 = 3;
	// PJ portrait LEGAL 200dpi paper
	public static final int PJ_LEGAL_200 = 4;
	// PJ portrait LEGAL 300dpi paper
	public static final int PJ_LEGAL_300 = 5;

	// Paper width 
	private static int width;
	// Paper height
	private static int height;

	// Left margin
	private static int leftMargin;
	// Right margin
	private static int rightMargin;
	// Top margin
	private static int topMargin;
	// Bottom margin
	private static int bottomMargin;

	// Printable area width
	private static int printableAreaWidth;
	// Printable area height
	private static int printableAreaHeight;

	// Paper setting type
	private static int setPaper;

	/** Paper width
	 * @param width
	 */
	public void setWidth(int width) {
		// Every size field in this class is static, so all Paper instances share one value, and a
		// set on one is seen by all.
		Paper.width = width;
	}

	/**
	 * Get the paper width.
	 * @param paperSize
	 */
	public int getWidth(PrinterInfo.PaperSize paperSize) {
		int width = Paper.width;

		// The PJ_562 and PJ_662 use the 200dpi tables, and every other model uses the 300dpi
		// tables.
		if (paperSize == PrinterInfo.PaperSize.LETTER) {
			width = PAPER_WIDTH_LETTER_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				width = PAPER_WIDTH_LETTER_200;
			}
		} else if (paperSize == PrinterInfo.PaperSize.LEGAL) {
			width = PAPER_WIDTH_LEGAL_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				width = PAPER_WIDTH_LEGAL_200;
			}
		} else if (paperSize == PrinterInfo.PaperSize.A4) {
			width = PAPER_WIDTH_A4_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				width = PAPER_WIDTH_A4_200;
			}
		} else if (paperSize == PrinterInfo.PaperSize.A6) {
			width = PAPER_WIDTH_A6;
		} else if (paperSize == PrinterInfo.PaperSize.A7) {
			// For example, for A7 the returned width is 816, and the stored custom width is kept
			// for later CUSTOM calls.
			width = PAPER_WIDTH_A7;		
		} else if (paperSize == PrinterInfo.PaperSize.CUSTOM) {
			// Custom size keeps the width set by setWidth.
		}

		return width;

	}

	/**
	 * Paper height.
	 * @param height
	 */
	public void setHeight(int height) {
		Paper.height = height;
	}
	
	/** Get the paper height.
	 * @param paperSize
	 */
	public int getHeight(PrinterInfo.PaperSize paperSize) {
		int height = Paper.height;

		//Set the paper height.
		if (paperSize == PrinterInfo.PaperSize.LETTER) {
			height = PAPER_HEIGHT_LETTER_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				height = PAPER_HEIGHT_LETTER_200;
			}
		} else if (paperSize == PrinterInfo.PaperSize.LEGAL) {
			height = PAPER_HEIGHT_LEGAL_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				height = PAPER_HEIGHT_LEGAL_200;
			}
		} else if (paperSize == PrinterInfo.PaperSize.A4) {
			height = PAPER_HEIGHT_A4_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				height = PAPER_HEIGHT_A4_200;
			}
		} else if (paperSize == PrinterInfo.PaperSize.A6) {
			height = PAPER_HEIGHT_A6;
		} else if (paperSize == PrinterInfo.PaperSize.A7) {
			height = PAPER_HEIGHT_A7;		
		} else if (paperSize == PrinterInfo.PaperSize.CUSTOM) {
			// Custom size keeps the height set by setHeight.
		}

		return height;

	}

	/** Get the paper size setting.
	 * @param paperSize
	 */
	public int getSetPaper(PrinterInfo.PaperSize paperSize) {

		// Set the paper setting type.
		if (paperSize == PrinterInfo.PaperSize.A4) {
			setPaper = PJ_A4_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				setPaper = PJ_A4_200;
			}
		} else if (paperSize == PrinterInfo.PaperSize.LETTER) {
			setPaper = PJ_LETTER_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				setPaper = PJ_LETTER_200;
			}
		} else if (paperSize == PrinterInfo.PaperSize.LEGAL) {
			setPaper = PJ_LEGAL_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				setPaper = PJ_LEGAL_200;				
			}
		} else if (paperSize == PrinterInfo.PaperSize.CUSTOM) {
			// A custom size is sent with the Letter code for the printer's resolution.
			setPaper = PJ_LETTER_300;
			if (Parameter.mPrinter == Model.PJ_562 || Parameter.mPrinter == Model.PJ_662) {
				setPaper = PJ_LETTER_200;				
			}
		}

		return setPaper;

	}

	/** Set the left margin.
	 * @param leftMargin
	 */
	public void setLeftMargin(int leftMargin) {
		// Margins and the printable area are only stored and read back here, with no range check
		// against the paper size.
		Paper.leftMargin = leftMargin;
	}

	/** Get the left margin.
	 */
	public int getLeftMargin() {
		return Paper.leftMargin;
	}

	/** Set the right margin.
	 * @param rightMargin
	 */
	public void setRightMargin(int rightMargin) {
		Paper.rightMargin = rightMargin;
	}

	/** Get the right margin.
	 */
	public int getRightMargin() {
		return Paper.rightMargin;
	}

	/** Set the top margin.
	 * @param topMargin
	 */
	public void setTopMargin(int topMargin) {
		Paper.topMargin = topMargin;
	}

	/** Get the top margin.
	 */
	public int getTopMargin() {
		return Paper.topMargin;
	}

	/** Set the bottom margin.
	 * @param bottomMargin
	 */
	public void setBottomMargin(int bottomMargin) {
		Paper.bottomMargin = bottomMargin;
	}

	/** Get the bottom margin.
	 */
	public int getBottomMargin() {
		return Paper.bottomMargin;
	}

	/** Set the printable area width.
	 * @param printableAreaWidth
	 */
	public void setPrintableAreaWidth(int printableAreaWidth) {
		Paper.printableAreaWidth = printableAreaWidth;
	}

	/** Get the printable area width.
	 */
	public int getPrintableAreaWidth() {
		return Paper.printableAreaWidth;
	}

	/** Set the printable area height.
	 * @param printableAreaHeight
	 */
	public void setPrintableAreaHeight(int printableAreaHeight) {
		Paper.printableAreaHeight = printableAreaHeight;
	}

	/** Get the printable area height.
	 */
	public int getPrintableAreaHeight() {
		return Paper.printableAreaHeight;
	}

}
