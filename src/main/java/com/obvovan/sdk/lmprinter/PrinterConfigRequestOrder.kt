package com.obvovan.sdk.lmprinter

/**
 * Each flag marks one setting to request from the printer. All default to false, so a fresh order
 * requests nothing until flags are set.
 */
data class PrinterConfigRequestOrder(
    /**
     * Auto Power Off Time
     */
    var autoPowerOffTime: Boolean = false,

    /**
     * Bluetooth Device Name
     */
    var bluetoothDeviceName: Boolean = false,

    /**
     * Auto Scaling of JPEG Print
     */
    var jpegPrintAutoScaling: Boolean = false,

    /**
     * Halftone Style of JPEG Print
     */
    var jpegPrintHalftoneStyle: Boolean = false,

    /**
     * Print Density
     */
    var printDensity: Boolean = false,

    /**
     * Print Speed
     */
    var printSpeed: Boolean = false,

    /**
     * Print Speed in POWER JOB mode
     */
    var printSpeedPJ: Boolean = false,
)
