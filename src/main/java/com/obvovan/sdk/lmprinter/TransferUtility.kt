/*
 * Translates the newer API's setting enums and values into the PrinterInfo, LabelInfo and
 * CustomPaperInfo values the older driver reads. Most conversions are exhaustive when expressions
 * with one branch per source constant, so a new source constant stops compilation until it is
 * mapped. Others go by name or ordinal: models by name, PJ density and speed by raw ordinal, RJ
 * and TD density by offset from Neutral, label sizes by ordinal in a LabelInfo table. Those depend
 * on the enum declarations lining up, so reordering or renaming either side changes their results.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.CustomPaperInfo
import com.obvovan.ptouch.sdk.LabelInfo
import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.lmprinter.setting.CustomPaperSize
import com.obvovan.sdk.lmprinter.setting.MWPrintSettings
import com.obvovan.sdk.lmprinter.setting.PJPaperSize
import com.obvovan.sdk.lmprinter.setting.PJPrintSettings
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings
import com.obvovan.sdk.lmprinter.setting.RJPrintSettings
import com.obvovan.sdk.lmprinter.setting.TDPrintSettings

// Conversions from this package's settings values to the driver's PrinterInfo values.

// Models map by name; a model PrinterInfo.Model lacks throws IllegalArgumentException.
internal fun convertPrinterModel(printerModel: PrinterModel): PrinterInfo.Model =
    PrinterInfo.Model.valueOf(printerModel.name)

/**
 * Exhaustive over both orientations; with no else branch, a new Orientation constant fails
 * compilation here.
 */
internal fun convertOrientation(orientation: PrintImageSettings.Orientation) = when (orientation) {
    PrintImageSettings.Orientation.Portrait -> PrinterInfo.Orientation.PORTRAIT
    PrintImageSettings.Orientation.Landscape -> PrinterInfo.Orientation.LANDSCAPE
}

/**
 * Rotation maps one to one by angle.
 */
internal fun convertRotation(rotation: PrintImageSettings.Rotation) = when (rotation) {
    PrintImageSettings.Rotation.Rotate0 -> PrinterInfo.Rotation.ROTATE_0
    PrintImageSettings.Rotation.Rotate90 -> PrinterInfo.Rotation.ROTATE_90
    PrintImageSettings.Rotation.Rotate180 -> PrinterInfo.Rotation.ROTATE_180
    PrintImageSettings.Rotation.Rotate270 -> PrinterInfo.Rotation.ROTATE_270
}

/**
 * Only the mode is converted; the scale factor itself is not part of this result.
 */
internal fun convertScaleMode(scaleMode: PrintImageSettings.ScaleMode) = when (scaleMode) {
    PrintImageSettings.ScaleMode.ActualSize -> PrinterInfo.PrintMode.ORIGINAL
    PrintImageSettings.ScaleMode.FitPageAspect -> PrinterInfo.PrintMode.FIT_TO_PAGE
    PrintImageSettings.ScaleMode.ScaleValue -> PrinterInfo.PrintMode.SCALE
}

/**
 * Halftone names map directly; the threshold value is handled elsewhere.
 */
internal fun convertHalftone(halftone: PrintImageSettings.Halftone) = when (halftone) {
    PrintImageSettings.Halftone.Threshold -> PrinterInfo.Halftone.THRESHOLD
    PrintImageSettings.Halftone.ErrorDiffusion -> PrinterInfo.Halftone.ERRORDIFFUSION
    PrintImageSettings.Halftone.PatternDither -> PrinterInfo.Halftone.PATTERNDITHER
}

/**
 * Horizontal alignment reuses PrinterInfo.Align, the same type convertPaperPosition maps PJ
 * insertion positions to.
 */
internal fun convertHorizontalAlignment(alignment: PrintImageSettings.HorizontalAlignment) = when (alignment) {
    PrintImageSettings.HorizontalAlignment.Left -> PrinterInfo.Align.LEFT
    PrintImageSettings.HorizontalAlignment.Center -> PrinterInfo.Align.CENTER
    PrintImageSettings.HorizontalAlignment.Right -> PrinterInfo.Align.RIGHT
}

