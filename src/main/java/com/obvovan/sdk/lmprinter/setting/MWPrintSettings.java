/*
 * Holds print options for MW series printers: generic image settings, plus an MW-only paper size
 * and work path. The constructor stores the printer model and then fills defaults, and the default
 * paper size depends on that model. Getters for enum options return a fixed fallback when the
 * field is null, and those fallbacks equal the defaults. So a setter called with null makes the
 * getter report the default while the field itself stays null. copyPrintSettings moves the raw
 * field values to a new instance for another model.
 */
package com.obvovan.sdk.lmprinter.setting;

import com.obvovan.sdk.lmprinter.PrinterModel;

import java.io.Serializable;

public class MWPrintSettings implements PrintSettings, PrintImageSettings, Serializable {
    /**
     * Set in the constructor and never changed; copyPrintSettings is the way to get the same
     * settings for a different model.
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
     * Not set by setDefaultPrintSettings, so it starts as false.
     */
    private boolean trimTrailingBlankData;

    // MW Series Special Items
    public enum PaperSize {A6, A7}
    private PaperSize paperSize;
    /**
     * Has no default and stays null until setWorkPath is called.
     */
    private String workPath;


    /**
     * printerModel must be assigned before setDefaultPrintSettings runs, because that method reads
     * it to choose the paper size; swapping the two lines would leave every instance on A6.
     */
    public MWPrintSettings(PrinterModel printerModel) {
        super();
        this.printerModel = printerModel;
        setDefaultPrintSettings();
    }

    public PrinterModel getPrinterModel() { return this.printerModel; }

    /**
     * Falls back to FitPageAspect when the field is null, for example after setScaleMode(null);
     * the other enum getters below follow the same pattern.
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
     * Defaults to 128; the value is stored as given, so no range is enforced here.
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
     * Falls back to A6 even for models whose constructor default is A7, so setPaperSize(null) on
     * an MW_170 makes this getter report A6.
     */
    public MWPrintSettings.PaperSize getPaperSize() {
        if (this.paperSize == null) {
            return PaperSize.A6;
        }

        return this.paperSize;
    }
    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public String getWorkPath() {
        return this.workPath;
    }
    public void setWorkPath(String workPath) {
        this.workPath = workPath;
    }

    /**
     * The new instance first receives defaults for the given model, then every field except
     * printerModel is overwritten with this instance's raw values, nulls included. The model-based
     * paper size choice is therefore lost: copying A6 settings to an MW_140BT keeps A6.
     */
    public MWPrintSettings copyPrintSettings(PrinterModel printerModel) {
        MWPrintSettings newPrintSettings = new MWPrintSettings(printerModel);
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
        newPrintSettings.workPath = this.workPath;


        return newPrintSettings;
    }

    /**
     * Values set here must stay equal to the null fallbacks in the getters; trimTrailingBlankData
     * and workPath are left at their Java defaults, false and null.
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

        paperSize = PaperSize.A6;
        // Only these four models get A7; any other model, or a null model, keeps A6.
        if (printerModel == PrinterModel.MW_140BT
                || printerModel == PrinterModel.MW_145BT
                || printerModel == PrinterModel.MW_145MFi
                || printerModel == PrinterModel.MW_170) {
            paperSize = PaperSize.A7;
        }
    }
}
