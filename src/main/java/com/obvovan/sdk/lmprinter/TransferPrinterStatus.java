/*
 * Translates PrinterInfo.ErrorCode values into the error enums of two result types, PrintError and
 * GetStatusError. Each static method is a single switch with a default branch, so every input
 * returns some value and neither method throws for a non-null code.
 */
package com.obvovan.sdk.lmprinter;

import com.obvovan.ptouch.sdk.PrinterInfo;

class TransferPrinterStatus {
    /**
     * Maps each listed code to one PrintError code. ERROR_PAPER_EMPTY and ERROR_NO_CASSETTE both
     * give PrinterStatusErrorPaperEmpty, and ERROR_SYSTEM_ERROR gives UnknownError, the same as
     * the default.
     */
    static PrintError.ErrorCode parsePrintErrorCode(PrinterInfo.ErrorCode errorCode){
        switch (errorCode){
            case ERROR_NONE:
                return PrintError.ErrorCode.NoError;
            case ERROR_NOT_SAME_MODEL:
                return PrintError.ErrorCode.PrinterModelError;
            // These two cases fall through to the same return, so a missing cassette is reported
            // to the caller as empty paper.
            case ERROR_PAPER_EMPTY:
            case ERROR_NO_CASSETTE:
                return PrintError.ErrorCode.PrinterStatusErrorPaperEmpty;
            case ERROR_BATTERY_EMPTY:
                return PrintError.ErrorCode.PrinterStatusErrorBatteryWeak;
            case ERROR_COMMUNICATION_ERROR:
                return PrintError.ErrorCode.PrinterStatusErrorCommunicationError;
            case ERROR_OVERHEAT:
                return PrintError.ErrorCode.PrinterStatusErrorOverHeat;
            case ERROR_PAPER_JAM:
                return PrintError.ErrorCode.PrinterStatusErrorPaperJam;
            case ERROR_HIGH_VOLTAGE_ADAPTER:
                return PrintError.ErrorCode.PrinterStatusErrorHighVoltageAdapter;
            case ERROR_FEED_OR_CASSETTE_EMPTY:
                return PrintError.ErrorCode.PrinterStatusErrorMediaCannotBeFed;
            case ERROR_SYSTEM_ERROR:
                return PrintError.ErrorCode.UnknownError;
            case ERROR_SET_OVER_MARGIN:
                return PrintError.ErrorCode.SetMarginError;
            case ERROR_FILE_NOT_SUPPORTED:
                return PrintError.ErrorCode.UnsupportedFile;
            case ERROR_WRONG_CUSTOM_INFO:
                return PrintError.ErrorCode.CustomPaperSizeError;
            case ERROR_FILE_NOT_FOUND:
                return PrintError.ErrorCode.FilepathURLError;
            case ERROR_COVER_OPEN:
                return PrintError.ErrorCode.PrinterStatusErrorCoverOpen;
            case ERROR_WRONG_LABEL:
                return PrintError.ErrorCode.SetLabelSizeError;
            case ERROR_PORT_NOT_SUPPORTED:
                return PrintError.ErrorCode.ChannelErrorUnsupportedChannel;
            case ERROR_BUSY:
                return PrintError.ErrorCode.PrinterStatusErrorBusy;
            case ERROR_CANCEL:
                return PrintError.ErrorCode.Canceled;
            case ERROR_PRINTER_SETTING_NOT_SUPPORTED:
                return PrintError.ErrorCode.PrintSettingsNotSupportError;
            case ERROR_INVALID_PARAMETER:
                return PrintError.ErrorCode.PrintSettingsError;
            case ERROR_BUFFER_FULL:
                return PrintError.ErrorCode.PrinterStatusErrorExpansionBufferFull;
            case ERROR_TUBE_EMPTY:
                return PrintError.ErrorCode.TubeSettingError;
            case ERROR_MINIMUM_LENGTH_LIMIT:
                return PrintError.ErrorCode.SetLengthError;
            case ERROR_WORKPATH_NOT_SET:
                return PrintError.ErrorCode.WorkPathError;
            case ERROR_MOTOR_SLOW:
                return PrintError.ErrorCode.PrinterStatusErrorMotorSlow;
            case ERROR_UNSUPPORTED_USB_CHARGER:
                return PrintError.ErrorCode.PrinterStatusErrorUnsupportedCharger;
            case ERROR_UNSUPPORTED_OPTIONAL_EQUIPMENT:
                return PrintError.ErrorCode.PrinterStatusErrorIncompatibleOptionalEquipment;
            // Any code without its own case, for example ERROR_UNSUPPORTED_MEDIA, becomes
            // UnknownError here.
            default:
                return PrintError.ErrorCode.UnknownError;
        }
    }
    /**
     * Only three codes get their own case here. Unlike the print mapping, most printer-side
     * conditions are not kept.
     */
    static GetStatusError.ErrorCode parseGetStatusErrorCode(PrinterInfo.ErrorCode errorCode){
        switch (errorCode){
            case ERROR_NONE:
                return GetStatusError.ErrorCode.NoError;
            case ERROR_NOT_SAME_MODEL:
                return GetStatusError.ErrorCode.NoError;
            case ERROR_BROTHER_PRINTER_NOT_FOUND:
                return GetStatusError.ErrorCode.PrinterNotFound;
            // Every other code becomes Timeout. For example, ERROR_COVER_OPEN or ERROR_PAPER_JAM
            // passed to this method comes back as Timeout, not as a cover or paper error.
            default:
                return GetStatusError.ErrorCode.Timeout;
        }
    }

}
