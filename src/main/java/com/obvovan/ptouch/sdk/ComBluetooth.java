/*
 * Runs a print job or a template transfer over a Bluetooth RFCOMM socket to a bonded device.
 * startCommunication starts CommunicationThread, which picks a bonded device by an explicit MAC
 * address, by an address stored on the parameter object, or by trying each bonded device in turn,
 * and then calls printStart or transferStart. Both paths call prepareConnection, startConnection
 * and setStream in that order, because each step uses the socket or streams the step before it set
 * up. They then exchange status with the device before any data is sent. The socket, streams,
 * error code, battery level and status bytes are shared fields that the thread and the inherited
 * base-class logic both use, and in multi-print mode the link stays open between jobs.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth communication with the printer.
 *
 */
@TargetApi(5)
public class ComBluetooth extends Communication {
    /**
     * Service record UUID that prepareConnection passes to createRfcommSocketToServiceRecord.
     */
    private static final UUID MY_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * Set through setBluetooth, and it must be set before startCommunication: the thread reads
     * bonded devices from it, and prepareConnection cancels discovery on it.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Chosen by CommunicationThread before any start method runs; prepareConnection builds the
     * socket from this device.
     */
    private BluetoothDevice mPrinterDevice;
    /**
     * Created in prepareConnection, connected in startConnection, read for both streams in
     * setStream, and closed in closeConnection.
     */
    private BluetoothSocket mBluetoothSocket;

    /**
     * Starts communication.
     * Runs on a separate thread.
     *
     */
    @Override
    public void startCommunication() {
        // The parameter object is replaced before the thread starts, so the thread reads the model
        // and MAC address from this new instance.
        mPrinterParam = new Parameter();
        // The whole connect-and-send sequence runs on this thread, so this method returns at once;
        // the thread sets mIsThreadEnd when it finishes.
        CommunicationThread communicationTread = new CommunicationThread();
        communicationTread.start();
    }

    /**
     * bluetooth setup.
     *
     * @param bluetoothAdapter Bluetooth Object
     */
    public void setBluetooth(BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = bluetoothAdapter;
    }

    /**
     * Printer connection preparation.
     *
     * @return true:normal end false:Abnormal end
     *
     */
    public boolean prepareConnection() {

        boolean bRet = true;
        // If a multi-print link is already open, the existing socket and streams are reused and no
        // new socket is created.
        if(mIsConnected) return bRet;
        sendMessage(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);
        // The streams are cleared so that closeConnection's null checks skip them if a later step
        // fails before setStream assigns new ones.
        mInStream = null;
        mOutStream = null;
        try {
            mBluetoothSocket = mPrinterDevice.createRfcommSocketToServiceRecord(MY_UUID);
        } catch (IOException ioe) {
            mError = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is catched in createRfcommSocketToServiceRecord method.");
            bRet = false;
        }
        // Discovery is cancelled before startConnection calls connect, because an ongoing scan on
        // the adapter competes with the connection. This runs even when socket creation failed.
        mBluetoothAdapter.cancelDiscovery();
        return bRet;
    }

    /**
     * Printer connection.
     *
     * @return true:normal end false:Abnormal end
     *
     */
    public boolean startConnection() {

        boolean bRet = true;
        if(mIsConnected) return bRet;

        sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);

