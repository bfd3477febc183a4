/*
 * Decodes the 32-byte status reply cached by Status.setStatusData for the RJ models it checks for,
 * turning it into a ProcessStatus and, where it applies, an error code kept in mError. checkStatus
 * branches on byte 18 and then hands off to one of two helpers. checkPrinter validates the header
 * bytes and matches the model bytes against mModelName; checkError maps bytes 8 and 9. Both
 * battery methods read byte 6 of the cached reply and never touch their stream or endpoint
 * arguments, so the reply must already be stored.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.io.InputStream;
import java.io.OutputStream;

public class RjStatus extends Status{

    
    @Override
    public int getBatteryLevel(InputStream outData, OutputStream in){
        int batteryLevel = -1;
        // The int cast sign-extends the byte, so stored values 0x80 to 0xFF come out as negative
        // numbers.
        batteryLevel = (int)(mStatus[6]);
        return batteryLevel;    
    }
    
    
    @Override
    public int getBatteryLevel(UsbDeviceConnection iDevice,UsbEndpoint outData, UsbEndpoint in){
        int batteryLevel = -1;
        batteryLevel = (int)(mStatus[6]);
        return batteryLevel;    
    }
    
    
    /**
     * Byte 8 is checked first and takes priority; any byte-8 value not listed falls through to
     * byte 9, and an unlisted byte-9 value becomes ERROR_COMMUNICATION_ERROR, so this method never
     * yields ERROR_NONE.
     */
    private PrinterInfo.ErrorCode checkError(){
        
        switch(mStatus[8]){
        case 0x01:
            return PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
        case 0x02:
            return PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
        case 0x10:
            return PrinterInfo.ErrorCode.ERROR_BUSY;
        case 0x20:
            return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        default:
            break;
        }
        
        switch(mStatus[9]){
        case 0x01:
            return PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
        case 0x02:
            return PrinterInfo.ErrorCode.ERROR_BUSY;
        case 0x04:
            return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        case 0x10:
            return PrinterInfo.ErrorCode.ERROR_COVER_OPEN;
        case 0x40:
            return PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
        // The switch operand is a byte promoted to int, so a stored 0x80 arrives as -128, written
        // here as 0xffffff80.
        case 0xffffff80:
            return PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR;
        default:
            return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        
    }
    
    /**
     * Returns the printer-not-found error when the first three bytes differ from the expected
     * header. Otherwise it returns ERROR_NONE only if bytes 3 and 4 match the pair listed for
     * mModelName; any model not listed gets ERROR_NOT_SAME_MODEL.
     */
    private PrinterInfo.ErrorCode checkPrinter(){
        PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;
        
        
        if( mStatus[0] != (byte)0x80
            || mStatus[1] != (byte)0x20
            || mStatus[2] != (byte)0x42){
            return PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
        }
        
        
        switch(mModelName){
        case RJ_4030:
            if(mStatus[3] != (byte)0x37 || mStatus[4] != (byte)0x31){
                error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
            }
            break;
        case RJ_4040:
            if(mStatus[3] != (byte)0x37 || mStatus[4] != (byte)0x32){
                error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
            }
            break;
        case RJ_3050:
            if(mStatus[3] != (byte)0x37 || mStatus[4] != (byte)0x33){
                error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
            }
            break;
        case RJ_3150:
            if(mStatus[3] != (byte)0x37 || mStatus[4] != (byte)0x34){
                error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
            }
            break;
        default:
            error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
        }
        
        return error;
    }
    
    
    @Override
    public ProcessStatus checkStatus(){      
        
        // Byte 18 selects the kind of reply. mError is assigned only in some branches: the
        // print-complete, edit and normal replies leave the previous value in place, so getError
        // then returns whatever an earlier call set.
        switch(mStatus[18]){
        case 0x00:
            mError = checkPrinter();
            
            
            if(mError != PrinterInfo.ErrorCode.ERROR_NONE){
                return ProcessStatus.PROCESS_ERROR_OCCURED;
            }
            return ProcessStatus.PROCESS_REPLY_OK;
        case 0x01:
            return ProcessStatus.PROCESS_PRINT_COMPLETE;
        case 0x02:
            mError = checkError();
            return ProcessStatus.PROCESS_ERROR_OCCURED;
        case 0x05:
            
            // When byte 18 is 0x05, byte 22 chooses between cooling start (reported with
            // ERROR_OVERHEAT), cooling end and peel wait; any other value is treated as a
            // communication error.
            if(mStatus[22] == (byte)0x03){
                mError = PrinterInfo.ErrorCode.ERROR_OVERHEAT;
                return ProcessStatus.PROCESS_COOLING_START;
            }else if(mStatus[22] == (byte)0x04){
                mError = PrinterInfo.ErrorCode.ERROR_NONE;
                return ProcessStatus.PROCESS_COOLING_END;
            }else if(mStatus[22] == (byte)0x05){
                mError = PrinterInfo.ErrorCode.ERROR_NONE;
                return ProcessStatus.PROCESS_WAIT_PEEL;
            }else{
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return ProcessStatus.PROCESS_ERROR_OCCURED;
            }
        case 0x06:
            // When byte 18 is 0x06, byte 19 must be 0x00 or 0x01; any other value is a
            // communication error.
            if(mStatus[19] == (byte)0x00){
                return ProcessStatus.PROCESS_REPLY_EDIT;
            }else if(mStatus[19] == (byte)0x01){
                return ProcessStatus.PROCESS_REPLY_NORMAL;
            }else{
                mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                return ProcessStatus.PROCESS_ERROR_OCCURED;
            }
        default:
            mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
            return ProcessStatus.PROCESS_ERROR_OCCURED;
        }
        
    }
}
