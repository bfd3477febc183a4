/*
 * Configures label geometry for a print head with 720 pins and publishes every value to the static
 * fields of Parameter, which serve as shared global state. setLabel turns an enum ordinal into
 * widths, lengths, pin offsets and a label type. getLabelNameIndex does the reverse lookup, from a
 * width and length pair or from a status byte array, so its result can be passed back into
 * setLabel. Each setter writes the inherited instance fields first and then copies them into
 * Parameter.
 */
package com.obvovan.ptouch.sdk;

public class LabelQL700 extends LabelParam {

	/**
	 * The pin count is stored both locally and in Parameter so that code reading the static copy
	 * sees the same head width as this instance.
	 */
	public LabelQL700() {
		headPinNum = 720;
		Parameter.mHeadPinNum = headPinNum;
	}

	@Override
	public void setCutOption(boolean auto_cut, boolean end_cut) {
		// Both flags are mirrored into Parameter; the instance fields alone would not reach code
		// that reads the static state.
		isAutoCut = auto_cut;
		isEndCut = end_cut;
		Parameter.mIsAutoCut = isAutoCut;
		Parameter.mIsEndCut = isEndCut;
	}

	@Override
	public void setLabel(int labelNameIndex) {
		// An index outside the enum's range, such as the -1 that getLabelNameIndex returns when
		// nothing matches, throws ArrayIndexOutOfBoundsException here before any field changes.
		LabelInfo.QL700 qlLabel = LabelInfo.QL700.values()[labelNameIndex];
		// In every case, pinOffsetLeft + imageAreaWidth + pinOffsetRight equals the 720 head pins,
		// for example 289 + 425 + 6 for W39H48. Entries with labelLength 0 have imageAreaLength 0
		// and labelType 10, and every entry with a nonzero length uses labelType 11.
		switch (qlLabel) {
		case W62:
			labelWidth = 62; labelLength = 0; imageAreaWidth = 696; imageAreaLength = 0; pinOffsetLeft = 12; pinOffsetRight = 12; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 10;
			break;
		case W62H29:
			labelWidth = 62; labelLength = 29; imageAreaWidth = 696; imageAreaLength = 271; pinOffsetLeft = 12; pinOffsetRight = 12; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		case W39H48:
			labelWidth = 39; labelLength = 48; imageAreaWidth = 425; imageAreaLength = 495; pinOffsetLeft = 289; pinOffsetRight = 6; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		case W38H90:
			labelWidth = 38; labelLength = 90; imageAreaWidth = 413; imageAreaLength = 991; pinOffsetLeft = 295; pinOffsetRight = 12; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		case W38:
			labelWidth = 38; labelLength = 0; imageAreaWidth = 413; imageAreaLength = 0; pinOffsetLeft = 295; pinOffsetRight = 12; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 10;
			break;
		case W52H29:
			labelWidth = 52; labelLength = 29; imageAreaWidth = 578; imageAreaLength = 271; pinOffsetLeft = 142; pinOffsetRight = 0; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		case W62H100:
			labelWidth = 62; labelLength = 100; imageAreaWidth = 696; imageAreaLength = 1109; pinOffsetLeft = 12; pinOffsetRight = 12; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		case W54:
			// W54 is the only entry whose physicalOffsetX is 23 instead of 18.
			labelWidth = 54; labelLength = 0; imageAreaWidth = 590; imageAreaLength = 0; pinOffsetLeft = 130; pinOffsetRight = 0; physicalOffsetX = 23; physicalOffsetY = 35;
			labelType = 10;
			break;
		case W17H54:
			labelWidth = 17; labelLength = 54; imageAreaWidth = 165; imageAreaLength = 566; pinOffsetLeft = 555; pinOffsetRight = 0; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		case W29:
			labelWidth = 29; labelLength = 0; imageAreaWidth = 306; imageAreaLength = 0; pinOffsetLeft = 408; pinOffsetRight = 6; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 10;
			break;
		case W29H42:
			labelWidth = 29; labelLength = 42; imageAreaWidth = 306; imageAreaLength = 425; pinOffsetLeft = 408; pinOffsetRight = 6; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		case W29H90:
			labelWidth = 29; labelLength = 90; imageAreaWidth = 306; imageAreaLength = 991; pinOffsetLeft = 408; pinOffsetRight = 6; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		case W12:
			labelWidth = 12; labelLength = 0; imageAreaWidth = 106; imageAreaLength = 0; pinOffsetLeft = 585; pinOffsetRight = 29; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 10;
			break;
		case W17H87:
			labelWidth = 17; labelLength = 87; imageAreaWidth = 165; imageAreaLength = 956; pinOffsetLeft = 555; pinOffsetRight = 0; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		case W50:
			labelWidth = 50; labelLength = 0; imageAreaWidth = 554; imageAreaLength = 0; pinOffsetLeft = 154; pinOffsetRight = 12; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 10;
			break;
		case W23H23:
			labelWidth = 23; labelLength = 23; imageAreaWidth = 236; imageAreaLength = 202; pinOffsetLeft = 442; pinOffsetRight = 42; physicalOffsetX = 18; physicalOffsetY = 35;
			labelType = 11;
			break;
		default:
			// An enum value without a case leaves every field at its previous value, and the copy
			// below republishes those old values.
			break;
		}
		// The copy runs after the switch so that Parameter always reflects the label just chosen.
		Parameter.mLabelWidth = labelWidth;
		Parameter.mLabelLength = labelLength;
		Parameter.mImageAreaWidth = imageAreaWidth;
		Parameter.mImageAreaLength = imageAreaLength;
		Parameter.mPinOffsetLeft = pinOffsetLeft;
		Parameter.mPinOffsetRight = pinOffsetRight;
		Parameter.mPhysicalOffsetX = physicalOffsetX;
		Parameter.mPhysicalOffsetY = physicalOffsetY;
		Parameter.mLabelType = labelType;
	}

