package com.obvovan.ptouch.sdk

import java.util.Date

/**
 * Header of a device-dependent data file (a PD3 file, or one held by the printer): the series and
 * model it is made for and the template it carries. The native side reports it as JSON, with the
 * date in epoch milliseconds under "modifiedDateByEpochMill".
 */
data class PtouchDeviceDependedDataHeader(
    val seriesCode: Int,
    val modelCode: Int,
    val templateKey: Int,
    val checkSum: Int,
    val dataSize: Int,
    val modifiedDate: Date,
    val fileName: String
) {
    // No-argument constructor for deserialization.
    private constructor() : this(0, 0, 0, 0, 0, Date(0L), "")
}
