/*
 * Loads a printer model's static specification as JSON once, at construction, and answers typed
 * lookups on it. Numeric getters turn a missing or mistyped key into zero. The series code picks
 * which label family applies, and that family's list comes from one shared array of paper IDs,
 * each translated through MediaInfo.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.JNIUtil
import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.ptouch.sdk.PrinterModelSpecImpl
import com.obvovan.sdk.lmprinter.setting.PTPrintSettings
import com.obvovan.sdk.lmprinter.setting.QLPrintSettings
import org.json.JSONException
import org.json.JSONObject

class PrinterModelSpec(printerModel: PrinterModel)
{
    val printerModel = printerModel

    /**
     * Parsed once in init and never reassigned; every getter and rawData read this same object.
     */
    private val _specJson: JSONObject

    private val supportedLegacyPaperIDListKey = "SupportedLegacyPaperIDListKey"

    init {

        var modelEnum: PrinterInfo.Model = convertPrinterModel(printerModel)
        _specJson = JSONObject(PrinterModelSpecImpl.getPrintSpecStaticSpec(modelEnum))

    }

    /**
     * Any JSONException, such as an absent key or a value that can't be read as a number, yields
     * 0.0, so a stored zero and a missing key look alike.
     */
    fun getDoubleValue(key: String): Double {

        return try {
            _specJson.getDouble(key)
        } catch (e: JSONException) {
            0.0
        }

    }

    val xdpi : Double
        get() {
            return getDoubleValue("ModelSpecLegacyXdpi")
        }

    val ydpi : Double
        get() {
            return getDoubleValue("ModelSpecLegacyYdpi")
        }

    fun getIntValue(key: String): Int {

        return try {
                _specJson.getInt(key)
        } catch (e: JSONException) {
            0
        }

    }

    val modelCode: Int
        get() {
            return getIntValue("ModelSpecLegacyModelCode")
        }

    val seriesCode: Int
        get() {
            return getIntValue("ModelSpecLegacySeriesCode")
        }

    /**
     * A missing series code reads as 0, so both this and isQLLabelSupported are false and both
     * label lists come back empty.
     */
    private val isPTLabelSupported : Boolean
        get() {
            return seriesCode == 48 || seriesCode == 65
        }

    private val isQLLabelSupported : Boolean
        get() {
                return seriesCode == 52
        }


    private fun getIntListValue(key:String): ArrayList<Int> {

        try {
            var jsonString = _specJson.getJSONArray(key).toString()
            // Reserializes the array to text so JNIUtil can turn it into a list.
            var arrayList = JNIUtil.JSONArrayDeserialize(Int::class.java, jsonString, null) as ArrayList<Int>

            return arrayList
        }
        catch (e : JSONException) {
            // missing or malformed key: fall back to an empty list
        }

        return ArrayList()
    }

    val supportedQLLabels : Array<QLPrintSettings.LabelSize>
        get() {
            if (!isQLLabelSupported) {
                return emptyArray()
            }
            else {
                var jsonValue = getIntListValue(supportedLegacyPaperIDListKey)

                // IDs that MediaInfo maps to null are dropped, so the result can be shorter than
                // the ID list.
                var result = jsonValue.map { MediaInfo.transQLLabelSize(it) }.filterNotNull().toTypedArray()
                return result

            }
        }

    val supportedPTLabels : Array<PTPrintSettings.LabelSize>
        get() {
            if (!isPTLabelSupported) {
                return emptyArray()
            }
            else {
                var jsonValue = getIntListValue(supportedLegacyPaperIDListKey)

                var result = jsonValue.map { MediaInfo.transPTLabelSize(it) }.filterNotNull().toTypedArray()
                return result

            }
        }

    /**
     * Returns the internal object itself, so a change made through it also changes what the other
     * getters return.
     */
    val rawData : JSONObject
        get() {
            return _specJson
        }
}
