/*
 * Handles status for PJ-series printers: it reads the battery level over either a stream pair or a
 * USB bulk connection, and turns a status reply into a process status plus an error code. Both
 * getBatteryLevel overloads send the same two commands in the same order. Each reads a one-byte
 * type code after the first command and a one-byte level after the second, then maps the pair to 0
 * through 3, or to -1 on an I/O failure. checkStatus reads the inherited mStatus array, which must
 * hold at least 23 bytes, and records any error in the inherited mError field. It also overwrites
 * the shared Mode9 flag in Parameter.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class PjStatus extends Status {
    /**
     * This field is replaced on every checkStatus call; because Parameter keeps its settings in
     * static fields, the new instance serves only to reach the shared Mode9 flag.
     */
    private Parameter printerParam;

    /**
     * Sends the first command, reads a one-byte type code, then sends the second command and reads
     * a one-byte level. Type 0x00 gives 0, types 0x01 and 0x02 are banded into 1, 2 or 3 by
     * thresholds, and any other type or any IOException leaves -1. For example, type 0x01 with
     * level 0x90 fails the 0x97 test, passes the 0x84 test and returns 2.
     */
    @Override
    public int getBatteryLevel(InputStream in, OutputStream out) {
        int iResult = -1;
        int dwPos = 0;
        // The whole 32-byte buffer is written each time, so the bytes after the filled command go
        // out as zeros.
        byte[] byCommand = new byte[32];
        // バッテリー要求開始
        byCommand[dwPos++] = 0x1b;
        byCommand[dwPos++] = 0x69;
        byCommand[dwPos++] = 0x61;
        byCommand[dwPos++] = 0x00;
        byCommand[dwPos++] = 0x1b;
        byCommand[dwPos++] = 0x7e;
        byCommand[dwPos++] = 0x65;
        byCommand[dwPos++] = 0x50;
        byCommand[dwPos++] = 0x05;
        byCommand[dwPos++] = 0x00;
        try {
            out.write(byCommand);
        } catch (IOException e2) {
            Log.e("Brother Print SDK", "InterruptedException is catched in write method.");
            return iResult;
        }
        try {
            out.flush();
        } catch (IOException e2) {
            Log.e("Brother Print SDK", "InterruptedException is catched in flush method.");
            return iResult;
        }
        byte[] byBattery = new byte[1];
        byte[] byType = new byte[1];
        // The type byte is preset to -1 because the count returned by read is not checked; a read
        // that stores nothing keeps this value, which matches no type branch, so the result stays
        // -1.
        byType[0] = -1;
        try {
            in.read(byType);
        } catch (IOException e) {
            Log.e("Brother Print SDK", "IOException is catched in read method.");
            return iResult;
        }
        dwPos = 0;
        // Clears the first command so none of its bytes trail after the shorter second command in
        // the 32-byte write.
        Arrays.fill(byCommand, (byte) 0);
        // 電池電圧要求開始
        byCommand[dwPos++] = 0x1b;
        byCommand[dwPos++] = 0x7e;
        byCommand[dwPos++] = 0x65;
        byCommand[dwPos++] = 0x50;
        byCommand[dwPos++] = 0x04;
        byCommand[dwPos++] = 0x04;
        try {
            out.write(byCommand);
        } catch (IOException e2) {
            Log.e("Brother Print SDK", "InterruptedException is catched in write method.");
            return iResult;
        }
        try {
            out.flush();
        } catch (IOException e2) {
            Log.e("Brother Print SDK", "InterruptedException is catched in flush method.");
            return iResult;
        }
        try {
            // The level byte starts at 0, so a read that stores nothing is treated as level 0;
            // with type 0x01 that gives 0 < 0x84 and a result of 1.
            in.read(byBattery);
        } catch (IOException e) {
            Log.e("Brother Print SDK", "IOException is catched in read method.");
            return iResult;
        }
        // For type 0x01 the level is masked to 0 through 255, so levels from 0x80 upward compare
        // as large values instead of negative bytes.
        if (byType[0] == 0x00) {
            iResult = 0;
        } else if (byType[0] == 0x01 && (byBattery[0] & 0xFF) >= 0x97) {
            iResult = 3;
        } else if (byType[0] == 0x01 && (byBattery[0] & 0xFF) >= 0x84) {
            iResult = 2;
        } else if (byType[0] == 0x01 && (byBattery[0] & 0xFF) < 0x84) {
            iResult = 1;
        } else if (byType[0] == 0x02 && byBattery[0] >= 0x74) {
            iResult = 3;
        } else if (byType[0] == 0x02 && byBattery[0] >= 0x6B) {
            iResult = 2;
        } else if (byType[0] == 0x02 && byBattery[0] < 0x6B) {
            iResult = 1;
        }

        return iResult;
    }

    /**
     * Performs the same exchange as the stream version, but each step is a bulkTransfer with a
     * 1000 ms timeout, repeated until it moves the whole buffer. Five short or failed transfers
     * are tolerated; the attempt after them returns -1 whatever it moved.
     */
    @Override
    public int getBatteryLevel(UsbDeviceConnection usbCon, UsbEndpoint in, UsbEndpoint out) {
        int iResult = -1;
        int dwPos = 0;
        byte[] byCommand = new byte[32];
        // バッテリー要求開始
        byCommand[dwPos++] = 0x1b;
        byCommand[dwPos++] = 0x69;
        byCommand[dwPos++] = 0x61;
        byCommand[dwPos++] = 0x00;
        byCommand[dwPos++] = 0x1b;
        byCommand[dwPos++] = 0x7e;
        byCommand[dwPos++] = 0x65;
        byCommand[dwPos++] = 0x50;
        byCommand[dwPos++] = 0x05;
        byCommand[dwPos++] = 0x00;
        int iByteNum = 0;
        int iCount = 5;
        // bulkTransfer returns the number of bytes moved, or a negative value on failure, so both
        // a failure and a short transfer keep the loop going.
        while (iByteNum < byCommand.length) {
            iByteNum = usbCon.bulkTransfer(out, byCommand, byCommand.length, 1000);
            if (iCount <= 0) {
                return -1;
            }
            iCount--;
        }
        iByteNum = 0;
        byte[] byBattery = new byte[1];
        iCount = 5;
        byte[] byType = new byte[1];
        byType[0] = -1;
        // Each read needs only one byte, and the type byte is preset to -1 as in the stream
        // version.
        while (iByteNum < 1) {
            iByteNum = usbCon.bulkTransfer(in, byType, byType.length, 1000);
            if (iCount <= 0) {
                return -1;
            }
            iCount--;
        }
        // Clears the 32-byte buffer so the shorter second command is followed only by zeros.
        dwPos = 0;
        Arrays.fill(byCommand, (byte) 0);
        // 電池電圧要求開始
        byCommand[dwPos++] = 0x1b;
        byCommand[dwPos++] = 0x7e;
        byCommand[dwPos++] = 0x65;
        byCommand[dwPos++] = 0x50;
        byCommand[dwPos++] = 0x04;
        byCommand[dwPos++] = 0x04;
        iByteNum = 0;
        iCount = 5;
        while (iByteNum < byCommand.length) {
            iByteNum = usbCon.bulkTransfer(out, byCommand, byCommand.length, 1000);
            if (iCount <= 0) {
                return -1;
            }
            iCount--;
        }
        iByteNum = 0;
        iCount = 5;
        while (iByteNum < 1) {
            iByteNum = usbCon.bulkTransfer(in, byBattery, byBattery.length, 1000);
            if (iCount <= 0) {
                return -1;
            }
            iCount--;
        }
        // Uses the same type and threshold mapping as the stream overload, so both transports
        // report the same 0 to 3 scale.
        if (byType[0] == 0x00) {
            iResult = 0;
        } else if (byType[0] == 0x01 && (byBattery[0] & 0xFF) >= 0x97) {
            iResult = 3;
        } else if (byType[0] == 0x01 && (byBattery[0] & 0xFF) >= 0x84) {
            iResult = 2;
        } else if (byType[0] == 0x01 && (byBattery[0] & 0xFF) < 0x84) {
            iResult = 1;
        } else if (byType[0] == 0x02 && byBattery[0] >= 0x74) {
            iResult = 3;
        } else if (byType[0] == 0x02 && byBattery[0] >= 0x6B) {
            iResult = 2;
        } else if (byType[0] == 0x02 && byBattery[0] < 0x6B) {
            iResult = 1;
        }
        return iResult;
    }

    /**
     * Check that the connected printer is the configured model
     *
     * @return PrinterInfo.ErrorCode
     */
    private PrinterInfo.ErrorCode checkPrinter() {
        // Bytes 0 to 2 of the reply must equal a fixed header, or no printer is reported; bytes 3
        // and 4 must then equal the pair expected for mModelName. Any model outside the four PJ
        // cases fails with ERROR_NOT_SAME_MODEL even when the header matches.
        PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;

        if (mStatus[0] != (byte) 0x80 ||
                mStatus[1] != (byte) 0x20 ||
                mStatus[2] != (byte) 0x42) {
            error = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        } else {
            // For example, PJ_663 expects 0x36 and 0x34 at bytes 3 and 4; if PJ_622 is configured
            // and the reply carries 0x36 and 0x32, the result is ERROR_NOT_SAME_MODEL.
            switch (mModelName) {
                case PJ_622:
                    if (mStatus[3] != (byte) 0x36 ||
                            mStatus[4] != (byte) 0x31) {
                        error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;

                case PJ_623:
                    if (mStatus[3] != (byte) 0x36 ||
                            mStatus[4] != (byte) 0x32) {
                        error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;

                case PJ_662:
                    if (mStatus[3] != (byte) 0x36 ||
                            mStatus[4] != (byte) 0x33) {
                        error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;

                case PJ_663:
                    if (mStatus[3] != (byte) 0x36 ||
                            mStatus[4] != (byte) 0x34) {
                        error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    }
                    break;

                default:
                    error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
                    break;
            }
        }

        return error;
    }


    /**
     * Set error status for paper
     *
     * @return PrinterInfo.ErrorCode
     */
    private PrinterInfo.ErrorCode checkPaper() {
        // Only byte 11 is checked: zero means ERROR_PAPER_EMPTY, and any other value passes.
        PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;

        if (mStatus[11] == 0x00) {
            error = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
        }

        return error;
    }

    /**
     * Check the status of printer
     *
     * @return ProcessStatus
     */
    @Override
    public Status.ProcessStatus checkStatus() {
        // Because Parameter's fields are static, the clear-then-set steps below change the Mode9
        // flag that every Parameter sees; byte 15 equal to 1 sets it, and any other value leaves
        // it false.
        printerParam = new Parameter();

        //MODE9
        printerParam.setMode9(false);

        if (mStatus[15] == 0x01) {
            printerParam.setMode9(true);
        }

        //Status
        switch (mStatus[18]) {
            // Byte 18 selects the reply kind. Only 0x00 runs the printer check and then the paper
            // check, so a model mismatch is reported ahead of an empty-paper state.
            case 0x00:
                mError = checkPrinter();

                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }

                mError = checkPaper();

                if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }

                return Status.ProcessStatus.PROCESS_REPLY_OK;

            case 0x01:
                // Returns completion without touching mError, so whatever error code was stored
                // before is kept.
                return Status.ProcessStatus.PROCESS_PRINT_COMPLETE;

            // Byte 8 gives the cause: 0x02 means paper empty, 0x08 means battery empty, and
            // anything else is a communication error. Every path in this case returns
            // PROCESS_ERROR_OCCURED.
            case 0x02:
                //EXTERNAL STATUS
                if (mStatus[8] == 0x02) {
                    mError = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
                } else if (mStatus[8] == 0x08) {
                    mError = PrinterInfo.ErrorCode.ERROR_BATTERY_EMPTY;
                } else {
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                }

                return Status.ProcessStatus.PROCESS_ERROR_OCCURED;

            // Byte 22 decides the outcome: 0x03 reports overheating as an error, 0x04 clears
            // mError and reports that cooling has ended, and any other value is a communication
            // error.
            case 0x05:
                //STATUS ERROR
                if (mStatus[22] == 0x03) {
                    mError = PrinterInfo.ErrorCode.ERROR_OVERHEAT;
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                } else if (mStatus[22] == 0x04) {
                    mError = PrinterInfo.ErrorCode.ERROR_NONE;
                    return Status.ProcessStatus.PROCESS_COOLING_END;
                } else {
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }

            // Byte 19 chooses the edit reply (0x00) or the normal reply (0x01), neither of which
            // sets mError; any other value is a communication error.
            case 0x06:
                if (mStatus[19] == 0x00) {
                    return Status.ProcessStatus.PROCESS_REPLY_EDIT;
                } else if (mStatus[19] == 0x01) {
                    return Status.ProcessStatus.PROCESS_REPLY_NORMAL;
                } else {
                    mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                    return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
                }

            // Any other byte-18 value, such as 0x03 or 0x04, is treated as a communication error.
            default:
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return Status.ProcessStatus.PROCESS_ERROR_OCCURED;
        }
    }
}
