/*
 * Holds the mutable settings for one PT-series print job: the image settings shared through
 * PrintImageSettings, plus PT-only tape, cut and margin options. The printer model is fixed at
 * construction. The constructor then loads defaults, and callers change values through setters
 * before passing the object on as PrintSettings or PrintImageSettings. Each getter for a field
 * typed by an enum from this class or PrintImageSettings returns the same value the defaults
 * assign when the field is null, so setting such a field to null restores its default. Primitive
 * and String fields have no such fallback, and no setter checks ranges.
 */
package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

/**
 * Print settings for the PT printer family; the constructor fills every field with defaults.
 */
public class PTPrintSettings implements PrintSettings, PrintImageSettings, Serializable {
    /**
     * There is no setter, so the model keeps the value the constructor stored. It is not
     * null-checked, and Java serialization of this object fails if its runtime type is not
     * Serializable.
     */
    private PrinterModel printerModel;
    private PrintImageSettings.ScaleMode scaleMode;
    private float scaleValue;
    private PrintImageSettings.Orientation printOrientation;
    private PrintImageSettings.Rotation imageRotation;
    private PrintImageSettings.Halftone halftone;
    private PrintImageSettings.HorizontalAlignment hAlignment;
    private PrintImageSettings.VerticalAlignment vAlignment;
    private PrintImageSettings.CompressMode compress;
    private int halftoneThreshold;
    /**
     * Stored as given; zero or negative counts are not rejected.
     */
    private int numCopies;
    private boolean skipStatusCheck;
    private PrintImageSettings.PrintQuality printQuality;
    /**
     * Not assigned in setDefaultPrintSettings, so a new instance reports false until
     * setTrimTrailingBlankData is called.
     */
    private boolean trimTrailingBlankData;

    // PT Series Special Items
    public enum LabelSize {Width3_5mm, Width6mm, Width9mm, Width12mm, Width18mm, Width24mm, Width36mm, WidthHS_5_8mm, WidthHS_8_8mm, WidthHS_11_7mm, WidthHS_17_7mm, WidthHS_23_6mm, WidthFL_21x45mm, WidthHS_5_2mm, WidthHS_9_0mm, WidthHS_11_2mm, WidthHS_21_0mm, WidthHS_31_0mm}
    /**
     * A separate type from QLPrintSettings.Resolution despite having the same constants, so a
     * value from one class cannot be passed to the other's setter.
     */
    public enum Resolution {Normal, High}

    private LabelSize labelSize;
    private boolean autoCut;
    private boolean cutPause;
    private boolean chainPrint;
    /**
     * Stored without validation; setDefaultPrintSettings starts it at 1.
     */
    private int autoCutForEachPageCount;
    private boolean specialTapePrint;
    private boolean halfCut;
    private Resolution resolution;
    private boolean cutmarkPrint;
    private int feedDirectionMargins;
    /**
     * Null until set; unlike the enum getters, getWorkPath has no fallback and returns null.
     */
    private String workPath;
    private boolean forceVanishingMargin;

    /**
     * Stores the model before loading defaults. Java deserialization does not run this
     * constructor, so a restored instance holds the values that were written, not fresh defaults.
     */
    public PTPrintSettings(PrinterModel printerModel) {
        super();
        this.printerModel = printerModel;
        setDefaultPrintSettings();
    }

    public PrinterModel getPrinterModel() { return this.printerModel; }

