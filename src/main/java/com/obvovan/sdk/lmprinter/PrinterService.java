/*
 * Declares the operations behind a PrinterDriver, grouped as printing, status and information
 * reads, configuration, file transfer and session control. Print calls, including PRN, raw-data
 * and template sends, report a PrintError; status has its own GetStatusResult; information reads
 * return a RequestPrinterInfoResult typed by the value read. Transfers take a progress callback
 * typed like their result: String for lists of paths, Integer for in-memory buffers.
 * startCommunication, endCommunication and cancel return no typed result.
 */
package com.obvovan.sdk.lmprinter;

import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.BatteryInfo;
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader;
import com.obvovan.ptouch.sdk.PtouchTemplateInfo;
import com.obvovan.ptouch.sdk.RemoveTemplate;
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The work behind PrinterDriver: it holds the connection to one printer.
 */
interface PrinterService {
    PrintError printImage(Bitmap bitmap, PrintSettings printSettings);
    PrintError printImage(String path, PrintSettings printSettings);
    PrintError printImage(List<String> paths, PrintSettings printSettings);
    /**
     * Takes functions that each return a Bitmap instead of the bitmaps themselves.
     */
    PrintError printImageWithClosures(List<Function0<Bitmap>> closures, PrintSettings printSettings);
    PrintError printPDF(String path, PrintSettings printSettings);
    /**
     * pages selects pages from the single PDF; the other PDF overloads take no selection.
     */
    PrintError printPDF(String path, int[] pages, PrintSettings printSettings);
    PrintError printPDF(List<String> paths, PrintSettings printSettings);
    PrintError sendPRNFile(String path);
    PrintError sendPRNFile(List<String> paths);
    PrintError sendRawData(byte[] data);
    /**
     * key names a template on the printer; each replacer changes one object's text by name or by
     * index.
     */
    PrintError printTemplate(Integer key, ITemplatePrintSettings printSettings, ArrayList<TemplateObjectReplacer> replacers);
    /**
     * The error here is a GetStatusError, not a PrintError, and the status inside may be null.
     */
    GetStatusResult getStatus();

    /**
     * Each read fetches one kind of printer information, with the result parameterized by that
     * value's type.
     */
    RequestPrinterInfoResult<ArrayList<PtouchDeviceDependedDataHeader>> requestPtouchDeviceDependedDataHeaderList();
    RequestPrinterInfoResult<String> requestMainFirmVersion();
    RequestPrinterInfoResult<String> requestBluetoothFirmVersion();
    RequestPrinterInfoResult<String> requestMediaVersion();
    RequestPrinterInfoResult<String> requestSerialNumber();
    RequestPrinterInfoResult<String> requestSystemReport();
    RequestPrinterInfoResult<Integer> requestInternalModelFlag();
    RequestPrinterInfoResult<Integer> requestIsBootMode();
    RequestPrinterInfoResult<BatteryInfo> requestBatteryInfo();
    RequestPrinterInfoResult<ArrayList<PtouchTemplateInfo>> requestTemplateInfoList();
    /**
     * Removal reports through RemoveTemplate.Result rather than the request results above.
     */
    RemoveTemplate.Result removeTemplateWithKeys(List<Integer> keys);

    /**
     * Configuration reads and writes pair an order object in with a result object out.
     */
    PrinterConfigRequestResult requestPrinterConfig(PrinterConfigRequestOrder request);
    PrinterConfigUpdateResult updatePrinterConfig(PrinterConfigUpdateOrder request);

    Transfer.Result<String> transferFirmwareFiles(List<String> paths, PrinterDriver.TransferProgressCallback<String> progressCallback);
    Transfer.Result<String> transferTemplateFiles(List<String> paths, PrinterDriver.TransferProgressCallback<String> progressCallback);
    Transfer.Result<String> transferDatabaseFiles(List<String> paths, PrinterDriver.TransferProgressCallback<String> progressCallback);
    Transfer.Result<String> transferBinaryFiles(List<String> paths, PrinterDriver.TransferProgressCallback<String> progressCallback);
    /**
     * Binary data goes as a list of ByteBuffers, so its callback and result are typed Integer
     * rather than String.
     */
    Transfer.Result<Integer> transferBinaryData(List<ByteBuffer> data, PrinterDriver.TransferProgressCallback<Integer> progressCallback);

    /**
     * Session control reports only a boolean, unlike the typed results above.
     */
    boolean startCommunication();
    boolean endCommunication();
    void cancel();
}
