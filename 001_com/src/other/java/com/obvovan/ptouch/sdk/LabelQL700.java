/*
 * Holds the geometry for each size in LabelInfo.QL700 and sets it for printing. setLabel writes
 * the fields inherited from LabelParam, then mirrors them into static Parameter fields. The
 * constructor and setCutOption mirror their values into Parameter the same way, so the last call
 * from any instance decides the shared settings. getLabelNameIndex maps a width and length back to
 * the ordinal that setLabel takes, either from plain values or from a status byte array.
 */
package com.obvovan.ptouch.sdk;

/**
 * LabelQL700 class is for QL-700 printer only<br/>
 * Set desired label properties using setLabel() method
 * 
 */
public class LabelQL700 extends LabelParam {
	
	/**
	 * The head pin count goes into a static Parameter field, so it is shared by all label objects.
	 * Every size in setLabel has imageAreaWidth plus both pin offsets equal to this 720.
	 */
	public LabelQL700 () {
		headPinNum = 720; 
		Parameter.mHeadPinNum = headPinNum;
	}
	
	/**
	 * This method is for setting auto cut option.<br/>
	 * The option is for choosing if the tape only come out when printing or 
	 * the tape comes out and then cuts automatically<br/>
	 * 
	 * @param autoCut auto cut option
	 * @param endCut end cut option
	 */
	public void setCutOption(boolean autoCut,boolean endCut) {
		// The cut flags are stored on the object and also copied into static Parameter fields that
		// every instance shares.
		isAutoCut = autoCut;
		isEndCut = endCut;
		Parameter.mIsAutoCut = isAutoCut;
		Parameter.mIsEndCut = isEndCut;
	}
	
	/**
	 * setLabel method is needed for print<br/>
	 * This method set desired label size
	 * 
	 * @param index select size for the printer
	 * 
	 */
	public void setLabel(int index){
		// index is an ordinal of LabelInfo.QL700, so it follows the enum's declaration order, not
		// the order of the cases below. A value below 0 or at or above values().length throws
		// ArrayIndexOutOfBoundsException before any field changes.
		LabelInfo.QL700 labelsize = LabelInfo.QL700.values()[index];
		switch (labelsize){
			// Sizes with a fixed length use labelType 11 and give labelLength and imageAreaLength
			// real values. The continuous sizes further down use labelType 10 and length 0.
			case W17H54:
				labelWidth = 17;
				labelLength = 54;
				paperWidth = 17;
				paperLength = 54;
				imageAreaWidth = 165;
				// Width adds up across the head: 165 image pins plus 555 left plus 0 right equals
				// 720. Every case keeps the same sum, for example 696 + 12 + 12 for 62 mm.
				imageAreaLength = 566;
				pinOffsetLeft = 555;
				pinOffsetRight = 0;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W17H87:
				labelWidth = 17;
				labelLength = 87;
				paperWidth = 17;
				paperLength = 87;
				imageAreaWidth = 165;
				imageAreaLength = 956;
				pinOffsetLeft = 555;
				pinOffsetRight = 0;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W23H23:
				labelWidth = 23;
				labelLength = 23;
				paperWidth = 23;
				paperLength = 23;
				imageAreaWidth = 236;
				imageAreaLength = 202;
				pinOffsetLeft = 442;
				pinOffsetRight = 42;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W29H42:
				labelWidth = 29;
				labelLength = 42;
				paperWidth = 29;
				paperLength = 42;
				imageAreaWidth = 306;
				imageAreaLength = 425;
				pinOffsetLeft = 408;
				pinOffsetRight = 6;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W29H90:
				labelWidth = 29;
				labelLength = 90;
				paperWidth = 29;
				paperLength = 90;
				imageAreaWidth = 306;
				imageAreaLength = 991;
				pinOffsetLeft = 408;
				pinOffsetRight = 6;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W38H90:
				labelWidth = 38;
				labelLength = 90;
				paperWidth = 38;
				paperLength = 90;
				imageAreaWidth = 413;
				// Shares the 991 image length of W29H90 because both labels are 90 long; only the
				// width and offsets differ.
				imageAreaLength = 991;
				pinOffsetLeft = 295;
				pinOffsetRight = 12;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W39H48:
				labelWidth = 39;
				labelLength = 48;
				paperWidth = 39;
				paperLength = 48;
				imageAreaWidth = 425;
				imageAreaLength = 495;
				pinOffsetLeft = 289;
				pinOffsetRight = 6;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W52H29:
				labelWidth = 52;
				labelLength = 29;
				paperWidth = 52;
				paperLength = 29;
				imageAreaWidth = 578;
				imageAreaLength = 271;
				pinOffsetLeft = 142;
				pinOffsetRight = 0;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W62H29:
				labelWidth = 62;
				labelLength = 29;
				paperWidth = 62;
				paperLength = 29;
				imageAreaWidth = 696;
				imageAreaLength = 271;
				pinOffsetLeft = 12;
				pinOffsetRight = 12;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W60H86:
				labelWidth = 60;
				labelLength = 87;
				paperWidth = 60;
				paperLength = 87;
				imageAreaWidth = 672;
				imageAreaLength = 976;
				pinOffsetLeft = 24;
				pinOffsetRight = 24;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			case W62H100:
				labelWidth = 62;
				labelLength = 100;
				paperWidth = 62;
				paperLength = 100;
				imageAreaWidth = 696;
				imageAreaLength = 1109;
				pinOffsetLeft = 12;
				pinOffsetRight = 12;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 11;
				break;
			// The continuous sizes start here. Their labelLength, paperLength and imageAreaLength
			// are all 0, which getLabelNameIndex matches as length 0.
			case W12:
				labelWidth = 12;
				labelLength = 0;
				paperWidth = 12;
				paperLength = 0;
				imageAreaWidth = 106;
				imageAreaLength = 0;
				pinOffsetLeft = 585;
				pinOffsetRight = 29;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 10;
				break;
			case W29:
				labelWidth = 29;
				labelLength = 0;
				paperWidth = 29;
				paperLength = 0;
				imageAreaWidth = 306;
				imageAreaLength = 0;
				pinOffsetLeft = 408;
				pinOffsetRight = 6;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 10;
				break;
			case W38:
				labelWidth = 38;
				labelLength = 0;
				paperWidth = 38;
				paperLength = 0;
				imageAreaWidth = 413;
				imageAreaLength = 0;
				pinOffsetLeft = 295;
				pinOffsetRight = 12;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 10;
				break;
			case W50:
				labelWidth = 50;
				labelLength = 0;
				paperWidth = 50;
				paperLength = 0;
				imageAreaWidth = 554;
				imageAreaLength = 0;
				pinOffsetLeft = 154;
				pinOffsetRight = 12;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 10;
				break;
			case W54:
				labelWidth = 54;
				labelLength = 0;
				paperWidth = 54;
				paperLength = 0;
				imageAreaWidth = 590;
				imageAreaLength = 0;
				pinOffsetLeft = 130;
				pinOffsetRight = 0;
				// Unlike every other size, W54 uses a physicalOffsetX of 23 rather than 18.
				physicalOffsetX = 23;
				physicalOffsetY = 35;
				labelType = 10;
				break;
			case W62:
				labelWidth = 62;
				labelLength = 0;
				paperWidth = 62;
				paperLength = 0;
				imageAreaWidth = 696;
				imageAreaLength = 0;
				pinOffsetLeft = 12;
				pinOffsetRight = 12;
				physicalOffsetX = 18;
				physicalOffsetY = 35;
				labelType = 10;
				break;
			// Every QL700 constant has its own case, so this branch is not reached and all eleven
			// fields are always overwritten.
			default:
				break;
		}
		
		// Copying happens after the switch, so Parameter always receives one consistent set of
		// values from a single size.
		Parameter.mLabelWidth = labelWidth;
		Parameter.mLabelLength = labelLength;
		Parameter.mPaperWidth = paperWidth;
		Parameter.mPaperLength = paperLength;
		Parameter.mImageAreaWidth = imageAreaWidth;
		Parameter.mImageAreaLength = imageAreaLength;
		Parameter.mPinOffsetLeft = pinOffsetLeft;
		Parameter.mPinOffsetRight = pinOffsetRight;
		Parameter.mPhysicalOffsetX = physicalOffsetX;
		Parameter.mPhysicalOffsetY = physicalOffsetY;
		Parameter.mLabelType = labelType;
	}
	
