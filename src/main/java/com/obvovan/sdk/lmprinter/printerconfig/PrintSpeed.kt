package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel

import java.util.ArrayList

/**
 * Represents the print speed.
 * **Note**:
 * - Please check the model specifications for the available printer settings.
 * - The unit of [Rate] is inch per second.
 */
data class PrintSpeed(
    val rate: Rate,
    private val rawModelID: Int
) {
    // No-argument constructor for deserialization.
    private constructor() : this(Rate.Rate1ips, 0)

    /**
     * Values that represent rates.
     *
     * @property id The value used for internal processing
     */
    enum class Rate(val id: Int) {
        /**
         * 1.0 inch per second
         */
        Rate1ips(1),
        /**
         * 2.0 inch per second
         */
        Rate2ips(2),
        /**
         * 3.0 inch per second
         */
        Rate3ips(3),
        /**
         * 4.0 inch per second
         */
        Rate4ips(4),
        /**
         * 5.0 inch per second
         */
        Rate5ips(5),
        /**
         * 6.0 inch per second
         */
        Rate6ips(6),
        /**
         * 7.0 inch per second
         */
        Rate7ips(7),
        /**
         * 8.0 inch per second
         */
        Rate8ips(8)
    }

    /**
     * Values that represent policies.
     *
     * @property id The value used for internal processing
     */
    enum class Policy(val id: Int) {
        /**
         * Make speed high
         */
        AsFastAsPossible(0),
        /**
         * Make speed middle between high and low
         */
        MiddleSpeed(1),
        /**
         * Make speed low
         */
        AsSlowAsPossible(2)
    }
    
    /**
     * The result of [PrintSpeedFactory.create].
     *
     * @property speed The complete setting value that can be passed to Printer Driver. If an error occurs, it will be null.
     * @property errorCode [CreateResult.ErrorCode]
     * @property allLogs The SDK log output during processing.
     */
    data class CreateResult(
        val speed: PrintSpeed?,
        val errorCode: ErrorCode,
        val allLogs: ArrayList<Log>
    ) {
        // No-argument constructor for deserialization.
        private constructor() : this(null, ErrorCode.Success, ArrayList<Log>())

        /**
         * Error codes for CreateResult.
         *
         * @property id The error code that identifies the error. The value will be 2XXXX.
         */
        enum class ErrorCode(val id: Int) {
            /**
             * Success
             */
            Success(20700),
            /**
             * Unsupported
             */
            Unsupported(20701),
            /**
             * Invalid value
             */
            InvalidValue(20702);
        }

        /**
         * Every ErrorCode id is this base plus its offset: Success is 20700, Unsupported 20701 and
         * InvalidValue 20702.
         */
        companion object {
            const val ErrorCodeBaseID = 20700
        }
    }

    /**
     * Both creators go through PrintSpeedFactory.create with exactly one of policy and rate set
     * and the other passed as null, and pass the calling method name for logging.
     */
    companion object {
        /**
         * Create a [PrintSpeed] that represents printing speed.
         *
         * @param model The printer model
         * @param policy A value that represents the speed policy
         * @return The result of creation
         */
        @JvmStatic
        fun createWithPolicy(model: PrinterModel, policy: Policy): CreateResult {
            // A policy is a relative request, so the actual rate it gives depends on the model.
            return PrintSpeedFactory.create(model, policy, null, Logging.getCurrentMethodName())
        }
        /**
         * Create a [PrintSpeed] that represents printing speed.
         *
         * @param model The printer model
         * @param rate A value that represents the speed rate
         * @return The result of creation
         */
        @JvmStatic
        fun createWithRate(model: PrinterModel, rate: Rate): CreateResult {
            // A rate asks for an exact speed in inches per second; a rate the model does not
            // support is reported through the result's errorCode.
            return PrintSpeedFactory.create(model, null, rate, Logging.getCurrentMethodName())
        }
    }
}
