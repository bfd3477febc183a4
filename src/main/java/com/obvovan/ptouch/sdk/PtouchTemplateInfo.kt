package com.obvovan.ptouch.sdk

import java.util.Date

/**
 * One template held by the printer, as requestTemplateInfoList reports it. fileSize counts the
 * header and the data; modifiedDateRaw is the date as the printer stores it.
 */
data class PtouchTemplateInfo(
    val templateKey: Int,
    val fileSize: Int,
    val checkSum: Int,
    val modifiedDate: Date,
    val fileName: String,
    val modifiedDateRaw: Long
) {
    // No-argument constructor for deserialization.
    private constructor() : this(0, 0, 0, Date(0L), "", 0L)
}
