/*
 * Holds the mutable settings for one QL-series print job: the image settings shared through
 * PrintImageSettings, plus QL-only label, cut, resolution, margin and bi-color enhancement
 * options. The printer model is fixed at construction. The constructor then loads defaults, and
 * callers change values through setters before passing the object on as PrintSettings or
 * PrintImageSettings. Each getter for a field typed by an enum from this class or
 * PrintImageSettings returns the value setDefaultPrintSettings assigns when the field is null, so
 * setting such a field to null restores its default. Primitive and String fields have no such
 * fallback, and no setter checks ranges.
 */
package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

/**
 * Print settings for the QL printer family; the constructor fills every field with defaults.
 */
public class QLPrintSettings implements PrintSettings, PrintImageSettings, Serializable {
    /**
     * There is no setter, so the model keeps the constructor's value. It is not null-checked, and
     * Java serialization of this object fails if its runtime type is not Serializable.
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
     * Never assigned by setDefaultPrintSettings, so it reads false until set.
     */
    private boolean trimTrailingBlankData;

    // QL Series Special Items
    public enum LabelSize {DieCutW17H54, DieCutW17H87, DieCutW23H23, DieCutW29H42, DieCutW29H90, DieCutW38H90, DieCutW39H48, DieCutW52H29, DieCutW54H29, DieCutW60H86, DieCutW62H29, DieCutW62H60, DieCutW62H75, DieCutW62H100, DieCutW102H51, DieCutW102H152, DieCutW103H164, RollW12, RollW29, RollW38, RollW50, RollW54, RollW62, RollW62RB, RollW102, RollW103, DTRollW90, DTRollW102, DTRollW102H51, DTRollW102H152, RoundW12DIA, RoundW24DIA, RoundW58DIA}
    /**
     * A separate type from PTPrintSettings.Resolution, so the two are not interchangeable even
     * though their constants match.
     */
    public enum Resolution {Normal, High}

    private LabelSize labelSize;
    private boolean autoCut;
    /**
     * setDefaultPrintSettings turns this on together with autoCut, so a fresh instance reports
     * true for both.
     */
    private boolean cutAtEnd;
    /**
     * Not validated; starts at 1 from the defaults.
     */
    private int autoCutForEachPageCount;
    private Resolution resolution;
    /**
     * Starts at 0 because the defaults never assign it; no range is enforced.
     */
    private int feedDirectionMargins;
    /**
     * Null until set; getWorkPath returns null with no fallback.
     */
    private String workPath;
    /**
     * The three bi-color enhancement values start at 0 because the defaults leave them untouched,
     * and their setters accept any int.
     */
    private int biColorRedEnhancement;
    private int biColorGreenEnhancement;
    private int biColorBlueEnhancement;

    /**
     * Assigns the model, then loads defaults. Java deserialization does not run this constructor,
     * so a restored instance carries the written values instead.
     */
    public QLPrintSettings(PrinterModel printerModel) {
        super();
        this.printerModel = printerModel;
        setDefaultPrintSettings();
    }

    public PrinterModel getPrinterModel() { return this.printerModel; }

    public PrintImageSettings.ScaleMode getScaleMode() {
        // This branch is reached after setScaleMode(null): the getter then returns FitPageAspect,
        // the value the defaults also assign.
        if (this.scaleMode == null) {
            return PrintImageSettings.ScaleMode.FitPageAspect;
        }

        return this.scaleMode;
    }
    /**
     * Null is accepted; getScaleMode turns it back into the default.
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
        // Null reads as Portrait, matching the defaults.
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
        // Null reads as Mode9, as the defaults set.
        if (this.compress == null) {
            return PrintImageSettings.CompressMode.Mode9;
        }

        return this.compress;
    }
    public void setCompress(PrintImageSettings.CompressMode compress) {
        this.compress = compress;
    }

    /**
     * There is no fallback here: after setHalftoneThreshold(-5) this returns -5.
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
        // For example, setLabelSize(null) then getLabelSize() returns RollW62, the QL default, not
        // the PT class's Width24mm.
        if (this.labelSize == null) {
            return LabelSize.RollW62;
        }

        return this.labelSize;
    }
    public void setLabelSize(LabelSize labelSize) {
        this.labelSize = labelSize;
    }

    public boolean isAutoCut() {
        return this.autoCut;
    }
    public void setAutoCut(boolean autoCut) {
        this.autoCut = autoCut;
    }

    public boolean isCutAtEnd() {
        return this.cutAtEnd;
    }
    public void setCutAtEnd(boolean cutAtEnd) {
        this.cutAtEnd = cutAtEnd;
    }

    public int getAutoCutForEachPageCount() {
        return this.autoCutForEachPageCount;
    }
    public void setAutoCutForEachPageCount(int autoCutForEachPageCount) {
        this.autoCutForEachPageCount = autoCutForEachPageCount;
    }

    public Resolution getResolution() {
        // Null reads as Resolution.Normal.
        if (this.resolution == null) {
            return Resolution.Normal;
        }

        return this.resolution;
    }
    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public int getFeedDirectionMargins() {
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

    /**
     * Returns the stored int directly, which is 0 on a new instance.
     */
    public int getBiColorRedEnhancement() {
        return this.biColorRedEnhancement;
    }
    public void setBiColorRedEnhancement(int biColorRedEnhancement) {
        this.biColorRedEnhancement = biColorRedEnhancement;
    }

    public int getBiColorGreenEnhancement() {
        return this.biColorGreenEnhancement;
    }
    public void setBiColorGreenEnhancement(int biColorGreenEnhancement) {
        this.biColorGreenEnhancement = biColorGreenEnhancement;
    }

    public int getBiColorBlueEnhancement() {
        return this.biColorBlueEnhancement;
    }
    public void setBiColorBlueEnhancement(int biColorBlueEnhancement) {
        this.biColorBlueEnhancement = biColorBlueEnhancement;
    }

    /**
     * Fields not set here keep their Java defaults (false, 0, null).
     */
    private void setDefaultPrintSettings() {
        // Each enum value set in this block equals its getter's null fallback, so a null field and
        // a fresh instance agree. Change both together or they will disagree.
        this.scaleMode = PrintImageSettings.ScaleMode.FitPageAspect;
        // scaleValue has no getter fallback, so this 1.0f is its only default.
        this.scaleValue = 1.0f;
        this.printOrientation = PrintImageSettings.Orientation.Portrait;
        this.imageRotation = PrintImageSettings.Rotation.Rotate0;
        this.halftone = PrintImageSettings.Halftone.Threshold;
        this.hAlignment = PrintImageSettings.HorizontalAlignment.Left;
        this.vAlignment = PrintImageSettings.VerticalAlignment.Top;
        this.compress = PrintImageSettings.CompressMode.Mode9;
        this.halftoneThreshold = 128;
        this.numCopies = 1;
        this.skipStatusCheck = false;
        this.printQuality = PrintImageSettings.PrintQuality.Best;

        // Must stay in step with the RollW62 fallback in getLabelSize.
        this.labelSize = LabelSize.RollW62;
        this.autoCut = true;
        this.cutAtEnd = true;
        this.autoCutForEachPageCount = 1;
        // trimTrailingBlankData, feedDirectionMargins, workPath and the three bi-color enhancement
        // fields are not assigned here, so they start at false, 0, null and 0.
        this.resolution = Resolution.Normal;
    }
}
