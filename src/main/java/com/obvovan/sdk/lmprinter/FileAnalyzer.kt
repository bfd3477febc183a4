/*
 * Reads a PD3 file through the native layer and returns its device-dependent header together with
 * an error code and the logs gathered during the call. analyzePD3 first installs a global logging
 * context and a callback that collects each reported log into a local list. It then calls the JNI
 * analyzer and deserializes its reply into a Result. Finally it builds a new Result whose Error
 * combines the native error code with those collected logs. Error and Result are data holders
 * whose private no-argument constructors give a NoError default with empty logs.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader

class FileAnalyzer {
    companion object {

        /**
         * Analyze PD3 file and return PtouchDeviceDependedDataHeader.
         * 
         * @param filePath full path of PD3 file to be analyzed
         * @return result holding the PtouchDeviceDependedDataHeader (or null)
         *         together with the error code, the collected logs and
         *         the description of the first log.
         */
        @JvmStatic
        fun analyzePD3(filePath: String): Result<PtouchDeviceDependedDataHeader> {
            // Logging
            val allLog = mutableListOf<Log>()
            // The lambda maps each id to itself, and the current method name labels the logging
            // context for this call.
            Logging.setNewGlobalLogging(Logging.getCurrentMethodName())
            {   id: Int ->
                id
            }
            // Registered before the native call so that any log it reports ends up in allLog,
            // which later fills allLogs and description of the returned Error.
            Logging.addCallback { log: Log ->
                allLog.add(log)
            }

            // The native reply is handed unchanged to the deserializer below.
            val result = JNIWrapper.FileAnalyzerAnalyzePD3JNI(filePath)
            // Alias map passed to the deserializer; modifiedDate is paired with
            // modifiedDateByEpochMill.
            val aliases = java.util.HashMap<String, String>().apply {
                this["allLogs"] = ""
                this["description"] = ""
                this["modifiedDate"] = "modifiedDateByEpochMill"
            }
            // The class array names PtouchDeviceDependedDataHeader as the type used for the
            // generic report.
            val temp = JNIUtil.JSONObjectDeserialize(
                FileAnalyzer.Result::class.java,
                    arrayOf(
                    PtouchDeviceDependedDataHeader::class.java
                ),
                result,
                aliases
            )

            // Only the code is kept from the deserialized error; the logs come from the callback,
            // and the description is the first log's, or empty when none arrived.
            return Result(
                temp.report as PtouchDeviceDependedDataHeader?,
                Error(
                    temp.error.code, allLog, allLog.firstOrNull()?.errorDescription
                        ?: ""
                )
            )
        } 

    }

    data class Error (
        val code: Code,
        val allLogs: MutableList<Log>,
        val description: String
    )
    {
        private constructor(): this(Code.NoError, mutableListOf(), "")

        @Suppress("unused")
        enum class Code (val id: Int)
        {
            // Each code is an offset from ErrorCodeBaseID, so FileFormatIncorrectly is 40002 and
            // UnknownError is 40099.
            NoError(ErrorCodeBaseID+0),
            FileNotFound(ErrorCodeBaseID+1),
            FileFormatIncorrectly(ErrorCodeBaseID+2),
            UnknownError(ErrorCodeBaseID+99),
        }

        companion object
        {
            /**
             ERROR CODES
            It starts with 40000.
             */
            const val ErrorCodeBaseID = 40000
        }
    }

    data class Result<out T : Any?> (
            val report: T?,
            val error: Error
    )
    {
        private constructor(): this(null,
            Error(Error.Code.NoError, mutableListOf(), ""))
    }

}
