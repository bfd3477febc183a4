/*
 * Collects requested printer setting values in one mutable data class, where every property is
 * nullable and defaults to null, so an instance can be built naming only some settings.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.sdk.lmprinter.printerconfig.AutoPowerOffTime
import com.obvovan.sdk.lmprinter.printerconfig.JpegPrintHalftoneStyle
import com.obvovan.sdk.lmprinter.printerconfig.PrintDensity
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeed
import com.obvovan.sdk.lmprinter.printerconfig.PrintSpeedPJ

/**
 * As a data class it gets equals, hashCode, copy and toString built from all seven properties.
 */
data class PrinterConfigUpdateOrder(
    var autoPowerOffTime: AutoPowerOffTime? = null,
    var bluetoothDeviceName: String? = null,
    var jpegPrintAutoScaling: Boolean? = null,
    var jpegPrintHalftoneStyle: JpegPrintHalftoneStyle? = null,
    var printDensity: PrintDensity? = null,
    var printSpeed: PrintSpeed? = null,
    var printSpeedPJ: PrintSpeedPJ? = null
)
