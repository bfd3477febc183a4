/*
 * Creates a print speed setting for a printer model through native code: the model, policy and
 * rate ids go out as JSON, and the JSON reply is decoded into a CreateResult. Logging is reset
 * first so that logs raised during the call are gathered into a list that the result carries.
 */
package com.obvovan.sdk.lmprinter.printerconfig

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.JNIWrapper
import com.obvovan.ptouch.sdk.Logging
import com.obvovan.sdk.lmprinter.Log
import com.obvovan.sdk.lmprinter.PrinterModel
import com.obvovan.sdk.lmprinter.convertPrinterModel

internal class PrintSpeedFactory {

    companion object {

        @JvmStatic
        fun create(
            model: PrinterModel,
            policy: PrintSpeed.Policy?,
            rate: PrintSpeed.Rate?,
            methodName: String
        ): PrintSpeed.CreateResult {
            val allLogs = arrayListOf<Log>()
            // Runs before the native call so that its logs reach allLogs.
            setNewGlobalLogging(methodName, allLogs)

            val rawModelID = JNIWrapper.getIDFromPrinterInfoModel(convertPrinterModel(model))
            // A null policy or rate sends a null id.
            val arg = hashMapOf<String, Any?>(
                "model" to rawModelID,
                "policy" to policy?.id,
                "rate" to rate?.id
            )
            val create = JNIWrapper.createPrintSpeedJNI(JNIUtil.JSONSerialize(arg, null))
            // Property names mapped to their JSON keys for deserialization
            val alias = hashMapOf("allLogs" to "", "rawModelID" to "model")
            val speedActualOrNull = JNIUtil.JSONObjectDeserialize(
                PrintSpeed.CreateResult::class.java,
                null,
                create,
                alias
            )
            // Rebuilt so the returned result holds the logs gathered here.
            val speed = PrintSpeed.CreateResult(
                speedActualOrNull.speed,
                speedActualOrNull.errorCode,
                allLogs
            )

            return speed
        }

        private fun setNewGlobalLogging(whereCause: String, allLogs: MutableList<Log>) {
            Logging.setNewGlobalLogging(whereCause) { it }
            // Each log passed to this callback is appended to allLogs.
            Logging.addCallback { allLogs.add(it) }
        }
    }

}
