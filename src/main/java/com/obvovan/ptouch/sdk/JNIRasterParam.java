/*
 * Gathers printer, image, custom-paper and print settings into plain public fields with no
 * behavior. Fields without an initializer start at 0, false or null.
 */
package com.obvovan.ptouch.sdk;

public class JNIRasterParam {
	/* printerInfo */
	public int portId;
	public int modelId;
	public int paperId;
	public int numberOfCopies;

	/* imageInfo */
	public int align;
	public int valign;
	public double scale;
	public boolean dashLine;
	public int marginLeft;
	public int marginTop;
	public int orientation;
	public boolean overwrite;
	public String savePrnPath;

	/* customPaperInfo */
	public int paperPosition;
	public int pjFeedMode;
	/**
	 * The custom paper sizes and feed start at 0, and the path starts as an empty string rather
	 * than null.
	 */
	public int customPaperWidth = 0;
	public int customPaperLength = 0;
	public int customFeed = 0;
	public String customPaperPath = "";

	/* printInfo */
	public int halftone;
	public int halfThresold;
	public boolean pjCarbon;
	public boolean peelMode;
	public int printMode;
	public boolean rotate180;
	public boolean mirrorPrint;
	public boolean isAutoCut;
	public boolean isCutAtEnd;
	/**
	 * These two flags default to true, unlike the other booleans.
	 */
	public boolean mode9 = true;
	public boolean isHalfCut;
	public boolean isSpecialTape;
	public int density;
	public int speed;
	public int rollPrinterCase;
	public boolean isHighRes;
	public boolean skipStatusCheck = true;
}