	/**
	 * Get label name index by Label W/H.
	 * If the label size doesn't exist in the define of class QL700, return value is -1
	 * 
	 * @param width Label Width
	 * @param length Label Length
	 * @return Label name index
	 */
	
	public int getLabelNameIndex(int width, int length){
		// Stays -1 unless one of the exact pairs below matches. The pairs are all distinct, so
		// their order does not affect the result.
		int labelNameIndex = -1;
		if ((width == 17) && (length == 54)) {
			labelNameIndex = LabelInfo.QL700.W17H54.ordinal();
		} else if ((width == 17) && (length == 87)) {
			labelNameIndex = LabelInfo.QL700.W17H87.ordinal();
		} else if ((width == 23) && (length == 23)) {
			labelNameIndex = LabelInfo.QL700.W23H23.ordinal();
		} else if ((width == 29) && (length == 42)) {
			labelNameIndex = LabelInfo.QL700.W29H42.ordinal();
		} else if ((width == 29) && (length == 90)) {
			labelNameIndex = LabelInfo.QL700.W29H90.ordinal();
		} else if ((width == 38) && (length == 90)) {
			labelNameIndex = LabelInfo.QL700.W38H90.ordinal();
		} else if ((width == 39) && (length == 48)) {
			labelNameIndex = LabelInfo.QL700.W39H48.ordinal();
		} else if ((width == 52) && (length == 29)) {
			labelNameIndex = LabelInfo.QL700.W52H29.ordinal();
		} else if ((width == 62) && (length == 29)) {
			labelNameIndex = LabelInfo.QL700.W62H29.ordinal();
		} else if ((width == 62) && (length == 100)) {
			labelNameIndex = LabelInfo.QL700.W62H100.ordinal();
		} else if ((width == 12) && (length == 0)) {
			labelNameIndex = LabelInfo.QL700.W12.ordinal();
		} else if ((width == 29) && (length == 0)) {
			labelNameIndex = LabelInfo.QL700.W29.ordinal();
		} else if ((width == 38) && (length == 0)) {
			labelNameIndex = LabelInfo.QL700.W38.ordinal();
		} else if ((width == 50) && (length == 0)) {
			labelNameIndex = LabelInfo.QL700.W50.ordinal();
		} else if ((width == 54) && (length == 0)) {
			labelNameIndex = LabelInfo.QL700.W54.ordinal();
		} else if ((width == 62) && (length == 0)) {
			labelNameIndex = LabelInfo.QL700.W62.ordinal();
		} else if ((width == 60) && (length == 86)) {
			labelNameIndex = LabelInfo.QL700.W60H86.ordinal();
		}
		
		return labelNameIndex;
	}
	
	/** Label width and length are read from bytes 10 and 17 of the printer status. */
	public int getLabelNameIndex(byte[] statusBytes) {
		// The array must have at least 18 elements, or this throws ArrayIndexOutOfBoundsException.
		// Each byte widens to int with sign, and every width and length in the table (at most 100)
		// passes through unchanged.
		return getLabelNameIndex(statusBytes[10],statusBytes[17]);
	}
}
