package com.obvovan.ptouch.sdk;

/**
 * Paper description; the native layer returns arrays and single values of this type.
 */
public class Paper {
	public int mPaperId;
	public float mPaperWidth;
	public float mPaperHeight;

	public int mLeftMargine;

	public int mRigntMargine;

	public int mImageAreaWidth;

	public int mImageAreaHeight;

	/**
	 * The distance of margin on the left side of a label
	 */
	public int mPhysicalOffsetX;
	/**
	 * The distance of margin on head side of a label
	 */
	public int mPhysicalOffsetY;

	/**
	 * Label width
	 */
	public int mLabelWidth;
	/**
	 * Label length
	 */
	public int mLabelLength;

	/**
	 * The left side margin
	 */
	public int mPinOffsetLeft;
	/**
	 * The right side margin
	 */
	public int mPinOffsetRight;

	/**
	 * Label type
	 */
	public byte mLabelType;

	/**
	 * Every field stays zero until set directly.
	 */
	Paper() {
	}

	Paper(int pid, float width, float height, int ml, int mr, int imageAreaWidth, int imageAreaHeight, int labelWidth, int labelLength, int pinOffsetLeft, int pinOffsetRight, byte labelType) {
		mPaperId = pid;
		mPaperWidth = width;
		mPaperHeight = height;
		mLeftMargine = ml;
		mRigntMargine = mr;

		// The physical offsets take the same ml and mr values as the margins rather than values of
		// their own.
		mPhysicalOffsetX = ml;
		mPhysicalOffsetY = mr;

		mImageAreaWidth = imageAreaWidth;
		mImageAreaHeight = imageAreaHeight;

		mLabelWidth = labelWidth;
		mLabelLength = labelLength;

		mPinOffsetLeft = pinOffsetLeft;
		mPinOffsetRight = pinOffsetRight;

		mLabelType = labelType;
	}
}
