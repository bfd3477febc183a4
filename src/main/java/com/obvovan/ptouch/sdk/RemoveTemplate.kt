/*
 * Defines the outcome types for template removal: entry error codes in the 21100 range, summary
 * codes in the 21000 range, and a Result bundling a detail map, a summary code and logs. The
 * summary helper folds per-item outcomes into one code: success mixed with failure is partial,
 * successes alone are all-success, and no success at all is all-failed.
 */
package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log

/**
 * The private constructor leaves the class as a holder for its nested types and constants.
 */
internal class RemoveTemplate private constructor() {
    companion object {
        /**
         * Each base id equals the id of the first entry in the matching enum: AllSuccess and
         * NoError.
         */
        const val SummaryErrorCodeBaseID: Int = 21000
        const val ErrorCodeBaseID: Int = 21100
    }

    data class Result internal constructor(
        val errorCodeDetails: Map<Int, ErrorCode>,
        val errorCode: SummaryErrorCode,
        val allLogs: List<Log>
    ) {
        private constructor() : this(mutableMapOf(), SummaryErrorCode.AllSuccess, emptyList())
    }

    enum class ErrorCode(val id: Int) {
        NoError(21100),
        Unsupported(21101),
        KeyNotFound(21102),
        ConnectionFailed(21103),
        UnresponsiveState(21104),
        Aborted(21105),
        UnknownError(21199)
    }

    enum class SummaryErrorCode(val id: Int) {
        AllSuccess(21000),
        PartialSuccess(21001),
        AllFailed(21002),
        InitializationFailed(21003),
        InvalidArgument(21004),
        UnknownError(21099);

        companion object {
            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean
            ): SummaryErrorCode {
                // With null, an item counts as failed exactly when isSuccessBlock returns false.
                return makeSummaryCode(array, isSuccessBlock, isFailedBlock = null)
            }

            /**
             * Summarizes per-item results; without isFailedBlock an item counts as failed when it is not successful.
             */
            @JvmStatic
            fun <T> makeSummaryCode(
                array: Collection<T>,
                isSuccessBlock: (T) -> Boolean,
                isFailedBlock: ((T) -> Boolean)?
            ): SummaryErrorCode {
                // Only two flags are kept, not counts, so one success among many failures still
                // gives PartialSuccess.
                var isSuccess = false
                var isFailed = false
                for (item in array) {
                    val isSuccess_ = isSuccessBlock(item)
                    if (isSuccess_) {
                        isSuccess = true
                    }
                    if (isFailedBlock != null) {
                        val isFailed_ = isFailedBlock(item)
                        if (isFailed_) {
                            isFailed = true
                        }
                    } else {
                        // isSuccessBlock runs a second time here for the same item.
                        val isFailed_ = !isSuccessBlock(item)
                        if (isFailed_) {
                            isFailed = true
                        }
                    }
                }
                // For example, [success, failure] sets both flags and gives PartialSuccess, while
                // [success, success] gives AllSuccess.
                if (isSuccess) {
                    if (isFailed) {
                        return SummaryErrorCode.PartialSuccess
                    } else {
                        return SummaryErrorCode.AllSuccess
                    }
                } else {
                    // Also reached for an empty collection, since no item sets isSuccess.
                    return SummaryErrorCode.AllFailed
                }
            }
        }
    }
}
