/*
 * Interprets a 32-byte status reply held in mStatus for the TD_2020, TD_2120N and TD_2130N models.
 * checkStatus branches on byte 18. A reply runs checkPrinter to match the header and model bytes,
 * an error reply runs checkError to pick a cause from bytes 8 and 9, and a notify reads byte 22
 * for the cooling and peel phases. Every path that sets mError leaves it for getError.
 * setStatusData must fill mStatus first, and setModel must run before a reply is checked.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.InputStream;
import java.io.OutputStream;

public class TdStatus extends Status {
    /**
     * Returns byte 6 of the stored reply without touching the streams, sign-extended, so 0xFF
     * comes back as -1 and the initial -1 is always overwritten.
     */
    public int getBatteryLevel(InputStream is, OutputStream os) {
        int battery = -1;
        battery = mStatus[6];
        return battery;
    }

    /**
     * Replaces the base USB version, which always returns -1, with the same byte-6 reading; the
     * connection and endpoints are not used.
     */
    @Override
    public int getBatteryLevel(UsbDeviceConnection usbCon, UsbEndpoint usbIn, UsbEndpoint usbOut) {
        int battery = -1;
        battery = mStatus[6];
        return battery;
    }

    private ErrorCode checkError() {

        ErrorCode error;

        // Paper empty from byte 8 takes priority; otherwise byte 9 decides, where 0x04 and any
        // unlisted value both yield a communication error.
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
                    case 0x04:
                        error = ErrorCode.ERROR_COMMUNICATION_ERROR;
                        break;
                    // The cast is needed because a switch on a byte cannot hold the int 128; this
                    // case matches byte 9 equal to -128.
                    case (byte) 0x80:
                        error = ErrorCode.ERROR_SYSTEM_ERROR;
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

        // Header bytes 0 to 2 must all match, with 0x80 cast so it equals the byte -128, or no
        // printer is reported.
        if (mStatus[0] == (byte) 0x80 && mStatus[1] == 0x20 && mStatus[2] == 0x42) {

            // A null mModelName throws NullPointerException here; the three accepted models share
            // byte 3 of 0x35 and differ only in byte 4, so a TD_2120N reply with byte 4 = 0x36 is
            // rejected as not the same model.
            switch (mModelName) {
                case TD_2020:
                    if (mStatus[3] != 0x35 || mStatus[4] != 0x33)
                        error = ErrorCode.ERROR_NOT_SAME_MODEL;
                    break;
                case TD_2120N:
                    if (mStatus[3] != 0x35 || mStatus[4] != 0x35)
                        error = ErrorCode.ERROR_NOT_SAME_MODEL;
                    break;
                case TD_2130N:
                    if (mStatus[3] != 0x35 || mStatus[4] != 0x36)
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
                } else if (mStatus[22] == 5) {
                    mError = ErrorCode.ERROR_NONE;
                    //Back printing completed, waiting for the peel action.
                    pStatus = ProcessStatus.PROCESS_WAIT_PEEL;
                } else {
                    mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                    pStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
                }
                break;
            // Change-status replies and print complete leave mError as it was, unless byte 19 is
            // neither 0 nor 1.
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
