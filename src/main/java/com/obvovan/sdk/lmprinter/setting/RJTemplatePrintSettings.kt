package com.obvovan.sdk.lmprinter.setting

import com.obvovan.sdk.lmprinter.PrinterModel
import java.io.Serializable

/**
 * Template print settings for the RJ printer family.
 */
class RJTemplatePrintSettings(override val printerModel: PrinterModel) : ITemplatePrintSettings, Serializable {
    /**
     * Kept as given with no range check, so zero or negative counts pass.
     */
    override var numCopies: Int = 1
    var peelLabel: Boolean = false
}