/**
 * Vertical Center becomes MIDDLE, the one name that differs between the two enums.
 */
internal fun convertVerticalAlignment(alignment: PrintImageSettings.VerticalAlignment) = when (alignment) {
    PrintImageSettings.VerticalAlignment.Top -> PrinterInfo.VAlign.TOP
    PrintImageSettings.VerticalAlignment.Center -> PrinterInfo.VAlign.MIDDLE
    PrintImageSettings.VerticalAlignment.Bottom -> PrinterInfo.VAlign.BOTTOM
}

// Raw mode sends the lines uncompressed; mode9 is set only for Mode9, so Tiff leaves both off.
internal fun convertCompressModeToRawMode(compress: PrintImageSettings.CompressMode) =
    compress == PrintImageSettings.CompressMode.None

/**
 * Paired with the raw-mode function: None is true only there and Mode9 only here, so no value sets
 * both.
 */
internal fun convertCompressModeToMode9(compress: PrintImageSettings.CompressMode) =
    compress == PrintImageSettings.CompressMode.Mode9

/**
 * Best maps to NORMAL, not to high resolution; only the resolution overloads below give
 * HIGH_RESOLUTION.
 */
internal fun convertPrintQuality(printQuality: PrintImageSettings.PrintQuality) = when (printQuality) {
    PrintImageSettings.PrintQuality.Best -> PrinterInfo.PrintQuality.NORMAL
    PrintImageSettings.PrintQuality.Fast -> PrinterInfo.PrintQuality.LOW_RESOLUTION
}

// High resolution wins over the quality; Normal leaves the quality to decide.
internal fun convertPrintQualityAndResolution(printQuality: PrintImageSettings.PrintQuality, resolution: PTPrintSettings.Resolution) =
    if (resolution == PTPrintSettings.Resolution.High) PrinterInfo.PrintQuality.HIGH_RESOLUTION else convertPrintQuality(printQuality)

/**
 * Same rule for QL: High gives HIGH_RESOLUTION whatever the quality; otherwise Best gives NORMAL
 * and Fast gives LOW_RESOLUTION.
 */
internal fun convertPrintQualityAndResolution(printQuality: PrintImageSettings.PrintQuality, resolution: QLPrintSettings.Resolution) =
    if (resolution == QLPrintSettings.Resolution.High) PrinterInfo.PrintQuality.HIGH_RESOLUTION else convertPrintQuality(printQuality)

/**
 * MW papers are A6 or A7 and map to the PrinterInfo sizes of the same name.
 */
internal fun convertPaperSizeMW(paperSize: MWPrintSettings.PaperSize) = when (paperSize) {
    MWPrintSettings.PaperSize.A6 -> PrinterInfo.PaperSize.A6
    MWPrintSettings.PaperSize.A7 -> PrinterInfo.PaperSize.A7
}

/**
 * Switches on the size constant inside the PJPaperSize; Custom gives just CUSTOM, and no dimension
 * is part of this result.
 */
internal fun convertPaperSizePJ(paperSize: PJPaperSize) = when (paperSize.paperSize) {
    PJPaperSize.PaperSize.A4 -> PrinterInfo.PaperSize.A4
    PJPaperSize.PaperSize.Letter -> PrinterInfo.PaperSize.LETTER
    PJPaperSize.PaperSize.Legal -> PrinterInfo.PaperSize.LEGAL
    PJPaperSize.PaperSize.A5 -> PrinterInfo.PaperSize.A5
    PJPaperSize.PaperSize.A5_Landscape -> PrinterInfo.PaperSize.A5_LANDSCAPE
    PJPaperSize.PaperSize.Custom -> PrinterInfo.PaperSize.CUSTOM
}

/**
 * Cut sheets map to PJ_CUT_PAPER; the roll kinds keep their names.
 */
internal fun convertPaperTypePJ(paperType: PJPrintSettings.PaperType) = when (paperType) {
    PJPrintSettings.PaperType.Roll -> PrinterInfo.PjPaperKind.PJ_ROLL
    PJPrintSettings.PaperType.CutSheet -> PrinterInfo.PjPaperKind.PJ_CUT_PAPER
    PJPrintSettings.PaperType.PerforatedRoll -> PrinterInfo.PjPaperKind.PJ_PERFORATED_ROLL
}

