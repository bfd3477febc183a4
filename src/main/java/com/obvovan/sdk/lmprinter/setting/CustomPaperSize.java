/*
 * Describes a user-defined paper size as a set of dimensions built only through static factories,
 * one family per PaperKind, with no setters. The private constructor takes every field, and each
 * factory sets to zero or blank the fields its kind does not use. Roll keeps width and margins,
 * DieCut adds length and gap, MarkRoll adds length and mark position, and ByFile keeps only a file
 * path. Equality and hashing cover all ten fields, including the nested Margins and the optional
 * energy rank.
 */
package com.obvovan.sdk.lmprinter.setting;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

public class CustomPaperSize implements Serializable {

    public enum Unit {Inch, Mm}
    /**
     * Mutable holder of four margins, compared by value, so two sizes built from separate but
     * equal Margins objects are equal. The constructor order is top, left, bottom, right.
     */
    public static class Margins implements Serializable {
        public float top;
        public float left;
        public float bottom;
        public float right;

        public Margins(float top, float left, float bottom, float right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Margins margins = (Margins) o;
            // Float.compare instead of == makes NaN equal to NaN and tells 0.0f from -0.0f, which
            // matches how the boxed floats hash in hashCode.
            return Float.compare(margins.top, top) == 0 && Float.compare(margins.left, left) == 0 && Float.compare(margins.bottom, bottom) == 0 && Float.compare(margins.right, right) == 0;
        }

        @Override
        public int hashCode() {
            return Objects.hash(top, left, bottom, right);
        }
    }

    public enum PaperKind {Roll, DieCut, MarkRoll, ByFile}

    private PaperKind paperKind;
    /**
     * Empty string for every kind except ByFile, where it holds the caller's path.
     */
    private String paperBinFilePath;
    private float width;
    private float length;
    private Margins margins;
    private float gapLength;
    private float markVerticalOffset;
    private float markLength;
    private Unit unit;
    /**
     * Null when a factory without an energy rank was used; the int overloads box their argument,
     * so a rank of 0 is still distinct from no rank.
     */
    @Nullable private Integer energyRank;

    /**
     * Private, so each kind can only be built through its factories, which set the fields that
     * kind ignores to zero.
     */
    private CustomPaperSize(PaperKind paperKind, String paperBinFilePath, float width, float length, Margins margins, float gapLength, float markVerticalOffset, float markLength, Unit unit, @Nullable Integer energyRank) {
        this.paperKind = paperKind;
        this.paperBinFilePath = paperBinFilePath;
        this.width = width;
        this.length = length;
        this.margins = margins;
        this.gapLength = gapLength;
        this.markVerticalOffset = markVerticalOffset;
        this.markLength = markLength;
        this.unit = unit;
        this.energyRank = energyRank;
    }

    /**
     * Length, gap and mark values are forced to 0 for a roll; only width, margins, unit and rank
     * carry meaning.
     */
    public static CustomPaperSize newRollPaperSize(float width, Margins margins, Unit unit, int energyRank) {
        return new CustomPaperSize(PaperKind.Roll, "", width, 0, margins, 0, 0, 0, unit, energyRank);
    }
    public static CustomPaperSize newDieCutPaperSize(float width, float length, Margins margins, float gapLength, Unit unit, int energyRank) {
        return new CustomPaperSize(PaperKind.DieCut, "", width, length, margins, gapLength, 0, 0, unit, energyRank);
    }
    public static CustomPaperSize newMarkRollPaperSize(float width, float length, Margins margins, float markVerticalOffset, float markLength, Unit unit, int energyRank) {
        return new CustomPaperSize(PaperKind.MarkRoll, "", width, length, margins, 0, markVerticalOffset, markLength, unit, energyRank);
    }
    /**
     * Only the path varies: margins are all zero, the unit is Mm and no energy rank is set, so two
     * ByFile sizes are equal exactly when their paths are equal.
     */
    public static CustomPaperSize newFile(String paperBinFilePath) {
        return new CustomPaperSize(PaperKind.ByFile, paperBinFilePath, 0, 0, new Margins(0, 0, 0, 0), 0, 0, 0, Unit.Mm, null);
    }
    /**
     * Same as the four-argument overload but leaves energyRank null, so newRollPaperSize(50, m,
     * Unit.Mm) and newRollPaperSize(50, m, Unit.Mm, 0) are not equal.
     */
    public static CustomPaperSize newRollPaperSize(float width, Margins margins, Unit unit) {
        return new CustomPaperSize(PaperKind.Roll, "", width, 0, margins, 0, 0, 0, unit, null);
    }
    public static CustomPaperSize newDieCutPaperSize(float width, float length, Margins margins, float gapLength, Unit unit) {
        return new CustomPaperSize(PaperKind.DieCut, "", width, length, margins, gapLength, 0, 0, unit, null);
    }
    public static CustomPaperSize newMarkRollPaperSize(float width, float length, Margins margins, float markVerticalOffset, float markLength, Unit unit) {
        return new CustomPaperSize(PaperKind.MarkRoll, "", width, length, margins, 0, markVerticalOffset, markLength, unit, null);
    }

    public PaperKind getPaperKind() {
        return paperKind;
    }

    public String getPaperBinFilePath() {
        return paperBinFilePath;
    }

    public float getWidth() {
        return width;
    }

    public float getLength() {
        return length;
    }

    public Margins getMargins() {
        return margins;
    }

    public float getGapLength() {
        return gapLength;
    }

    public float getMarkVerticalOffset() {
        return markVerticalOffset;
    }

    public float getMarkLength() {
        return markLength;
    }

    public Unit getUnit() {
        return unit;
    }

    @Nullable
    public Integer getEnergyRank() {
        return energyRank;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CustomPaperSize that = (CustomPaperSize) o;
        // Objects.equals accepts a null path, margins or energy rank on either side; enum fields
        // compare by identity.
        return Float.compare(that.width, width) == 0 && Float.compare(that.length, length) == 0 && Float.compare(that.gapLength, gapLength) == 0 && Float.compare(that.markVerticalOffset, markVerticalOffset) == 0 && Float.compare(that.markLength, markLength) == 0 && paperKind == that.paperKind && Objects.equals(paperBinFilePath, that.paperBinFilePath) && Objects.equals(margins, that.margins) && unit == that.unit && Objects.equals(energyRank, that.energyRank);
    }

    @Override
    public int hashCode() {
        return Objects.hash(paperKind, paperBinFilePath, width, length, margins, gapLength, markVerticalOffset, markLength, unit, energyRank);
    }
}
