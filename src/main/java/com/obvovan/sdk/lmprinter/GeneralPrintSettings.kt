/*
 * Flattens a PrintSettings of any series into one object of nullable properties. The constructor
 * tries the settings against each settings type with safe casts, and each property reads through
 * ?. on its cast, so it is null unless that type matched. Shared image values come from
 * PrintImageSettings; series values carry a suffix. Each property is read once, when the object is
 * built, so later setter calls on the settings do not change it.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.sdk.lmprinter.setting.MWPrintSettings
import com.obvovan.sdk.lmprinter.setting.PJPrintSettings
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.PrintImageSettings
import com.obvovan.sdk.lmprinter.setting.PrintSettings
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings
import com.obvovan.sdk.lmprinter.setting.RJPrintSettings
import com.obvovan.sdk.lmprinter.setting.TDPrintSettings

/**
 * One flat view of the print settings of any series, for TransferPrintSettings. A value is null
 * when the settings object does not carry it, e.g. every PT value of QL settings.
 */
class GeneralPrintSettings(settings: PrintSettings) {
    /**
     * as? yields null instead of throwing on a mismatch, which is what makes every property below
     * nullable.
     */
    private val image = settings as? PrintImageSettings
    private val mw = settings as? MWPrintSettings
    private val pj = settings as? PJPrintSettings
    private val pt = settings as? PTPrintSettings
    private val ql = settings as? QLPrintSettings
    private val rj = settings as? RJPrintSettings
    private val td = settings as? TDPrintSettings

    /**
     * printerModel is read from the base type, so it is the one value that does not depend on any
     * cast.
     */
    val printerModel: PrinterModel? = settings.printerModel
    val printOrientation = image?.printOrientation
    val imageRotation = image?.imageRotation
    val numCopies = image?.numCopies
    val scaleMode = image?.scaleMode
    val scaleValue = image?.scaleValue?.toDouble()
    val halftone = image?.halftone
    val halftoneThreshold = image?.halftoneThreshold
    val hAlignment = image?.hAlignment
    val vAlignment = image?.vAlignment
    /**
     * Java getters of the form isX are read as Kotlin properties named isX; the flat names drop
     * that prefix.
     */
    val skipStatusCheck = image?.isSkipStatusCheck
    val trimTrailingBlankData = image?.isTrimTrailingBlankData
    val compress = image?.compress
    val printQuality = image?.printQuality

    /**
     * The series suffix keeps apart names that several series share, such as paperSize, density
     * and workPath.
     */
    val paperSizeMW = mw?.paperSize
    val workPathMW = mw?.workPath

    /**
     * PJ values, null unless settings is PJPrintSettings.
     */
    val paperSizePJ = pj?.paperSize
    val usingCarbonCopyPaperPJ = pj?.isUsingCarbonCopyPaper
    val densityPJ = pj?.density
    val feedModePJ = pj?.feedMode
    val extraFeedDotsPJ = pj?.extraFeedDots
    val printSpeedPJ = pj?.printSpeed
    val paperInsertionPositionPJ = pj?.paperInsertionPosition
    val rollCasePJ = pj?.rollCase
    val printDashLinePJ = pj?.isPrintDashLine
    val workPathPJ = pj?.workPath
    val paperTypePJ = pj?.paperType
    val forceStretchPrintableAreaPJ = pj?.forceStretchPrintableArea

    /**
     * PT values; resolutionPT later feeds convertPrintQualityAndResolution together with
     * printQuality.
     */
    val labelSizePT = pt?.labelSize
    val autoCutPT = pt?.isAutoCut
    val cutPausePT = pt?.isCutPause
    val chainPrintPT = pt?.isChainPrint
    val autoCutForEachPageCountPT = pt?.autoCutForEachPageCount
    val specialTapePrintPT = pt?.isSpecialTapePrint
    val halfCutPT = pt?.isHalfCut
    val resolutionPT = pt?.resolution
    val cutmarkPrintPT = pt?.isCutmarkPrint
    val feedDirectionMarginsPT = pt?.feedDirectionMargins
    val workPathPT = pt?.workPath
    val forceVanishingMarginPT = pt?.isForceVanishingMargin

    /**
     * QL values; labelSizeQL still needs the model name to become a label index in
     * convertLabelSizeQL.
     */
    val labelSizeQL = ql?.labelSize
    val autoCutQL = ql?.isAutoCut
    val cutAtEndQL = ql?.isCutAtEnd
    val autoCutForEachPageCountQL = ql?.autoCutForEachPageCount
    val resolutionQL = ql?.resolution
    val feedDirectionMarginsQL = ql?.feedDirectionMargins
    val workPathQL = ql?.workPath
    val biColorRedEnhancementQL = ql?.biColorRedEnhancement
    val biColorGreenEnhancementQL = ql?.biColorGreenEnhancement
    val biColorBlueEnhancementQL = ql?.biColorBlueEnhancement

    /**
     * customPaperSize is kept as the settings' own object; convertCustomPaperSize turns it into a
     * CustomPaperInfo, or null for a ByFile size.
     */
    val customPaperSizeRJ = rj?.customPaperSize
    val densityRJ = rj?.density
    val rotate180degreesRJ = rj?.isRotate180degrees
    val peelLabelRJ = rj?.isPeelLabel
    val feedDirectionMarginsRJ = rj?.feedDirectionMargins
    val workPathRJ = rj?.workPath

    /**
     * TD values, null unless settings is TDPrintSettings.
     */
    val customPaperSizeTD = td?.customPaperSize
    val densityTD = td?.density
    val peelLabelTD = td?.isPeelLabel
    val autoCutTD = td?.isAutoCut
    val cutAtEndTD = td?.isCutAtEnd
    val autoCutForEachPageCountTD = td?.autoCutForEachPageCount
    val feedDirectionMarginsTD = td?.feedDirectionMargins
    val workPathTD = td?.workPath
    val customRecordTD = td?.isCustomRecord
}