internal fun convertPaperPosition(position: PJPrintSettings.PaperInsertionPosition) = when (position) {
    PJPrintSettings.PaperInsertionPosition.Left -> PrinterInfo.Align.LEFT
    PJPrintSettings.PaperInsertionPosition.Center -> PrinterInfo.Align.CENTER
    PJPrintSettings.PaperInsertionPosition.Right -> PrinterInfo.Align.RIGHT
}

/**
 * NoFeed maps to the free feed mode; the other three keep their names.
 */
internal fun convertFeedModePJ(feedMode: PJPrintSettings.FeedMode) = when (feedMode) {
    PJPrintSettings.FeedMode.NoFeed -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_FREE
    PJPrintSettings.FeedMode.FixedPage -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE
    PJPrintSettings.FeedMode.EndOfPage -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGE
    PJPrintSettings.FeedMode.EndOfPageRetract -> PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT
}

/**
 * Note the pairing: the NoAntiCurl variant gives plain ON, while bare PARC001 gives WITH_ANTICURL.
 */
internal fun convertRollCasePJ(rollCase: PJPrintSettings.RollCase) = when (rollCase) {
    PJPrintSettings.RollCase.None -> PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF
    PJPrintSettings.RollCase.PARC001_NoAntiCurl -> PrinterInfo.PjRollCase.PJ_ROLLCASE_ON
    PJPrintSettings.RollCase.PARC001 -> PrinterInfo.PjRollCase.PJ_ROLLCASE_WITH_ANTICURL
    PJPrintSettings.RollCase.PARC001_ShortFeed -> PrinterInfo.PjRollCase.PJ_ROLLCASE_WITH_SHORTFEED
    PJPrintSettings.RollCase.KeepPrinterSetting -> PrinterInfo.PjRollCase.PJ_ROLLCASE_KEEPSETTING
}

// The PJ density and speed values are their ordinals: Neutral gives 5, the PrinterInfo default.
internal fun convertDensityPJ(density: PJPrintSettings.Density) = density.ordinal

/**
 * Like density, the speed is its raw ordinal, so PrintSpeed's declaration order is the value sent.
 */
internal fun convertPrintSpeedPJ(printSpeed: PJPrintSettings.PrintSpeed) = printSpeed.ordinal

// RJ and TD densities count from Neutral, so they run -5 to 5 and Neutral gives 0, the default.
internal fun convertDensityRJ(density: RJPrintSettings.Density) =
    density.ordinal - RJPrintSettings.Density.Neutral.ordinal

/**
 * Same offset as RJ: with Neutral at ordinal 5, ordinal 0 gives -5 and the constant right after
 * Neutral gives 1.
 */
internal fun convertDensityTD(density: TDPrintSettings.Density) =
    density.ordinal - TDPrintSettings.Density.Neutral.ordinal

/**
 * The label index is the ordinal in LabelInfo.PT, the table the driver reads for PT models.
 */
