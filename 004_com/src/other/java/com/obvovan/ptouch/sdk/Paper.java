package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.PaperSize;

import java.util.Arrays;
import java.util.List;

/**
 *
 * Paper object, which a receiver passes a paper size as a parameter and gets width, height, and/or some print positions, depending on the type of roulette.
 *
 */

class Paper {

    /**
     * A width/height of A7 paper
     */
    private static final int PAPER_WIDTH_A7    =  816;
    private static final int PAPER_HEIGHT_A7   = 1180;

    /**
     * A width/height of A6 paper
     */
    private static final int PAPER_WIDTH_A6    = 1152;
    private static final int PAPER_HEIGHT_A6   = 1660;

    /**
     * A width/height of A4 paper (300dpi)
     */
    private static final int PAPER_WIDTH_A4_300  = 2400;
    private static final int PAPER_HEIGHT_A4_300 = 3300;

    /**
     * A width/height of LETTER paper (300dpi)
     */
    private static final int PAPER_WIDTH_LETTER_300  = 2464;
    private static final int PAPER_HEIGHT_LETTER_300 = 3200;

    /**
     * A width/height of LEGAL(LEGAL11) paper (300dpi)
     */
    private static final int PAPER_WIDTH_LEGAL_300  = 2464;
    private static final int PAPER_HEIGHT_LEGAL_300 = 4100;

    /**
     * A width/height of A5 paper (300dpi)
     */
    private static final int PAPER_WIDTH_A5_300  = 1668;
    private static final int PAPER_HEIGHT_A5_300 = 2273;


    /**
     * Roulette Paper Roll Size
     */
    private static final int ROULETTE_PAPER_HEIGHT_A4_300  = 3177;

    private static final int ROULETTE_PAPER_HEIGHT_LETTER_300  = 2970;

    private static final int ROULETTE_PAPER_HEIGHT_LEGAL_300  = 3870;

    private static final int ROULETTE_PAPER_HEIGHT_A5_300  = 2150;

    /**
     * A width/height of A4 paper (200dpi)
     */
    private static final int PAPER_WIDTH_A4_200  = 1600;
    private static final int PAPER_HEIGHT_A4_200 = 2200;

    /**
     * A width/height of LETTER paper (200dpi)
     */
    private static final int PAPER_WIDTH_LETTER_200  = 1632;
    private static final int PAPER_HEIGHT_LETTER_200 = 2133;

    /**
     * A width/height of LEGAL(LEGAL11) paper (200dpi)
     */
    private static final int PAPER_WIDTH_LEGAL_200  = 1632;
    private static final int PAPER_HEIGHT_LEGAL_200 = 2733;

    /**
     * A width/height of A5 paper (200dpi)
     */
    private static final int PAPER_WIDTH_A5_200  = 1112;
    private static final int PAPER_HEIGHT_A5_200 = 1516;


    /**
     * Roulette Paper Roll Size
     */
    private static final int ROULETTE_PAPER_HEIGHT_A4_200  = 2118;

    private static final int ROULETTE_PAPER_HEIGHT_LETTER_200  = 1980;

    private static final int ROULETTE_PAPER_HEIGHT_LEGAL_200  = 2580;

    private static final int ROULETTE_PAPER_HEIGHT_A5_200  = 1434;


    /**
     * Maximum image area width
     */
    private static final int PAPER_MAX_SIZE_300  = PAPER_WIDTH_LETTER_300;
    private static final int PAPER_MAX_SIZE_200  = PAPER_WIDTH_LETTER_200;

    /**
     * If print layout has a line,Maximum printable line width(Vertical)
     */
    public static final int LINE_WIDTH_M9_MAX_300 = 328;
    public static final int LINE_WIDTH_M9_MAX_200 = 220;

