/*
 * Holds print options for PJ series printers: the same generic image settings as MWPrintSettings,
 * plus PJ-only paper, feed, density, roll case and speed options. The constructor stores the model
 * and then applies fixed defaults, which, unlike the MW settings, do not depend on the model. Most
 * enum getters return a fallback equal to the default when the field is null, but getPaperSize
 * returns the stored object as is. copyPrintSettings builds a fresh instance for another model and
 * overwrites its fields with this instance's values.
 */
package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

public class PJPrintSettings implements PrintSettings, PrintImageSettings, Serializable {
    /**
     * Stored and returned for callers; setDefaultPrintSettings here never reads it.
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
    private int numCopies;
    private boolean skipStatusCheck;
    private PrintImageSettings.PrintQuality printQuality;
    /**
     * Not touched by setDefaultPrintSettings, so it starts false.
     */
    private boolean trimTrailingBlankData;

    // PJ Series Special Items
    public enum PaperType {Roll, CutSheet, PerforatedRoll}
    public enum PaperInsertionPosition {Left, Center, Right}
    public enum FeedMode {NoFeed, FixedPage, EndOfPage, EndOfPageRetract}
    public enum Density {WeakLevel5, WeakLevel4, WeakLevel3, WeakLevel2, WeakLevel1, Neutral, StrongLevel1, StrongLevel2, StrongLevel3, StrongLevel4, StrongLevel5, UsePrinterSetting}
    public enum RollCase {None, PARC001_NoAntiCurl, PARC001, PARC001_ShortFeed, KeepPrinterSetting}
    public enum PrintSpeed {HighSpeed, MediumHighSpeed, MediumLowSpeed, LowSpeed, Fast_DraftQuality, Fast_LineConversion, UsePrinterSetting,
        Speed_2_5inchPerSec,
        Speed_1_9inchPerSec,
        Speed_1_6inchPerSec,
        Speed_1_1inchPerSec}

    /**
     * Unlike the enum fields it has no getter fallback: after setPaperSize(null), getPaperSize
     * returns null.
     */
    private PJPaperSize paperSize;
    private PaperType paperType;
    private PaperInsertionPosition paperInsertionPosition;
    private FeedMode feedMode;
    /**
     * Defaults to 0; any int is accepted, including negative values.
     */
    private int extraFeedDots;
    private Density density;
    private RollCase rollCase;
    private PrintSpeed printSpeed;
    private boolean usingCarbonCopyPaper;
    private boolean printDashLine;
    /**
     * No default; null until setWorkPath is called.
     */
    private String workPath;
    /**
     * Not set by setDefaultPrintSettings, so it starts at 0; it is stored and copied without any
     * check on its value.
     */
    private int forceStretchPrintableArea;

    /**
     * Defaults are applied after the model is stored, but every default here is the same for any
     * model, including null.
     */
    public PJPrintSettings(PrinterModel printerModel) {
        super();
        this.printerModel = printerModel;
        setDefaultPrintSettings();
    }

    public PrinterModel getPrinterModel() { return this.printerModel; }

