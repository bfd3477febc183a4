package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel

import java.util.ArrayList

/**
 * The time for the printer to stop (auto power off) when not used.
 *
 * **Notes**
 * - If you are handling minutes values on the application side of the SDK, use [AutoPowerOffTime.Minutes].
 * - The available values depend on the printer model.
 *
 * @property minutesOnPower Minutes until power off when on external power, or 0 if the printer is never powered off.
 * @property minutesOnBattery Minutes until power off when on battery, or 0 if the printer is never powered off.
 */
data class AutoPowerOffTime(
    val minutesOnPower: Int,
    val minutesOnBattery: Int
) {
    // No-argument constructor for deserialization.
    private constructor() : this(0, 0)

    /**
     * Values that represent minutes.
     *
     * @property minutes A value that represents minutes
     */
    data class Minutes(
        val minutes: Int
    ) {
        // Sentinel values share the Int range with real minute counts: 0 means never power off, -1
        // keeps the current setting and -99 is invalid, so a real setting is always a positive
        // number of minutes.
        companion object {
            /**
             * The value that turns off the printer automatically is never executed.
             */
            @JvmStatic
            val NeverPowerOff = Minutes(0)
            /**
             * The value to maintain the current automatic power-off time setting.
             */
            @JvmStatic
            val KeepCurrent = Minutes(-1)
            /**
             * An invalid value.
             */
            @JvmStatic
            val Invalid = Minutes(-99)
        }
    }

    /**
     * The result of [AutoPowerOffTimeFactory.create].
     *
     * @property time The complete setting value that can be passed to Printer Driver. If an error occurs, it will be null.
     * @property errorCode [CreateResult.ErrorCode]
     * @property allLogs The SDK log output during processing.
     */
    data class CreateResult(
        val time: AutoPowerOffTime?,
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
            Success(20600),
            /**
             * Unsupported
             */
            Unsupported(20601),
            /**
             * The function is not supported. You need to call the function that takes the parameter as [Minutes].
             */
            UnsupportedFunctionInsteadUseCreateWithMinutes(20602),
            /**
             * The function is not supported. You need to call the function that takes the parameters as two [Minutes].
             */
            UnsupportedFunctionInsteadUseCreateWithMinutesLegacy(20603),
            /**
             * Invalid value
             */
            InvalidValue(20604);
        }

        /**
         * Every ErrorCode id is this base plus its offset, from Success at 20600 up to
         * InvalidValue at 20604.
         */
        companion object {
            const val ErrorCodeBaseID = 20600
        }
    }

    /**
     * Both creators go through AutoPowerOffTimeFactory.create with exactly one form filled in and
     * the other left null, so the factory can tell which entry point was used and report
     * UnsupportedFunctionInsteadUseCreateWithMinutes or its Legacy variant when the model needs
     * the other form.
     */
    companion object {
        /**
         * Create a [AutoPowerOffTime] that represents the time until the printer stops.
         *
         * @param model The printer model
         * @param minutes A value that represents minutes
         *
         * @return The result of creation
         */
        @JvmStatic
        fun createWithMinutes(model: PrinterModel, minutes: Minutes): CreateResult {
            // The single-value form passes null for minutesOnPower and minutesOnBattery, and the
            // calling method name is passed along so logs name this entry point.
            return AutoPowerOffTimeFactory.create(
                model = model, minutes = minutes, minutesOnPower = null, minutesOnBattery = null, methodName = Logging.getCurrentMethodName()
            )
        }
        /**
         * Create a [AutoPowerOffTime] that represents the time until the printer stops.
         *
         * @param model The printer model
         * @param minutesOnPower A value that represents minutes for power on
         * @param minutesOnBattery A value that represents minutes on battery power
         *
         * @return The result of creation
         */
        @JvmStatic
        fun createWithMinutesLegacy(model: PrinterModel, minutesOnPower: Minutes, minutesOnBattery: Minutes): CreateResult {
            // The legacy form passes null for minutes and sets power and battery minutes
            // separately.
            return AutoPowerOffTimeFactory.create(
                model = model, minutes = null, minutesOnPower = minutesOnPower, minutesOnBattery = minutesOnBattery, methodName = Logging.getCurrentMethodName()
            )
        }
    }
}
