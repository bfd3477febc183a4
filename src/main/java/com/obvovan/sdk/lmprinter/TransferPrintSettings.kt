/*
 * Copies print settings onto a PrinterInfo in place. Enum-like values go through convert helpers,
 * and a required setting that is null raises IllegalArgumentException. transferSettings first
 * writes a fixed group of required fields and then the optional per-series fields in a set order,
 * so a later non-null value overwrites an earlier one aimed at the same PrinterInfo property.
 * Because the PrinterInfo is mutated step by step, an exception after the model check leaves it
 * partly filled. transferTemplateSettings does the same for template settings, but only for model,
 * copies and peel mode.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.lmprinter.setting.CustomPaperSize
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings
import com.obvovan.sdk.lmprinter.setting.RJTemplatePrintSettings
import com.obvovan.sdk.lmprinter.setting.TDTemplatePrintSettings

class TransferPrintSettings {
    companion object {
        @JvmStatic
        @Throws(IllegalArgumentException::class)
        fun transferSettings(settings: GeneralPrintSettings, printerInfo: PrinterInfo) {
            // The model is required. raiseException always throws, so the return is never reached,
            // but it lets the compiler treat printerModel as non-null from here on.
            val printerModel = settings.printerModel ?: run {
                raiseException()
                return
            }
            printerInfo.printerModel = convertPrinterModel(printerModel)

            // Each required setting uses the same pattern. The let block yields Unit whenever the
            // value is non-null, so the elvis branch runs only for null and throws. Example: a
            // null orientation throws after printerModel has already been written.
            settings.printOrientation?.let {
                printerInfo.orientation = convertOrientation(it)
            } ?: raiseException()

            settings.imageRotation?.let {
                printerInfo.rotation = convertRotation(it)
            } ?: raiseException()

            settings.numCopies?.let {
                printerInfo.numberOfCopies = it
            } ?: raiseException()

            settings.scaleMode?.let {
                printerInfo.printMode = convertScaleMode(it)
            } ?: raiseException()

            settings.scaleValue?.let {
                printerInfo.scaleValue = it
            } ?: raiseException()

            settings.halftone?.let {
                printerInfo.halftone = convertHalftone(it)
            } ?: raiseException()

            settings.halftoneThreshold?.let {
                printerInfo.thresholdingValue = it
            } ?: raiseException()

            settings.hAlignment?.let {
                printerInfo.align = convertHorizontalAlignment(it)
            } ?: raiseException()

            settings.vAlignment?.let {
                printerInfo.valign = convertVerticalAlignment(it)
            } ?: raiseException()

            settings.skipStatusCheck?.let {
                printerInfo.skipStatusCheck = it
            } ?: raiseException()

            settings.trimTrailingBlankData?.let {
                printerInfo.trimTapeAfterData = it
            } ?: raiseException()

            // compress feeds two PrinterInfo properties: rawMode here, and mode9 further down.
            settings.compress?.let {
                printerInfo.rawMode = convertCompressModeToRawMode(it)
            } ?: raiseException()

            // From here on every setting is optional, and null skips the write. If both MW and PJ
            // paper sizes are set, the PJ value wins because it is written second.
            settings.paperSizeMW?.let {
                printerInfo.paperSize = convertPaperSizeMW(it)
            }
            settings.paperSizePJ?.let {
                printerInfo.paperSize = convertPaperSizePJ(it)
            }
            // The model from the settings is passed along so that converting a size-based custom
            // paper can depend on it. When both RJ and TD custom sizes are set, the TD call runs
            // last and decides customPaper and the custom paper info.
            settings.customPaperSizeRJ?.let {
                setCustomPaperInfo(printerModel, it, printerInfo)
            }
            settings.customPaperSizeTD?.let {
                setCustomPaperInfo(printerModel, it, printerInfo)
            }
            settings.labelSizePT?.let {
                printerInfo.labelNameIndex = convertLabelSizePT(it)
            }
            settings.labelSizeQL?.let {
                // The model name is read back from printerInfo, so it is the converted model
                // written at the start of this method.
                printerInfo.labelNameIndex = convertLabelSizeQL(it, printerInfo.printerModel.name)
            }
            settings.usingCarbonCopyPaperPJ?.let {
                printerInfo.pjCarbon = it
            }
            settings.densityPJ?.let {
                printerInfo.pjDensity = convertDensityPJ(it)
            }
            settings.densityRJ?.let {
                printerInfo.rjDensity = convertDensityRJ(it)
            }
            settings.densityTD?.let {
                printerInfo.rjDensity = convertDensityTD(it)
            }
            settings.feedModePJ?.let {
                printerInfo.pjFeedMode = convertFeedModePJ(it)
            }
            settings.extraFeedDotsPJ?.let {
                printerInfo.customFeed = it
            }
            settings.printSpeedPJ?.let {
                printerInfo.pjSpeed = convertPrintSpeedPJ(it)
            }
            settings.paperInsertionPositionPJ?.let {
                printerInfo.paperPosition = convertPaperPosition(it)
            }
            // The RJ custom size dimensions are converted with toInt. A PJ custom paper size, when
            // present, overwrites both values just below.
            settings.customPaperSizeRJ?.let {
                printerInfo.customPaperWidth = it.width.toInt()
                printerInfo.customPaperLength = it.length.toInt()
            }
            settings.paperSizePJ?.customPaperSize?.let {
                printerInfo.customPaperWidth = it.widthDots
                printerInfo.customPaperLength = it.lengthDots
            }
            settings.rollCasePJ?.let {
                printerInfo.rollPrinterCase = convertRollCasePJ(it)
            }
            settings.densityRJ?.let {
                printerInfo.rjDensity = convertDensityRJ(it)
            }
            settings.densityTD?.let {
                printerInfo.rjDensity = convertDensityTD(it)
            }
            settings.rotate180degreesRJ?.let {
                printerInfo.rotate180 = it
            }
            settings.peelLabelRJ?.let {
                printerInfo.peelMode = it
            }
            settings.peelLabelTD?.let {
                printerInfo.peelMode = it
            }
            settings.autoCutPT?.let {
                printerInfo.isAutoCut = it
            }
            settings.autoCutQL?.let {
                printerInfo.isAutoCut = it
            }
            settings.autoCutTD?.let {
                printerInfo.isAutoCut = it
            }
            // cutPausePT can only switch auto cut on, because it is ORed with whatever the autoCut
            // settings above left. Example: autoCutPT false with cutPausePT true gives true, while
            // cutPausePT false leaves the earlier value unchanged.
            settings.cutPausePT?.let {
                printerInfo.isAutoCut = printerInfo.isAutoCut || it
            }
            // When chainPrintPT is set it decides isCutAtEnd as its negation (chain print true
            // gives no cut at end), and the QL and TD cut-at-end values are ignored. The run block
            // executes only when chainPrintPT is null. Inside it, TD overrides QL when both are
            // set.
            settings.chainPrintPT?.let {
                printerInfo.isCutAtEnd = !it
            } ?: run {
                settings.cutAtEndQL?.let {
                    printerInfo.isCutAtEnd = it
                }
                settings.cutAtEndTD?.let {
                    printerInfo.isCutAtEnd = it
                }
            }
            // Page counts are applied in the order PT, QL, TD, so the last non-null one is kept.
            settings.autoCutForEachPageCountPT?.let {
                printerInfo.numberOfAutoCutPages = it
            }
            settings.autoCutForEachPageCountQL?.let {
                printerInfo.numberOfAutoCutPages = it
            }
            settings.autoCutForEachPageCountTD?.let {
                printerInfo.numberOfAutoCutPages = it
            }
            settings.specialTapePrintPT?.let {
                printerInfo.isSpecialTape = it
            }
            settings.halfCutPT?.let {
                printerInfo.isHalfCut = it
            }
            settings.compress?.let {
                printerInfo.mode9 = convertCompressModeToMode9(it)
            }
            // Nothing here runs without a print quality, and in that case resolutions are ignored.
            // Otherwise the PT resolution is preferred over the QL one, and quality alone is
            // converted when neither resolution is set.
            settings.printQuality?.let { printQuality ->
                val resolutionPT = settings.resolutionPT
                val resolutionQL = settings.resolutionQL
                if (resolutionPT != null) {
                    printerInfo.printQuality = convertPrintQualityAndResolution(printQuality, resolutionPT)
                } else if (resolutionQL != null) {
                    printerInfo.printQuality = convertPrintQualityAndResolution(printQuality, resolutionQL)
                } else {
                    printerInfo.printQuality = convertPrintQuality(printQuality)
                }
            }
            settings.printDashLinePJ?.let { printerInfo.dashLine = it }
            settings.cutmarkPrintPT?.let { printerInfo.isCutMark = it }
            // labelMargin keeps the last non-null value in the order PT, RJ, TD, QL.
            settings.feedDirectionMarginsPT?.let {
                printerInfo.labelMargin = it
            }
            settings.feedDirectionMarginsRJ?.let {
                printerInfo.labelMargin = it
            }
            settings.feedDirectionMarginsTD?.let {
                printerInfo.labelMargin = it
            }
            settings.feedDirectionMarginsQL?.let {
                printerInfo.labelMargin = it
            }
            // workPath follows the same last-wins rule in the order MW, PJ, PT, QL, RJ, TD.
            settings.workPathMW?.let {
                printerInfo.workPath = it
            }
            settings.workPathPJ?.let {
                printerInfo.workPath = it
            }
            settings.workPathPT?.let {
                printerInfo.workPath = it
            }
            settings.workPathQL?.let {
                printerInfo.workPath = it
            }
            settings.workPathRJ?.let {
                printerInfo.workPath = it
            }
            settings.workPathTD?.let {
                printerInfo.workPath = it
            }
            settings.paperTypePJ?.let {
                printerInfo.pjPaperKind = convertPaperTypePJ(it)
            }
            settings.forceVanishingMarginPT?.let {
                printerInfo.banishMargin = it
            }
            settings.forceStretchPrintableAreaPJ?.let {
                printerInfo.forceStretchPrintableArea = it
            }
            settings.biColorRedEnhancementQL?.let {
                printerInfo.biColorRedEnhancement = it
            }
            settings.biColorGreenEnhancementQL?.let {
                printerInfo.biColorGreenEnhancement = it
            }
            settings.biColorBlueEnhancementQL?.let {
                printerInfo.biColorBlueEnhancement = it
            }
            settings.customRecordTD?.let {
                printerInfo.customRecord = it
            }
        }

        /**
         * Only the model is checked; a null model throws through raiseException before anything is
         * written. numCopies is copied without checks. Peel mode is written only for the RJ and TD
         * template types, and any other implementation leaves printerInfo.peelMode as it was.
         */
        fun transferTemplateSettings(settings: ITemplatePrintSettings, printerInfo: PrinterInfo) {
            settings.printerModel.let {
                if (it == null) {
                    raiseException()
                    return
                }
                printerInfo.printerModel = convertPrinterModel(it)
            }
            printerInfo.numberOfCopies = settings.numCopies
            if (settings is RJTemplatePrintSettings) {
                printerInfo.peelMode = settings.peelLabel
            }
            if (settings is TDTemplatePrintSettings) {
                printerInfo.peelMode = settings.peelLabel
            }
        }

        /**
         * Throws an IllegalArgumentException with no message, so callers cannot tell from the
         * exception which setting was missing.
         */
        @Throws(IllegalArgumentException::class)
        private fun raiseException() {
            throw IllegalArgumentException()
        }

        // A non-empty paper bin file takes precedence over the size-based custom paper info.
        private fun setCustomPaperInfo(printerModel: PrinterModel, customPaperSize: CustomPaperSize, printerInfo: PrinterInfo) {
            // The isNotEmpty() == true test treats a null path and an empty path alike. Each
            // branch clears the other source, so only one kind of custom paper stays on
            // printerInfo: the info is set to null in the file case, and customPaper is reset to
            // an empty string in the size case.
            if (customPaperSize.paperBinFilePath?.isNotEmpty() == true) {
                printerInfo.customPaper = customPaperSize.paperBinFilePath
                printerInfo.setCustomPaperInfo(null)
            } else {
                printerInfo.setCustomPaperInfo(convertCustomPaperSize(customPaperSize, printerModel))
                printerInfo.customPaper = ""
            }
        }
    }
}