    //  PJ Print START POSITION
    public static final int PRINT_START_POS_A4_300  = 0x0c;
    public static final int PRINT_START_POS_A4_200  = 0x08;
    public static final int PRINT_START_POS_LETTER_300 = 0x08;
    public static final int PRINT_START_POS_LETTER_200 = 0x06;
    public static final int PRINT_START_POS_LEGAL_300 = 0x08;
    public static final int PRINT_START_POS_LEGAL_200 = 0x06;

    //  PJ paper codes, as returned by getSetPaper
    public static final int PJ_A4_200 = 0;
    public static final int PJ_A4_300 = 1;
    public static final int PJ_LETTER_200 = 2;
    public static final int PJ_LETTER_300 = 3;
    public static final int PJ_LEGAL_200 = 4;
    public static final int PJ_LEGAL_300 = 5;


    /**
     * All size and margin fields are static, so every Paper instance shares them and the last
     * value written by any instance is what the others read.
     */
    private static  int width;
    private static  int height;
    private static  int leftMargin;
    private static  int rightMargin;
    private static  int topMargin;
    private static  int bottomMargin;
    private static  int printableAreaWidth;
    private static  int printableAreaHeight;
    private static  int setPaper;

    /**
     * List of additional paper size s
     */
    private List<PaperSize> additionalPaperList = Arrays.asList(PaperSize.A5);

    /**
     * Set a width for supported paper size.
     *
     * @param width
     * width
     */
    public void setWidth(int width) {
        Paper.width = width;
    }

