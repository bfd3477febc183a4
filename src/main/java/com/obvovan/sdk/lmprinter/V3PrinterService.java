/*
 * Adapts a lower-level Printer driver object to the PrinterService interface, turning each request
 * into driver calls and converting the driver's status and result codes into the error and result
 * types of this layer. Most operations create a fresh log list and register it through
 * setNewGlobalLogging, so logs emitted during the call are collected and attached to the returned
 * error or result. Print paths validate arguments, copy settings into the driver's PrinterInfo
 * with setPrintSettings, run the driver call and map its PrinterStatus with createPrintError.
 * Information, template, config and transfer operations first query status so
 * detectModelNameFromPrinterStatus can store the printer model, then clear those logs before the
 * real request. The driver's PrinterInfo is shared mutable state: methods read it, change fields
 * and write it back with setPrinterInfo, and the port setters record the connection target in the
 * same object.
 */
package com.obvovan.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Pair;

import androidx.arch.core.util.Function;

import com.obvovan.ptouch.sdk.BatteryInfo;
import com.obvovan.ptouch.sdk.JNIUtil;
import com.obvovan.ptouch.sdk.Logging;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader;
import com.obvovan.ptouch.sdk.PtouchTemplateInfo;
import com.obvovan.ptouch.sdk.RemoveTemplate;
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;

public class V3PrinterService implements PrinterService {
    /**
     * The single driver instance every operation delegates to. Its PrinterInfo holds port, model
     * and print settings, so values written by one call, such as the model detected from status or
     * the copies forced to 1 for PDF printing, remain in place for later calls on the same
     * service.
     */
    private Printer printer;

     /**
      * Package-private, so instances are built inside this package; the connection target is
      * supplied afterwards through setUsbManager, setIpAddress or one of the setBluetoothAdapter
      * overloads.
      */
     V3PrinterService(Printer printer) {
        this.printer = printer;
    }

    /**
     * The first call installs a converter that turns a raw integer error code into
     * PrinterInfo.ErrorCode and then into the ID of the matching PrintError code, so logged codes
     * use this layer's numbering. The second call adds a callback that appends every delivered log
     * to allLogs; the caller owns that list and reads it afterwards to build its result.
     */
    private void setNewGlobalLogging(String whereCause, List<Log> allLogs) {
        com.obvovan.ptouch.sdk.Logging.setNewGlobalLogging(whereCause, (Integer errorCodeValue) -> {
            PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.valueFromID(errorCodeValue);
            return TransferPrinterStatus.parsePrintErrorCode(errorCode).getID();
        });
        com.obvovan.ptouch.sdk.Logging.addCallback((Log log) -> allLogs.add(log));
    }

    /**
     * Thin pass-through. Callers pass the ID of whichever result enum the operation returns
     * (PrintError, RemoveTemplate summary or config result codes), together with the current file
     * name and line for the log entry.
     */
    private void sendLogWithLevelV4(Log.Level level, String logMessage, int errorCodeID, String fileName, int line) {
        com.obvovan.ptouch.sdk.Logging.sendLogWithLevelV4(level, logMessage, errorCodeID, fileName, line);
    }

    /**
     * Bundles the code with the main log chosen from the list by Log.Companion.pickMainLog and the
     * full list, so every public print method returns its logs with the error.
     */
    private PrintError printerErrorWithLogs(PrintError.ErrorCode code, List<Log> allLog) {
        return new PrintError(code, Log.Companion.pickMainLog(allLog), allLog);
    }