	@Override
	public int getLabelNameIndex(int labelWidth, int labelLength) {
		// -1 is returned when no pair matches, so callers must check for it before calling
		// setLabel.
		int nameIndex = -1;
		// These pairs mirror the cases in setLabel, so a size added to one table needs the same
		// entry in the other.
		if (labelWidth == 62 && labelLength == 0) {
			nameIndex = LabelInfo.QL700.W62.ordinal();
		} else if (labelWidth == 62 && labelLength == 29) {
			nameIndex = LabelInfo.QL700.W62H29.ordinal();
		} else if (labelWidth == 39 && labelLength == 48) {
			nameIndex = LabelInfo.QL700.W39H48.ordinal();
		} else if (labelWidth == 38 && labelLength == 90) {
			nameIndex = LabelInfo.QL700.W38H90.ordinal();
		} else if (labelWidth == 38 && labelLength == 0) {
			nameIndex = LabelInfo.QL700.W38.ordinal();
		} else if (labelWidth == 52 && labelLength == 29) {
			nameIndex = LabelInfo.QL700.W52H29.ordinal();
		} else if (labelWidth == 62 && labelLength == 100) {
			nameIndex = LabelInfo.QL700.W62H100.ordinal();
		} else if (labelWidth == 54 && labelLength == 0) {
			nameIndex = LabelInfo.QL700.W54.ordinal();
		} else if (labelWidth == 17 && labelLength == 54) {
			nameIndex = LabelInfo.QL700.W17H54.ordinal();
		} else if (labelWidth == 29 && labelLength == 0) {
			nameIndex = LabelInfo.QL700.W29.ordinal();
		} else if (labelWidth == 29 && labelLength == 42) {
			nameIndex = LabelInfo.QL700.W29H42.ordinal();
		} else if (labelWidth == 29 && labelLength == 90) {
			nameIndex = LabelInfo.QL700.W29H90.ordinal();
		} else if (labelWidth == 12 && labelLength == 0) {
			nameIndex = LabelInfo.QL700.W12.ordinal();
		} else if (labelWidth == 17 && labelLength == 87) {
			nameIndex = LabelInfo.QL700.W17H87.ordinal();
		} else if (labelWidth == 50 && labelLength == 0) {
			nameIndex = LabelInfo.QL700.W50.ordinal();
		} else if (labelWidth == 23 && labelLength == 23) {
			nameIndex = LabelInfo.QL700.W23H23.ordinal();
		}
		return nameIndex;
	}

	@Override
	public int getLabelNameIndex(byte[] status) {
		// Bytes 10 and 17 supply the width and the length. Java bytes are signed, so a value of
		// 128 or more becomes negative, matches no pair and yields -1. An array shorter than 18
		// bytes throws an exception here.
		int labelWidth = status[10];
		int labelLength = status[17];
		// Delegating keeps a single lookup table behind both overloads.
		int nameIndex = getLabelNameIndex(labelWidth, labelLength);
		return nameIndex;
	}
}