internal fun convertLabelSizePT(labelSize: PTPrintSettings.LabelSize) = when (labelSize) {
    // Each width maps to a LabelInfo.PT constant, and the when's result is then turned into that
    // constant's ordinal.
    PTPrintSettings.LabelSize.Width3_5mm -> LabelInfo.PT.W3_5
    PTPrintSettings.LabelSize.Width6mm -> LabelInfo.PT.W6
    PTPrintSettings.LabelSize.Width9mm -> LabelInfo.PT.W9
    PTPrintSettings.LabelSize.Width12mm -> LabelInfo.PT.W12
    PTPrintSettings.LabelSize.Width18mm -> LabelInfo.PT.W18
    PTPrintSettings.LabelSize.Width24mm -> LabelInfo.PT.W24
    PTPrintSettings.LabelSize.Width36mm -> LabelInfo.PT.W36
    // This first HS group maps to the HS_W constants.
    PTPrintSettings.LabelSize.WidthHS_5_8mm -> LabelInfo.PT.HS_W6
    PTPrintSettings.LabelSize.WidthHS_8_8mm -> LabelInfo.PT.HS_W9
    PTPrintSettings.LabelSize.WidthHS_11_7mm -> LabelInfo.PT.HS_W12
    PTPrintSettings.LabelSize.WidthHS_17_7mm -> LabelInfo.PT.HS_W18
    PTPrintSettings.LabelSize.WidthHS_23_6mm -> LabelInfo.PT.HS_W24
    PTPrintSettings.LabelSize.WidthFL_21x45mm -> LabelInfo.PT.FLE_W21H45
    // This second HS group maps to the HS3 constants, whose names round the width down, e.g. 11.2
    // mm to HS3_W11 and 5.2 mm to HS3_W5.
    PTPrintSettings.LabelSize.WidthHS_5_2mm -> LabelInfo.PT.HS3_W5
    PTPrintSettings.LabelSize.WidthHS_9_0mm -> LabelInfo.PT.HS3_W9
    PTPrintSettings.LabelSize.WidthHS_11_2mm -> LabelInfo.PT.HS3_W11
    PTPrintSettings.LabelSize.WidthHS_21_0mm -> LabelInfo.PT.HS3_W21
    PTPrintSettings.LabelSize.WidthHS_31_0mm -> LabelInfo.PT.HS3_W31
}.ordinal

/**
 * The label index is the ordinal in the table the driver reads for the model: LabelInfo.QL1115
 * for the QL_11xx models, LabelInfo.QL700 for the others (the inverse of MediaInfo's lookup). A
 * size the model's table lacks throws IllegalArgumentException.
 */
internal fun convertLabelSizeQL(labelSize: QLPrintSettings.LabelSize, modelName: String): Int {
    // Each size is first turned into the constant name both LabelInfo tables use, so one mapping
    // serves either table.
    val name = when (labelSize) {
        // Die-cut sizes drop the DieCut prefix: DieCutW17H54 becomes W17H54.
        QLPrintSettings.LabelSize.DieCutW17H54 -> "W17H54"
        QLPrintSettings.LabelSize.DieCutW17H87 -> "W17H87"
        QLPrintSettings.LabelSize.DieCutW23H23 -> "W23H23"
        QLPrintSettings.LabelSize.DieCutW29H42 -> "W29H42"
        QLPrintSettings.LabelSize.DieCutW29H90 -> "W29H90"
        QLPrintSettings.LabelSize.DieCutW38H90 -> "W38H90"
        QLPrintSettings.LabelSize.DieCutW39H48 -> "W39H48"
        QLPrintSettings.LabelSize.DieCutW52H29 -> "W52H29"
        QLPrintSettings.LabelSize.DieCutW54H29 -> "W54H29"
        QLPrintSettings.LabelSize.DieCutW60H86 -> "W60H86"
        QLPrintSettings.LabelSize.DieCutW62H29 -> "W62H29"
        QLPrintSettings.LabelSize.DieCutW62H60 -> "W62H60"
        QLPrintSettings.LabelSize.DieCutW62H75 -> "W62H75"
        QLPrintSettings.LabelSize.DieCutW62H100 -> "W62H100"
        QLPrintSettings.LabelSize.DieCutW102H51 -> "W102H51"
        QLPrintSettings.LabelSize.DieCutW102H152 -> "W102H152"
        QLPrintSettings.LabelSize.DieCutW103H164 -> "W103H164"
        // Roll sizes drop the Roll prefix, RollW62 becoming W62.
        QLPrintSettings.LabelSize.RollW12 -> "W12"
        QLPrintSettings.LabelSize.RollW29 -> "W29"
        QLPrintSettings.LabelSize.RollW38 -> "W38"
        QLPrintSettings.LabelSize.RollW50 -> "W50"
        QLPrintSettings.LabelSize.RollW54 -> "W54"
        QLPrintSettings.LabelSize.RollW62 -> "W62"
        QLPrintSettings.LabelSize.RollW62RB -> "W62RB"
        QLPrintSettings.LabelSize.RollW102 -> "W102"
        QLPrintSettings.LabelSize.RollW103 -> "W103"
        // DT rolls keep a DT_ prefix, so DTRollW102 gives DT_W102 while RollW102 gives W102.
        QLPrintSettings.LabelSize.DTRollW90 -> "DT_W90"
        QLPrintSettings.LabelSize.DTRollW102 -> "DT_W102"
        QLPrintSettings.LabelSize.DTRollW102H51 -> "DT_W102H51"
        QLPrintSettings.LabelSize.DTRollW102H152 -> "DT_W102H152"
        // Round labels become the diameter name, e.g. RoundW24DIA gives W24DIA.
        QLPrintSettings.LabelSize.RoundW12DIA -> "W12DIA"
        QLPrintSettings.LabelSize.RoundW24DIA -> "W24DIA"
        QLPrintSettings.LabelSize.RoundW58DIA -> "W58DIA"
    }
    // The table is chosen from the model's name string; QL_720NW does not start with QL_11, so
    // RollW62 on it gives LabelInfo.QL700.W62.ordinal, the index PrintExample sets by hand.
    // valueOf throws for a name missing from the chosen table.
    return if (modelName.startsWith("QL_11")) LabelInfo.QL1115.valueOf(name).ordinal else LabelInfo.QL700.valueOf(name).ordinal
}

