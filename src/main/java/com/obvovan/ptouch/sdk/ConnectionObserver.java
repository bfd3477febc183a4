package com.obvovan.ptouch.sdk;

import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.connection.ConnectInfoInterface;
import com.obvovan.ptouch.sdk.connection.ConnectInfoInterfaceDataSentCallback;

import java.util.ArrayList;

/**
 * Wraps one connection for the printer. Every send or receive is refused while the shared Printer
 * result holds an error other than ERROR_NONE or ERROR_CANCEL, so a failed job stops further
 * traffic.
 */
public class ConnectionObserver
{
    private ConnectInfoInterface mConnect;
    private PrinterInfo mPrinterInfo;
    private String   receive_string;
    private byte[]   receive_data;
    private ProgressTask mProgressTask;
    private ArrayList<ProgressTask.Callback> callbackList;

    /**************************************************************************************************************** public method **********************************/

    public ConnectionObserver(ConnectInfoInterface connect,PrinterInfo info)
    {
        mConnect = connect;
        mPrinterInfo =info;
        mProgressTask = new ProgressTask("");
        callbackList = new ArrayList<>();
    }
    /**
    * Send data to the printer.
    *
    * @param send_size   It is size of the send.
    * @param send_data   Data to send.
    * @return If the process is normal, true is returned.
    */
    public boolean sendDataToPrinter(int send_size,byte[] send_data)
    {
        // && binds tighter than ||, so the error test reads as "neither NONE nor CANCEL"; a
        // cancelled job may still send.
        if(send_data == null || mConnect == null || Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE && Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL)
        {
            return false;
        }

        // The timeout is set in seconds and passed on in milliseconds, e.g. 5 s becomes 5000.
        return mConnect.send(send_data,send_size,mPrinterInfo.timout.sendTimeoutSec*1000);
    }

    /**
     * Send data to the printer asynchronously.
     *
     * @param send_size   It is size of the send.
     * @param send_data   Data to send.
     * @return If the process is normal, true is returned.
     */
    public boolean sendAsynchronousDataToPrinter(int send_size, byte[] send_data) {
        if (send_data == null || mConnect == null || Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE && Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL) {
            return false;
        }

        return mConnect.sendAsynchronous(send_data, send_size, mPrinterInfo.timout.sendTimeoutSec * 1000);
    }

    /**
     * Send data to the printer and receive.
     *
     * @param send_size   It is size of the send.
     * @param send_data   Data to send.
     * @param receive_size   It is size of the receive.
     * @return If the process is normal, true is returned.
     */
    public boolean sendDataReceiveDataToPrinter(int send_size,byte[] send_data,int receive_size)
    {
        if(send_data == null || mConnect == null || Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE && Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL)
        {
            return false;
        }

        // A size of zero or less keeps the previous buffer, which is still null if nothing was
        // allocated before.
        if(receive_size > 0)
        {
            receive_data = new byte[receive_size];
        }

        // The receive only runs when the send succeeded.
        return (mConnect.send(send_data,send_size,mPrinterInfo.timout.sendTimeoutSec*1000)
                && mConnect.receive(receive_data,receive_size,mPrinterInfo.timout.receiveTimeoutSec*1000,true));
    }

    /**
     * Receive data from the printer.
     *
     * @param receive_buff_size   It is size of the receive buffer.
     * @param isWait   If you want to wait for reception, true.
     * @return The received size, or -1 on failure.
     */
    public int receiveDataToPrinter(int receive_buff_size,boolean isWait)
    {
        if(mConnect == null || (Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE && Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL))
        {
            return -1;
        }

        if(receive_buff_size > 0)
        {
            receive_data = new byte[receive_buff_size];
        }

        // The receive may return fewer bytes than the buffer holds, so the actual count comes from
        // getReceivedSize.
        if (!mConnect.receive(receive_data, receive_buff_size, mPrinterInfo.timout.receiveTimeoutSec * 1000, isWait))
            return -1;
        return mConnect.getReceivedSize();
    }

    /**
     * Send string to the printer.
     *
     * @param send_data   Strings to send.
     * @return If the process is normal, true is returned.
     */
    public boolean sendStringToPrinter(String send_data)
    {
        //if error code is communication, reset it so the send can go ahead
        if ( Printer.getResult().errorCode == ErrorCode.ERROR_COMMUNICATION_ERROR ){
            // Clearing a communication error first lets a status or string command go out even
            // after an earlier failure.
            Printer.getResult().errorCode = ErrorCode.ERROR_NONE;
        }
        if(mConnect == null || Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE && Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL)
        {
            return false;
        }

        // A null buffer with size 0 means send only and read nothing back.
        return (mConnect.sendReceive(send_data,null,0,mPrinterInfo.timout.receiveTimeoutSec*1000));
    }

