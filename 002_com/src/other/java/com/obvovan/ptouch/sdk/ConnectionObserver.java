/*
 * Wraps one printer connection and its timeout settings behind send and receive helpers that the
 * SDK calls by number of bytes or by string. Every transfer method first requires a connection and
 * refuses to run, returning false or -1, unless the shared Printer.mResult error code is
 * ERROR_NONE or ERROR_CANCEL. Timeouts are taken in seconds from the printer info and passed in
 * milliseconds, e.g. 5 s becomes 5000. Replies are left in the public receive_data or
 * receive_string fields for the caller to read after a call returns true.
 */
package com.obvovan.ptouch.sdk;

import com.obvovan.ptouch.sdk.connection.ConnectInfoInterface;
import com.obvovan.ptouch.sdk.util.Logger;

public class ConnectionObserver {

	private ConnectInfoInterface mConnect;
	private PrinterInfo mPrinterInfo;

	/**
	 * Reallocated only when a positive size is requested; with size 0 or less the previous array,
	 * possibly null, is handed to the connection again.
	 */
	public byte[] receive_data;
	public String receive_string;


	public ConnectionObserver(ConnectInfoInterface connect, PrinterInfo info, PrinterStatus stat) {
		this.mConnect = connect;
		this.mPrinterInfo = info;
	}


	/**
	 * Only the first send_size bytes are sent, within the send timeout; no reply is read.
	 */
	public boolean sendDataToPrinter(final int send_size, final byte[] send_data) {
		if (send_data == null || mConnect == null) {
			return false;
		}		
		if (Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE &&
				Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL) {
			return false;
		}
		Logger.f_d("SDK","sendDataToPrinter start send_size =");
		
		return mConnect.send(send_data, send_size, mPrinterInfo.timout.sendTimeoutSec * 1000);
	}


	public boolean sendDataReceiveDataToPrinter(final int send_size, final byte[] send_data, final int receive_size) {
		
		Logger.f_d("SDK","sendDataReceiveDataToPrinter start send_size ="+send_size+",receive_size ="+receive_size);
		if (send_data == null || mConnect == null) {
			return false;
		}
		if (Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE &&
				Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL) {
			return false;
		}

		boolean ret = true;
		if(receive_size > 0){
			receive_data = new byte[receive_size];
		}
		
		// The reply is read only if the send succeeded, waiting for it up to the receive timeout.
		ret = mConnect.send(send_data, send_size, mPrinterInfo.timout.sendTimeoutSec * 1000);
		if (ret) {
			return mConnect.receive(receive_data, receive_size, mPrinterInfo.timout.receiveTimeoutSec * 1000, true);
		}
		return false;
	}


	public int receiveDataToPrinter(final int receive_buff_size, final boolean isWait) {
		if (mConnect == null) {
			return -1;
		}
		if (Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE &&
				Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL) {
			return -1;
		}
		Logger.f_d("SDK","receiveDataToPrinter start");
		boolean ret = true;
		if(receive_buff_size > 0){
			receive_data = new byte[receive_buff_size];
		}
		// The count returned comes from the connection's received size, so it may be less than the
		// buffer length.
		ret = mConnect.receive(receive_data, receive_buff_size, mPrinterInfo.timout.receiveTimeoutSec * 1000, isWait);
		if(ret){
			return mConnect.getReceivedSize();
		}
		return -1;
	}


	public boolean sendStringToPrinter(final String send_data) {
		if (mConnect == null) {
			return false;
		}
		if (Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE &&
				Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL) {
			return false;
		}
		
		// Sends the string with no reply buffer and a length of 0, but it uses the receive
		// timeout, not the send timeout.
		return mConnect.sendReceive(send_data, null, 0, mPrinterInfo.timout.receiveTimeoutSec * 1000);
	}


	public boolean sendStringReceiveDataToPrinter(final String send_data, final int receive_size) {
		
		if (mConnect == null) {
			return false;
		}
		if (Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE &&
				Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL) {
			return false;
		}
		if(receive_size > 0){
			receive_data = new byte[receive_size];
		}

		return mConnect.sendReceive(send_data, receive_data, receive_size, mPrinterInfo.timout.receiveTimeoutSec * 1000);
	}

	public boolean sendStringReceiveStringToPrinter(final String send_data) {
		if (mConnect == null) {
			return false;
		}
		if (Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE &&
				Printer.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL) {
			return false;
		}
		receive_string = "";
		
		receive_string = mConnect.sendReceive(send_data, mPrinterInfo.timout.receiveTimeoutSec * 1000);
		// An empty reply string is treated as a failure.
		if(receive_string.equals("")){
			return false;
		}
		return true;
	}

	/**
	 * Maps the numeric id to a message and posts it; the result is true whatever the id is.
	 */
	public boolean sendMessage(int messageId) {
		PrinterInfo.Msg msg = PrinterInfo.Msg.valueFromID(messageId);
		MessageHandler.sendMessage(msg);
		return true;
	}
}