/**
 * Null for a size given by file, whose path TransferPrintSettings passes on instead. Without an
 * energy rank the factories that take none are used.
 */
internal fun convertCustomPaperSize(customPaperSize: CustomPaperSize, printerModel: PrinterModel): CustomPaperInfo? {
    // The model is converted first, so a model PrinterInfo lacks throws before any size is read,
    // even for ByFile.
    val model = convertPrinterModel(printerModel)
    // Only the unit is converted; widths, lengths and margins pass through unchanged, in that
    // unit.
    val unit = when (customPaperSize.unit) {
        CustomPaperSize.Unit.Inch -> CustomPaperInfo.Unit.INCH
        CustomPaperSize.Unit.Mm -> CustomPaperInfo.Unit.MM
    }
    // Margins go to the factories as right, left, top, then bottom where one is taken.
    val margins = customPaperSize.margins
    // energyRank is nullable; null picks the factory overloads without a rank argument.
    val rank = customPaperSize.energyRank
    return when (customPaperSize.paperKind) {
        // A roll takes only width and three margins, with no length and no bottom margin.
        CustomPaperSize.PaperKind.Roll -> if (rank == null)
            CustomPaperInfo.newCustomRollPaper(model, unit, customPaperSize.width, margins.right, margins.left, margins.top)
        else
            CustomPaperInfo.newCustomRollPaper(model, unit, customPaperSize.width, margins.right, margins.left, margins.top, rank)
        // Die-cut labels add length, bottom margin and the gap length between labels.
        CustomPaperSize.PaperKind.DieCut -> if (rank == null)
            CustomPaperInfo.newCustomDieCutPaper(model, unit, customPaperSize.width, customPaperSize.length, margins.right, margins.left, margins.top, margins.bottom, customPaperSize.gapLength)
        else
            CustomPaperInfo.newCustomDieCutPaper(model, unit, customPaperSize.width, customPaperSize.length, margins.right, margins.left, margins.top, margins.bottom, customPaperSize.gapLength, rank)
        // Mark rolls add length and bottom margin, then the mark's vertical offset and length in
        // place of a gap.
        CustomPaperSize.PaperKind.MarkRoll -> if (rank == null)
            CustomPaperInfo.newCustomMarkRollPaper(model, unit, customPaperSize.width, customPaperSize.length, margins.right, margins.left, margins.top, margins.bottom, customPaperSize.markVerticalOffset, customPaperSize.markLength)
        else
            CustomPaperInfo.newCustomMarkRollPaper(model, unit, customPaperSize.width, customPaperSize.length, margins.right, margins.left, margins.top, margins.bottom, customPaperSize.markVerticalOffset, customPaperSize.markLength, rank)
        // ByFile returns null without calling a factory, after the model conversion above has
        // already run.
        CustomPaperSize.PaperKind.ByFile -> null
    }
}
