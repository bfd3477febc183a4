package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel

/**
 * Settings for printing a template that was transferred to the printer.
 */
interface ITemplatePrintSettings {
    /**
     * Nullable, so a template print may carry no model.
     */
    val printerModel: PrinterModel?
    val numCopies: Int
}
