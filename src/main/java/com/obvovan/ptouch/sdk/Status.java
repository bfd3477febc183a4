package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Status {
    /**
     * Fixed at 32 bytes. checkStatus reads indexes up to 22, so every block must fill the whole
     * buffer.
     */
    protected byte[] mStatus = new byte[32];
    protected ErrorCode mError = ErrorCode.ERROR_NONE;
    protected Model mModelName;

    public abstract int getBatteryLevel(InputStream is, OutputStream os);

    /**
     * Models that do not override this report -1 over USB.
     */
    public int getBatteryLevel(UsbDeviceConnection usbCon, UsbEndpoint usbIn, UsbEndpoint usbOut) {
        return -1;
    }

    public abstract ProcessStatus checkStatus();

    public ErrorCode getError() {
        return mError;
    }

    public void setModel(Model modelName) {
        mModelName = modelName;
    }

    public void setStatusData(byte[] mData) {
        // Always copies exactly 32 bytes. A shorter array throws ArrayIndexOutOfBoundsException,
        // and bytes past index 31 are ignored.
        System.arraycopy(mData, 0, mStatus, 0, 32);
    }

    public enum ProcessStatus {
        PROCESS_REPLY_OK, //  Reply status
        PROCESS_PRINT_COMPLETE, //  Print complete
        PROCESS_ERROR_OCCURED, //  Error occured
        PROCESS_COOLING_START, //  start cooling. Return Over heat
        PROCESS_COOLING_END, //  finish cooling. Return No error
        PROCESS_REPLY_EDIT, //  Editing mode can print labels
        PROCESS_REPLY_NORMAL, //  Normal mode can print labels
        PROCESS_WAIT_PEEL // Back printing completed, waiting for the peel action.
    }
}
