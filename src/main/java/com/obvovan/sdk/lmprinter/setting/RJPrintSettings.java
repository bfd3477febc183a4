/*
 * Holds the image print options for RJ-series printers as a mutable, serializable bean. The
 * constructor stores the model, which has no setter, then calls setDefaultPrintSettings, so a new
 * object needs no further calls before use. Every getter for a PrintImageSettings or Density
 * option returns a fixed fallback when its field was set to null. Each fallback equals the value
 * the constructor assigns, so passing null to such a setter acts like restoring the default. The
 * remaining getters return exactly what was stored, unchecked, including null for the paper size
 * and work path.
 */
package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

/**
 * Print settings for the RJ printer family; the constructor fills every field with defaults.
 */
public class RJPrintSettings implements PrintSettings, PrintImageSettings, Serializable {
    /**
     * Assigned only in the constructor; no setter exists, so the model stays fixed for the
     * object's life.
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
    /**
     * Stored unchecked: the setter takes any int and the getter returns it unchanged; the
     * constructor sets 128.
     */
    private int halftoneThreshold;
    /**
     * No range is enforced here, so 0 or a negative count is kept as given; the constructor starts
     * it at 1.
     */
    private int numCopies;
    private boolean skipStatusCheck;
    private PrintImageSettings.PrintQuality printQuality;
    private boolean trimTrailingBlankData;

    // RJ Series Special Items
    /**
     * Neutral is the printer's middle density; the levels on either side step it down or up.
     */
    public enum Density {WeakLevel5, WeakLevel4, WeakLevel3, WeakLevel2, WeakLevel1, Neutral, StrongLevel1, StrongLevel2, StrongLevel3, StrongLevel4, StrongLevel5}

    /**
     * Starts null, and getCustomPaperSize has no fallback, so readers must handle null until a
     * size is set.
     */
    private CustomPaperSize customPaperSize;
    private Density density;
    private boolean rotate180degrees;
    private boolean peelLabel;
    /**
     * Not assigned by setDefaultPrintSettings, so it starts at 0.
     */
    private int feedDirectionMargins;
    /**
     * Starts null; its getter has no fallback.
     */
    private String workPath;

    public RJPrintSettings(PrinterModel printerModel) {
        super();
        this.printerModel = printerModel;
        // The defaults do not read printerModel, so every model starts from the same values.
        setDefaultPrintSettings();
    }

    public PrinterModel getPrinterModel() { return this.printerModel; }

    /**
     * A null set through setScaleMode is hidden here by FitPageAspect, the same value the
     * constructor sets; the other typed getters below follow this pattern with their own defaults.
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
     * Plain float with no null case; the constructor starts it at 1.0.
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

    /**
     * Starts false because setDefaultPrintSettings never assigns it.
     */
    public boolean isTrimTrailingBlankData() {
        return this.trimTrailingBlankData;
    }
    public void setTrimTrailingBlankData(boolean trimTrailingBlankData) {
        this.trimTrailingBlankData = trimTrailingBlankData;
    }

    public CustomPaperSize getCustomPaperSize() {
        return this.customPaperSize;
    }
    public void setCustomPaperSize(CustomPaperSize customPaperSize) {
        this.customPaperSize = customPaperSize;
    }

    /**
     * Neutral is both the constructor default and the fallback for a null density.
     */
    public Density getDensity() {
        if (this.density == null) {
            return Density.Neutral;
        }

        return this.density;
    }
    public void setDensity(Density density) {
        this.density = density;
    }

    /**
     * Starts false, written explicitly in setDefaultPrintSettings.
     */
    public boolean isRotate180degrees() {
        return this.rotate180degrees;
    }
    public void setRotate180degrees(boolean rotate180degrees) {
        this.rotate180degrees = rotate180degrees;
    }

    public boolean isPeelLabel() {
        return this.peelLabel;
    }
    public void setPeelLabel(boolean peelLabel) {
        this.peelLabel = peelLabel;
    }

    public int getFeedDirectionMargins() {
        return this.feedDirectionMargins;
    }
    public void setFeedDirectionMargins(int feedDirectionMargins) {
        this.feedDirectionMargins = feedDirectionMargins;
    }

    /**
     * Returns null until setWorkPath is called, since the constructor leaves it unset.
     */
    public String getWorkPath() {
        return this.workPath;
    }
    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    /**
     * Fields not set here keep their Java defaults (false, 0, null).
     */
    private void setDefaultPrintSettings() {
        // These nine typed values must stay equal to the null fallbacks in their getters, or
        // setting null would no longer mean the default.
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

        // RJ-only items. rotate180degrees and peelLabel are written false, the value Java already
        // gives them, while customPaperSize, feedDirectionMargins and workPath are left unset.
        this.density = Density.Neutral;
        this.rotate180degrees = false;
        this.peelLabel = false;
    }
}