        try {
            // connect blocks until the link is up or fails. On failure, mError records a connect
            // error and printStart then closes the socket.
            mBluetoothSocket.connect();
        } catch (IOException ioe) {
            mError = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is catched in connect method.");
            Log.e("Brother Print SDK", ioe.getMessage());
            bRet = false;
        }
        return bRet;
    }

    /**
     * Stream initialization.
     *
     * @return true:normal end false:Abnormal end
     *
     */
    public boolean setStream() {

        boolean bRet = true;
        if(mIsConnected) return bRet;

        wait(500);

        // Each stream failure returns at once with its own error code. The input stream is only
        // requested after the output stream has been obtained.
        try {
            mOutStream = mBluetoothSocket.getOutputStream();
        } catch (IOException ioe) {
            mError = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
            Log.e("Brother Print SDK", "IOException is catched in getOutputStream method method.");
            bRet = false;
            return bRet;
        }

        try {
            mInStream = mBluetoothSocket.getInputStream();
        } catch (IOException ioe) {
            mError = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
            Log.e("Brother Print SDK", "IOException is catched in getInputStream method method.");
            bRet = false;
            return bRet;
        }
        sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);

        // The link is marked as connected only in multi-print mode. This makes all three setup
        // methods return early on the next job and makes closeConnection leave the socket open.
        if(mIsMultiPrint) mIsConnected = true;

        return bRet;
    }

    /**
     * Printer connection closed.
     *
     * @return true:normal end false:Abnormal end
     *
     */
    @Override
    protected boolean closeConnection() {

        // In multi-print mode the socket stays open between jobs, so closing is skipped; cancel
        // does nothing in that mode either.
        if(mIsMultiPrint) return true;

        boolean bRet = true;
        sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);

        try {
            // The streams close before the socket, and the null checks cover a failure that
            // happened before setStream ran. An exception on any close skips the remaining closes,
            // and mIsConnected keeps its value.
            if(mInStream != null) mInStream.close();
            if(mOutStream != null) mOutStream.close();
            if(mBluetoothSocket != null) mBluetoothSocket.close();
            mIsConnected = false;

            wait(500);
        }catch (IOException ioe){
            mError = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            Log.e("Brother Print SDK", "IOException is catched in close method.");
            bRet = false;
            return bRet;
        }
        sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
        return bRet;
    }

    /**
     * Cancelling only closes the connection, so the same multi-print rule as in closeConnection
     * applies.
     */
    @Override
    public void cancel() {
        closeConnection();
    }

    /**
     * Thermal Printer Information Data Retrieval and Printing(Only thermal Printer).
     *
     * @return true:normal end false:Abnormal end
     *
     */
    public boolean printStart() {

        // Each setup step must succeed before the next one runs. A failure falls through to the
        // final close and a false return, with mError holding that step's error code.
        if(prepareConnection()) {
            // Connection
            if(startConnection()) {
                // Stream initialization
                if(setStream()) {
                    // Status Request Command Transmitting(Check Machine)
                    if(!statusRequestCheck()) {
                        // When statusRequestCheck is false, data is built and sent without asking
                        // the device for status. This branch always returns true, and it only
                        // waits 10000 before closing if no error was recorded.
                        if( !mIsGetStatus && creatData() )
                            sendDataToPrinter();
                        if(mError == PrinterInfo.ErrorCode.ERROR_NONE) wait(10000);
                        closeConnection();
                        return true;
                    }
                    // Status request command transmitting
                    if(statusRequest()) {
                        // Status information, data receiving
                        if(readPrinterStatus(5000)) {
                            // The status bytes read within the 5000 timeout go to the status
                            // object, which decides whether printing can go on.
                            mpStatus.setStatusData(mStatusData32);
                            // Only real print jobs wait for paper; status-only requests skip this
                            // step.
                            if( !mIsGetStatus ) waitForPaper();
                            // If the reply is not OK, the else branch keeps the status object's
                            // error and returns true. A model mismatch is the exception: it falls
                            // through to return false, so the thread can move on to the next
                            // bonded device.
                            if(mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK) {

                                // Battery level
                                mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);

                                // Printing
                                if( !mIsGetStatus ) {
                                    // For data type 3 the template key is checked on the device
                                    // first. A missing key ends the job with a wrong-key error but
                                    // still returns true, which stops the thread from trying other
                                    // devices.
                                    if( mDataType == 3 ) {
                                        if( !templateKeyExists() ) {
                                            mError = PrinterInfo.ErrorCode.ERROR_WRONG_TEMPLATE_KEY;
                                            closeConnection();
                                            return true;
                                        }
                                    }
                                    if( creatData() )
                                        sendDataToPrinter();
                                }
                                closeConnection();
                                return true;
                            } else {
                                // Acquisition status only(If printing error/Error end)
                                mError = mpStatus.getError();
                                // If an error occurs NOT SAME MODEL.No BatteryInformation
                                if(mError != PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL) {
                                    // Battery level
                                    mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
                                    closeConnection();
                                    return true;
                                }
                            }
                        } else {
                            // A status read that fails or times out counts as a communication
                            // error.
                            mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
                        }
                    }
                }
            }
        }
        closeConnection();
        return false;
    }

    /**
     * Thread that finds the paired printer and runs the print or transfer.
     *
     */
    public class CommunicationThread extends Thread
    {
        @Override
        public void run()
        {
            // Resets the results for this job. The battery level stays -1 unless a status exchange
            // reads one.
            mBattery = -1;
            mError = PrinterInfo.ErrorCode.ERROR_NONE;

            // Clears status bytes left over from an earlier job, so the status checks and
            // firmVersionCmd only see this job's reply.
            Arrays.fill(mStatusData32, (byte) 0);

            boolean bRet = false;
            mIsThreadEnd = false;
            // Print data transferred when it has already connected
            if(mIsConnected) {
                // When a multi-print link is already open, the stored device and socket are reused
                // without any device search. Data type 2 runs a template transfer; any other type
                // runs a print.
                if( mDataType == 2 )
                    bRet = transferStart();
                else
                    bRet = printStart();
                mIsThreadEnd = true;
                return;
            }

            createPrinterModel(mPrinterParam.getModel());

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                // An explicit MAC address limits the job to that one bonded device. The address is
                // matched with equals, so its case must match what getAddress returns.
                if ( !mPrinterParam.getMacAddress().equalsIgnoreCase("") ) {
                    boolean bFoundPrinter = false;
                    // If there are printers paired in a set of addresses, connecting
                    for (BluetoothDevice device : pairedDevices) {
                        if ( device.getAddress().equals(mPrinterParam.getMacAddress()) ) {
                            bFoundPrinter = true;
                            // Establish connection
                            mPrinterDevice = device;
                            if( mDataType == 2 )
                                bRet = transferStart();
                            else
                                bRet = printStart();
                            // Success ends the thread. If the named device fails, its error code
                            // stays in mError and no other device is tried.
                            if (bRet) {
                                mIsThreadEnd = true;
                                return;
                            }
                            break;
                        }
                    }
                    if ( !bFoundPrinter ) {
                        mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
                    }
                } else {
                    // Without an explicit address, the address stored on the parameter object is
                    // tried first. If that attempt fails, the loop below tries every bonded
                    // device.
                    if ( !mPrinterParam.getMacAddressBySDK().equalsIgnoreCase("") ) {
                        // If there are printers paired in a set of addresses, connecting
                        for (BluetoothDevice device : pairedDevices) {
                            if ( device.getAddress().equals(mPrinterParam.getMacAddressBySDK()) ) {
                                // Establish connection
                                mPrinterDevice = device;
                                if( mDataType == 2 )
                                    bRet = transferStart();
                                else
                                    bRet = printStart();
                                if (bRet) {
                                    mIsThreadEnd = true;
                                    return;
                                }
                                break;
                            }
                        }
                    }
                    // Loop paired printer
                    for (BluetoothDevice device : pairedDevices) {
                        // Establish connection
                        mPrinterDevice = device;
                        // The error is reset for each device so every attempt starts clean. The
                        // address is stored before the attempt, so after the loop it holds either
                        // the device that succeeded or the last one tried.
                        mError = PrinterInfo.ErrorCode.ERROR_NONE;
                        // The acquisition address
                        mPrinterParam.setMacAddressBySDK(device.getAddress());
                        // The loop stops at the first device whose job returns true.
                        if( mDataType == 2 ) {
                            if (transferStart()) {
                                break;
                            }
                        }
                        else {
                            if (printStart()) {
                                break;
                            }
                        }
                    }
                }
            }
            else {
                // Having no bonded devices at all is reported as printer-not-found.
                mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
            }
            // Every exit path sets this flag, so callers that poll mIsThreadEnd can see that the
            // job has finished.
            mIsThreadEnd = true;
        }
    }

    @Override
    protected boolean transferSendCheck() {

        // Opens the link the same way printStart does, but here statusRequestCheck must be true.
        // The status reply is then passed to the template object, and a true result means the
        // transfer may go ahead. This method never closes the connection itself.
        if( prepareConnection() ) {
            if( startConnection() ) {
                if( setStream() ) {
                    if( statusRequestCheck() ) {
                        if(statusRequest()) {
                            if( readPrinterStatus(10000) ) {
                                template.setStatusData(mStatusData32);
                                mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
                                // firmVersionCmd returns false both when status bytes 3 and 4 do
                                // not match and when writing the query fails. In either case the
                                // check succeeds without a version test.
                                if( !firmVersionCmd() ) {
                                    return true;
                                }
                                // After the firmware-version query, a second status reply must
                                // pass template.versionCheck.
                                if(readPrinterStatus(10000)) {
                                    template.setStatusData(mStatusData32);
                                    if(template.versionCheck()) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like the other command senders below, this writes one constant command array and flushes it.
     * It returns false only on an IOException, and mOutStream must already have been set by
     * setStream.
     */
    @Override
    protected boolean templateInitCmd() {
        boolean bRet = true;
        try{
            mOutStream.write(Template.INIT_COMMAND, 0, Template.INIT_COMMAND.length);
            mOutStream.flush();
        }catch(IOException ioe){
            bRet = false;
        }
        return bRet;
    }

    @Override
    protected boolean templateFileStatusCmd() {
        boolean bRet = true;
        try{
            mOutStream.write(Template.FILE_STATUS_COMMAND, 0, Template.FILE_STATUS_COMMAND.length);
            mOutStream.flush();
        }catch(IOException ioe){
            bRet = false;
        }
        return bRet;

    }
    /**
     * Called only from sendTemplateHeader, which ignores its result.
     */
    private boolean templateDownloadCmd() {
        boolean bRet = true;
        try{
            mOutStream.write(Template.DOWNLOAD_COMMAND, 0, Template.DOWNLOAD_COMMAND.length);
            mOutStream.flush();
        }catch(IOException ioe){
            bRet = false;
        }
        return bRet;
    }

    private boolean firmVersionCmd() {
        boolean bRet = false;
        try{
            // The query is sent only when status bytes 3 and 4 equal 50 and 52; any other reply
            // skips it and returns false.
            if(mStatusData32[3] != 50 || mStatusData32[4] != 52) {
                return bRet;
            }
            mOutStream.write(Template.FIRM_VERSION_COMMAND, 0, Template.FIRM_VERSION_COMMAND.length);
            mOutStream.flush();
            bRet = true;

        }catch(IOException ioe){
        }
        return bRet;
    }

    /**
     * The download command is sent just before the header. Its result is not checked, so only a
     * failed header write makes this method return false.
     */
    @Override
    protected boolean sendTemplateHeader() {
        boolean bRet = true;
        try{
            templateDownloadCmd();
            byte[] buffer = template.getTemplateHeader();
            mOutStream.write(buffer, 0, buffer.length);
            mOutStream.flush();
        }catch(IOException ioe){
            bRet = false;
        }
        return bRet;
    }

    /**
     * Sends the next slice of template data in pieces of at most 200 bytes, each preceded by a
     * 4-byte length. templateSendSize counts the bytes sent over all calls and limits this call to
     * what remains of templateDataSize.
     */
    @Override
    protected boolean sendTemplate(int templateDataSize) {
        boolean bRet = true;
        int iWriteByteMax = 0;
        int writePos = 0;
        byte[] byteWriteByte = new byte[4];
        byte[] buff = template.getTemplateData();
        try{
            // The slice size comes from template.byteArrayToInt and is cut down to the bytes still
            // left. For example, a slice of 500 with 450 left becomes 450, which is sent as 200,
            // 200 and 50.
            int iSendNativeSize = template.byteArrayToInt();
            if( iSendNativeSize > (templateDataSize - templateSendSize) ) {
                iSendNativeSize = (templateDataSize - templateSendSize);
            }

            while( iSendNativeSize > 0 ) {
                iWriteByteMax = iSendNativeSize; // Size of data to be outputted at one time
                if( iSendNativeSize > 200 ) {
                    iWriteByteMax = 200;
                }

                byteWriteByte = template.intToByteArray(iWriteByteMax);
                mOutStream.write(byteWriteByte, 0, 4);
                // writePos is local, so each call reads from the start of the array that
                // getTemplateData returns.
                mOutStream.write(buff, writePos, iWriteByteMax);

                iSendNativeSize -= iWriteByteMax;
                writePos += iWriteByteMax;
                templateSendSize += iWriteByteMax;
            }
        }catch(IOException ioe){
            bRet = false;
        }
        catch (Exception e) {
            bRet = false;
        }
        System.gc();
        return bRet;
    }
}
