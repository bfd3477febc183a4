/*
 * Interprets a 32-byte printer status reply, copied into mStatus by setStatusData, for the RJ_4030
 * and RJ_4040 models. checkStatus picks a ProcessStatus from byte 18. On the reply and error paths
 * it also fills mError through checkPrinter or checkError, and getError returns that value
 * afterwards. The battery reading is a separate lookup of byte 6. setStatusData must run first,
 * and setModel must also run before a reply is checked.
 */
package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.InputStream;
import java.io.OutputStream;

public class RjStatus extends Status {
    /**
     * Reads byte 6 of the stored reply and ignores both streams; the byte is sign-extended, so
     * 0x64 gives 100 while 0x80 gives -128, and the initial -1 is always overwritten.
     */
    public int getBatteryLevel(InputStream is, OutputStream os) {
        int battery = -1;

        battery = mStatus[6];

        return battery;
    }

    private ErrorCode checkError() {

        ErrorCode error;

        // A byte-8 value of 0x02 wins over byte 9: with byte 8 = 0x02 and byte 9 = 0x10 the result
        // is paper empty, not cover open; any byte-9 value other than 0x40 or 0x10 becomes a
        // communication error.
        switch (mStatus[8]) {
            case 0x02:
                error = ErrorCode.ERROR_PAPER_EMPTY;
                break;
            default:
                switch (mStatus[9]) {
                    case 0x40:
                        error = ErrorCode.ERROR_WRONG_LABEL;
                        break;
                    case 0x10:
                        error = ErrorCode.ERROR_COVER_OPEN;
                        break;
                    default:
                        error = ErrorCode.ERROR_COMMUNICATION_ERROR;
                        break;
                }
                break;
        }

        return error;
    }

    private ErrorCode checkPrinter() {

        ErrorCode error = ErrorCode.ERROR_NONE;

        // The cast makes 0x80 match the byte value -128; bytes 0 to 2 must all match before model
        // bytes 3 and 4 are checked, otherwise no printer is reported.
        if (mStatus[0] == (byte) 0x80 && mStatus[1] == 0x20 && mStatus[2] == 0x42) {

            // A null mModelName makes this switch throw NullPointerException, and any model other
            // than the two listed cases is rejected as not the same model.
            switch (mModelName) {
                case RJ_4030:
                    if (mStatus[3] != 0x37 || mStatus[4] != 0x31)
                        error = ErrorCode.ERROR_NOT_SAME_MODEL;
                    break;
                case RJ_4040:
                    if (mStatus[3] != 0x37 || mStatus[4] != 0x32)
                        error = ErrorCode.ERROR_NOT_SAME_MODEL;
                    break;
                default:
                    error = ErrorCode.ERROR_NOT_SAME_MODEL;
                    break;
            }

        } else {
            error = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        }

        return error;
    }

    public ProcessStatus checkStatus() {

        ProcessStatus pStatus;

        switch (mStatus[18]) {
            case 0x00: //  Reply
                //  Battery Level : mStatus[6]
                mError = checkPrinter();

                if (mError == ErrorCode.ERROR_NONE)
                    pStatus = ProcessStatus.PROCESS_REPLY_OK;
                else
                    pStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
                break;
            // mError is left unchanged on print complete and on both change-status replies, so
            // getError can still return a code set by an earlier call.
            case 0x01: //  Complete
                pStatus = ProcessStatus.PROCESS_PRINT_COMPLETE;
                break;
            case 0x02: //  Error
                mError = checkError();
                pStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
                break;
            case 0x05: //  Notify
                if (mStatus[22] == 3) // start cooling
                {
                    mError = ErrorCode.ERROR_OVERHEAT;
                    pStatus = ProcessStatus.PROCESS_COOLING_START;
                } else if (mStatus[22] == 4) //end cooling
                {
                    mError = ErrorCode.ERROR_NONE; // success
                    pStatus = ProcessStatus.PROCESS_COOLING_END;
                } else {
                    mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                    pStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
                }
                break;
            case 0x06: //  Change Status
                if (mStatus[19] == 0x00) //  Reply to editing status
                    pStatus = ProcessStatus.PROCESS_REPLY_EDIT;
                else if (mStatus[19] == 0x01) //  Reply to normal status
                    pStatus = ProcessStatus.PROCESS_REPLY_NORMAL;
                else {
                    mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                    pStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
                }

                break;
            default: //  Default is Error
                mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                pStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
                break;
        }
        return pStatus;
    }
}