    /**
     * Height used when the feed mode is end-of-page retract; sizes not listed fall back to the
     * last stored height.
     */
    private int getRouletteHeight(PaperSize size) {
        // Starting from the shared height means an unlisted size such as A5 returns the height set
        // by setHeight, not zero.
        int paperHeight = height;
        if (size == PaperSize.LETTER) {
            paperHeight = ROULETTE_PAPER_HEIGHT_LETTER_300;
            // Models PJ_522, PJ_562, PJ_622 and PJ_662 take the 200 dpi values; every other model,
            // including the default PJ_663, takes the 300 dpi values.
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                paperHeight = ROULETTE_PAPER_HEIGHT_LETTER_200;
            }
        } else if (size == PaperSize.LEGAL) {
            paperHeight = ROULETTE_PAPER_HEIGHT_LEGAL_300;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                paperHeight = ROULETTE_PAPER_HEIGHT_LEGAL_200;
            }
        } else if (size == PaperSize.A4) {
            paperHeight = ROULETTE_PAPER_HEIGHT_A4_300;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                paperHeight = ROULETTE_PAPER_HEIGHT_A4_200;
            }
        } else if (size == PaperSize.A6) {
            // A6 and A7 have no separate retract height, so in retract mode these sizes report
            // their full page heights, 1660 and 1180.
            paperHeight = PAPER_HEIGHT_A6;
        } else if (size == PaperSize.A7) {
            paperHeight = PAPER_HEIGHT_A7;
        }
        return paperHeight;
    }

    /**
     * Height used for every feed mode other than end-of-page retract; unlisted sizes fall back to
     * the last stored height.
     */
    private int getRollHeight(PaperSize size) {
        int paperHeight = height;
        if (size == PaperSize.LETTER) {
            paperHeight = PAPER_HEIGHT_LETTER_300;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                paperHeight = PAPER_HEIGHT_LETTER_200;
            }
        } else if (size == PaperSize.LEGAL) {
            paperHeight = PAPER_HEIGHT_LEGAL_300;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                paperHeight = PAPER_HEIGHT_LEGAL_200;
            }
        } else if (size == PaperSize.A4) {
            paperHeight = PAPER_HEIGHT_A4_300;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                paperHeight = PAPER_HEIGHT_A4_200;
            }
        } else if (size == PaperSize.A6) {
            paperHeight = PAPER_HEIGHT_A6;
        } else if (size == PaperSize.A7) {
            paperHeight = PAPER_HEIGHT_A7;
        }
        return paperHeight;
    }

    /**
     * Return a width of supported paper size passed as a parameter.
     *
     * @param size
     * Paper size
     * @return width
     */
    public int getWidth(PaperSize size) {
        // An unlisted size returns the width set by setWidth.
        int width = Paper.width;
        if (size == PaperSize.LETTER) {
            width = PAPER_WIDTH_LETTER_300;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                width = PAPER_WIDTH_LETTER_200;
            }
        } else if (size == PaperSize.LEGAL) {
            width = PAPER_WIDTH_LEGAL_300;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                width = PAPER_WIDTH_LEGAL_200;
            }
        } else if (size == PaperSize.A4) {
            width = PAPER_WIDTH_A4_300;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                width = PAPER_WIDTH_A4_200;
            }
        } else if (size == PaperSize.A6) {
            width = PAPER_WIDTH_A6;
        } else if (size == PaperSize.A7) {
            width = PAPER_WIDTH_A7;
        }
        return width;
    }

    /**
     * Set a height for supported paper size.
     *
     * @param height
     * height
     */
    public void setHeight(int height) {
        Paper.height = height;
    }

    /**
     * Return a height of supported paper size passed as a parameter.
     *
     * @param size
     * Paper size
     * @return height
     */
    public int getHeight(PaperSize size) {
        // Only end-of-page retract uses the shorter retract heights, for example LETTER at 300 dpi
        // gives 2970 here instead of 3200.
        int height;
        if(Parameter.mPjFeedMode == PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT) {
            // The height helpers fall back on the height set by setHeight.
            height = getRouletteHeight(size);
        } else {
            height = getRollHeight(size);
        }
        return height;
    }

    /**
     * Return a width of image area
     *
     *
     * @return width
     */
    public int getImageArea() {
        // The widest width, LETTER, sets the maximum image area: 2464 at 300 dpi or 1632 at 200
        // dpi.
        int width = PAPER_MAX_SIZE_300;
        if(Parameter.mPrinter==Model.PJ_522 ||
                Parameter.mPrinter==Model.PJ_562 ||
                Parameter.mPrinter==Model.PJ_622 ||
                Parameter.mPrinter==Model.PJ_662){
            width = PAPER_MAX_SIZE_200;
        }
        return width;
    }
    /**
     * Return if paper size is an additional paper size
     *
     * @param size
     * @return boolean
     */
    public boolean isAdditionalPaper(PaperSize size) {
        // The list holds only A5, so this is true for A5 alone; a null size gives false.
        if( additionalPaperList.indexOf(size)>-1)
            return true;
        return false;
    }

    /**
     * Return a width of is an additional paper size.If additionalPaperList supported.
     *
     * @return width
     */
    public int getAdditionalPaperWidth() {
        // Reads the size from Parameter, not from an argument, so Parameter.mPaperSize must be set
        // first.
        int width = Paper.width;
        if(isAdditionalPaper(Parameter.mPaperSize)) {
            if(Parameter.mPaperSize == PaperSize.A5) {
                // A5 is the only entry handled; any other size returns the width set by
                // setWidth.
                width = PAPER_WIDTH_A5_300;
                if(Parameter.mPrinter==Model.PJ_522 ||
                        Parameter.mPrinter==Model.PJ_562 ||
                        Parameter.mPrinter==Model.PJ_622 ||
                        Parameter.mPrinter==Model.PJ_662){
                    width = PAPER_WIDTH_A5_200;
                }
            }
        }
        return width;
    }
    private int getRollHeightOfAdditionalPaper() {
        // Every additional size gets the A5 height, which holds only while A5 is the sole entry in
        // the list.
        int paperHeight = height;
        if(isAdditionalPaper(Parameter.mPaperSize)) {
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                paperHeight = PAPER_HEIGHT_A5_200;
            } else {
                paperHeight = PAPER_HEIGHT_A5_300;
            }
        }
        return paperHeight;
    }

    private int getRouletteHeightOfAdditionalPaper() {
        int paperHeight = height;
        if(isAdditionalPaper(Parameter.mPaperSize)) {
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                paperHeight = ROULETTE_PAPER_HEIGHT_A5_200;
            } else {
                paperHeight = ROULETTE_PAPER_HEIGHT_A5_300;
            }
        }
        return paperHeight;
    }

    /**
     * Return a height of is an additional paper size.If additionalPaperList supported.
     *
     * @return height
     */
    public int getAdditionalPaperHeight() {
        // Uses the same feed mode rule as getHeight.
        int height;
        if(Parameter.mPjFeedMode == PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT) {
            height = getRouletteHeightOfAdditionalPaper();
        } else {
            height = getRollHeightOfAdditionalPaper();
        }
        return height;
    }

    /**
     * Return the PJ paper code (PJ_A4_200 ... PJ_LEGAL_300) for a paper size; other sizes use the LETTER code.
     *
     * @param size
     * @return Paper
     */
    public int getSetPaper(PaperSize size){
        // The literal codes match the PJ_ constants: 300 dpi models get the odd codes, and the
        // four 200 dpi models get the even codes one lower.
        if (size == PaperSize.A4) {
            setPaper = 1;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                setPaper = 0;
            }
        } else if (size == PaperSize.LETTER) {
            setPaper = 3;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                setPaper = 2;
            }
        } else if (size == PaperSize.LEGAL) {
            setPaper = 5;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                setPaper = 4;
            }
        } else {
            // Any size other than A4 or LEGAL, including A5, A6, A7 and null, is sent with the
            // LETTER code.
            setPaper = 3;
            if(Parameter.mPrinter==Model.PJ_522 ||
                    Parameter.mPrinter==Model.PJ_562 ||
                    Parameter.mPrinter==Model.PJ_622 ||
                    Parameter.mPrinter==Model.PJ_662){
                setPaper = 2;
            }
        }
        return setPaper;
    }

    /**
     * Set a left margin
     *
     * @param leftMargin
     * leftMargin
     */
    public void setLeftMargin(int leftMargin) {
        Paper.leftMargin = leftMargin;
    }

    /**
     * Return a left margin
     *
     * @return leftMargin
     */
    public int getLeftMargin() {
        return leftMargin;
    }

    /**
     * Set a right margin
     *
     * @param rightMargin
     * rightMargin
     */
    public void setRightMargin(int rightMargin) {
        Paper.rightMargin = rightMargin;
    }

    /**
     * Return a right margin
     *
     * @return rightMargin
     */
    public int getRightMargin() {
        return rightMargin;
    }

    /**
     * Set a top margin
     *
     * @param topMargin
     * topMargin
     */
    public void setTopMargin(int topMargin) {
        Paper.topMargin = topMargin;
    }

    /**
     * Return a top margin
     *
     * @return topMargin
     */
    public int getTopMargin() {
        return topMargin;
    }

    /**
     * Set a bottom margin
     *
     * @param bottomMargin
     * bottomMargin
     */
    public void setBottomMargin(int bottomMargin) {
        Paper.bottomMargin = bottomMargin;
    }

    /**
     * Return a bottom margin
     *
     * @return bottomMargin
     */
    public int getBottomMargin() {
        return bottomMargin;
    }

    /**
     * Set a printable area width
     *
     * @param printableAreaWidth
     * printableAreaWidth
     */
    public void setPrintableAreaWidth(int printableAreaWidth) {
        Paper.printableAreaWidth = printableAreaWidth;
    }

    /**
     * Return a printable area width
     *
     * @return printableAreaWidth
     */
    public int getPrintableAreaWidth() {
        return printableAreaWidth;
    }

    /**
     * Set a printable printable area height
     *
     * @param printableAreaHeight
     * printable Area Height
     */
    public void setPrintableAreaHeight(int printableAreaHeight) {
        Paper.printableAreaHeight = printableAreaHeight;
    }

    /**
     * Return a printable area height
     *
     * @return printableAreaHeight
     */
    public int getPrintableAreaHeight() {
        return printableAreaHeight;
    }

}
