/*
 * Holds the outcome of reading printer configuration settings, with one Report per setting that
 * pairs a status Code with a value, plus the logs. The secondary constructors either give every
 * setting the same code and no value, or reuse another result's reports with a new log list.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.sdk.lmprinter.printerconfig.AutoPowerOffTime
import com.obvovan.sdk.lmprinter.printerconfig.JpegPrintHalftoneStyle
import com.obvovan.sdk.lmprinter.printerconfig.PrintDensity
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeed
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeedPJ

data class PrinterConfigRequestResult(
    /**
     * Auto Power Off Time
     */
    val autoPowerOffTime: Report<AutoPowerOffTime>,

    /**
     * Bluetooth Device Name
     */
    val bluetoothDeviceName: Report<String>,

    /**
     * Auto Scaling of JPEG Print
     */
    val jpegPrintAutoScaling: Report<Boolean>,

    /**
     * Halftone Style of JPEG Print
     */
    val jpegPrintHalftoneStyle: Report<JpegPrintHalftoneStyle>,

    /**
     * Print Density
     */
    val printDensity: Report<PrintDensity>,

    /**
     * Print Speed
     */
    val printSpeed: Report<PrintSpeed>,

    /**
     * Print Speed in POWER JOB mode
     */
    val printSpeedPJ: Report<PrintSpeedPJ>,

    /**
     * All logs for detail error information.
     */
    val allLogs: List<Log>
) {
    data class Report<T> (
        val code: Code,
        val value: T?,
    ) {
        /**
         * Gives a report marked NotGet with no value.
         */
        private constructor(): this(
            code = Code.NotGet,
            value = null
        )
    }

    companion object {
        /**
         * Each Code id is this base plus an offset; for example, Success is 20400 and UnknownError
         * is 20400 + 0x63 = 20499.
         */
        const val CodeBaseID = 20400
    }

    enum class Code(val id: Int) {
        Success(CodeBaseID),
        Unsupported(CodeBaseID + 1),
        UnsupportedOption(CodeBaseID + 2),
        UnsupportedConnectionInterface(CodeBaseID + 3),
        CommunicationFailed(CodeBaseID + 4),
        /**
         * 20400 + 0x62 = 20498.
         */
        NotGet(CodeBaseID + 0x62),
        UnknownError(CodeBaseID + 0x63),
    }

    /**
     * Delegates to the code-only constructor, so all seven reports are NotGet with null values and
     * the log list is empty.
     */
    private constructor(): this(
        code = Code.NotGet,
        allLogs = ArrayList()
    )

    /**
     * Gives all seven settings the same code and a null value; for example, passing
     * CommunicationFailed marks every setting as failed.
     */
    constructor(
        code: Code,
        allLogs: List<Log>
    ): this(
        autoPowerOffTime = Report<AutoPowerOffTime>(code = code, value = null),
        bluetoothDeviceName = Report<String>(code = code, value = null),
        jpegPrintAutoScaling = Report<Boolean>(code = code, value = null),
        jpegPrintHalftoneStyle = Report<JpegPrintHalftoneStyle>(code = code, value = null),
        printDensity = Report<PrintDensity>(code = code, value = null),
        printSpeed = Report<PrintSpeed>(code = code, value = null),
        printSpeedPJ = Report<PrintSpeedPJ>(code = code, value = null),
        allLogs = allLogs
    )

    /**
     * Reuses the given result's Report objects as they are and replaces only the log list.
     */
    constructor(
        result: PrinterConfigRequestResult,
        allLogs: List<Log>
    ): this(
        autoPowerOffTime = result.autoPowerOffTime,
        bluetoothDeviceName = result.bluetoothDeviceName,
        jpegPrintAutoScaling = result.jpegPrintAutoScaling,
        jpegPrintHalftoneStyle = result.jpegPrintHalftoneStyle,
        printDensity = result.printDensity,
        printSpeed = result.printSpeed,
        printSpeedPJ = result.printSpeedPJ,
        allLogs = allLogs
    )
}
