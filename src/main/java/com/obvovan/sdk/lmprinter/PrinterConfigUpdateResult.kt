/*
 * Reports one outcome Code for each printer setting plus the collected log entries. Secondary
 * constructors either give every setting the same code or reuse another result's codes with a new
 * log list.
 */
package com.obvovan.sdk.lmprinter

data class PrinterConfigUpdateResult(
    val autoPowerOffTime: Code,
    val bluetoothDeviceName: Code,
    val jpegPrintAutoScaling: Code,
    val jpegPrintHalftoneStyle: Code,
    val printDensity: Code,
    val printSpeed: Code,
    val printSpeedPJ: Code,
    val allLogs: List<Log>
) {

    /**
     * Each id is CodeBaseID plus an offset, so Success is 20500, CommunicationFailed 20505 and
     * UnknownError 20599.
     */
    enum class Code(val id: Int) {
        Success(PrinterConfigUpdateResult.CodeBaseID),
        InvalidValueToSet(PrinterConfigUpdateResult.CodeBaseID + 1),
        Unsupported(PrinterConfigUpdateResult.CodeBaseID + 2),
        UnsupportedOption(PrinterConfigUpdateResult.CodeBaseID + 3),
        UnsupportedConnectionInterface(PrinterConfigUpdateResult.CodeBaseID + 4),
        CommunicationFailed(PrinterConfigUpdateResult.CodeBaseID + 5),
        NotSet(PrinterConfigUpdateResult.CodeBaseID + 98),
        UnknownError(PrinterConfigUpdateResult.CodeBaseID + 99)
    }

    /**
     * This private no-argument form marks every setting NotSet with an empty log list by going
     * through the single-code constructor.
     */
    private constructor(): this(Code.NotSet, ArrayList())

    companion object {
        const val CodeBaseID = 20500
    }


    constructor(code: PrinterConfigUpdateResult.Code, allLogs: List<Log>): this(autoPowerOffTime = code, bluetoothDeviceName = code, jpegPrintAutoScaling = code, jpegPrintHalftoneStyle = code, printDensity = code, printSpeed = code, printSpeedPJ = code, allLogs = allLogs)

    /**
     * Copies the per-setting codes from result but takes allLogs from the argument rather than
     * from result.
     */
    constructor(result: PrinterConfigUpdateResult, allLogs: List<Log>): this(autoPowerOffTime = result.autoPowerOffTime, bluetoothDeviceName = result.bluetoothDeviceName, jpegPrintAutoScaling = result.jpegPrintAutoScaling, jpegPrintHalftoneStyle = result.jpegPrintHalftoneStyle, printDensity = result.printDensity, printSpeed = result.printSpeed, printSpeedPJ = result.printSpeedPJ, allLogs = allLogs)
}
