/*
 * Represents a PJ paper size as an immutable value: either a standard size from the enum, or
 * Custom together with a width and length in dots. The private constructor means instances can
 * only come from the two static factories. newCustomPaperSize is the only factory that attaches
 * dimensions.
 */
package com.obvovan.sdk.lmprinter.setting;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * A PJ paper size: a standard size, or a custom one given in dots.
 */
public class PJPaperSize implements Serializable {
    public enum PaperSize {A4, Letter, Legal, A5, A5_Landscape, Custom}

    public static class CustomPaperSize implements Serializable {
        private final int widthDots;
        private final int lengthDots;

        /**
         * Package-private, so code outside this package can only get dimensions through
         * newCustomPaperSize.
         */
        CustomPaperSize(int widthDots, int lengthDots) {
            this.widthDots = widthDots;
            this.lengthDots = lengthDots;
        }

        public int getWidthDots() {
            return widthDots;
        }

        public int getLengthDots() {
            return lengthDots;
        }
    }

    private final PaperSize paperSize;
    @Nullable private final CustomPaperSize customPaperSize;

    private PJPaperSize(PaperSize paperSize, @Nullable CustomPaperSize customPaperSize) {
        this.paperSize = paperSize;
        this.customPaperSize = customPaperSize;
    }

    /**
     * Custom is accepted here too, which gives a Custom size with no dimensions attached.
     */
    public static PJPaperSize newPaperSize(PaperSize paperSize) {
        return new PJPaperSize(paperSize, null);
    }

    /**
     * Both values are stored as given, with no check for zero or negative dots.
     */
    public static PJPaperSize newCustomPaperSize(int widthDots, int lengthDots) {
        return new PJPaperSize(PaperSize.Custom, new CustomPaperSize(widthDots, lengthDots));
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    /**
     * Null unless the size was made by newCustomPaperSize.
     */
    @Nullable
    public CustomPaperSize getCustomPaperSize() {
        return customPaperSize;
    }
}
