/*
 * Binds the Java side to the native createdata library and copies its results into the shared
 * Printer.getResult() object. Most native calls return a JNIStatus, which the non-native wrappers
 * hand to setStatus; setStatus copies status bytes, battery, power and label fields into that
 * result and sets its error code only while it still reads ERROR_NONE. Calls that return data
 * instead of a status (template list, template removal) fetch the status afterwards through
 * getLastStatusJNI. Bitmap printing first writes the bitmap's pixels to bmpData.bitmapFile in
 * horizontal strips through writeByteInFile, then calls the native print with the same BitmapData.
 * Settings and template calls turn Java lists and maps into parallel id and value arrays and back.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;

import com.obvovan.sdk.lmprinter.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class JNIWrapper {
    public static boolean isProcessing = false;

    static {
        // Loaded in the class initializer so every native method below is bound before its first
        // use; if the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and
        // the class fails to initialize.
        System.loadLibrary("createdata");
    }

    public static native Paper[]        getPaperList();
    public static native Paper          getLabelParamJNI();
    public static native PrinterSpec    getPrinterSpec();

    public static native JNIStatus   printBitmapJNI(BitmapData data, ConnectionObserver observer);
    public static native JNIStatus   printBitmapsJNI(BitmapData data, ConnectionObserver observer, int startPage, int endPage);
    public static native JNIStatus   sendPrnJNI(String prnFile, ConnectionObserver observer);
    public static native JNIStatus   transferTemplateJNI(String tmplFile[], ConnectionObserver observer);
    public static native JNIStatus   setPrinterSettingJNI(int [] settingIds, String[] values, ConnectionObserver observer);
    /**
     * settingIds and values are parallel arrays; getSettings passes values with empty slots and,
     * after the call, reads values[j] as the answer for settingIds[j].
     */
    public static native JNIStatus   getPrinterSettingJNI(int [] settingIds, String[] values, ConnectionObserver observer);
    public static native String         getSystemReportJNI(ConnectionObserver observer);

    public static native String         requestPtouchDeviceDependedDataHeaderListJNI(ConnectionObserver observer);
    public static native String         requestBatteryInfoJNI(ConnectionObserver observer);
    public static native String         requestTemplateInfoListJNI(ConnectionObserver observer);

    public static native JNIStatus       getStatusJNI(ConnectionObserver observer);
    public static native JNIStatus       waitForPingResponseJNI(ConnectionObserver observer);

    public static native String         getStatusV4JNI(ConnectionObserver observer);
    public static native String         getPrintSpecStaticSpecV4JNI(int isUseTmpSpec);
    public static native String         getMediaVerJNI(ConnectionObserver observer);
    public static native String         getSerialNumberJNI(ConnectionObserver observer);

    public static native String         getFirmFileVerJNI(String file);
    public static native String         getMediaFileVerJNI(String filename);

    public static native JNIStatus       getLabelInfoJNI(ConnectionObserver observer);

    public static native BatteryInfo   getBatteryInfoJNI(ConnectionObserver observer);

    public static native void   cancelJNI();
    public static native boolean writeByteInFile(int pix[], int len, String filename, boolean onWriteFlg);
    public static native void   initJNI(JNIRasterParam rasterParam);
    public static native void   setTemplatePrintOptionJNI(JNITemplatePrintOption option);
    public static native String removeTemplateJNI(int [] templateIds, ConnectionObserver observer);
    public static native TemplateInfo[] getTemplateListJNI(ConnectionObserver observer);
    public static native JNIStatus      getLastStatusJNI();
    public static native JNIStatus      initPTTCommandJNI(int fontStyle);
    public static native JNIStatus      replaceTextJNI(byte [] text);
    public static native JNIStatus      replaceTextIndexJNI(byte [] text, int index);
    public static native JNIStatus      replaceTextNameJNI(byte[] textName, byte [] text);
    public static native JNIStatus      printPTTCommandJNI(ConnectionObserver observer);
    public static native JNIStatus      addToPTTCommandJNI(byte[] printCommand);
    public static native JNIStatus      updateFirmJNI(String filePath, ConnectionObserver observer);
    public static native JNIStatus      updateFirmsJNI(String[] filePaths, ConnectionObserver observer);
    public static native boolean        saveBitmapJNI(BitmapData bmpData, String fileName, int numberOfPagesCoefficient, int LanguageSetting, int option);
    public static native String         getFirmVerJNI(ConnectionObserver observer);
    public static native String         getMainFirmVerJNI(ConnectionObserver observer);
    public static native String         getBluetoothFirmVerJNI(ConnectionObserver observer);
    public static native String         requestMediaVersionJNI(ConnectionObserver observer);

    public static native String         requestSerialNumberJNI(ConnectionObserver observer);
    public static native String         requestSystemReportJNI(ConnectionObserver observer);

    public static native String         requestInternalModelFlagJNI(ConnectionObserver observer);
    public static native String         requestIsBootModeJNI(ConnectionObserver observer);
    public static native String         getDeviceStatusJNI(ConnectionObserver observer);
    public static native int            getPageCounterJNI(ConnectionObserver observer);
    public static native int            getBatteryWeakJNI(ConnectionObserver observer);
    public static native int            getBootModeJNI(ConnectionObserver observer);
    public static native int            getInternalModelFlagJNI(ConnectionObserver observer);

    public static native CustomPaperInfoCommandData
    createCustomPaperInfoCommand(int paperInfoId, String paperName, int orientationFlag, int bgColor, float leftMargin, float rightMargin, float topMargin, float bottomMargin, float feedMargin, float tapeWidth, float tapeLength, float cutMargin, float print_area_width, int markPos);

    public static native JNIStatus       sendDatabaseDataJNI(String filePath, String commandName, ConnectionObserver observer);

    public static native void   setNewGlobalLoggingJNI(String packageName, Function<Integer, Integer> makeErrorCodeFunc);

    public static native void   sendLogToGlobalLoggingV3JNI(int logLevelID, String errorDescription, int errorCode, String fileName, int lineNumber);
    public static native void   sendLogToGlobalLoggingV4JNI(int logLevelID, String errorDescription, int errorCodeV4, String fileName, int lineNumber);
    public static native void   addCallbackGlobalLoggingJNI(Consumer<String> callback);

    public static native String makeIdentificationCodeJNI(String fileName, int lineNumber);
    public static native String getTimestampJNI();

    // |---------------------------------|
    // || データ交換                      |
    // |---------------------------------|
    public static native byte[] PrinterCommandSpecificationBLEWriteWithoutResponseCommunicationSenderHeaderCommandJNI(byte length);
    public static native byte[] PrinterCommandSpecificationBLEWriteWithoutResponseCommunicationReceiverHeaderCommandJNI();

    public static native int    getModelFromStatusJNI(byte[] status);

    // 以下のfunctionsはJSONデータで、呼び出し元でパースする
    public static native String FileAnalyzerAnalyzePD3JNI(String filePath);

    public static native String createAutoPowerOffTimeJNI(String autoPowerOffTimeSettingValue);
    public static native String createPrintSpeedJNI(String printSpeedSettingValue);

    public static native String requestPrinterConfigJNI(String requestPrinterConfigSettingValues, ConnectionObserver observer);
    public static native String updatePrinterConfigJNI(String updatePrinterConfigSettingValues, ConnectionObserver observer);

    /// Firmware, Templates, Database, BinaryData
    public static native String transferFirmwareFilesJNI(String[] filePathArray, ConnectionObserver observer);
    public static native String transferTemplateFilesJNI(String[] filePathArray, ConnectionObserver observer);
    public static native String transferDatabaseFilesJNI(String[] filePathArray, ConnectionObserver observer);

    public static native String transferBinaryFilesJNI(String[] filePathArray, ConnectionObserver observer);
    public static native String transferBinaryDataJNI(ByteBuffer[] byteBufferArray, ConnectionObserver observer);

    public static native int ProgressRegisterTaskJNI(String taskKey);
    public static native int ProgressRemoveTaskJNI(int taskId);
    private static native int ProgressAddCallBackJNIPrivate(int taskId, ProgressTask.Callback callback);
    /**
     * Hands the native side a new Callback that forwards each onProgress call, with the same task
     * name and percentage, to the caller's callback.
     */
    public static int ProgressAddCallBackJNI(int taskId, final ProgressTask.Callback callback) {
        return ProgressAddCallBackJNIPrivate(taskId, new ProgressTask.Callback() {
            @Override
            public void onProgress(String taskName, int percentage) {
                callback.onProgress(taskName, percentage);
            }
        });
    }
    public static native int ProgressSetTotalJNI(int taskId, int total);
    public static native int ProgressGetTotalJNI(int taskId);
    public static native int ProgressUpdateProgressJNI(int taskId, int updateValue);


    public static void init(JNIRasterParam rasterParam)  {
        initJNI(rasterParam);
    }

    public static void setTemplatePrintOption(JNITemplatePrintOption option) {
        setTemplatePrintOptionJNI(option);
    }

    /**
     * Copies all of mStatusBytes into the start of the result's statusBytes, so that buffer must
     * be at least as long. Battery, AC, label and status fields are overwritten on every call, but
     * an earlier error code survives. Example: if a previous step left ERROR_FILE_NOT_SUPPORTED, a
     * later status carrying any other code does not replace it.
     */
    private static void setStatus(JNIStatus status) {
        System.arraycopy(status.mStatusBytes, 0, Printer.getResult().statusBytes, 0, status.mStatusBytes.length);
        // backendからエラーが返っている場合、そちらを優先する
        if(Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.valueFromID(status.mErrorCode);
        }
        Printer.getResult().batteryLevel = status.mLegacyBatteryLevel;
        Printer.getResult().batteryResidualQuantityLevel = status.mBatteryResidualQuantityLevel;
        Printer.getResult().maxOfBatteryResidualQuantityLevel = status.mMaxOfBatteryResidualQuantityLevel;
        Printer.getResult().isACConnected = status.mIsACConnected;
        Printer.getResult().isBatteryMounted = status.mIsBatteryMounted;
        Printer.getResult().labelColor = LabelInfo.LabelColor.valueFromID(status.mLabelColor);
        Printer.getResult().labelFontColor = LabelInfo.LabelColor.valueFromID(status.mLabelFontColor);
        Printer.getResult().labelId = status.mLabelId;
        Printer.getResult().labelType = status.mLabelType;
    }

    public static void templateFile(String[] tmplFile, ConnectionObserver observer) {

        JNIStatus status = transferTemplateJNI(tmplFile, observer);

        setStatus(status);

    }

    public static void updateFirm(String tmplFile, ConnectionObserver observer) {

        JNIStatus status = updateFirmJNI(tmplFile, observer);

        // Assigned before setStatus so the status's own code always ends up in the result, even
        // when an earlier error is still set; setStatus alone would keep that older error.
        // sendDatabaseData and updateFirms follow the same pattern.
        Printer.getResult().errorCode = PrinterInfo.ErrorCode.valueFromID(status.mErrorCode);
        setStatus(status);
    }

    public static void updateFirms(String[] filePaths, ConnectionObserver observer) {

        JNIStatus status = updateFirmsJNI(filePaths, observer);

        Printer.getResult().errorCode = PrinterInfo.ErrorCode.valueFromID(status.mErrorCode);
        setStatus(status);
    }

    public static void print(Bitmap bitmap, BitmapData bmpData, ConnectionObserver observer) {

        // Writes the bitmap to bmpData.bitmapFile before printing, since the native print reads
        // pixels from that file; a bitmap whose pixels can't be written is not printed.
        if (!byteFileWriteRGB(bitmap, bmpData.bitmapFile)) {
            // On this early return setStatus is never reached, so status bytes, battery and label
            // fields keep whatever the previous call left.
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            return;
        }

        printOneBitmap(bmpData, observer);

    }

    /**
     * Same pixel-file step as the single-page overload, but the native call is printBitmapsJNI
     * with startPage and endPage instead of printOneBitmap.
     */
    public static void print(Bitmap bitmap, BitmapData bmpData, ConnectionObserver observer, int startPage, int endPage) {

        if (!byteFileWriteRGB(bitmap, bmpData.bitmapFile)) {
            Printer.getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            return;
        }

        JNIStatus status = printBitmapsJNI(bmpData, observer, startPage, endPage);

        setStatus(status);

    }

    public static void sendPrn(ConnectionObserver observer, String numpresent) {

        // numpresent is passed as the native prnFile argument.
        JNIStatus status = sendPrnJNI(numpresent, observer);

        setStatus(status);

    }



    public static void printOneBitmap(BitmapData bmpData, ConnectionObserver observer) {

        JNIStatus status = printBitmapJNI(bmpData, observer);
        setStatus(status);

    }


    /**
     * Fills ids and values at the same index in keySet iteration order, so values[i] is the map's
     * value for ids[i]. An empty map sends two zero-length arrays.
     */
    public static void setSettings(Map<PrinterInfo.PrinterSettingItem, String> settings, ConnectionObserver observer) {
        int[]       ids = new int[settings.size()];
        String[]    values = new String[settings.size()];
        int         i = 0;
        for(PrinterInfo.PrinterSettingItem item : settings.keySet()) {
            ids[i] = item.getId();
            values[i] = settings.get(item);
            i++;
        }

        JNIStatus status = setPrinterSettingJNI(ids, values, observer);

        setStatus(status);
    }

    public static void getSettings(List<PrinterInfo.PrinterSettingItem> reqSettings, Map<PrinterInfo.PrinterSettingItem, String> revSettings, ConnectionObserver observer) {
        int[]       ids = new int[reqSettings.size()];
        String[]    values = new String[reqSettings.size()];
        int i = 0;
        for(PrinterInfo.PrinterSettingItem item : reqSettings) {
            ids[i] = item.getId();
            i++;
        }

        JNIStatus status = getPrinterSettingJNI(ids, values, observer);

        setStatus(status);
        // Values are copied only when the result has no error after setStatus, including an error
        // left by an earlier call. Otherwise revSettings is left untouched.
        if(Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            for(int j = 0; j < ids.length; j++) {
                PrinterInfo.PrinterSettingItem tmpItem = null;
                // Maps each returned id back to the first request item with that id. With
                // duplicates, e.g. request [A, A], both passes resolve to A, so revSettings ends
                // with one key A holding values[1], because the second put replaces the first.
                for(PrinterInfo.PrinterSettingItem item : reqSettings) {
                    if(item.getId() == ids[j]) {
                        tmpItem = item;
                        break;
                    }
                }
                if(tmpItem != null) {
                    revSettings.put(tmpItem, values[j]);
                }
            }
        }
    }


    public static void removeTemplate(List<PrinterInfo.PrinterSettingItem> reqSettings, Map<PrinterInfo.PrinterSettingItem, String> revSettings, ConnectionObserver observer) {
        int[]       ids = new int[reqSettings.size()];
        String[]    values = new String[reqSettings.size()];
        int i = 0;
        for(PrinterInfo.PrinterSettingItem item : reqSettings) {
            ids[i] = item.getId();
            i++;
        }

        JNIStatus status = getPrinterSettingJNI(ids, values, observer);

        setStatus(status);
        if(Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            for(int j = 0; j < ids.length; j++) {
                // Unlike getSettings, the key is rebuilt from the id through valueFromID instead
                // of being taken from reqSettings.
                revSettings.put(PrinterInfo.PrinterSettingItem.valueFromID(ids[j]), values[j]);
            }
        }
    }

    public static List<TemplateInfo> getTemplateList(List<TemplateInfo> templateInfoList, ConnectionObserver observer)
    {
        // The caller's list is cleared first and is also the returned object, so on any error the
        // caller gets back an empty list.
        templateInfoList.clear();

        TemplateInfo[] ids = getTemplateListJNI(observer);

        // getTemplateListJNI returns the templates rather than a status, so the status of that
        // call is fetched separately before checking for errors.
        JNIStatus status = getLastStatusJNI();

        setStatus(status);
        if(Printer.getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {

            for (TemplateInfo id : ids) {
                // Copying stops at the first null entry, so [t1, null, t3] yields only [t1].
                if (id == null) break;
                templateInfoList.add(id);
            }
        }
        return templateInfoList;
    }

    public static Map<Integer, RemoveTemplate.ErrorCode> removeTemplate(List<Integer> ids, ConnectionObserver observer) {
        int l = ids.size();
        int [] array = new int[l];
        Iterator<Integer> iter = ids.iterator();
        // Copies the boxed ids through the iterator in list order; a null element throws
        // NullPointerException on unboxing before any native call.
        for( int i = 0; i < l; i++ ) {
            array[i] = iter.next().intValue();
        }

        String json = removeTemplateJNI(array, observer);

        JNIStatus status = getLastStatusJNI();

        // The native status is recorded before parsing, so the result's error code reflects the
        // printer even if the JSON turns out to be unreadable.
        setStatus(status);

        try {
            Class[] genericsType = new Class[]{Integer.class, RemoveTemplate.ErrorCode.class};
            // genericsType gives the key and value classes, so the JSON object becomes a map from
            // template id to its per-template RemoveTemplate.ErrorCode.
            Map<Integer, RemoveTemplate.ErrorCode> result = JNIUtil.JSONObjectDeserialize(Map.class, genericsType, json, null);
            return result;
        } catch (JSONException e) {
            Logging.sendLogWithLevelV3(Log.Level.Error,
                    "Fail to parse json.",
                    PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR.getId(),
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine());
            // A parse failure is only logged at Error level with ERROR_SYSTEM_ERROR and yields an
            // empty map; Printer.getResult().errorCode is not changed by it.
            return new HashMap<Integer, RemoveTemplate.ErrorCode>();
        }

    }

    /**
     * Each PTT command method forwards to its native counterpart and records the returned status;
     * here fontFamilyID is passed as the native fontStyle argument.
     */
    public static void initPTTCommand(int fontFamilyID) {
        JNIStatus status = initPTTCommandJNI(fontFamilyID);
        setStatus(status);
    }

    public static void replaceText(byte[] item) {
        JNIStatus status = replaceTextJNI(item);
        setStatus(status);
    }
    public static void replaceTextIndex(byte[] item, int index) {
        JNIStatus status = replaceTextIndexJNI(item, index);
        setStatus(status);
    }
    public static void replaceTextName(byte[] item, byte[] name) {
        JNIStatus status = replaceTextNameJNI(item, name);
        setStatus(status);
    }
    public static void addToPTTCommand(byte[] printCommand) {
        JNIStatus status = addToPTTCommandJNI(printCommand);
        setStatus(status);
    }
    public static void printPTTCommand(ConnectionObserver observer) {
        JNIStatus status = printPTTCommandJNI(observer);
        setStatus(status);
    }


    public static void getStatus(ConnectionObserver observer) {
        JNIStatus status = getStatusJNI(observer);
        setStatus(status);
    }

    public static void waitForPingResponse(ConnectionObserver observer) {
        JNIStatus status = waitForPingResponseJNI(observer);
        setStatus(status);
    }

    public static void getLabelInfo(ConnectionObserver observer) {

        JNIStatus status = getLabelInfoJNI(observer);
        setStatus(status);

    }

    /**
     * Loads the whole bitmap into memory at once, unlike the strip-by-strip file overload below.
     */
    public static boolean byteFileWriteRGB(Bitmap bitmap, BitmapData bmpData) { // 一枚全体をまとめて作成

        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        try {
            // Pixels are stored row-major with stride w, so pixel (x, y) is at index y * w + x.
            // Any Exception from the allocation or from getPixels makes the method return false.
            bmpData.pixels = new int[w * h];
            bitmap.getPixels(bmpData.pixels, 0, w, 0, 0, w, h);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Writes the bitmap to filePath as a series of horizontal strips, reusing one buffer of w * h2
     * ints, so peak memory stays at one strip rather than the whole image.
     */
    public static boolean byteFileWriteRGB(Bitmap bitmap, String filePath) {

        int bunkatu_su = 40;
        boolean iRet = true;

        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        // Example: a 2000 x 3000 bitmap gives 2000 * 3000 * 16 / 8388608 = 11, which selects 400
        // strips; 10 or less keeps 40 strips.
        int value = w * h * 16 / (8 * 1024 * 1024);

        // Larger bitmaps are written in more, smaller strips
        if(10 < value && value <= 30) {
            bunkatu_su = 400;
        } else if(value > 30) {
            bunkatu_su = 4000;
        }


        int h2 = h/bunkatu_su;
        // When the bitmap has fewer rows than strips, e.g. h = 30 with 40 strips, integer division
        // gives 0, so each strip becomes one row to avoid a zero-height read and a division by
        // zero below.
        if(h2 == 0) h2 = 1;

        int pix[] = new int[w * h2];

        try {
            boolean onWriteFlg = false;
            int k = 0;
            // Continuing the 2000 x 3000 example: h2 = 3000 / 400 = 7, so loop = 428 full strips
            // and amari = 3000 - 428 * 7 = 4 leftover rows.
            int loop = h / h2;
            int amari = h % h2;
            for(k = 0;  k< loop; k++) {
                bitmap.getPixels(pix, 0, w, 0, k * h2, w, h2);
                // onWriteFlg is false only for the first strip and true for every later one, which
                // is how the native writer can tell the first strip from those that follow.
                writeByteInFile(pix, w * h2, filePath, onWriteFlg);
                onWriteFlg = true;
            }
            if(amari > 0) {
                // After the loop k equals loop, so the remainder starts at row loop * h2. Only the
                // first w * amari entries of pix are filled and passed.
                bitmap.getPixels(pix, 0, w, 0, k * h2, w, amari);
                writeByteInFile(pix, w * amari, filePath, onWriteFlg);
            }

        } catch (Exception e) {
            // Strips written before the exception stay in the file; only the return value reports
            // the failure.
            iRet = false;
        }

        return iRet;
    }

    public static void sendDatabaseData(String fileName, String commandName, ConnectionObserver observer) {

        JNIStatus status = sendDatabaseDataJNI(fileName, commandName, observer);
        Printer.getResult().errorCode = PrinterInfo.ErrorCode.valueFromID(status.mErrorCode);
        setStatus(status);
    }

    public static int getIDFromPrinterInfoModel(PrinterInfo.Model model) {
        return model.getId();
    }


}
