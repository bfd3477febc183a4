package com.obvovan.ptouch.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static print spec of a model, from the spec table the native core holds.
 */
public class PrinterModelSpecImpl {
    /**
     * The table is a JSON object keyed by model id; the model's entry is returned as JSON text.
     */
    public static String getPrintSpecStaticSpec(PrinterInfo.Model model) throws JSONException {
        // The whole table is fetched and parsed on every call.
        JSONObject table = new JSONObject(JNIWrapper.getPrintSpecStaticSpecV4JNI(0));
        // getJSONObject throws JSONException when the table holds no object under the model id
        // written as a decimal string.
        return table.getJSONObject(String.valueOf(model.getId())).toString();
    }
}
