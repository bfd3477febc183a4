/*
 * Holds the latest 32-byte printer status reply together with the expected model and the last
 * error, and leaves decoding to subclasses through checkStatus and getBatteryLevel.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Status {

    protected byte[] mStatus = new byte[32];
    protected PrinterInfo.ErrorCode mError = PrinterInfo.ErrorCode.ERROR_NONE;
    protected PrinterInfo.Model mModelName;

    public enum ProcessStatus{
        PROCESS_REPLY_OK,
        PROCESS_PRINT_COMPLETE,
        PROCESS_ERROR_OCCURED,
        PROCESS_COOLING_START,
        PROCESS_COOLING_END,
        PROCESS_REPLY_EDIT,
        PROCESS_REPLY_NORMAL,
        PROCESS_WAIT_PEEL
    };

    public PrinterInfo.ErrorCode getError(){
        return mError;
    }

    public void setModel(PrinterInfo.Model modelName){
        mModelName = modelName;
    }

    
    /**
     * Copies exactly 32 bytes, so receivedData must be at least that long or System.arraycopy
     * throws IndexOutOfBoundsException; any later bytes are ignored.
     */
    public void setStatusData(byte[] receivedData){
        System.arraycopy(receivedData, 0, mStatus, 0, 32);
    }

    
    abstract public ProcessStatus checkStatus();
    
    abstract public int getBatteryLevel(InputStream in , OutputStream out);
    
    
    public boolean canSendUsbData(){
        return true;
    }

    
    public int getBatteryLevel(UsbDeviceConnection iDevice,UsbEndpoint outData, UsbEndpoint in){
        return -1;  
    }
  
}