    public PrintImageSettings.ScaleMode getScaleMode() {
        // This branch is reached after setScaleMode(null): getScaleMode() then returns
        // FitPageAspect, the same value the defaults assign.
        if (this.scaleMode == null) {
            return PrintImageSettings.ScaleMode.FitPageAspect;
        }

        return this.scaleMode;
    }
    /**
     * Accepts null; the getter maps it back to the default.
     */
    public void setScaleMode(PrintImageSettings.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public float getScaleValue() {
        return this.scaleValue;
    }
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public PrintImageSettings.Orientation getPrintOrientation() {
        // Follows the same null-to-default rule as getScaleMode; here null reads as Portrait.
        if (this.printOrientation == null) {
            return PrintImageSettings.Orientation.Portrait;
        }

        return this.printOrientation;
    }
    public void setPrintOrientation(PrintImageSettings.Orientation printOrientation) {
        this.printOrientation = printOrientation;
    }

    public PrintImageSettings.Rotation getImageRotation() {
        if (this.imageRotation == null) {
            return PrintImageSettings.Rotation.Rotate0;
        }

        return this.imageRotation;
    }
    public void setImageRotation(PrintImageSettings.Rotation imageRotation) {
        this.imageRotation = imageRotation;
    }

    public PrintImageSettings.Halftone getHalftone() {
        if (this.halftone == null) {
            return PrintImageSettings.Halftone.Threshold;
        }

        return this.halftone;
    }
    public void setHalftone(PrintImageSettings.Halftone halftone) {
        this.halftone = halftone;
    }

    public PrintImageSettings.HorizontalAlignment getHAlignment() {
        if (this.hAlignment == null) {
            return PrintImageSettings.HorizontalAlignment.Left;
        }

        return this.hAlignment;
    }
    public void setHAlignment(PrintImageSettings.HorizontalAlignment hAlignment) {
        this.hAlignment = hAlignment;
    }

    public PrintImageSettings.VerticalAlignment getVAlignment() {
        if (this.vAlignment == null) {
            return PrintImageSettings.VerticalAlignment.Top;
        }

        return this.vAlignment;
    }
    public void setVAlignment(PrintImageSettings.VerticalAlignment vAlignment) {
        this.vAlignment = vAlignment;
    }

    public PrintImageSettings.CompressMode getCompress() {
        // Null reads as Mode9, matching setDefaultPrintSettings.
        if (this.compress == null) {
            return PrintImageSettings.CompressMode.Mode9;
        }

        return this.compress;
    }
    public void setCompress(PrintImageSettings.CompressMode compress) {
        this.compress = compress;
    }

    /**
     * There is no fallback for primitives: after setHalftoneThreshold(0) this returns 0, and any
     * int is stored unchecked.
     */
    public int getHalftoneThreshold() {
        return this.halftoneThreshold;
    }
    public void setHalftoneThreshold(int halftoneThreshold) {
        this.halftoneThreshold = halftoneThreshold;
    }

    public int getNumCopies() {
        return this.numCopies;
    }
    public void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    public boolean isSkipStatusCheck() {
        return this.skipStatusCheck;
    }
    public void setSkipStatusCheck(boolean skipStatusCheck) {
        this.skipStatusCheck = skipStatusCheck;
    }

    public PrintImageSettings.PrintQuality getPrintQuality() {
        if (this.printQuality == null) {
            return PrintImageSettings.PrintQuality.Best;
        }

        return this.printQuality;
    }
    public void setPrintQuality(PrintImageSettings.PrintQuality printQuality) {
        this.printQuality = printQuality;
    }

    public boolean isTrimTrailingBlankData() {
        return this.trimTrailingBlankData;
    }
    public void setTrimTrailingBlankData(boolean trimTrailingBlankData) {
        this.trimTrailingBlankData = trimTrailingBlankData;
    }

    public LabelSize getLabelSize() {
        // For example, setLabelSize(null) followed by getLabelSize() returns Width24mm rather than
        // null.
        if (this.labelSize == null) {
            return LabelSize.Width24mm;
        }

        return this.labelSize;
    }
    public void setLabelSize(LabelSize labelSize) {
        this.labelSize = labelSize;
    }

    /**
     * Starts true from the defaults, unlike cutPause, chainPrint, halfCut and cutmarkPrint, which
     * start false.
     */
    public boolean isAutoCut() {
        return this.autoCut;
    }
    public void setAutoCut(boolean autoCut) {
        this.autoCut = autoCut;
    }

    public boolean isCutPause() {
        return this.cutPause;
    }
    public void setCutPause(boolean cutPause) {
        this.cutPause = cutPause;
    }

    public boolean isChainPrint() {
        return this.chainPrint;
    }
    public void setChainPrint(boolean chainPrint) {
        this.chainPrint = chainPrint;
    }

    public int getAutoCutForEachPageCount() {
        return this.autoCutForEachPageCount;
    }
    public void setAutoCutForEachPageCount(int autoCutForEachPageCount) {
        this.autoCutForEachPageCount = autoCutForEachPageCount;
    }

    public boolean isSpecialTapePrint() {
        return this.specialTapePrint;
    }
    public void setSpecialTapePrint(boolean specialTapePrint) {
        this.specialTapePrint = specialTapePrint;
    }

    public boolean isHalfCut() {
        return this.halfCut;
    }
    public void setHalfCut(boolean halfCut) {
        this.halfCut = halfCut;
    }

    public Resolution getResolution() {
        // Null reads as Resolution.Normal, the same as the default.
        if (this.resolution == null) {
            return Resolution.Normal;
        }

        return this.resolution;
    }
    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public boolean isCutmarkPrint() {
        return this.cutmarkPrint;
    }
    public void setCutmarkPrint(boolean cutmarkPrint) {
        this.cutmarkPrint = cutmarkPrint;
    }

    public int getFeedDirectionMargins() {
        // Starts at 0 because setDefaultPrintSettings never assigns it.
        return this.feedDirectionMargins;
    }
    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }

    public String getWorkPath() {
        return this.workPath;
    }
    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    public boolean isForceVanishingMargin() {
        return this.forceVanishingMargin;
    }
    public void setForceVanishingMargin(boolean forceVanishingMargin) {
        this.forceVanishingMargin = forceVanishingMargin;
    }

    /**
     * Fields not set here keep their Java defaults (false, 0, null).
     */
    private void setDefaultPrintSettings() {
        // Each enum value assigned in this block equals the fallback its getter returns on null,
        // so a null field and a fresh default read the same. Changing one default without the
        // matching getter would make them disagree.
        this.scaleMode = PrintImageSettings.ScaleMode.FitPageAspect;
        // scaleValue has no null fallback in its getter, so this assignment is the only source of
        // its default.
        this.scaleValue = 1.0f;
        this.printOrientation = PrintImageSettings.Orientation.Portrait;
        this.imageRotation = PrintImageSettings.Rotation.Rotate0;
        this.halftone = PrintImageSettings.Halftone.Threshold;
        this.hAlignment = PrintImageSettings.HorizontalAlignment.Left;
        this.vAlignment = PrintImageSettings.VerticalAlignment.Top;
        this.compress = PrintImageSettings.CompressMode.Mode9;
        this.halftoneThreshold = 128;
        // getNumCopies reports this 1 until a caller sets another value.
        this.numCopies = 1;
        this.skipStatusCheck = false;
        this.printQuality = PrintImageSettings.PrintQuality.Best;

        // Keep this in step with the Width24mm fallback in getLabelSize.
        this.labelSize = LabelSize.Width24mm;
        this.autoCut = true;
        this.cutPause = false;
        this.chainPrint = false;
        this.autoCutForEachPageCount = 1;
        this.specialTapePrint = false;
        this.halfCut = false;
        this.resolution = Resolution.Normal;
        this.cutmarkPrint = false;
        // trimTrailingBlankData, feedDirectionMargins and workPath are not assigned here, so they
        // start as false, 0 and null.
        this.forceVanishingMargin = false;
    }
}
