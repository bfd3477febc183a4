/*
 * Converts raw template headers into PtouchTemplateInfo values one by one, keeping the input
 * order.
 */
package com.obvovan

import com.obvovan.ptouch.sdk.PtouchTemplateInfo

internal fun transformTemplateHeaderRawListToPtouchTemplateInfoList(rawList: ArrayList<TemplateHeaderRaw>): ArrayList<PtouchTemplateInfo> {

    val result = ArrayList<PtouchTemplateInfo>()
    // An empty input list yields an empty result list.
    for (raw in rawList) {
        val info = transformTemplateHeaderRawToPtouchTemplateInfo(raw)
        result.add(info)
    }

    return result
}

internal fun transformTemplateHeaderRawToPtouchTemplateInfo(raw: TemplateHeaderRaw): PtouchTemplateInfo {

    // fileSize adds header and data sizes, e.g. a 64-byte header with 1000 data bytes gives 1064;
    // both forms of the modification time are carried over.
    return PtouchTemplateInfo(
        templateKey = raw.template_key,
        fileSize = raw.file_header_size + raw.data_size,
        checkSum = raw.checksum,
        modifiedDate = raw.modified_date_epochmill,
        fileName = raw.file_name,
        modifiedDateRaw = raw.modified_date_filetime
    )
}
