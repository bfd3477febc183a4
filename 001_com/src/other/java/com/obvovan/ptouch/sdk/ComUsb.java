/*
 * Provides the USB transport to a label printer on Android: setUsbManager picks the first attached
 * device with a known vendor and product ID, and startCommunication runs the job on a background
 * thread. That thread resets the shared state, builds the printer model, opens the device's bulk
 * endpoints through setDevice, and then hands control to process. The transfer helpers write data
 * in 1000-byte bulk chunks and poll the IN endpoint for replies. They share mConnection, the two
 * endpoints, mStatusData32 and the inherited mError with the printing, template and
 * Bluetooth-setting routines. An error code already set is kept, and most failures end with
 * closeConnection, which leaves the connection open only in multi-print mode.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.SparseArray;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;

import java.util.Arrays;

@TargetApi(12)
public class ComUsb extends Communication {

    /**
     * Filled by setDevice from interface 0 of mDevice and used by every bulkTransfer here. They
     * are cleared on each new connect, and mConnection is null again after closeConnection.
     */
    private UsbEndpoint mEndPointOut;
    private UsbEndpoint mEndPointIn;
    private UsbDeviceConnection mConnection;

    // VendorID of Brother printer
    private static final int VENDORID_BROTHER = 0x04f9;
    // ProductID of each printer model
    private static final int PRODUCTID_MW140BT = 0x2010; 
    /**
     * Every product ID declared in this list has a case in isBrotherPrinter's switch, so a new
     * model needs both a constant and a case there.
     */
    private static final int PRODUCTID_MW145BT = 0x203B;
    private static final int PRODUCTID_MW260 = 0x2024;
    private static final int PRODUCTID_PJ622 = 0x203D;
    private static final int PRODUCTID_PJ623 = 0x203E;
    private static final int PRODUCTID_PJ662 = 0x203F;
    private static final int PRODUCTID_PJ663 = 0x2040;
    private static final int PRODUCTID_PJ522 = 0x2032;
    private static final int PRODUCTID_PJ523 = 0x2033;
    private static final int PRODUCTID_PJ520 = 0x2034;
    private static final int PRODUCTID_PJ560 = 0x2035;
    private static final int PRODUCTID_PJ562 = 0x2036;    
    private static final int PRODUCTID_PJ563 = 0x2037;      
    private static final int PRODUCTID_RJ4030 = 0x2045; 
    private static final int PRODUCTID_RJ4040 = 0x2046;     
    private static final int PRODUCTID_RJ3050 = 0x2068; 
    private static final int PRODUCTID_RJ3150 = 0x2069; 
    private static final int PRODUCTID_QL580N = 0x2029;
    private static final int PRODUCTID_QL710W = 0x2043;
    private static final int PRODUCTID_QL720NW = 0x2044;
    private static final int PRODUCTID_TD2020 = 0x2055;
    private static final int PRODUCTID_TD2120N = 0x2057; 
    private static final int PRODUCTID_TD2130N = 0x2058; 
    private static final int PRODUCTID_PT_E550W = 0x2060; 
    private static final int PRODUCTID_PT_P750W = 0x2062;
    private static final int PRODUCTID_TD4100N = 0x203A;
    private static final int PRODUCTID_TD4000 = 0x2039;
    
    /**
     * Static, so the manager set through setUsbManager on one instance is the one every instance's
     * setDevice opens the device with.
     */
    public static UsbManager mUsbManager;
    
    /**
     * READ_WAIT_TIME is the millisecond budget readData passes to readResponse. INPUTEP_WAIT_TIME
     * is readResponse's pause and budget step between read retries. OUTPUTEP_WAIT_TIME is the
     * per-transfer timeout of every bulk write.
     */
    final int READ_WAIT_TIME = 30000;
    final int INPUTEP_WAIT_TIME = 500;  
    final int OUTPUTEP_WAIT_TIME = 2000;    
    /**
     * Static and shared like mUsbManager. It holds the first matching device found by
     * setUsbManager, or null.
     */
    public static UsbDevice mDevice;

    /**
     * Set USB manager
     * 
     * @param usbManager
     * @return true: success, false: failed 
     */
    public boolean setUsbManager(UsbManager usbManager) {
        // Cleared before anything else, so a null manager or a failed search leaves no device from
        // an earlier call behind.
        mDevice = null;     
        mUsbManager = usbManager;
        if( usbManager==null ) return false;

        // The device list is a map, so when several known printers are attached the one returned
        // depends on its iteration order; the rest are ignored.
        for( UsbDevice device : mUsbManager.getDeviceList().values() ) {
            if( isBrotherPrinter(device) ) {
                mDevice = device;
                return true;
            }
        }   
        return false;
    }

    /**
     * Get USB device
     * 
     * @return USB device
     */
    public UsbDevice getUsbDevice() {
        return mDevice;
    }

    /**
     * Start communication with printer
     * 
     */
    public void startCommunication() {
        // A fresh Parameter for each start; the thread reads the model from it to build mpModel.
        mPrinterParam = new Parameter();
        CommunicationThread communicationTread = new CommunicationThread();
        communicationTread.start();     
    }

    /**
     * Initialize printer and start printing
     * 
     * @see java.lang.Thread#run()
     */
    public class CommunicationThread extends Thread {
        /**
         * Order matters: state is reset, the model is built so mpModel exists, the device is
         * opened, and only then does process run. If no connection can be made, the job ends with
         * ERROR_BROTHER_PRINTER_NOT_FOUND.
         */
        public void run() {
            mBattery = -1;
            mError = ErrorCode.ERROR_NONE;
            Arrays.fill(mStatusData32, (byte)0x00);
            // mIsThreadEnd is false while the thread runs and is set true at the end on both the
            // success and the not-found path, so callers can poll it.
            mIsThreadEnd =false;
            createPrinterModel(mPrinterParam.getModel());

            if(setDevice())
                process();
            else
                mError = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
            mIsThreadEnd =true;
        }
    }

    /**
     * Cancel process
     */
    public void cancel() {
        // The communication thread may still hold the connection, so it is only closed here and
        // later transfers fail. The field is released by closeConnection on that thread.
        if( mIsMultiPrint )
            return;
        UsbDeviceConnection connection = mConnection;
        if( connection != null )
            connection.close();
    }

    /**
     * Disconnect with printer
     */
    protected boolean closeConnection() {
        // In multi-print mode the connection stays open between jobs, and mIsConnected stays true
        // so the next setDevice reuses it.
        if( mIsMultiPrint)
            return true;

        if( mConnection != null ) {
            mConnection.close();
            mIsConnected = false;
            mConnection = null;
        }
        return true;
    }

    /**
     * Check connected to Brother Printer 
     * 
     * @param device: connected device
     * @return true: connected to Brother Printer, false : not connected to Brother Printer
     */
    private boolean isBrotherPrinter(UsbDevice device) {
        // A null device or a foreign vendor ID is rejected before the product ID is looked at.
        if( device == null ) return false;
        if( device.getVendorId()  != VENDORID_BROTHER) return false;

        switch(device.getProductId() ) {
        case PRODUCTID_PJ523:
        case PRODUCTID_PJ520:   
        case PRODUCTID_PJ522:
        case PRODUCTID_PJ562:
        case PRODUCTID_PJ563:   
        case PRODUCTID_PJ560:                   
        case PRODUCTID_PJ622:
        case PRODUCTID_PJ623:
        case PRODUCTID_PJ662:
        case PRODUCTID_PJ663:
        case PRODUCTID_QL580N:
        case PRODUCTID_QL710W:
        case PRODUCTID_RJ3050:
        case PRODUCTID_RJ3150:
        case PRODUCTID_RJ4040:
        case PRODUCTID_RJ4030:
        case PRODUCTID_MW145BT:
        case PRODUCTID_MW260:
        case PRODUCTID_QL720NW:
        case PRODUCTID_TD2120N:
        case PRODUCTID_TD2130N:
        case PRODUCTID_PT_E550W:
        case PRODUCTID_PT_P750W:
        case PRODUCTID_TD4100N:
        case PRODUCTID_MW140BT:
        case PRODUCTID_TD4000:
        case PRODUCTID_TD2020:
            return true;
        default:
            break;
        }
        return false;
    }

    /**
     * Check connected, and connect to device 
     * 
     * @return true: success, false: failed
     */
    private boolean setDevice() {
        // Only multi-print mode sets mIsConnected, so this shortcut reuses an open connection only
        // there; otherwise every job reconnects.
        if (mIsConnected)
            return true;
        sendMessage(Msg.MESSAGE_START_CONNECT);
        // Reset so endpoints or a connection from an earlier device are never reused when the
        // lookup below fails.
        mConnection = null;
        mEndPointOut = null;
        mEndPointIn = null;

        if( mDevice == null || mUsbManager==null) return false;

        // Only the first interface is searched for endpoints and claimed.
        if( mDevice.getInterfaceCount() == 0 ) return false;
        UsbInterface usbInterface = mDevice.getInterface(0);

        // Non-bulk endpoints are skipped, and if an interface has several bulk endpoints in one
        // direction, the last one seen is kept.
        for( int i=0; i<usbInterface.getEndpointCount(); i++ ) {
            UsbEndpoint endPoint = usbInterface.getEndpoint(i);
            if( endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK ) {
                if( endPoint.getDirection() == UsbConstants.USB_DIR_OUT ) {
                    mEndPointOut = endPoint;
                }
                else {
                    mEndPointIn = endPoint;
                }
            }
        }

        // Without an IN endpoint, only printers that need no status request can be used
        if( mEndPointOut == null || mEndPointIn == null) {
            // An OUT endpoint is always required. A missing IN endpoint is tolerated only when
            // statusRequestCheck returns false, because then no status reply has to be read.
            if( statusRequestCheck() || mEndPointOut == null ) {
                return false;
            }
        }

        mConnection = mUsbManager.openDevice(mDevice);

        // claimInterface is called with force true, so a kernel driver bound to the interface is
        // detached. If opening or claiming fails, closeConnection releases whatever was opened.
        if( (mConnection != null) && (mConnection.claimInterface(usbInterface, true))) {
            sendMessage(Msg.MESSAGE_END_CONNECTED);
            // mIsConnected is raised only in multi-print mode, matching the reuse check at the
            // top.
            if(mIsMultiPrint)
                mIsConnected = true;                     
            return true;
        }
        else {
            closeConnection();
            return false;
        }
    }

    /**
     * Write data to End Point 
     * 
     * @param addData: send data
     * @param length: size of send data
     * @param timeout: maximum number of write attempts
     * @return	true: success, false: failed	
     */
    private boolean WriteToEndPiont(byte[] addData, int length, int timeout) {
        // Data goes out in chunks of at most 1000 bytes through the reused temp buffer.
        int iWriteByteMax = 1000; // max data length
        byte[] temp = new byte[iWriteByteMax];
        int iAllWriteByte = length;	// number of send data to end point
        int iWriteByte = 0;	// number of written data
        int index = 0;

        // Calculate timeout
        length = (addData.length / iWriteByteMax) + 1;
        // The attempt budget is raised to at least one attempt per chunk of the whole array. For a
        // 2500-byte array, length becomes 2500/1000+1 = 3, so a timeout below 3 becomes 3. The
        // length parameter's value is no longer needed here, since iAllWriteByte already holds it.
        if( timeout < length) 
            timeout = length;

        // Each pass costs one attempt. A transfer returning zero or less does not advance index,
        // so the same chunk is retried. For 2500 bytes, one pass sends bytes 0–999 and another
        // sends 1000–1999, leaving 500 for the final transfer below.
        while( iAllWriteByte > iWriteByteMax ) {
            // A full 1000 bytes is copied even though the loop condition only guarantees more than
            // 1000 bytes remain to send.
            System.arraycopy(addData, index, temp, 0, temp.length);
            iWriteByte = mConnection.bulkTransfer(mEndPointOut, temp, iWriteByteMax, OUTPUTEP_WAIT_TIME);
            if( iWriteByte > 0 ) {
                iAllWriteByte -= iWriteByte;
                index += iWriteByte;
            }
            if( timeout <= 0 ) {
                //error
                if( mError == ErrorCode.ERROR_NONE ) 
                    mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }
            timeout--;
        }
        // The remainder, at most 1000 bytes, must go out in one transfer. A short or failed
        // transfer fails the whole write without a retry.
        System.arraycopy(addData, index, temp, 0, iAllWriteByte);
        iWriteByte = mConnection.bulkTransfer(mEndPointOut, temp, iAllWriteByte, OUTPUTEP_WAIT_TIME);
        if( iWriteByte != iAllWriteByte ) {
            // An earlier error code is kept; ERROR_COMMUNICATION_ERROR is set only when none is
            // recorded yet.
            if( mError == ErrorCode.ERROR_NONE ) 
                mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
            return false;
        }
        return true;
    }

    /**
     * Send data of number added copy(template mode)
     * 
     * @param addData: send data
     * @param length: size of send data
     * @param timeout: maximum number of write attempts
     * @param copy: number of added copy 
     * @return	true: success, false: failed
     */
    private boolean WriteToEndPiont(byte[] addData, int length, int timeout, int copy) {
        int iWriteByteMax = 1000; // max data length
        byte[] temp = new byte[iWriteByteMax];
        int iAllWriteByte = length;	// number of send data to end point
        int iWriteByte = 0;	// number of written data
        int index = 0;

        // Calculate timeout
        length = (addData.length / iWriteByteMax) + 1;
        if( timeout < length ) 
            timeout = length;  

        // With per-copy page sizes, only page copy is sent. Its start is the sum of the earlier
        // page sizes. With sizes {1200, 800, 950} and copy 2, index becomes 2000 and 950 bytes go
        // out in the final transfer alone. Without page sizes, the first length bytes are sent.
        if(mpModel.pageSizeByte != null) {
            // A copy index past the page table returns false without setting mError.
            if( mpModel.pageSizeByte.length <= copy)
                return false;
            iAllWriteByte = mpModel.pageSizeByte[copy];
            for(int i=0;i<copy;i++) {
                index = index + mpModel.pageSizeByte[i];
            }
        }
        while( iAllWriteByte > iWriteByteMax ) {
            System.arraycopy(addData, index, temp, 0, temp.length);
            iWriteByte = mConnection.bulkTransfer(mEndPointOut, temp, iWriteByteMax, OUTPUTEP_WAIT_TIME);

            if( iWriteByte > 0 ) {
                iAllWriteByte -= iWriteByte;
                index += iWriteByte;
            }
            if( timeout <= 0 ) {
                //error
                if( mError == ErrorCode.ERROR_NONE ) 
                    mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                return false;
            }
            timeout--;
        }
        System.arraycopy(addData, index, temp, 0, iAllWriteByte);
        iWriteByte = mConnection.bulkTransfer(mEndPointOut, temp, iAllWriteByte, OUTPUTEP_WAIT_TIME);

        if( iWriteByte != iAllWriteByte ) {
            if( mError == ErrorCode.ERROR_NONE ) 
                mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
            return false;
        }
        return true;
    }

    /**
     * Send batch information (Raster mode) (QL-710W, QL-720NW, QL-580N)
     * 
     * @return true: success, false: failed
     */
    public boolean sendNameBatchInfo() {
        // mDataType is saved because it is forced to 9 while the batch info is built and sent, and
        // restored on both paths.
        int tmp = mDataType;

        // Only the three QL models with a 60 by 87 label send anything. Every other case returns
        // true without writing.
        if( (mPrinterParam.getModel() == Model.QL_710W || (mPrinterParam.getModel() == Model.QL_720NW)||(mPrinterParam.getModel() == Model.QL_580N)) && Parameter.mLabelWidth == 60 && Parameter.mLabelLength == 87) {
            mDataType = 9;
            // createNameBatchInfo is called twice, once for the data and once for its length.
            if( WriteToEndPiont(createNameBatchInfo(), createNameBatchInfo().length, 5000))
                ;
            else {
                mDataType = tmp;
                return false;
            }
        }
        mDataType = tmp;
        return true;
    };

    /**
     * Send "status request" to the printer 
     * 
     * @return true: success, false: failed
     */
    public boolean statusRequest() {
        // The seven-byte request is written with up to 5000 attempts. The reply is read separately
        // by readPrinterStatus.
        byte pStatusRequest[] = {0x1b, 0x69, 0x61, 0x01, 0x1b, 0x69, 0x53};

        sendMessage(Msg.MESSAGE_START_SEND_STATUS_REQUEST);

        if( WriteToEndPiont(pStatusRequest, pStatusRequest.length, 5000) ) {
            ;
        }
        else {	// Failure to send status request
            return false;
        }
        // The end message is sent only after a successful write; a failed write returns with no
        // end message.
        sendMessage(Msg.MESSAGE_END_SEND_STATUS_REQUEST);
        return true;
    }

    /**
     * Receive data from the printer
     * 
     * @param readByte: read data size
     * @param readBuffer: buffer to store data
     * @param time: unused
     * @return true: success, false: failed
     */
    public boolean readData(int readByte, byte[] readBuffer, int time) {
        int size = 0;
        // A missing buffer, or one shorter than readByte, fails before any transfer.
        if( (readBuffer == null) || (readBuffer.length < readByte) ) {
            if( mError == ErrorCode.ERROR_NONE ) 
                mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
            return false;
        }
        // The time argument is ignored; the read always gets READ_WAIT_TIME.
        size = readResponse(READ_WAIT_TIME, readByte, readBuffer);
        // Any count of at least readByte is success and clears mError. This includes a transfer
        // that returned more bytes than requested, for which readResponse had set a communication
        // error.
        if( size < readByte ) {
            return false;	
        }
        else {
            mError = ErrorCode.ERROR_NONE;
            return true;
        }
    }

    /**
     * Receive response data from the printer
     * 
     * @param timeout: timeout of waiting for the response
     * @param readSize: read data size
     * @param readBuff: buffer to store data
     * @return Received data size
     */
    private int readResponse(int timeout, int readSize, byte[] readBuff) {
        int iAllReadByte = 0; 	// Received data size
        // Bad arguments return -1 with ERROR_INTERNAL_ERROR, which overrides any earlier error.
        if( readSize <= 0 || readBuff == null || readBuff.length < readSize ) {
            mError = ErrorCode.ERROR_INTERNAL_ERROR;
            return -1;  
        }   
        while( iAllReadByte<readSize ) {
            // Each transfer overwrites the count rather than adding to it, and reads up to the
            // whole buffer. So the read is done only when one transfer returns exactly readSize
            // bytes, or returns more, which also ends the loop.
            iAllReadByte = mConnection.bulkTransfer(mEndPointIn, readBuff, readBuff.length, 1000);
            if( iAllReadByte == readSize ) {
                break;
            }else {
                //Read error
                if( timeout <= 0 ) {
                    if( mError == ErrorCode.ERROR_NONE ) 
                        mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                    break;
                }
                wait(INPUTEP_WAIT_TIME); 
                timeout-=INPUTEP_WAIT_TIME;
            }
        }
        // The returned count is the last transfer's size, which can be below or above readSize;
        // mError marks any mismatch.
        if( iAllReadByte != readSize ){
            if( mError == ErrorCode.ERROR_NONE ) 
                mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
        return iAllReadByte;
    }

    /**
     * Receive a status value from the printer
     * 
     * @param timeout: timeout of waiting for the response
     * @return true: success, false: failed
     */
    public boolean readPrinterStatus(int timeout) {
        int iAllReadByte = 0; 	// Received data size
        sendMessage(Msg.MESSAGE_START_READ_PRINTER_STATUS);

        // Same single-transfer rule as readResponse, filling all of mStatusData32, but with 100 ms
        // steps: a 60000 ms budget allows 601 attempts.
        while( iAllReadByte<mStatusData32.length ) {
            iAllReadByte = mConnection.bulkTransfer(mEndPointIn, mStatusData32, mStatusData32.length, 1000);
            if( iAllReadByte == mStatusData32.length ) {
                break;
            }
            else {
                //Read error
                if( timeout <= 0 ) {
                    if( mError == ErrorCode.ERROR_NONE ) 
                        mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
                    // A timed-out read returns false without the end message.
                    return false;
                }
                wait(100); 
                timeout-=100;
            }
        }
        if( iAllReadByte != mStatusData32.length ){
            if( mError == ErrorCode.ERROR_NONE ) 
                mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
            return false;
        }
        sendMessage(Msg.MESSAGE_END_READ_PRINTER_STATUS);
        return true;
    }

    /**
     * Send data of number added copy(template mode)
     * 
     * @param copy: number of added copy 
     * @return true: success, false: failed
     */
    public boolean dataTransfer(int copy) {
        // mDataType picks the data source. Types 0 and 4 send the model's prepared buffer, limited
        // to the page selected by copy. Type 1 parses the file at mFilePath first. Types 3 and 5
        // to 9 send mByteCommand whole and ignore copy.
        boolean bRet=false;
        if( mDataType == 0 ) {
            sendMessage(Msg.MESSAGE_START_SEND_DATA);
            bRet = WriteToEndPiont(mpModel.getPrintData().getBuffer(),mpModel.getWriteSize(), 60000, copy);
            sendMessage(Msg.MESSAGE_END_SEND_DATA);
        }
        else if( mDataType == 1) {
            sendMessage(Msg.MESSAGE_START_CREATE_DATA);
            PrintData printData = new PrintData();
            // If the file cannot be parsed, the method returns false before the end-of-create
            // message, and mError is left as it was.
            if (printData.createPrnData(mFilePath) == null) return false;		// Generate prnData from prn file
            sendMessage(Msg.MESSAGE_END_CREATE_DATA);
            sendMessage(Msg.MESSAGE_START_SEND_DATA);
            bRet = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000, copy);
            sendMessage(Msg.MESSAGE_END_SEND_DATA);
        }
        else if( mDataType == 3) {
            // Type 3 frames the write with start and end messages.
            PrintData printData = new PrintData(mByteCommand);	// Generate printData from Byte command
            sendMessage(Msg.MESSAGE_START_SEND_DATA);
            bRet = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);
            sendMessage(Msg.MESSAGE_END_SEND_DATA);
        }
        else if( mDataType == 6 || mDataType == 7 
                || mDataType == 8 || mDataType == 5 || mDataType == 9 ){
            // Types 5 to 9 send without any progress messages.
            PrintData printData = new PrintData(mByteCommand);	// Generate printData from Byte command
            bRet = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);
        }
        else if(mDataType == 4) {
            sendMessage(Msg.MESSAGE_START_SEND_DATA);
            bRet = WriteToEndPiont(mpModel.getPrintData().getBuffer(), mpModel.getWriteSize(), 60000, copy);
            sendMessage(Msg.MESSAGE_END_SEND_DATA);
        }
        // Any other data type, such as 2, sends nothing and returns false.
        return bRet;
    }

    /**
     * Send data to printer
     * 
     * @return true: success, false: failed
     */
    public boolean dataTransfer() {
        // Same dispatch as dataTransfer(int), except types 0 and 4 send getWriteSize bytes of the
        // model buffer from its start instead of a single page.
        boolean bRet=false;
        if( mDataType == 0 ) {
            sendMessage(Msg.MESSAGE_START_SEND_DATA);
            bRet = WriteToEndPiont(mpModel.getPrintData().getBuffer(),mpModel.getWriteSize(), 60000);
            sendMessage(Msg.MESSAGE_END_SEND_DATA);
        }
        else if( mDataType == 1) {
            sendMessage(Msg.MESSAGE_START_CREATE_DATA);
            PrintData printData = new PrintData();
            if (printData.createPrnData(mFilePath) == null) return false;		// Generate prnData from prn file
            sendMessage(Msg.MESSAGE_END_CREATE_DATA);
            sendMessage(Msg.MESSAGE_START_SEND_DATA);
            bRet = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);
            sendMessage(Msg.MESSAGE_END_SEND_DATA);
        }
        else if( mDataType == 3) {
            PrintData printData = new PrintData(mByteCommand);	// Generate printData from Byte command
            sendMessage(Msg.MESSAGE_START_SEND_DATA);
            bRet = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);
            sendMessage(Msg.MESSAGE_END_SEND_DATA);
        }
        else if( mDataType == 6 || mDataType == 7 
                || mDataType == 8 || mDataType == 5 || mDataType == 9 ){
            PrintData printData = new PrintData(mByteCommand);	// Generate printData from Byte command
            bRet = WriteToEndPiont(printData.getBuffer(), printData.getBuffer().length, 60000);
        }
        else if(mDataType == 4) {
            sendMessage(Msg.MESSAGE_START_SEND_DATA);
            bRet = WriteToEndPiont(mpModel.getPrintData().getBuffer(), mpModel.getWriteSize(), 60000);
            sendMessage(Msg.MESSAGE_END_SEND_DATA);
        }
        return bRet;
    }


    /**
     * Check printer status before printing 
     * 
     * @return true: success, false: failed
     */
    private boolean enablePrinting() {

        // getStatus returning true only means a reply was read and parsed; whether printing may
        // proceed is read from mError.
        if( getStatus() ) {

            // Non label, check batch information
            if( mError == ErrorCode.ERROR_NO_CASSETTE ) {

                // The result of sendNameBatchInfo is ignored. The status is read again, and
                // printing continues only if the no-cassette error is gone.
                sendNameBatchInfo();
                if(!getStatus()) return false;
                if( mError == ErrorCode.ERROR_NONE ) {
                    ;
                }
                else {
                    return false;
                }
            }
            else if( mError == ErrorCode.ERROR_NONE) {
                ;
            }
            else {	// Incorrect label on printing device
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Get status of the printer 
     * 
     * @return true: success, false: failed
     */
    private boolean getStatus() {
        // Request, then reply: the reply is read only after the request was written, with a 60000
        // ms budget.
        if( statusRequest())
            ;
        else
            return false;		

        // Receive status
        if( readPrinterStatus(60000) )
            ;
        else {
            return false;
        }

        // mError is overwritten with the parsed result, even ERROR_NONE, so an error recorded
        // before the status read is cleared here.
        mpStatus.setStatusData(mStatusData32);
        mpStatus.checkStatus();
        mError = mpStatus.getError();
        return true;
    }

    /**
     * Start to print
     * 
     * @return true: success, false: failed
     */
    protected boolean printStart() {
        // With status checking, the printer must pass enablePrinting first. Without it, data is
        // sent blind and success depends only on mError.
        if (statusRequestCheck()){
            if( enablePrinting() ) {
                // When mIsGetStatus is set, only the status and battery level are collected;
                // waiting for paper and sending data are skipped.
                if(!mIsGetStatus)
                    waitForPaper();
                mBattery = mpStatus.getBatteryLevel(mConnection, mEndPointIn, mEndPointOut);
                // Once enablePrinting passed, the method returns true whether or not creatData or
                // sendDataToPrinter succeeded.
                if(!mIsGetStatus && creatData())
                    sendDataToPrinter();
                closeConnection();
                return true;
            }
        }
        else {
            if(!mIsGetStatus && creatData())
                sendDataToPrinter();
            // After a send with no error recorded, the method waits 10000 before closing the
            // connection.
            if( mError == ErrorCode.ERROR_NONE ) {
                wait(10000);
                closeConnection();
                return true;
            }
        }
        // Every failing path closes the connection and makes sure a nonzero error is reported.
        closeConnection();
        if( mError == ErrorCode.ERROR_NONE )
            mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
        return false;
    }

    protected boolean transferSendCheck() {
        // Short-circuit order: the request is sent only if status checking applies, and the reply
        // is read only if the request was written.
        if( statusRequestCheck() && statusRequest() && readPrinterStatus(READ_WAIT_TIME) ) {
            mpStatus.setStatusData(mStatusData32);
            mBattery = mpStatus.getBatteryLevel(mConnection, mEndPointIn, mEndPointOut);

            // Besides a good reply, the listed media errors (wrong label, no cassette, wrong
            // cassette, paper empty) are accepted here, and mError is then cleared.
            if( mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK  || mpStatus.getError()  == ErrorCode.ERROR_WRONG_LABEL || mpStatus.getError()  == ErrorCode.ERROR_NO_CASSETTE || mpStatus.getError()  == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT || mpStatus.getError()  == ErrorCode.ERROR_PAPER_EMPTY || mpStatus.getError()  == ErrorCode.ERROR_NONE  ) {
                mError = ErrorCode.ERROR_NONE;	
                // On supported firmware, the only further step is changeTransferMode; its failure
                // becomes a communication error unless a more specific one is set.
                if( isSupportedFirmVer() ) {
                    if( changeTransferMode() ) ;
                    else {
                        if( mError == ErrorCode.ERROR_NONE )
                            mError =ErrorCode.ERROR_COMMUNICATION_ERROR;
                        return false;
                    }
                    return true;
                }
                else {
                    // mError was just cleared, so this check passes unless isSupportedFirmVer
                    // recorded an error.
                    if(mError == ErrorCode.ERROR_NONE) {
                        ;}
                    else {
                        return false;}

                    // Type 2 and types 5 and 8 get specific not-supported errors; any other data
                    // type returns false with mError still ERROR_NONE.
                    if( mDataType == 2) {
                        mError = ErrorCode.ERROR_TEMPLATE_NOT_TRANS_MODEL;
                    }
                    else if(mDataType == 5 || mDataType == 8) {
                        mError = ErrorCode.ERROR_TEMPLATE_NOT_CONTROL_MODEL;
                    }
                    return false;}
            }
        }
        // A rejected status, or a failed request or read, reports the last parsed status error, or
        // a communication error if that is ERROR_NONE.
        mError = mpStatus.getError();
        if( mError == ErrorCode.ERROR_NONE )
            mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
        return false;
    }

    /**
     * Update or get Bluetooth setting
     * @return true-false
     */
    protected boolean updateBleutoothSettingStart() {
        boolean isGetSetting=false, ret=false;

        // Cleared first so only errors from this call decide the result. Unlike transferSendCheck,
        // no statusRequestCheck gate is applied.
        mError = ErrorCode.ERROR_NONE;	
        if( statusRequest() && readPrinterStatus(READ_WAIT_TIME) ) {
            mpStatus.setStatusData(mStatusData32);
            mBattery = mpStatus.getBatteryLevel(mConnection, mEndPointIn, mEndPointOut);

            if( mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK  || mpStatus.getError()  == ErrorCode.ERROR_WRONG_LABEL || mpStatus.getError()  == ErrorCode.ERROR_NO_CASSETTE || mpStatus.getError()  == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT || mpStatus.getError()  == ErrorCode.ERROR_PAPER_EMPTY || mpStatus.getError()  == ErrorCode.ERROR_NONE  ){
                mError = ErrorCode.ERROR_NONE;

                // Only printers for which isMW260TypeA holds go on; others get
                // ERROR_PRINTER_SETTING_NOT_SUPPORTED and the connection is closed.
                if( isMW260TypeA() ) {	
                    ;
                }
                else {
                    if(mError == ErrorCode.ERROR_NONE)
                        mError = ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
                    closeConnection();
                    return false;
                }

                Bluetooth_21 bt21 = new Bluetooth_21();		
                // Type 6 writes the setting to the printer and type 7 reads it back; ret becomes
                // true in both cases, whatever the called routine returns.
                if( mDataType == 6) {		// Upload Bluetooth setting
                    sendMessage(Msg.MESSAGE_START_UPDATE_BLUETOOTH_SETTING);
                    updatePrinterBluetoothSetting(bt21);
                    sendMessage(Msg.MESSAGE_END_UPDATE_BLUETOOTH_SETTING);
                    ret = true;
                }
                else if( mDataType == 7) {

                    sendMessage(Msg.MESSAGE_START_GET_BLUETOOTH_SETTING);
                    isGetSetting = getBluetoothSettingFromPrinter(bt21,null);		// Get Bluetooth setting
                    sendMessage(Msg.MESSAGE_END_GET_BLUETOOTH_SETTING);
                    ret = true;
                    // btPre records whether reading the setting succeeded.
                    btPre = isGetSetting;
                }else {
                    mError = ErrorCode.ERROR_INVALID_PARAMETER;
                }
            }else {
                mError = mpStatus.getError();
            }
        }
        // Every path that reaches this point closes the connection before returning.
        closeConnection();

        // A run that neither failed with an error nor completed an action is reported as a
        // communication error; any recorded error makes the result false.
        if( !ret && mError == ErrorCode.ERROR_NONE )
            mError = ErrorCode.ERROR_COMMUNICATION_ERROR;	// Communication error
        if( mError != ErrorCode.ERROR_NONE )
            return false;

        return ret;
    }

    /** 
     * Change print mode to Raw mode from P-touch mode.(RJ-3050/3150)
     */
    protected boolean changeTransferMode() {
        boolean ret=true;
        int size;

        // RJ-3050 or RJ-3150: send Check Transfer Mode command
        if( ((Parameter.mPrinter == Model.RJ_3050) || (Parameter.mPrinter == Model.RJ_3150))
                && WriteToEndPiont(Template.CHECK_TRANSFER_MODE,  Template.CHECK_TRANSFER_MODE.length, 5000) ) {
            byte[] rev = new byte[1];
            // One byte is read with a 10000 ms budget, which allows 21 attempts at 500 ms steps.
            size = readResponse(10000,rev.length,rev);
            if( size == rev.length) {
                // A reply of 1 triggers the change command and ret takes its result; any other
                // value leaves the mode unchanged and returns true.
                if( rev[0] == 1)	// Current mode is P-touch mode
                    ret = WriteToEndPiont(Template.CHANGE_TRANSFER_MODE,  Template.CHANGE_TRANSFER_MODE.length, 5000);		// Change to Raw mode
            }else {
                ret = false;
            }
        }
        return ret;
    }

    /** 
     * Template mode - Send init command 
     */
    protected boolean templateInitCmd() {
        // Template commands here are fixed byte arrays, each written with up to 5000 attempts.
        if( WriteToEndPiont(Template.INIT_COMMAND,  Template.INIT_COMMAND.length, 5000) ) {
            return true;
        }else
            return false;
    }

    /** 
     * Template mode - Send file status command 
     */
    protected boolean templateFileStatusCmd() {
        if( WriteToEndPiont(Template.FILE_STATUS_COMMAND,  Template.FILE_STATUS_COMMAND.length, 5000) ) {
            return true;
        }else
            return false;
    }

    /** 
     * Template mode - Send download command 
     */
    private boolean templateDownloadCmd() {
        if( WriteToEndPiont( Template.DOWNLOAD_COMMAND,  Template.DOWNLOAD_COMMAND.length, 5000) ) 
            return true;
        else
            return false;
    }

    /** 
     * Template mode - Send firmware version command
     */
    protected boolean firmVersionCmd() {
        // The command is sent only when bytes 3 and 4 of the last status reply hold these values;
        // otherwise the method returns false without writing.
        if( mStatusData32[3] == 0x32 && mStatusData32[4] == 0x34){
            if( WriteToEndPiont( Template.FIRM_VERSION_COMMAND,  Template.FIRM_VERSION_COMMAND.length, 5000) )
                return true;
            else 
                return false;
        }
        return false;
    }

    /** 
     * Template mode - Send template header data
     */
    protected boolean sendTemplateHeader() {
        // The download command must go out first; the header is sent only after it was written.
        if( templateDownloadCmd() ) {
            byte buffer[] = template.getTemplateHeader();
            if( WriteToEndPiont(buffer,  buffer.length, 5000) )
                return true;
            else 
                return false; 
        }else {
            return false;
        }
    }

    /** 
     * Template mode - Send template data
     */
    protected boolean sendTemplate(int templateDataSize) {
        // At most 200 bytes are sent per chunk, each preceded by a 4-byte length from
        // intToByteArray.
        int iWriteByteMax = 200;
        int iWritePos = 0, iSendNativeSize = 0;
        byte byteWriteByte[] = new byte[4];
        byte buff[] = template.getTemplateData();
        iSendNativeSize = template.byteArrayToInt();
        // The size reported by byteArrayToInt is capped to what is left of templateDataSize. With
        // templateDataSize 1000, templateSendSize 600 and a reported 500, only 400 bytes are sent,
        // as two 200-byte chunks.
        if( iSendNativeSize > (templateDataSize-templateSendSize) )
            iSendNativeSize = (templateDataSize-templateSendSize) ;

        while(iSendNativeSize > 0) {
            // Full 200-byte chunks are sent while more than 200 bytes remain, and the last chunk
            // carries the rest: 450 bytes become 200, 200 and 50.
            if(iSendNativeSize > iWriteByteMax) iWriteByteMax = 200;
            else iWriteByteMax = iSendNativeSize;

            byteWriteByte = template.intToByteArray(iWriteByteMax);
            if( WriteToEndPiont(byteWriteByte,  byteWriteByte.length, 5000) ) 
                ;
            else 
                return false;
            byte[] temp = new byte[iWriteByteMax];
            System.arraycopy(buff, iWritePos, temp, 0, temp.length);
            if( WriteToEndPiont(temp,  temp.length, 5000) ) 
                ;
            else 
                return false;
            iSendNativeSize -= iWriteByteMax;
            iWritePos += iWriteByteMax;
            // templateSendSize is a field that keeps growing across calls, which shrinks the cap
            // at the top on later calls. iWritePos restarts at 0 on each call because buff is
            // fetched anew.
            templateSendSize += iWriteByteMax;
        }
        System.gc(); 
        return true;
    }

    /** 
     * PTouch Template mode - Send template mode command 
     */
    protected boolean changePTouchTemplateMode() {
        if( WriteToEndPiont(Template.P_TOUCH_TEMPLATE_MODE,  Template.P_TOUCH_TEMPLATE_MODE.length, 5000) ) {
            return true;
        }else
            return false;
    }

    /** 
     * PTouch Template mode 
     * Get Template list 
     */
    public SparseArray<byte[]>  getTemplateList() {
        // Cancellation is checked before any command is written, and again after the header
        // packets are read.
        if( mIsCancel ) {
            mError = ErrorCode.ERROR_CANCEL;
            return null;
        }

        // The printer is first switched to template mode, then initialized and checked, and only
        // then asked for its list.
        if( changePTouchTemplateMode() ) ;
        else {
            if( mError == ErrorCode.ERROR_NONE ) 
                mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
            return null;
        }

        if( templateInitCmd() ) ;
        else {
            return null;
        }

        if( checkStatusInPTouchTemplateMode() ) ;
        else {
            return null;
        }

        byte[] command = template.getTemplateListCommand(); 
        // The list command is placed in mByteCommand before writeData is called, and mByteCommand
        // is later reused to collect the reply.
        mByteCommand = addByteCommand(command);
        if( writeData() ) ;
        else {
            return null;
        }

        // Replies arrive in packets of the IN endpoint's maximum size, so every read buffer has
        // that length.
        int maxSize = mEndPointIn.getMaxPacketSize();
        byte[] headerNumBuf = new byte[maxSize];
        int headerNum;
        SparseArray<byte[]> map = new SparseArray<byte[]>();

        // Two bytes are requested, but the transfer fills up to a whole packet, and readData
        // accepts a longer reply, so the first header bytes arrive in this buffer too.
        if( readData( 2 ,headerNumBuf, READ_WAIT_TIME) ) ;
        else {
            return null;
        }

        // The count is little-endian: bytes 0x03, 0x00 give 3 + 0 × 256 = 3 headers.
        headerNum = (int)( (headerNumBuf[0]&0xff )+( (headerNumBuf[1]&0xff) *256) );
        // No templates returns an empty map with ERROR_TEMPLATE_NOT_EXIST set, not null.
        if(headerNum == 0) {
            mError = ErrorCode.ERROR_TEMPLATE_NOT_EXIST;
            return map;
        }else if(headerNum <0) {
            if( mError == ErrorCode.ERROR_NONE ) 
                mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
            return null;
        }

        // mByteCommand now holds the whole first packet, count included, so header i starts at
        // offset i*64+2.
        mByteCommand.clear();
        mByteCommand.addAll(addByteCommand(headerNumBuf));
        // Each header is 64 bytes and follows the 2-byte count; the printer returns them in
        // packets of maxSize bytes, so this is the number of packets rounded up. With 3 headers
        // and a 64-byte packet, 194/64 rounds up to 4 packets; with 64 headers and a 512-byte
        // packet, 4098/512 rounds up to 9 packets.
        int headerBytes = 64*headerNum+2;
        int templateHeaderNumStorage = headerBytes/maxSize;
        if( headerBytes%maxSize != 0 )  
            templateHeaderNumStorage+=1;   

        if( mIsCancel ) {
            mError = ErrorCode.ERROR_CANCEL;
            return null;
        }

        // The loop starts at 1 because the first packet was already read above. Each read pauses
        // 500 first and asks only for the bytes still expected in that packet.
        for(int i = 1 ;i < templateHeaderNumStorage ;i++) {
            wait(500);
            byte[] recvAll = new byte[maxSize];
            // The last packet holds only what is left of the headers.
            if( readData(Math.min(maxSize, headerBytes - i*maxSize), recvAll, READ_WAIT_TIME) ) ;
            else {
                return null;
            }
            // The whole recvAll buffer is appended even when fewer bytes were expected, so each
            // packet starts at a multiple of maxSize in mByteCommand.
            mByteCommand.addAll(addByteCommand(recvAll));
        }

        if( mIsCancel ) {
            mError = ErrorCode.ERROR_CANCEL;
            return null;
        }

        for(int i = 0; i < headerNum; i++) {
            byte[] buffer = new byte[64];
            int iCheckRange = 64, revDataSize = mByteCommand.size();
            // With 64 headers, header 1 is copied from offsets 66 to 129. Offsets past the
            // collected data leave the rest of the buffer at zero.
            for(int j=0; (j < iCheckRange) && (revDataSize > (i*64+2+j)); j++) {
                buffer[j] = mByteCommand.get(i*64+2+j);
            }
            // A header that fails the check is skipped unless the check recorded an error, which
            // aborts the whole list with null.
            if( checkTempalteHeaderInfo(buffer) ) {
                int key = TemplateHeader.REGISTRATION.getValue(buffer);
                // The key comes from the header's registration field; a repeated key replaces the
                // earlier header in the SparseArray.
                map.put(key,buffer );
            }
            else if(mError != ErrorCode.ERROR_NONE ) {
                return null;
            }
        }
        return map;
    }
}
