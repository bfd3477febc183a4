/*
 * Print speed choices, each carrying the integer id for its setting.
 */
package com.obvovan.sdk.lmprinter.printerconfig

enum class PrintSpeedPJ(val id: Int) {
    HighSpeed(0),
    MediumHighSpeed(1),
    MediumLowSpeed(2),
    LowSpeed(3),
    Fast_DraftQuality(4),
    Fast_LineConversion(5)
}