    /**
     * Returns FitPageAspect if the field was set to null; the nullable getters below follow the
     * same pattern, each with the value setDefaultPrintSettings assigns.
     */
    public PrintImageSettings.ScaleMode getScaleMode() {
        if (this.scaleMode == null) {
            return PrintImageSettings.ScaleMode.FitPageAspect;
        }

        return this.scaleMode;
    }
    public void setScaleMode(PrintImageSettings.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Defaults to 1.0f and has neither a fallback nor a range check; it is returned as stored.
     */
    public float getScaleValue() {
        return this.scaleValue;
    }
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public PrintImageSettings.Orientation getPrintOrientation() {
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
        if (this.compress == null) {
            return PrintImageSettings.CompressMode.Mode9;
        }

        return this.compress;
    }
    public void setCompress(PrintImageSettings.CompressMode compress) {
        this.compress = compress;
    }

    /**
     * Defaults to 128; no range check is made here.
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
    /**
     * Stored as given; zero or negative counts are not rejected here.
     */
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

    /**
     * Returns the stored reference, which may be null and, after copyPrintSettings, may be the
     * same object held by another settings instance.
     */
    public PJPaperSize getPaperSize() {
        return this.paperSize;
    }
    public void setPaperSize(PJPaperSize paperSize) {
        this.paperSize = paperSize;
    }

    /**
     * Roll is both the default and the fallback for a null field; CutSheet and PerforatedRoll only
     * apply when set explicitly.
     */
    public PaperType getPaperType() {
        if (this.paperType == null) {
            return PaperType.Roll;
        }

        return this.paperType;
    }
    public void setPaperType(PaperType paperType) {
        this.paperType = paperType;
    }

    public PaperInsertionPosition getPaperInsertionPosition() {
        if (this.paperInsertionPosition == null) {
            return PaperInsertionPosition.Left;
        }

        return this.paperInsertionPosition;
    }
    public void setPaperInsertionPosition(PaperInsertionPosition paperInsertionPosition) {
        this.paperInsertionPosition = paperInsertionPosition;
    }

    /**
     * NoFeed is both the default and the fallback returned for a null field.
     */
    public FeedMode getFeedMode() {
        if (this.feedMode == null) {
            return FeedMode.NoFeed;
        }

        return this.feedMode;
    }
    public void setFeedMode(FeedMode feedMode) {
        this.feedMode = feedMode;
    }

    public int getExtraFeedDots() {
        return this.extraFeedDots;
    }
    public void setExtraFeedDots(int extraFeedDots) {
        this.extraFeedDots = extraFeedDots;
    }

    /**
     * Falls back to UsePrinterSetting, the last constant of Density, matching the default set
     * below.
     */
    public Density getDensity() {
        if (this.density == null) {
            return Density.UsePrinterSetting;
        }

        return this.density;
    }
    public void setDensity(Density density) {
        this.density = density;
    }

    /**
     * None is both the default and the fallback; KeepPrinterSetting only applies when chosen
     * explicitly.
     */
    public RollCase getRollCase() {
        if (this.rollCase == null) {
            return RollCase.None;
        }

        return this.rollCase;
    }
    public void setRollCase(RollCase rollCase) {
        this.rollCase = rollCase;
    }

    /**
     * Falls back to HighSpeed, the same value setDefaultPrintSettings uses.
     */
    public PrintSpeed getPrintSpeed() {
        if (this.printSpeed == null) {
            return PrintSpeed.HighSpeed;
        }

        return this.printSpeed;
    }
    public void setPrintSpeed(PrintSpeed printSpeed) {
        this.printSpeed = printSpeed;
    }

    public boolean isUsingCarbonCopyPaper() {
        return this.usingCarbonCopyPaper;
    }
    public void setUsingCarbonCopyPaper(boolean usingCarbonCopyPaper) {
        this.usingCarbonCopyPaper = usingCarbonCopyPaper;
    }

    public boolean isPrintDashLine() {
        return this.printDashLine;
    }

    public void setPrintDashLine(boolean printDashLine) {
        this.printDashLine = printDashLine;
    }

    public String getWorkPath() {
        return this.workPath;
    }

    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    public int getForceStretchPrintableArea() {
        return forceStretchPrintableArea;
    }

    public void setForceStretchPrintableArea(int forceStretchPrintableArea) {
        this.forceStretchPrintableArea = forceStretchPrintableArea;
    }


    /**
     * The constructor gives the new instance the default A4 paper size, which is then replaced by
     * this instance's paperSize reference, so both settings objects share one paper size object.
     * Every other field is copied as stored, nulls included, so a null enum stays null and the
     * getters keep reporting their fallbacks. The model comes from the argument, not from this
     * instance.
     */
    public PJPrintSettings copyPrintSettings(PrinterModel printerModel) {
        PJPrintSettings newPrintSettings = new PJPrintSettings(printerModel);
        newPrintSettings.scaleMode = this.scaleMode;
        newPrintSettings.scaleValue = this.scaleValue;
        newPrintSettings.printOrientation = this.printOrientation;
        newPrintSettings.imageRotation = this.imageRotation;
        newPrintSettings.halftone = this.halftone;
        newPrintSettings.hAlignment = this.hAlignment;
        newPrintSettings.vAlignment = this.vAlignment;
        newPrintSettings.compress = this.compress;
        newPrintSettings.halftoneThreshold = this.halftoneThreshold;
        newPrintSettings.numCopies = this.numCopies;
        newPrintSettings.skipStatusCheck = this.skipStatusCheck;
        newPrintSettings.printQuality = this.printQuality;
        newPrintSettings.trimTrailingBlankData = this.trimTrailingBlankData;
        newPrintSettings.paperSize = this.paperSize;
        newPrintSettings.paperType = this.paperType;
        newPrintSettings.paperInsertionPosition = this.paperInsertionPosition;
        newPrintSettings.feedMode = this.feedMode;
        newPrintSettings.extraFeedDots = this.extraFeedDots;
        newPrintSettings.density = this.density;
        newPrintSettings.rollCase = this.rollCase;
        newPrintSettings.printSpeed = this.printSpeed;
        newPrintSettings.usingCarbonCopyPaper = this.usingCarbonCopyPaper;
        newPrintSettings.printDashLine = this.printDashLine;
        newPrintSettings.workPath = this.workPath;
        newPrintSettings.forceStretchPrintableArea = this.forceStretchPrintableArea;

        return newPrintSettings;
    }

    /**
     * Each value set here must match the null fallback in its getter, or a setter called with null
     * would report a different value than a fresh instance. trimTrailingBlankData, workPath and
     * forceStretchPrintableArea are not set and keep false, null and 0.
     */
    private void setDefaultPrintSettings() {
        this.scaleMode = PrintImageSettings.ScaleMode.FitPageAspect;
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

        // Obtains the A4 paper size from the PJPaperSize factory on each construction, including
        // the one made inside copyPrintSettings.
        this.paperSize = PJPaperSize.newPaperSize(PJPaperSize.PaperSize.A4);
        this.paperType = PaperType.Roll;
        this.paperInsertionPosition = PaperInsertionPosition.Left;
        this.feedMode = FeedMode.NoFeed;
        this.extraFeedDots = 0;
        this.density = Density.UsePrinterSetting;
        this.rollCase = RollCase.None;
        this.printSpeed = PrintSpeed.HighSpeed;
        this.usingCarbonCopyPaper = false;
        this.printDashLine = false;
    }
}
