package com.obvovan.sdk.lmprinter;

import java.util.List;

/**
 * Result of a print call: the error code, the description of the main log and every log the call
 * collected.
 */
public class PrintError {
    /**
     * Ids run from 0 in declaration order; they are the error codes the print calls log with.
     */
    public enum ErrorCode {
        NoError,
        PrintSettingsError,
        FilepathURLError,
        PDFPageError,
        PrintSettingsNotSupportError,
        InvalidArgumentError,
        UnsupportedOSVersion,
        PrinterModelError,
        SetLabelSizeError,
        SetLengthError,
        SetMarginError,
        CustomPaperSizeError,
        TubeSettingError,
        WorkPathError,
        UnsupportedFile,
        ChannelErrorUnsupportedChannel,
        PrinterStatusErrorPaperEmpty,
        PrinterStatusErrorCoverOpen,
        PrinterStatusErrorBusy,
        PrinterStatusErrorPaperJam,
        PrinterStatusErrorHighVoltageAdapter,
        PrinterStatusErrorBatteryWeak,
        PrinterStatusErrorOverHeat,
        PrinterStatusErrorMediaCannotBeFed,
        PrinterStatusErrorExpansionBufferFull,
        PrinterStatusErrorMotorSlow,
        PrinterStatusErrorUnsupportedCharger,
        PrinterStatusErrorIncompatibleOptionalEquipment,
        PrinterStatusErrorCommunicationError,
        Canceled,
        UnknownError;

        /**
         * The id is the ordinal, so it counts from NoError 0 to Canceled 29 and UnknownError 30.
         * Adding or reordering a constant anywhere but the end shifts every id after it.
         */
        public int getID() {
            return ordinal();
        }
    }

    private final ErrorCode code;
    private final String errorDescription;
    private final List<Log> allLogs;

    /**
     * mainLog may be null when the call logged nothing; the description is then empty.
     */
    PrintError(ErrorCode code, Log mainLog, List<Log> allLogs) {
        this.code = code;
        this.errorDescription = mainLog == null ? "" : mainLog.getErrorDescription();
        // The list is kept as passed, not copied, and getAllLogs returns that same reference.
        this.allLogs = allLogs;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public List<Log> getAllLogs() {
        return allLogs;
    }
}
