package com.obvovan.ptouch.sdk;

/**
 * Plain data holder for label geometry; the no-argument constructor leaves every field at zero or
 * false.
 */
public class LabelParam {
    /**
     * Label width
     */
    public int labelWidth;
    /**
     * Label length
     */
    public int labelLength;
    /**
     * Paper width
     */
    public float paperWidth;
    /**
     * Paper length
     */
    public float paperLength;
    /**
     * Image area width
     */
    public int imageAreaWidth;
    /**
     * Image area length
     */
    public int imageAreaLength;
    /**
     * The left side margin
     */
    public int pinOffsetLeft;
    /**
     * The right side margin
     */
    public int pinOffsetRight;
    /**
     * The distance of margin on the left side of a label
     */
    public int physicalOffsetX;
    /**
     * The distance of margin on head side of a label
     */
    public int physicalOffsetY;
    /**
     * Has no setter in either constructor, so it only holds a value if it is assigned directly.
     */
    public int headPinNum;
    /**
     * Label type
     */
    public byte labelType;
    /**
     * Auto cut flag
     */
    public boolean isAutoCut;
    /**
     * End cut flag
     */
    public boolean isEndCut;
    /**
     * Half cut flag
     */
    public boolean isHalfCut;
    /**
     * Special tape flag
     */
    public boolean isSpecialTape;

    /**
     * The four cut and special-tape flags are not parameters here and stay false unless set
     * afterwards.
     */
    public LabelParam(int labelWidth, int labelLength, float paperWidth, float paperLength, int imageAreaWidth, int imageAreaLength, int pinOffsetLeft,
               int pinOffsetRight, int physicalOffsetX, int physicalOffsetY, byte labelType) {
        this.labelWidth = labelWidth;
        this.labelLength = labelLength;

        this.paperWidth = paperWidth;
        this.paperLength = paperLength;

        this.imageAreaWidth = imageAreaWidth;
        this.imageAreaLength = imageAreaLength;

        this.pinOffsetLeft = pinOffsetLeft;
        this.pinOffsetRight = pinOffsetRight;

        this.physicalOffsetX = physicalOffsetX;
        this.physicalOffsetY = physicalOffsetY;

        this.labelType = labelType;
    }

    public LabelParam() {
    }

}
