/*
 * Describes a 128-pin printer profile: it fills static lookup tables that map tape kinds to layout
 * parameters and status codes to tape and font colors, copies a chosen entry and the cut flags
 * into the static Parameter fields, and decodes a printer status byte array. Each construction
 * clears and refills the three static maps, so every instance shares one set of tables. Status
 * decoding reads fixed offsets 10, 11, 17, 24 and 25, so the array must hold at least 26 bytes.
 * setLabel expects the PT ordinal that getLabelNameIndex returns.
 */
package com.obvovan.ptouch.sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LabelPT700 extends LabelParam {
    /**
     * Offsets into the status byte array passed to getLabelNameIndex, getLabelColor and
     * getLabelFontColor.
     */
    static final int LABEL_WIDHT_ID = 10;
    static final int LABEL_LENGTH_ID = 17;
    static final int LABEL_TYPE_ID = 11;
    static final int LABEL_COLOR_ID = 24;
    static final int LABEL_FONT_COLOR_ID = 25;
    /**
     * Static and shared by all instances; each constructor call rebuilds it, so its contents do
     * not depend on which instance reads them.
     */
    public static HashMap<LabelInfo.PT, LabelParam> labelParamMap = new HashMap<>();
    /**
     * Keys are signed bytes, so codes above 0x7F are stored as negatives by the cast (0xF0 becomes
     * -16). Lookups with a raw status byte still match because both sides are byte.
     */
    public static HashMap<Byte, LabelInfo.LabelColor> labelColorMap = new HashMap<>();
    public static HashMap<Byte, LabelInfo.LabelColor> labelColorFontMap = new HashMap<>();

    public LabelPT700() {
        headPinNum = 128;
        // The pin count is written both to this instance and to the static Parameter state that
        // the rest of the SDK reads.
        Parameter.mHeadPinNum = headPinNum;
        initLabelParamMap();
    }

    private void initLabelParamMap() {
        setLabelParamMap();
        setLabelColorMap();
        setLabelFontColorMap();
    }

    private void setLabelFontColorMap() {
        // Cleared first so repeated construction replaces entries instead of piling up.
        labelColorFontMap.clear();
        labelColorFontMap.put((byte) 0x01, LabelInfo.LabelColor.WHITE);
        // Several codes in the color table (0x03, 0x06, 0x07 and others) are absent here, so those
        // font codes decode as UNSUPPORT.
        labelColorFontMap.put((byte) 0x02, LabelInfo.LabelColor.OTHERS);
        labelColorFontMap.put((byte) 0x04, LabelInfo.LabelColor.RED);
        labelColorFontMap.put((byte) 0x05, LabelInfo.LabelColor.BLUE);
        labelColorFontMap.put((byte) 0x08, LabelInfo.LabelColor.BLACK);
        labelColorFontMap.put((byte) 0x0A, LabelInfo.LabelColor.GOLD);
        labelColorFontMap.put((byte) 0x62, LabelInfo.LabelColor.FABRIC_BLUE);
        labelColorFontMap.put((byte) 0xF0, LabelInfo.LabelColor.CLEANING);
        labelColorFontMap.put((byte) 0xF1, LabelInfo.LabelColor.STENCIL);
    }

    private void setLabelColorMap() {
        labelColorMap.clear();
        labelColorMap.put((byte) 0x01, LabelInfo.LabelColor.WHITE);
        labelColorMap.put((byte) 0x02, LabelInfo.LabelColor.OTHERS);
        labelColorMap.put((byte) 0x03, LabelInfo.LabelColor.CLEAR);
        labelColorMap.put((byte) 0x04, LabelInfo.LabelColor.RED);
        labelColorMap.put((byte) 0x05, LabelInfo.LabelColor.BLUE);
        labelColorMap.put((byte) 0x06, LabelInfo.LabelColor.YELLOW);
        labelColorMap.put((byte) 0x07, LabelInfo.LabelColor.GREEN);
        labelColorMap.put((byte) 0x08, LabelInfo.LabelColor.BLACK);
        labelColorMap.put((byte) 0x09, LabelInfo.LabelColor.CLEAR_WHITE);
        labelColorMap.put((byte) 0x20, LabelInfo.LabelColor.MATTE_WHITE);
        labelColorMap.put((byte) 0x21, LabelInfo.LabelColor.MATTE_CLEAR);
        labelColorMap.put((byte) 0x22, LabelInfo.LabelColor.MATTE_SILVER);
        labelColorMap.put((byte) 0x23, LabelInfo.LabelColor.SATIN_GOLD);
        labelColorMap.put((byte) 0x24, LabelInfo.LabelColor.SATIN_SILVER);
        labelColorMap.put((byte) 0x30, LabelInfo.LabelColor.BLUE_WHITE);
        labelColorMap.put((byte) 0x31, LabelInfo.LabelColor.RED_WHITE);
        labelColorMap.put((byte) 0x40, LabelInfo.LabelColor.FLOURESCENT_ORANGE);
        labelColorMap.put((byte) 0x41, LabelInfo.LabelColor.FLOURESCENT_YELLOW);
        labelColorMap.put((byte) 0x50, LabelInfo.LabelColor.BERRY_PINK);
        labelColorMap.put((byte) 0x51, LabelInfo.LabelColor.LIGHT_GLAY);
        labelColorMap.put((byte) 0x52, LabelInfo.LabelColor.LIME_GREEN);
        labelColorMap.put((byte) 0x60, LabelInfo.LabelColor.FABRIC_YELLOW);
        labelColorMap.put((byte) 0x61, LabelInfo.LabelColor.FABRIC_PINK);
        labelColorMap.put((byte) 0x62, LabelInfo.LabelColor.FABRIC_BLUE);
        labelColorMap.put((byte) 0x70, LabelInfo.LabelColor.TUBE_WHITE);
        labelColorMap.put((byte) 0x80, LabelInfo.LabelColor.SELF_WHITE);
        labelColorMap.put((byte) 0x90, LabelInfo.LabelColor.FLEXIBLE_WHITE);
        labelColorMap.put((byte) 0x91, LabelInfo.LabelColor.FLEXIBLE_YELLOW);
        labelColorMap.put((byte) 0xF0, LabelInfo.LabelColor.CLEANING);
        labelColorMap.put((byte) 0xF1, LabelInfo.LabelColor.STENCIL);
    }

    private void setLabelParamMap() {
        // A HashMap gives no iteration order, which matters for the linear search in
        // getLabelNameIndex.
        labelParamMap.clear();
        labelParamMap.put(LabelInfo.PT.W3_5, new LabelParam(4, 0, 3.5f, 0.0f, 24, 0, 52, 52, 0, 14, (byte) 0));
        labelParamMap.put(LabelInfo.PT.W6, new LabelParam(6, 0, 6.0f, 0.0f, 32, 0, 48, 48, 5, 14, (byte) 0));
        labelParamMap.put(LabelInfo.PT.W9, new LabelParam(9, 0, 9.0f, 0.0f, 50, 0, 39, 39, 7, 14, (byte) 0));
        labelParamMap.put(LabelInfo.PT.W12, new LabelParam(12, 0, 12.0f, 0.0f, 70, 0, 29, 29, 7, 14, (byte) 0));
        labelParamMap.put(LabelInfo.PT.W18, new LabelParam(18, 0, 18.0f, 0.0f, 112, 0, 8, 8, 8, 14, (byte) 0));
        labelParamMap.put(LabelInfo.PT.W24, new LabelParam(24, 0, 24.0f, 0.0f, 128, 0, 0, 0, 21, 14, (byte) 0));
        labelParamMap.put(LabelInfo.PT.HS_W6, new LabelParam(6, 0, 5.8f, 0.0f, 28, 0, 50, 50, 6, 14, (byte) 0x11));
        labelParamMap.put(LabelInfo.PT.HS_W9, new LabelParam(9, 0, 8.8f, 0.0f, 48, 0, 40, 40, 8, 14, (byte) 0x11));
        labelParamMap.put(LabelInfo.PT.HS_W12, new LabelParam(12, 0, 11.7f, 0.0f, 66, 0, 31, 31, 8, 14, (byte) 0x11));
        labelParamMap.put(LabelInfo.PT.HS_W18, new LabelParam(18, 0, 17.7f, 0.0f, 106, 0, 11, 11, 10, 14, (byte) 0x11));
        labelParamMap.put(LabelInfo.PT.HS_W24, new LabelParam(24, 0, 23.6f, 0.0f, 128, 0, 0, 0, 20, 14, (byte) 0x11));
    }

    public void setCutOption(LabelInfo label) {
        // Flags are kept on the instance and mirrored into Parameter, so both hold the most recent
        // LabelInfo.
        isAutoCut = label.isAutoCut;
        isEndCut = label.isEndCut;
        isHalfCut = label.isHalfCut;
        isSpecialTape = label.isSpecialTape;
        Parameter.mIsAutoCut = isAutoCut;
        Parameter.mIsEndCut = isEndCut;
        Parameter.mIsHalfCut = isHalfCut;
        Parameter.mIsSpecialTape = isSpecialTape;
    }

    public void setLabel(int index) {
        // The index is a PT ordinal. A negative index such as the -1 returned for an unknown tape,
        // or one past the enum's end, throws ArrayIndexOutOfBoundsException. A PT with no entry
        // leaves Parameter untouched.
        LabelParam label = labelParamMap.get(LabelInfo.PT.values()[index]);
        if (label != null) {
            // Fields are copied one by one into the static Parameter state, so a later setLabel
            // call overwrites all of them together.
            Parameter.mLabelWidth = label.labelWidth;
            Parameter.mLabelLength = label.labelLength;
            Parameter.mPaperWidth = label.paperWidth;
            Parameter.mPaperLength = label.paperLength;
            Parameter.mImageAreaWidth = label.imageAreaWidth;
            Parameter.mImageAreaLength = label.imageAreaLength;
            Parameter.mPinOffsetLeft = label.pinOffsetLeft;
            Parameter.mPinOffsetRight = label.pinOffsetRight;
            Parameter.mPhysicalOffsetX = label.physicalOffsetX;
            Parameter.mPhysicalOffsetY = label.physicalOffsetY;
            Parameter.mLabelType = label.labelType;
        }
    }

    /**
     * Scans every entry and returns the ordinal of the first one whose width and length equal the
     * status values. The order follows HashMap iteration, so if two entries matched, which one
     * wins is not fixed.
     */
    private int getLabelNameIndex(byte labelWidth, byte labelLength, byte labelType) {
        Set<Map.Entry<LabelInfo.PT, LabelParam>> set = labelParamMap.entrySet();
        Iterator<Map.Entry<LabelInfo.PT, LabelParam>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<LabelInfo.PT, LabelParam> labelIte = it.next();
            LabelParam label = labelIte.getValue();
            if (label.labelWidth == labelWidth && label.labelLength == labelLength) {
                // The type is compared only as "0x11 or not". For example, a stored type 0 matches
                // a status type of 0x01, but a stored 0x11 matches only 0x11.
                if ((label.labelType == 0x11 && labelType == 0x11) || (label.labelType != 0x11 && labelType != 0x11)) {
                    return labelIte.getKey().ordinal();
                }
            }
        }
        // -1 means no entry matched. Callers must check for it before passing the result to
        // setLabel.
        return -1;
    }

    public int getLabelNameIndex(byte[] statusBytes) {
        // Throws ArrayIndexOutOfBoundsException when statusBytes has fewer than 18 bytes.
        return getLabelNameIndex(statusBytes[LABEL_WIDHT_ID], statusBytes[LABEL_LENGTH_ID], statusBytes[LABEL_TYPE_ID]);
    }

    public LabelInfo.LabelColor getLabelColor(byte[] statusBytes) {
        // The byte is autoboxed to a Byte key. Any code not in the table yields UNSUPPORT instead
        // of null, so callers never receive null.
        LabelInfo.LabelColor labelColor = labelColorMap.get(statusBytes[LABEL_COLOR_ID]);
        if (labelColor == null) {
            return LabelInfo.LabelColor.UNSUPPORT;
        }
        return labelColor;
    }

    public LabelInfo.LabelColor getLabelFontColor(byte[] statusBytes) {
        // This uses the smaller font table, so the same status code can decode to a tape color in
        // getLabelColor but to UNSUPPORT here. Code 0x03 is one example.
        LabelInfo.LabelColor labelColor = labelColorFontMap.get(statusBytes[LABEL_FONT_COLOR_ID]);
        if (labelColor == null) {
            return LabelInfo.LabelColor.UNSUPPORT;
        }
        return labelColor;
    }

}
