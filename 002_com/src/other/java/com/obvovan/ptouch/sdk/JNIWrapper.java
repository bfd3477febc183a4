/*
 * Loads the "createdata" native library and wraps its printer calls in static methods that share
 * one pattern: raise isProcessing, call the native method, copy the returned JNIStatus into the
 * shared Printer.mResult through setStatus, then lower the flag. Callers see outcomes only through
 * Printer.mResult and through the arrays, lists or maps they pass in. The settings and template
 * methods turn enum keys into int ids for the native side and map returned ids back with
 * valueFromID. print first streams a Bitmap's pixels to a file in row bands with byteFileWriteRGB
 * and then hands the BitmapData to the native print.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JNIWrapper {
    static {
        // Runs once when the class is initialized, before any native method below can be bound or
        // called.
        System.loadLibrary("createdata");
    }

    /**
     * Public, static and unsynchronized; it is true while a wrapper below is inside its native
     * call and false otherwise.
     */
    public static boolean isProcessing = false;

    /**
     * Sets the flag around the native init only; no JNIStatus comes back, so Printer.mResult is
     * left untouched.
     */
    static public void init(JNIRasterParam rasterParam) {
        isProcessing = true;
        initJNI(rasterParam);
        isProcessing = false;
    }

    /**
     * Set Status
     *
     * @param jniStatus JNIStatus
     */
    static private void setStatus(JNIStatus jniStatus) {
        // Copies byte by byte, so Printer.mResult.statusBytes must be at least as long as the
        // native status array.
        for (int i = 0; i < jniStatus.mStatusBytes.length; i++) {
            Printer.mResult.statusBytes[i] = jniStatus.mStatusBytes[i];
        }
        // An error already recorded in the result is kept; only a result still at ERROR_NONE takes
        // the native error code.
        if (Printer.mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            Printer.mResult.errorCode = PrinterInfo.ErrorCode.valueFromID(jniStatus.mErrorCode);
        }
        Printer.mResult.batteryLevel = jniStatus.mBatteryLevel;
		// LabelColor.valueFromID maps any id missing from its table to UNSUPPORT and logs it, so
		// an unknown color id never leaves null here.
		Printer.mResult.labelColor = LabelInfo.LabelColor.valueFromID(jniStatus.mLabelColor);
		Printer.mResult.labelFontColor = LabelInfo.LabelColor.valueFromID(jniStatus.mLabelFontColor);
        // Battery level, label colors and label id, unlike the error code, are overwritten on
        // every call.
        Printer.mResult.labelId = jniStatus.mLabelId;
    }

    /**
     * Transfer template file
     *
     * @param tmplFile Template file names
     * @param observer ConnectionObserver
     */
    static public void templateFile(String[] tmplFile, ConnectionObserver observer) {
        isProcessing = true;
        JNIStatus transStatus = transferTemplateJNI(tmplFile, observer);
        setStatus(transStatus);
        isProcessing = false;
    }

    /**
     * Print a image
     *
     * @param bitmapData    Bitmap data
     */
    static public void print(Bitmap srcBitmap, BitmapData bitmapData, ConnectionObserver observer) {
        isProcessing = true;

        // A bitmap whose pixels can't be written is not printed, so an older file is never sent.
        if (!byteFileWriteRGB(srcBitmap, bitmapData.bitmapFile)) {
            Printer.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
            isProcessing = false;
            return;
        }
        // printOneBitmap clears isProcessing itself, so this path does not reset it here.
        printOneBitmap(bitmapData, observer);
    }

    /**
     * Send a print data file
     *
     * @param filePath File path
     */
    static public void sendPrn(ConnectionObserver observer, String filePath) {
        isProcessing = true;
        JNIStatus jniStatus = sendPrnJNI(filePath, observer);
        setStatus(jniStatus);
        isProcessing = false;
    }

    /**
     * Print one Bitmap
     *
     * @param bitmapData    Bitmap data
     */
    static public void printOneBitmap(BitmapData bitmapData, ConnectionObserver observer) {
        isProcessing = true;
        JNIStatus jniStatus = printBitmapJNI(bitmapData, observer);
        setStatus(jniStatus);
        isProcessing = false;
    }

    /**
     * Set Settings
     *
     * @param keyValues Map of settings
     */
    static public void setSettings(Map<PrinterInfo.PrinterSettingItem, String> keyValues, ConnectionObserver observer) {
        isProcessing = true;

        // keys and values are parallel arrays: index i of each holds the same map entry.
        int size = keyValues.size();
        int[] keys = new int[size];
        String[] values = new String[size];

        int i = 0;
        // The map's own iteration order decides the order sent to the native side; a two-entry map
        // fills indexes 0 and 1 in whatever order keySet yields.
        for (PrinterInfo.PrinterSettingItem key : keyValues.keySet()) {
            keys[i] = key.getId();
            values[i] = keyValues.get(key);
            i++;
        }

        JNIStatus setSettingStatus = setPrinterSettingJNI(keys, values, observer);
        setStatus(setSettingStatus);
        isProcessing = false;
    }

    /**
     * Get Settings
     *
     * @param keys        List of keys
     * @param keyValues   Map of key value
     * @param observer    ConnectionObserver
     */
    static public void getSettings(List<PrinterInfo.PrinterSettingItem> keys, Map<PrinterInfo.PrinterSettingItem, String> keyValues, ConnectionObserver observer) {
        isProcessing = true;

        int size = keys.size();
        // Only key ids are filled; values starts as nulls and is read back after the native call
        // in the same index order as setKeys.
        int[] setKeys = new int[size];
        String[] values = new String[size];

        int i = 0;
		for (PrinterInfo.PrinterSettingItem key : keys) {
            setKeys[i] = key.getId();
            i++;
        }

        JNIStatus getSettingStatus = getPrinterSettingJNI(setKeys, values, observer);
        setStatus(getSettingStatus);

        // set key values
        if (Printer.mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            // Values reach the caller's map only on success; on any error the map keeps whatever
            // it held before.
            for (int j = 0; j < size; j++) {
                // values[j] pairs with setKeys[j], which came from the j-th key of the caller's
                // list.
                PrinterInfo.PrinterSettingItem key = PrinterInfo.PrinterSettingItem.valueFromID(setKeys[j]);
				keyValues.put(key, values[j]);
            }
        }

        isProcessing = false;
    }

    /**
     * Read the printer settings for the given keys
     *
     * @param templateKeys Keys to read
     * @param keyValues    Map receiving the values
     */
    static public void removeTemplate(List<PrinterInfo.PrinterSettingItem> templateKeys, Map<PrinterInfo.PrinterSettingItem, String> keyValues, ConnectionObserver observer) {
        // Same steps as getSettings: the ids go to the native settings getter and, if it succeeds,
        // each returned value is put into keyValues under its key.
        isProcessing = true;

        int size = templateKeys.size();
        int[] keys = new int[size];
        String[] values = new String[size];

        int i = 0;
		for (PrinterInfo.PrinterSettingItem key : templateKeys) {
            keys[i] = key.getId();
            i++;
        }

        JNIStatus setSettingStatus = getPrinterSettingJNI(keys, values, observer);
        setStatus(setSettingStatus);
        // set key values
        if (Printer.mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
            for (int j = 0; j < size; j++) {
                PrinterInfo.PrinterSettingItem key = PrinterInfo.PrinterSettingItem.valueFromID(keys[j]);
                keyValues.put(key, values[j]);
            }
        }

        isProcessing = false;
    }

    /**
     * Remove Template
     *
     * @param templateKeys Key of template stored
     */
    static public void removeTemplate(List<Integer> templateKeys, ConnectionObserver observer) {
        isProcessing = true;

        int size = templateKeys.size();
        int[] keys = new int[size];

        // Each Integer is unboxed into keys in list order.
        Iterator<Integer> iterator = templateKeys.iterator();
        for (int i = 0; i < size; i++) {
            keys[i] = iterator.next();
        }

        JNIStatus removeTemplateKeyStatus = removeTemplateJNI(keys, observer);
        setStatus(removeTemplateKeyStatus);

        isProcessing = false;
    }

    /**
     * Get template List
     *
     * @param tmplList    List of template
     * @param observer    ConnectionObserver
     */
    static public List<TemplateInfo> getTemplateList(List<TemplateInfo> tmplList, ConnectionObserver observer) {
        isProcessing = true;
        // The caller's list is emptied first, so on an error it is returned empty.
        tmplList.clear();

        TemplateInfo templateKeys[] = getTemplateListJNI(observer);
        // The native template call returns only the array, so its status is fetched separately
        // right after it.
        JNIStatus jniStatus = getLastStatusJNI();

        setStatus(jniStatus);

        if (Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
            isProcessing = false;
            return tmplList;
        }

        for (int i = 0; i < templateKeys.length; i++) {
            // A null entry ends the list: entries after the first null are not copied, so [a, b,
            // null, c] yields [a, b].
            if (templateKeys[i] == null) {
                break;
            } else {
                tmplList.add(templateKeys[i]);
            }
        }
        isProcessing = false;
        return tmplList;
    }

    /**
     * This and the PTT and text-replacement wrappers below pass their arguments straight to the
     * native counterpart and record only the returned status.
     */
    static public void initPTTCommand(int length) {
        isProcessing = true;
        JNIStatus jniStatus = initPTTCommandJNI(length);
        setStatus(jniStatus);
        isProcessing = false;
    }

    static public void replaceText(byte[] value) {
        isProcessing = true;
        JNIStatus jniStatus = replaceTextJNI(value);
        setStatus(jniStatus);
        isProcessing = false;
    }

    static public void replaceTextIndex(byte[] value, int index) {
        isProcessing = true;
        JNIStatus jniStatus = replaceTextIndexJNI(value, index);
        setStatus(jniStatus);
        isProcessing = false;
    }

    static public void replaceTextName(byte[] objectName, byte[] value) {
        isProcessing = true;
        JNIStatus jniStatus = replaceTextNameJNI(objectName, value);
        setStatus(jniStatus);
        isProcessing = false;
    }

    static public void addToPTTCommand(byte[] pttData) {
        isProcessing = true;
        JNIStatus jniStatus = addToPTTCommandJNI(pttData);
        setStatus(jniStatus);
        isProcessing = false;
    }

    static public void printPTTCommand(ConnectionObserver observer) {
        isProcessing = true;
        JNIStatus jniStatus = printPTTCommandJNI(observer);
        setStatus(jniStatus);
        isProcessing = false;
    }

    /**
     * Refreshes Printer.mResult from the native status query; battery, label colors and label id
     * arrive through setStatus.
     */
    static public void getStatus(ConnectionObserver observer) {
        isProcessing = true;
        JNIStatus getStatus = getStatusJNI(observer);
        setStatus(getStatus);
        isProcessing = false;
    }

	static public void getLabelInfo(ConnectionObserver observer) {
		isProcessing = true;
		JNIStatus getStatus = getLabelInfoJNI(observer);
		setStatus(getStatus);
		isProcessing = false;
	}

    /**
     * Writes the bitmap's ARGB pixels to sFilePneme through writeByteInFile in bands of whole
     * rows, so only one band's pixel array exists at a time. Returns false if any step throws,
     * true otherwise.
     */
    static public boolean byteFileWriteRGB(Bitmap bData, String sFilePneme) {
		boolean iRet = true;
        int bitmap_hight = bData.getHeight();
        int bitmap_width = bData.getWidth();
        // Default band count, kept when the size measure below is 10 or less.
        int bunkatu_su = 10;
        int bunkatu_step = 0;
        int loop_count, loop_no, amari;
        int[] pixel_data;
        pixel_data = null;

        // Split the bitmap into more chunks the larger it is
        int m_s = bitmap_width * bitmap_hight * 16;
        // m_s / (8 * 1024 * 1024) is an integer size measure: above 10 up to 30 gives 100 bands,
        // above 30 gives 1000. For 3000 x 4010 pixels, m_s = 192,480,000 and the measure is 22, so
        // 100 bands are used.
        if (10 < m_s / (8 * 1024 * 1024) && m_s / (8 * 1024 * 1024) <= 30) {
            bunkatu_su = 100;
        } else if (30 < m_s / (8 * 1024 * 1024)) {
            bunkatu_su = 1000;
        }

        // Bitmaps shorter than bunkatu_su rows are written one row per band.
        bunkatu_step = Math.max(1, bitmap_hight / bunkatu_su);

        boolean append_sw = false;

        try {
            // Continuing that example, bunkatu_step = 4010 / 100 = 40 rows, so loop_count = 100
            // full bands and amari = 10 leftover rows.
            loop_count = bitmap_hight / bunkatu_step;
            amari = bitmap_hight % bunkatu_step;

            for (loop_no = 0; loop_no < loop_count; loop_no++) {
            	// A fresh array of exactly one band's pixels is made per band; getPixels fills it
            	// row by row with stride bitmap_width.
            	pixel_data = new int[bitmap_width * bunkatu_step];
                bData.getPixels(pixel_data, 0, bitmap_width, 0, loop_no * bunkatu_step, bitmap_width, bunkatu_step);
                writeByteInFile(pixel_data, bitmap_width * bunkatu_step, sFilePneme, append_sw);
                // The first band is passed append false and every later one true, so the writer is
                // asked to start the file once and then add to it.
                append_sw = true;
                pixel_data = null;
            }

            // The leftover rows start right after the last full band, at row loop_count *
            // bunkatu_step; in the example, rows 4000 to 4009.
            if (amari > 0) {
            	pixel_data = new int[bitmap_width * amari];
                bData.getPixels(pixel_data, 0, bitmap_width, 0, loop_no * bunkatu_step, bitmap_width, amari);
                writeByteInFile(pixel_data, bitmap_width * amari, sFilePneme, append_sw);
                pixel_data = null;
            }
        } catch (Exception e) {
        	// Any exception, from getPixels or the native writer, reports failure; the file may
        	// then hold only some of the bands.
        	iRet = false;
        } finally {
        	pixel_data = null;
        }
		return iRet;
    }

    /**
     * Native entry points bound from the library loaded above; every one that returns a JNIStatus
     * is consumed by a wrapper above through setStatus.
     */
    native public static boolean CreatePrintData(JNIRasterParam rasterParam);

    native public static boolean writeByteInFile(int[] p, int size, String fName, boolean append);

    native public static void initJNI(JNIRasterParam rasterParam);

    native public static JNIStatus transferTemplateJNI(String[] tmplFile, ConnectionObserver observer);

    native public static JNIStatus printBitmapJNI(BitmapData bitmapData, ConnectionObserver observer);

    native public static JNIStatus sendPrnJNI(String filePath, ConnectionObserver observer);

    native public static JNIStatus setPrinterSettingJNI(int[] keys, String[] values, ConnectionObserver observer);

    native public static JNIStatus getPrinterSettingJNI(int[] keys, String[] values, ConnectionObserver observer);

    native public static JNIStatus removeTemplateJNI(int[] templateKeys, ConnectionObserver observer);

    native public static JNIStatus getStatusJNI(ConnectionObserver observer);

    native public static JNIStatus getLabelInfoJNI(ConnectionObserver observer);

    native public static TemplateInfo[] getTemplateListJNI(ConnectionObserver observer);

    native public static JNIStatus getLastStatusJNI();

    native public static Paper[] getPaperList();

    native public static PrinterSpec getPrinterSpec();

    native public static Paper getLabelParamJNI();

    native public static JNIStatus initPTTCommandJNI(int length);

    native public static JNIStatus addToPTTCommandJNI(byte[] pttData);

    native public static JNIStatus printPTTCommandJNI(ConnectionObserver observer);

    native public static JNIStatus replaceTextJNI(byte[] value);

    native public static JNIStatus replaceTextIndexJNI(byte[] value, int index);

    native public static JNIStatus replaceTextNameJNI(byte[] objectName, byte[] value);

    native public static void cancelJNI();

	native public static String getFirmVerJNI(ConnectionObserver observer);

}