    /**
     * Send string to the printer and receive data.
     *
     * @param send_data   Strings to send.
     * @param receive_size   It is size of the receive.
     * @return If the process is normal, true is returned.
     */
    public boolean sendStringReceiveDataToPrinter(String send_data,int receive_size)
    {
        //if error code is communication, reset it so the send can go ahead
        if ( Printer.getResult().errorCode == ErrorCode.ERROR_COMMUNICATION_ERROR ){
            Printer.getResult().errorCode = ErrorCode.ERROR_NONE;
        }
        if(mConnect == null || Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE && Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL)
        {
            Log.e( "Brother Print SDK", "sendStringReceiveDataToPrinter error" );
            return false;
        }

        // Unlike the byte send, this reads with the receive timeout only.
        if(receive_size > 0)
        {
            receive_data = new byte[receive_size];
        }
        return (mConnect.sendReceive(send_data, receive_data, receive_size, mPrinterInfo.timout.receiveTimeoutSec * 1000));
    }

    /**
     * Send string to the printer and receive string.
     *
     * @param send_data   Strings to send.
     * @return If the process is normal, true is returned.
     */
    public boolean sendStringReceiveStringToPrinter(String send_data)
    {
        //if error code is communication, reset it so the send can go ahead
        if ( Printer.getResult().errorCode == ErrorCode.ERROR_COMMUNICATION_ERROR ){
            Printer.getResult().errorCode = ErrorCode.ERROR_NONE;
        }
        if(mConnect == null || Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE && Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL)
        {
            return false;
        }

        // Cleared first so a stale reply from an earlier call is never reported.
        receive_string = "";
        receive_string = mConnect.sendReceive(send_data, mPrinterInfo.timout.receiveTimeoutSec * 1000);

        // An empty reply counts as failure.
        return receive_string.equals("") ? false : true;
    }

    /**
     * Post a message to the message handler.
     *
     * @param msg_id   Message id.
     * @return Always true.
     */
    public boolean sendMessage(int msg_id)
    {
        MessageHandler.sendMessage(PrinterInfo.Msg.valueFromID(msg_id));
        return true;
    }


    /**
     * Check whether the asynchronous data send is still alive.
     *
     * @return the connection's asynchronous send state
     */
    public boolean isAliveSendAsynchronous(){
        // Clears the stored reply string as a side effect, the same as a string exchange would.
        if(mConnect == null || Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE && Printer.getResult().errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL)
        {
            return false;
        }

        receive_string = "";
        return mConnect.isAliveSendAsynchronous();
    }

    /**
     * reset printer's result error code if this result is communication error.
     * @return boolean communication error
     */
    public boolean resetPrinterResultErrorCodeIfCommunicationError(){
        if ( Printer.getResult().errorCode == ErrorCode.ERROR_COMMUNICATION_ERROR )
        {
            Printer.getResult().errorCode = ErrorCode.ERROR_NONE;
            return true;
        }else{
            return false;
        }
            
    }

    /**
     * get the current progress task id
     * @return Task ID
     */
    public int getProgressTaskID(){
        return mProgressTask.getTaskId();
    }

    /**
     * start a new progress task and route data-sent notifications to it
     */
    public void resetProgress(String newTaskName){
        // Each call replaces the task, so progress from earlier jobs never reaches the new one.
        mProgressTask = new ProgressTask(newTaskName);
        // The lambda reads the field, not a captured task, so later resets take over the same
        // callback.
        ConnectInfoInterfaceDataSentCallback dataSentCallback = dataSize -> {
            mProgressTask.updateProgress(dataSize);
        };

        // Throws if the connection is null, because the null check the send methods make is
        // skipped here.
        mConnect.setDataSentCallback(dataSentCallback);
        // Callbacks stay registered across resets and are attached to each new task again.
        for (ProgressTask.Callback callback:callbackList) {
            mProgressTask.addCallBack(callback);
        }
    }

    /**
     * Takes effect only after the next resetProgress.
     */
    public void addProgressCallback(ProgressTask.Callback callback){
        callbackList.add(callback);
    }
}
