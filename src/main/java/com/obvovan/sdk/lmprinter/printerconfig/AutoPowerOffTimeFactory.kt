package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.convertPrinterModel

/**
 * Get [AutoPowerOffTime] instances with values that represent minutes.
 */
internal class AutoPowerOffTimeFactory {
    companion object {
        /**
         * Create a [AutoPowerOffTime] that represents the time until the printer stops.
         *
         * @param model The printer model
         * @param minutes A value that represents minutes
         * @param minutesOnPower A value that represents minutes for power on
         * @param minutesOnBattery A value that represents minutes on battery power
         * @param methodName The name of the calling method, used for logging
         *
         * @return The result of creation
         */
        @JvmStatic
        fun create(
            model: PrinterModel,
            minutes: AutoPowerOffTime.Minutes?,
            minutesOnPower: AutoPowerOffTime.Minutes?,
            minutesOnBattery: AutoPowerOffTime.Minutes?,
            methodName: String
        ): AutoPowerOffTime.CreateResult {
            // A fresh list per call, so each CreateResult carries only the logs produced during
            // this call.
            val allLogs = arrayListOf<Log>()
            // Logging must be set up before the native call, or logs emitted during creation would
            // not reach allLogs.
            setNewGlobalLogging(whereCause = methodName, allLogs = allLogs)

            // The native side receives the raw model ID rather than the Kotlin enum, so the model
            // is converted first.
            val rawModelID = JNIWrapper.getIDFromPrinterInfoModel(convertPrinterModel(model))
            // Null Minutes become null JSON entries, which is how the native side knows which of
            // the two creation forms was used.
            val arg = hashMapOf<String?, Any?>(
                "model" to rawModelID,
                "minutes" to minutes?.minutes,
                "minutesOnPower" to minutesOnPower?.minutes,
                "minutesOnBattery" to minutesOnBattery?.minutes,
            )

            val json = JNIWrapper.createAutoPowerOffTimeJNI(JNIUtil.JSONSerialize(arg, null))
            // The alias maps allLogs to an empty key, so the log field of the native JSON is not
            // read into the result.
            val alias = hashMapOf<String, String>("allLogs" to "")
            val temp = JNIUtil.JSONObjectDeserialize<AutoPowerOffTime.CreateResult>(AutoPowerOffTime.CreateResult::class.java, null, json, alias)
            // The result is rebuilt so that allLogs is the list filled by the logging callback,
            // not anything from the deserialized object.
            val result = AutoPowerOffTime.CreateResult(time = temp.time, errorCode = temp.errorCode, allLogs = allLogs)
            return result
        }

        /**
         * Each call sets up new global logging tagged with the calling method name, then adds a
         * callback that appends every log to the given list.
         */
        private fun setNewGlobalLogging(whereCause: String, allLogs: MutableList<Log>) {
            Logging.setNewGlobalLogging(whereCause, { it })
            Logging.addCallback { log -> allLogs.add(log) }
        }
    }
}