    /**
     * A null bitmap is rejected with FilepathURLError before any settings are applied. Otherwise
     * the driver call is wrapped in a Callable so the shared helper runs it only after the print
     * settings were accepted by the driver.
     */
    @Override
    public PrintError printImage(Bitmap bitmap, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        if (bitmap == null) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"bitmap\" is null.", PrintError.ErrorCode.FilepathURLError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.FilepathURLError, allLogs);
        }

        PrintError.ErrorCode errorCode = setPrintSettingsAndCallPrintImage(printSettings, new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
            @Override
            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                return printer.printImage(bitmap);
            }
        });
        return printerErrorWithLogs(errorCode, allLogs);
    }

    /**
     * Same flow as the bitmap overload, but the empty string is rejected as well as null, and the
     * driver prints the file through printFile.
     */
    @Override
    public PrintError printImage(String path, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        if (path == null || path.isEmpty()) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"path\" is null or empty.", PrintError.ErrorCode.FilepathURLError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.FilepathURLError, allLogs);
        }

        PrintError.ErrorCode errorCode = setPrintSettingsAndCallPrintImage(printSettings,  new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
            @Override
            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                return printer.printFile(path);
            }
        });
        return printerErrorWithLogs(errorCode, allLogs);
    }

    /**
     * A null or empty list fails with FilepathURLError; otherwise the whole list goes to
     * printFileList in one driver call rather than one call per path.
     */
    @Override
    public PrintError printImage(List<String> paths, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        if (paths == null || paths.isEmpty()) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"paths\" is null or empty.", PrintError.ErrorCode.FilepathURLError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.FilepathURLError, allLogs);
        }

        PrintError.ErrorCode errorCode = setPrintSettingsAndCallPrintImage(printSettings,  new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
            @Override
            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                return printer.printFileList(paths);
            }
        });
        return printerErrorWithLogs(errorCode, allLogs);
    }

    /**
     * Unlike the other image overloads, a null or empty closure list reports InvalidArgumentError
     * instead of FilepathURLError.
     */
    @Override
    public PrintError printImageWithClosures(List<Function0<Bitmap>> closures, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        if (closures == null || closures.isEmpty()) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"closures\" is null or empty.", PrintError.ErrorCode.InvalidArgumentError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.InvalidArgumentError, allLogs);
        }

        PrintError.ErrorCode errorCode = setPrintSettingsAndCallPrintImage(printSettings,  new Callable<com.obvovan.ptouch.sdk.PrinterStatus>() {
            @Override
            public com.obvovan.ptouch.sdk.PrinterStatus call() throws Exception {
                // printImagesWithFunction is only called on API level 24 (Android 7) or later. On
                // older versions the current status is fetched and its errorCode overwritten with
                // ERROR_OS_VERSION_NOT_SUPPORTED, so the failure comes out of createPrintError
                // like any driver error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return printer.printImagesWithFunction(closures);
                } else {
                    com.obvovan.ptouch.sdk.PrinterStatus status = printer.getPrinterStatus();
                    status.errorCode = PrinterInfo.ErrorCode.ERROR_OS_VERSION_NOT_SUPPORTED;
                    sendLogWithLevelV4(Log.Level.Error, "printImageWithClosures is supported in Android 7 and later.", PrintError.ErrorCode.UnsupportedOSVersion.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
                    return status;
                }
            }
        });
        return printerErrorWithLogs(errorCode, allLogs);
    }

    /**
     * Returns only a code; the public caller adds the logs. The order matters: null settings stop
     * first, then the settings must be accepted by the driver, and only then is the print callable
     * run.
     */
    private PrintError.ErrorCode setPrintSettingsAndCallPrintImage(PrintSettings printSettings, Callable<com.obvovan.ptouch.sdk.PrinterStatus> callable) {
        if(printSettings == null) {
            sendLogWithLevelV4(Log.Level.Error, "The print settings is null.", PrintError.ErrorCode.PrintSettingsError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return PrintError.ErrorCode.PrintSettingsError;
        }

        // When setPrinterInfo rejects the settings, the error is taken from printer.getResult(),
        // the driver's last result, and no print data is sent.
        boolean setResult = setPrintSettings(printSettings);
        if (setResult == false) {
            return createPrintError(printer.getResult());
        }
        com.obvovan.ptouch.sdk.PrinterStatus printerStatus = null;
        // Any exception from the callable is printed and swallowed, leaving printerStatus null so
        // it is reported as UnknownError below.
        try {
            printerStatus = callable.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers both a thrown exception and a callable that returned null.
        if(printerStatus == null) {
            sendLogWithLevelV4(Log.Level.Error, "Unexpected error.", PrintError.ErrorCode.UnknownError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return PrintError.ErrorCode.UnknownError;
        }
        return createPrintError(printerStatus);
    }

    /**
     * Prints every page of the file. Pages are numbered from 1, so a driver count of 3 gives {1,
     * 2, 3}; a count of 0 gives an empty array, which callPrintPDF rejects with PDFPageError.
     */
    @Override
    public PrintError printPDF(String path, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        int pdfPageCount = printer.getPDFFilePages(path);
        int[] pages = new int[pdfPageCount];
        for (int i = 0; i < pdfPageCount; i++) {
            pages[i] = i + 1;
        }

        PrintError.ErrorCode errorCode = callPrintPDF(path, pages, printSettings);
        return printerErrorWithLogs(errorCode, allLogs);
    }

    /**
     * Prints only the given pages, in the given order; duplicates are printed as many times as
     * they appear.
     */
    @Override
    public PrintError printPDF(String path, int[] pages, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        PrintError.ErrorCode errorCode = callPrintPDF(path, pages, printSettings);
        return printerErrorWithLogs(errorCode, allLogs);
    }

    /**
     * Checks run in order path, pages, settings, and the first failing check decides the code.
     * After that the settings are applied exactly as in the image path.
     */
    private PrintError.ErrorCode callPrintPDF(String path, int[] pages, PrintSettings printSettings) {
        if (path == null || path.isEmpty()) {
            sendLogWithLevelV4(Log.Level.Error, "The path is null or empty.", PrintError.ErrorCode.FilepathURLError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return PrintError.ErrorCode.FilepathURLError;
        }

        if (pages == null || pages.length == 0) {
            sendLogWithLevelV4(Log.Level.Error, "The pages is null or empty.", PrintError.ErrorCode.PDFPageError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return PrintError.ErrorCode.PDFPageError;
        }

        if(printSettings == null) {
            sendLogWithLevelV4(Log.Level.Error, "The print settings is null or empty.", PrintError.ErrorCode.PrintSettingsError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return PrintError.ErrorCode.PrintSettingsError;
        }

        boolean setResult = setPrintSettings(printSettings);
        if (setResult == false) {
            return createPrintError(printer.getResult());
        }

        // Retrieve the number of copies from the print settings.
        PrinterInfo rawPrinterInfo = printer.getPrinterInfo();
        // Captured before the driver value is overwritten, so it still holds the copies requested
        // by the caller's settings.
        int copies = rawPrinterInfo.numberOfCopies;

        // Copies are produced by looping over the pages below, so the driver itself prints one copy.
        rawPrinterInfo.numberOfCopies = 1;
        printer.setPrinterInfo(rawPrinterInfo);

        com.obvovan.ptouch.sdk.PrinterStatus printerStatus = null;
        // Counts pages sent over all copies and is passed with the total pages.length * copies.
        // For pages {2, 5} and 3 copies the total is 6 and pages 2, 5, 2, 5, 2, 5 are sent with
        // indices 0 to 5.
        int pageIndexOfPrint = 0;

        // The labeled break leaves both loops at the first page whose status is not ERROR_NONE,
        // and that status becomes the result; when all pages succeed the last page's status is
        // returned.
        outerloop:
        for (int copyCount = 0; copyCount < copies; copyCount++) {
            for (int page : pages) {
                printerStatus = printer.printPdfPage(path, page, pageIndexOfPrint, pages.length * copies);
                if(printerStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
                    break outerloop;
                }
                pageIndexOfPrint++;
            }
        }
        return createPrintError(printerStatus);
    }

    /**
     * Each path is printed in full through the public single-path printPDF, stopping at the first
     * file whose code is not NoError. The returned PrintError is the one from the last call made,
     * carrying the log list that call created.
     */
    @Override
    public PrintError printPDF(List<String> paths, PrintSettings printSettings) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        if (paths == null || paths.isEmpty()) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"paths\" is null or empty.", PrintError.ErrorCode.FilepathURLError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.FilepathURLError, allLogs);
        }

        PrintError printError = null;
        for (String path : paths) {
            printError = printPDF(path, printSettings);
            if (printError.getCode() != PrintError.ErrorCode.NoError) {
                break;
            }
        }
        return printError;
    }

    /**
     * Wraps callSendPRNFile with a log list; unlike the list overload it does not query status or
     * set the printer model first.
     */
    @Override
    public PrintError sendPRNFile(String path) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);

        PrintError.ErrorCode errorCode = callSendPRNFile(path);
        return printerErrorWithLogs(errorCode, allLogs);
    }

    /**
     * Only the path is validated; the file content is sent unchanged with sendBinaryFile and the
     * resulting status is mapped to a print error code.
     */
    private PrintError.ErrorCode callSendPRNFile(String path) {
        if (path == null || path.isEmpty()) {
            sendLogWithLevelV4(Log.Level.Error, "The path is null or empty.", PrintError.ErrorCode.FilepathURLError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return PrintError.ErrorCode.FilepathURLError;
        }

        com.obvovan.ptouch.sdk.PrinterStatus printerStatus = printer.sendBinaryFile(path);

        return createPrintError(printerStatus);
    }

    /**
     * Queries status first so the printer model can be written into PrinterInfo before sending. A
     * null status returns a communication error with the status logs; on success those logs are
     * dropped before the real work.
     */
    @Override
    public PrintError sendPRNFile(List<String> paths) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(Logging.getCurrentMethodName(), allLogs);

        PrinterStatus status = getStatus().getPrinterStatus();
        if (status == null) {
            return printerErrorWithLogs(PrintError.ErrorCode.PrinterStatusErrorCommunicationError, allLogs);
        }

        PrinterInfo rawPrinterInfo = printer.getPrinterInfo();
        rawPrinterInfo.printerModel = TransferUtilityKt.convertPrinterModel(status.getModel());
        printer.setPrinterInfo(rawPrinterInfo);

        allLogs.clear(); // The above status request is just for determining the model name, so discard the log.

        if (paths == null || paths.isEmpty()) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"paths\" is null or empty.", PrintError.ErrorCode.FilepathURLError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.FilepathURLError, allLogs);
        }

        // Same stop-at-first-error loop as the PDF list, but the helper returns bare codes, so
        // logs from every sent file accumulate in the one list returned here.
        PrintError.ErrorCode printError = null;
        for (String path : paths) {
            printError = callSendPRNFile(path);
            if (printError != PrintError.ErrorCode.NoError) {
                break;
            }
        }
        return printerErrorWithLogs(printError, allLogs);
    }

    /**
     * The bytes are sent unchanged through sendBinary; null or zero-length data is rejected with
     * FilepathURLError before anything is sent.
     */
    @Override
    public  PrintError sendRawData(byte[] data) {
        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        if (data == null || data.length == 0) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"data\" is null or empty.", PrintError.ErrorCode.FilepathURLError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.FilepathURLError, allLogs);
        }

        com.obvovan.ptouch.sdk.PrinterStatus printerStatus = printer.sendBinary(data);
        return printerErrorWithLogs(createPrintError(printerStatus), allLogs);
    }

    /**
     * Status is queried first with its own log list; if that fails, those status logs are
     * returned. Only after success is a second list registered for the template steps.
     */
    @Override
    public PrintError printTemplate(Integer key, ITemplatePrintSettings printSettings, ArrayList<TemplateObjectReplacer> replacers) {
        List<Log> statusAllLogs = new ArrayList<>();
        RequestPrinterInfoError getStatusError = detectModelNameFromPrinterStatus(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), statusAllLogs);
        if (getStatusError.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return printerErrorWithLogs(PrintError.ErrorCode.PrinterStatusErrorCommunicationError, statusAllLogs);
        }

        List<Log> allLogs = new ArrayList<>();
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        if (key == null) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"key\" is null", PrintError.ErrorCode.PrintSettingsError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.PrintSettingsError, allLogs);
        }

        if (printSettings == null) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"printSettings\" is null", PrintError.ErrorCode.PrintSettingsError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.PrintSettingsError, allLogs);
        }

        // Set printer setting to the driver instance of SDK.
        PrinterInfo printerInfo = printer.getPrinterInfo();
        TransferPrintSettings.Companion.transferTemplateSettings(printSettings, printerInfo);

        // Start the template printing process. return an error if template is not found.
        if (!printer.startPTTPrint(key, null)) {
            // startPTTPrint returned false, which this code reports as the key not being found,
            // using PrintSettingsError.
            sendLogWithLevelV4(Log.Level.Error, String.format("The specified key \"%s\" is not found", key.toString()), PrintError.ErrorCode.PrintSettingsError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return printerErrorWithLogs(PrintError.ErrorCode.PrintSettingsError, allLogs);
        }

        // Replacing text for p-touch objects defined in the template.
        for (TemplateObjectReplacer replacer : replacers) {
            boolean succeed = false;

            TemplateObjectReplacer.Type type = replacer.getTypeForDebug();
            String value = replacer.getValueForDebug();
            String name = replacer.getNameForDebug();
            Integer index = replacer.getIndexForDebug();
            Charset charset = replacer.getCharsetForEncodeForDebug();

            switch (type) {
                case Name:
                    // The length check only warns; replaceTextName is still attempted and its
                    // result decides whether a second warning is logged.
                    if (name.length() > 20) {
                        sendLogWithLevelV4(Log.Level.Warning, "The replacement would fail because the name of the P-touch object exceeds 20 characters.", PrintError.ErrorCode.NoError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
                    }
                    succeed = printer.replaceTextName(value, name, charset);
                    if (!succeed) {
                        sendLogWithLevelV4(Log.Level.Warning, String.format("Failed to replace the text in the P-touch object named \"%s\" with \"%s\".", name, value), PrintError.ErrorCode.NoError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
                    }
                    break;
                case Index:
                    succeed = printer.replaceTextIndex(value, index, charset);
                    if (!succeed) {
                        sendLogWithLevelV4(Log.Level.Warning, String.format("Failed to replace the text in the P-touch object indexed \"%s\" with \"%s\".", index.toString(), value), PrintError.ErrorCode.NoError.getID(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
                    }
                    break;
            }
        }

        // Replacing text is finished. flush data to the printer.
        com.obvovan.ptouch.sdk.PrinterStatus printerStatus = printer.flushPTTPrint();
        // The status returned by the flush alone decides the result code.
        return printerErrorWithLogs(createPrintError(printerStatus), allLogs);
    }

    /**
     * Status arrives as JSON from the driver. A parse exception returns PrinterNotFound with no
     * status. A null JSON leaves the status null but still builds a result, and in every
     * non-exception case the error code comes from the driver's last result.
     */
    @Override
    public GetStatusResult getStatus() {
        String json = printer.getPrinterStatusV4();
        PrinterStatus status = null;
        if (json != null) {
            try {
                status = new PrinterStatus(json);
            } catch (Exception e) {
                return new GetStatusResult(new GetStatusError(GetStatusError.ErrorCode.PrinterNotFound),null);
            }
        }
        GetStatusError.ErrorCode errorCode = TransferPrinterStatus.parseGetStatusErrorCode(printer.getResult().errorCode);
        return new GetStatusResult(new GetStatusError(errorCode),status);
    }

    /**
     * Maps the driver's request result onto this layer's codes; the default branch sends any
     * unlisted value to UnknownError as well.
     */
    private RequestPrinterInfoErrorCode V4RequestPrinterInfoErrorCodeForV3(Printer.RequestPrinterInfoResult errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return RequestPrinterInfoErrorCode.NoError;
            case CONNECTIONERROR:
                return RequestPrinterInfoErrorCode.ConnectionFailed;
            case UNSUPPORT:
                return RequestPrinterInfoErrorCode.Unsupported;
            case UNKNOWN:
                return RequestPrinterInfoErrorCode.UnknownError;
            default:
                return RequestPrinterInfoErrorCode.UnknownError;
        }
    }

    /**
     * Each request method passes runRequestPrinterInfo a lambda that returns the driver's pair of
     * result code and value; all status checks, logging and error mapping live in that helper.
     */
    @Override
    public RequestPrinterInfoResult<ArrayList<PtouchDeviceDependedDataHeader>> requestPtouchDeviceDependedDataHeaderList() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestPtouchDeviceDependedDataHeaderList();
        });
    }

    @Override
    public RequestPrinterInfoResult<String> requestMainFirmVersion() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestMainFirmVersion();
        });
    }

    @Override
    public RequestPrinterInfoResult<String> requestBluetoothFirmVersion() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestBluetoothFirmVersion();
        });
    }

    @Override
    public RequestPrinterInfoResult<String> requestMediaVersion() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestMediaVersion();
        });
    }

    @Override
    public RequestPrinterInfoResult<String> requestSerialNumber() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestSerialNumber();
        });
    }

    @Override
    public RequestPrinterInfoResult<String> requestSystemReport() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestSystemReport();
        });
    }

    @Override
    public RequestPrinterInfoResult<Integer> requestInternalModelFlag() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestInternalModelFlag();
        });
    }

    @Override
    public RequestPrinterInfoResult<Integer> requestIsBootMode() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestIsBootMode();
        });
    }

    @Override
    public RequestPrinterInfoResult<BatteryInfo> requestBatteryInfo() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestBatteryInfo();
        });
    }

    @Override
    public RequestPrinterInfoResult<ArrayList<PtouchTemplateInfo>> requestTemplateInfoList() {
        return runRequestPrinterInfo(Logging.getCurrentMethodName(), (Printer printer) -> {
            return printer.requestTemplateInfoList();
        });
    }

    /**
     * Keys are checked before status is queried, so an empty list never reaches the printer and
     * returns an empty per-key map with InvalidArgument.
     */
    @Override
    public RemoveTemplate.Result removeTemplateWithKeys(List<Integer> keys) {
        List<Log> allLogs = new ArrayList<>();

        if (keys == null || keys.isEmpty()) {
            sendLogWithLevelV4(Log.Level.Error, "The argument \"keys\" is null or empty.", RemoveTemplate.SummaryErrorCode.InvalidArgument.getId(), com.obvovan.ptouch.sdk.Logging.getCurrentFileName(), com.obvovan.ptouch.sdk.Logging.getCurrentLine());
            return new RemoveTemplate.Result(new HashMap<Integer, RemoveTemplate.ErrorCode>(), RemoveTemplate.SummaryErrorCode.InvalidArgument, allLogs);
        }

        RequestPrinterInfoError getStatusError = detectModelNameFromPrinterStatus(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);
        if (getStatusError.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return new RemoveTemplate.Result(new HashMap<Integer, RemoveTemplate.ErrorCode>(), RemoveTemplate.SummaryErrorCode.InitializationFailed, allLogs);
        }
        // Registered again after the model detection cleared the list, so only logs from the
        // removal itself are returned.
        setNewGlobalLogging(com.obvovan.ptouch.sdk.Logging.getCurrentMethodName(), allLogs);

        Map<Integer, RemoveTemplate.ErrorCode> result = printer.removeTemplateV4(keys);
        // The summary is computed from the per-key map with a predicate that counts an entry as
        // success only when its code is NoError.
        return new RemoveTemplate.Result(result, RemoveTemplate.SummaryErrorCode.makeSummaryCode(result.entrySet(), (entry) -> { return entry.getValue() == RemoveTemplate.ErrorCode.NoError; }), allLogs);
    }

    /**
     * Registers allLogs, queries status and, on success, converts the reported model with
     * convertPrinterModel and stores it in the driver's PrinterInfo. On failure the status logs
     * are kept and ConnectionFailed is returned; on success the list is cleared, so the returned
     * error has no logs.
     */
    private RequestPrinterInfoError detectModelNameFromPrinterStatus(String whereCause, List<Log> allLogs) {
        setNewGlobalLogging(whereCause, allLogs);

        GetStatusResult statusResult = getStatus();
        if (statusResult.getError().getCode() != GetStatusError.ErrorCode.NoError) {
            return new RequestPrinterInfoError(RequestPrinterInfoErrorCode.ConnectionFailed, allLogs,Log.Companion.pickMainLogString(allLogs));
        }
        PrinterInfo info = printer.getPrinterInfo();
        info.printerModel = TransferUtilityKt.convertPrinterModel(statusResult.getPrinterStatus().getModel());
        printer.setPrinterInfo(info);

        allLogs.clear(); // The above status request is just for determining the model name, so discard the log.

        return new RequestPrinterInfoError(RequestPrinterInfoErrorCode.NoError, allLogs, Log.Companion.pickMainLogString(allLogs));
    }

    /**
     * T is the type of the requested value. The value is returned only when the driver's code maps
     * to NoError; otherwise it is null. The logs attached are those collected after the model
     * detection cleared the list, that is, those from the request itself.
     */
    private <T> RequestPrinterInfoResult<T> runRequestPrinterInfo(String whereCause, Function<Printer, Pair<Printer.RequestPrinterInfoResult, T>> requestFunction) {
        List<Log> allLogs = new ArrayList<>();
        RequestPrinterInfoError getStatusError = detectModelNameFromPrinterStatus(whereCause, allLogs);
        if (getStatusError.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return new RequestPrinterInfoResult<T>(null, getStatusError);
        }

        Pair<Printer.RequestPrinterInfoResult, T> result = requestFunction.apply(printer);
        RequestPrinterInfoErrorCode errorCode = V4RequestPrinterInfoErrorCodeForV3(result.first);
        RequestPrinterInfoError error = new RequestPrinterInfoError(errorCode, allLogs,Log.Companion.pickMainLogString(allLogs));
        if(error.getCode() == RequestPrinterInfoErrorCode.NoError) {
            return new RequestPrinterInfoResult<>(result.second, error);
        } else {
            return new RequestPrinterInfoResult<>(null, error);
        }
    }

    /**
     * Flow: detect model, serialize the order to JSON with JNIUtil, send it, then deserialize the
     * reply into the result. A serialization failure is logged and returns UnknownError with the
     * collected logs.
     */
    @Override
    public PrinterConfigRequestResult requestPrinterConfig(PrinterConfigRequestOrder request) {
        List<Log> allLogs = new ArrayList<>();

        RequestPrinterInfoError getStatusError = detectModelNameFromPrinterStatus(Logging.getCurrentMethodName(), allLogs);
        if (getStatusError.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return new PrinterConfigRequestResult(PrinterConfigRequestResult.Code.CommunicationFailed, allLogs);
        }

        String requestJson = "";
        try {
            requestJson = JNIUtil.JSONSerialize(request, null);
        } catch (JSONException e) {
            sendLogWithLevelV4(Log.Level.Error, e.toString(), PrinterConfigRequestResult.Code.UnknownError.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return new PrinterConfigRequestResult(PrinterConfigRequestResult.Code.UnknownError, allLogs);
        }

        String resultJson = printer.requestPrinterConfigV4(requestJson);
        // A null reply is treated as a communication failure.
        if (resultJson == null) {
            return new PrinterConfigRequestResult(PrinterConfigRequestResult.Code.CommunicationFailed, allLogs);
        }

        // Alias map handed to the deserializer: allLogs is paired with an empty name and
        // rawModelID with model, so those fields are read according to the pairs JNIUtil applies.
        Map<String, String> alias = Map.of(
                "allLogs", "",
                "rawModelID", "model"
        );
        try {
            // On success the returned object is the one the deserializer builds from the reply,
            // not one made from allLogs.
            PrinterConfigRequestResult result = JNIUtil.JSONObjectDeserialize(PrinterConfigRequestResult.class, resultJson, alias);
            return result;
        } catch (JSONException e) {
            sendLogWithLevelV4(Log.Level.Error, e.toString(), PrinterConfigRequestResult.Code.UnknownError.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return new PrinterConfigRequestResult(PrinterConfigRequestResult.Code.UnknownError, allLogs);
        }
    }

    /**
     * Mirrors requestPrinterConfig with the update call; its alias map pairs only allLogs with an
     * empty name.
     */
    @Override
    public PrinterConfigUpdateResult updatePrinterConfig(PrinterConfigUpdateOrder request) {
        List<Log> allLogs = new ArrayList<>();

        RequestPrinterInfoError getStatusError = detectModelNameFromPrinterStatus(Logging.getCurrentMethodName(), allLogs);
        if (getStatusError.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return new PrinterConfigUpdateResult(PrinterConfigUpdateResult.Code.CommunicationFailed, allLogs);
        }

        String requestJson = "";
        try {
            requestJson = JNIUtil.JSONSerialize(request, null);
        } catch (JSONException e) {
            sendLogWithLevelV4(Log.Level.Error, e.toString(), PrinterConfigUpdateResult.Code.UnknownError.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return new PrinterConfigUpdateResult(PrinterConfigUpdateResult.Code.UnknownError, allLogs);
        }

        String resultJson = printer.updatePrinterConfigV4(requestJson);
        if (resultJson == null) {
            return new PrinterConfigUpdateResult(PrinterConfigUpdateResult.Code.CommunicationFailed, allLogs);
        }

        Map<String, String> alias = Map.of(
                "allLogs", ""
        );
        try {
            PrinterConfigUpdateResult result = JNIUtil.JSONObjectDeserialize(PrinterConfigUpdateResult.class, resultJson, alias);
            return result;
        } catch (JSONException e) {
            sendLogWithLevelV4(Log.Level.Error, e.toString(), PrinterConfigUpdateResult.Code.UnknownError.getId(), Logging.getCurrentFileName(), Logging.getCurrentLine());
            return new PrinterConfigUpdateResult(PrinterConfigUpdateResult.Code.UnknownError, allLogs);
        }
    }

    /**
     * R is the key type of the per-item result map and T the input element type; output is the key
     * list placed in results that fail before the driver call. Status is queried before the input
     * is checked, and getCallerMethodName tags the logs with the public transfer method's name.
     */
    private <R, T> Transfer.Result<R> runTransferFiles(Function<Printer, Map<R, Transfer.ErrorCode>> function,
                                                       List<T> input, List<R> output) {
        List<Log> allLogs = new ArrayList<>();
        RequestPrinterInfoError getStatusError = detectModelNameFromPrinterStatus(com.obvovan.ptouch.sdk.Logging.getCallerMethodName(), allLogs);

        if (input == null || input.isEmpty()) {
            return new Transfer.Result<R>(Transfer.SummaryErrorCode.InvalidArgument, output, Transfer.ErrorCode.Aborted, allLogs);
        }

        if (getStatusError.getCode() != RequestPrinterInfoErrorCode.NoError) {
            return new Transfer.Result<R>(Transfer.SummaryErrorCode.InitializationFailed, output, Transfer.ErrorCode.Aborted, allLogs);
        }

        // A null map from the driver yields UnknownError; otherwise the summary comes from the
        // per-item codes, with NoError as the only success.
        Map<R, Transfer.ErrorCode> result = function.apply(printer);
        if (result == null) {
            return new Transfer.Result<R>(Transfer.SummaryErrorCode.UnknownError, output, Transfer.ErrorCode.UnknownError, allLogs);
        }

        return new Transfer.Result<R>(Transfer.SummaryErrorCode.makeSummaryCode(result.entrySet(), (entry) -> { return entry.getValue() == Transfer.ErrorCode.NoError; }), result, allLogs);
    }

    /**
     * The caller's progress callback is adapted by method reference, and the path list is copied
     * into an array for the driver; the paths also serve as result keys.
     */
    @Override
    public Transfer.Result<String> transferFirmwareFiles(List<String> paths, PrinterDriver.TransferProgressCallback<String> progressCallback) {
        com.obvovan.ptouch.sdk.ProgressTask.Callback taskCallback = progressCallback::onProgress;
        Function<Printer, Map<String, Transfer.ErrorCode>> function = (Printer p) -> {
            return p.transferFirmwareFiles(paths.toArray(new String[paths.size()]), taskCallback);
        };
        return runTransferFiles(function, paths, paths);
    }

    @Override
    public Transfer.Result<String> transferTemplateFiles(List<String> paths, PrinterDriver.TransferProgressCallback<String> progressCallback){
        com.obvovan.ptouch.sdk.ProgressTask.Callback taskCallback = progressCallback::onProgress;
        Function<Printer, Map<String, Transfer.ErrorCode>> function = (Printer p) -> {
            return p.transferTemplateFiles(paths.toArray(new String[paths.size()]), taskCallback);
        };
        return runTransferFiles(function, paths, paths);
    }

    @Override
    public Transfer.Result<String> transferDatabaseFiles(List<String> paths, PrinterDriver.TransferProgressCallback<String> progressCallback){
        com.obvovan.ptouch.sdk.ProgressTask.Callback taskCallback = progressCallback::onProgress;
        Function<Printer, Map<String, Transfer.ErrorCode>> function = (Printer p) -> {
            return p.transferDatabaseFiles(paths.toArray(new String[paths.size()]), taskCallback);
        };
        return runTransferFiles(function, paths, paths);
    }

    @Override
    public Transfer.Result<String> transferBinaryFiles(List<String> paths, PrinterDriver.TransferProgressCallback<String> progressCallback){
        com.obvovan.ptouch.sdk.ProgressTask.Callback taskCallback = progressCallback::onProgress;
        Function<Printer, Map<String, Transfer.ErrorCode>> function = (Printer p) -> {
            return p.transferBinaryFiles(paths.toArray(new String[paths.size()]), taskCallback);
        };
        return runTransferFiles(function, paths, paths);
    }

    /**
     * Results are keyed by buffer position 0 to n-1. The driver reports progress with the index as
     * a string, parsed back here, so the third buffer is reported as "2" and delivered as 2.
     */
    @Override
    public Transfer.Result<Integer> transferBinaryData(List<ByteBuffer> data, PrinterDriver.TransferProgressCallback<Integer> progressCallback){
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < data.size(); ++i) {
            indexList.add(i);
        }

        com.obvovan.ptouch.sdk.ProgressTask.Callback taskCallback = (indexString, progress) -> {
            progressCallback.onProgress(Integer.parseInt(indexString), progress);
        };
        Function<Printer, Map<Integer, Transfer.ErrorCode>> function = (Printer p) -> {
            return p.transferBinaryData(data.toArray(new ByteBuffer[data.size()]), taskCallback);
        };
        return runTransferFiles(function, data, indexList);
    }

    /**
     * Pass-through to the driver; the boolean is the driver's own result.
     */
    @Override
    public boolean startCommunication() {
        return printer.startCommunication();
    }

    @Override
    public boolean endCommunication() {
        return printer.endCommunication();
    }

    /**
     * Ends communication when the object is finalized, after the superclass finalize has run.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        endCommunication();
    }

    /**
     * Delegates cancellation of the current job to the driver.
     */
    @Override
    public void cancel() {
         printer.cancel();
    }

    /**
     * USB needs no address, so an empty string is recorded and the device is then looked up
     * through the given UsbManager.
     */
    void setUsbManager(UsbManager usbManager) {
        setPortInformation(PrinterInfo.Port.USB, "");
        printer.getUsbDevice(usbManager);
    }

    void setIpAddress(String ipAddress) {
        setPortInformation(PrinterInfo.Port.NET, ipAddress);
    }

    /**
     * Classic Bluetooth: the MAC address is stored in PrinterInfo before the adapter is handed to
     * the driver.
     */
    void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter, String macAddress) {
        setPortInformation(PrinterInfo.Port.BLUETOOTH, macAddress);
        printer.setBluetooth(bluetoothAdapter);
    }

    /**
     * BLE: the device is identified by its local name, and the driver gets the context, adapter
     * and timeout.
     */
    void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter, Context context, long timeout, String localName) {
        setPortInformation(PrinterInfo.Port.BLE, localName);
        printer.setBluetoothLowEnergy(context, bluetoothAdapter, timeout);
    }

    /**
     * Always writes the port; the address field is set only for NET, BLUETOOTH and BLE, so USB
     * leaves any stored address untouched.
     */
    private void setPortInformation(PrinterInfo.Port port, String portInfo) {
        PrinterInfo printerInfo = printer.getPrinterInfo();
        printerInfo.port = port;
        switch (port) {
            case NET:
                printerInfo.ipAddress = portInfo;
                break;
            case BLUETOOTH:
                printerInfo.macAddress = portInfo;
                break;
            case BLE:
                printerInfo.setLocalName(portInfo);
                break;
        }
        printer.setPrinterInfo(printerInfo);
    }

    /**
     * Wraps the settings in GeneralPrintSettings, copies them into the driver's PrinterInfo and
     * returns setPrinterInfo's boolean, which callers treat as the driver accepting the settings.
     */
    private boolean setPrintSettings(PrintSettings printSettings) {
        // Set printer setting to the driver instance of SDK.
        GeneralPrintSettings generalPrintSettings = new GeneralPrintSettings(printSettings);
        PrinterInfo printerInfo = printer.getPrinterInfo();
        TransferPrintSettings.transferSettings(generalPrintSettings, printerInfo);
        return printer.setPrinterInfo(printerInfo);
    }

    /**
     * Maps the driver's status error code to this layer's PrintError code through
     * TransferPrinterStatus.
     */
    private PrintError.ErrorCode createPrintError(com.obvovan.ptouch.sdk.PrinterStatus printerStatus) {
        PrintError.ErrorCode errorCode = TransferPrinterStatus.parsePrintErrorCode(printerStatus.errorCode);
        return errorCode;
    }
}
