/*
 * Defines the numeric result codes for a transfer: per-item codes counting up from ErrorCodeBaseID
 * and summary codes counting up from SummaryErrorCodeBaseID. makeSummaryCode folds a collection of
 * per-item outcomes into one summary code. Result bundles that summary with a per-item code map
 * and the collected logs.
 */
package com.obvovan.sdk.lmprinter

class Transfer private constructor () {

    enum class ErrorCode(val id: Int)  {

        NoError(ErrorCodeBaseID),
        UnsupportedFunction(ErrorCodeBaseID+1),
        UnsupportedFunctionByCurrentConnectionInterface(ErrorCodeBaseID+2),
        FileNotFound(ErrorCodeBaseID+3),
        UnsupportedFile(ErrorCodeBaseID+4),
        FileNotForSelectedPrinter(ErrorCodeBaseID+5),
        PrinterStatusError(ErrorCodeBaseID+6),
        ConnectionFailed(ErrorCodeBaseID+7),
        Aborted(ErrorCodeBaseID+8),
        UnknownError(ErrorCodeBaseID+9),
    }

    companion object {
        /**
         * Per-item ids run 10100 to 10109 and summary ids 10000 to 10099, so the two ranges don't
         * overlap.
         */
        const val ErrorCodeBaseID = 10100

        const val SummaryErrorCodeBaseID = 10000
    }

    enum class SummaryErrorCode(val id: Int) {
        AllSuccess(SummaryErrorCodeBaseID),

        PartialSuccess(SummaryErrorCodeBaseID+1),

        AllFailed(SummaryErrorCodeBaseID+2),

        InitializationFailed(SummaryErrorCodeBaseID+3),

        InvalidArgument(SummaryErrorCodeBaseID + 4),

        UnknownError(SummaryErrorCodeBaseID + 99);

        companion object {
            @JvmStatic
            fun <T> makeSummaryCode(array:Collection<T>, isSuccessBlock: (T) -> Boolean) : SummaryErrorCode {
                return makeSummaryCode(array, isSuccessBlock, null)
            }


            /**
             * Successes only --> AllSuccess
             * Successes and failures --> PartialSuccess
             * Otherwise (including an empty collection) --> AllFailed
             */
            @JvmStatic
            fun <T> makeSummaryCode(array:Collection<T>, isSuccessBlock: (T) -> Boolean, isFailedBlock: ((T) -> Boolean)? ) : SummaryErrorCode {

                // With no failed block and outcomes [ok, fail], the first item sets hasSuccessItem
                // and the second sets hasFailedItem, giving PartialSuccess.
                var hasSuccessItem = false
                var hasFailedItem = false

                for (item in array) {
                    if (isSuccessBlock(item)) {
                        hasSuccessItem = true
                    }

                    // When a failed block is given, an item that matches neither block sets no
                    // flag, so successes mixed with such items give AllSuccess.
                    if (isFailedBlock == null) {
                        if (!isSuccessBlock(item)) {
                            hasFailedItem = true
                        }
                    }
                    else {
                        if (isFailedBlock(item)) {
                            hasFailedItem = true
                        }
                    }
                }

                if (hasSuccessItem) {
                    if (hasFailedItem) {
                        return PartialSuccess
                    }

                    return AllSuccess
                }

                // A collection holding only items that match neither block also ends here as
                // AllFailed.
                if (hasFailedItem) {
                    return AllFailed
                }

                return AllFailed
            }
        }
    }

    data class Result<T>(val errorCode:SummaryErrorCode, val errorCodeDetails:Map<T, ErrorCode>, val allLogs: List<Log>) {

        private constructor() : this(SummaryErrorCode.AllSuccess, HashMap<T, ErrorCode>(), ArrayList())

        /**
         * Gives every path the same code; associateWith keeps one entry per distinct path, so
         * duplicate paths collapse into one key.
         */
        constructor(summaryErrorCode: SummaryErrorCode, paths:List<T>, errorCode: ErrorCode, allLogs: List<Log>) :
                this(summaryErrorCode,
                        paths.associateWith { errorCode },
                        allLogs)
    }
}
