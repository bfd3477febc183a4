/*
 * Sends print jobs and printer templates to a networked printer over a TCP socket, and checks
 * printer status through MIB queries made with DeviceFinder. startCommunication starts
 * CommunicationThread, which resets the shared error, battery and status fields, copies the
 * addresses from mPrinterParam, and then picks a path by mDataType. The send paths run in a fixed
 * order: startConnection opens the socket, setStream gets the streams, status is checked, data is
 * created and transferred, and closeConnection releases everything. readPrinterStatus and
 * ReadThread coordinate through the shared mThreadClose flag, and results come back through mError
 * and sendMessage.
 */
package com.obvovan.ptouch.sdk;

import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.Status.ProcessStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import jp.co.obvovan.adev.devicefinder.lib.DevSet;
import jp.co.obvovan.adev.devicefinder.lib.DeviceFinder;

public class ComNet extends Communication {
	/**
	 * Target address; ipAddressSearchMac may replace it when only a MAC is configured.
	 */
	private String ipAddr;
	/**
	 * Held in upper case; checkAddress compares it against the MIB reply without regard to case.
	 */
	private String macAddr;
	private Socket mSocket = null;
	/**
	 * Shared stop flag: readPrinterStatus sets it to true to end ReadThread's polling loop.
	 */
	private boolean mThreadClose;

	/**
	 * ReadThread reports a condition when the polled MIB value equals its constant.
	 */
	private static final String PRINTER_READY = "1";
	private static final String COVER_OPEN = "1";
	private static final String PAPER_EMPTY = "1";
	private static final String DIFFERENT_PAPER = "1";

	/**
	 * Holds a value only while readPrinterStatus is running; it is reset to null afterwards.
	 */
	ReadThread mReadStatus;

	@Override
	public void startCommunication() {
		// Replaces mPrinterParam before the worker starts, so the thread reads its address and
		// model from this object.
		mPrinterParam = new Parameter();
		CommunicationThread communicationTread = new CommunicationThread();
		communicationTread.start();
	}

	public boolean startConnection() {
		// In multi-print mode the socket opened by an earlier job is reused.
		if (mIsConnected) { return true; }

		boolean bRet = true;
		// Clears old handles, so a failed attempt leaves nothing stale for closeConnection to
		// close.
		mSocket = null;
		mInStream = null;
		mOutStream = null;

		sendMessage(Msg.MESSAGE_START_CONNECT);

		try {
			// With both addresses empty, the connection fails. With only a MAC, the IP is found by
			// discovery first. A given IP is used directly, even when a MAC is also set.
			if (ipAddr.equals("") && macAddr.equals("")) {
				mError = ErrorCode.ERROR_NO_ADDRESS;
				return false;
			} else if (ipAddr.equals("") && !macAddr.equals("")) {
				if (!ipAddressSearchMac()) {
					mError = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
					return false;
				}
			}
			
			InetAddress host = InetAddress.getByName(ipAddr);
			mSocket = new Socket(host, 9100);
			bRet = mSocket.isConnected();
		} catch (IOException ioe) {
			mError = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in connect method.");
			Log.e("Brother Print SDK", ioe.getMessage());
			bRet = false;
		}

		return bRet;
	}

	public boolean setStream() {
		if (mIsConnected) {  return true; }

		boolean bRet = true;
		
		wait(500);

		try {
			mOutStream = mSocket.getOutputStream();
		} catch (IOException ioe) {
			mError = ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in getOutputStream method method.");
			bRet = false;
			return bRet;
		}

		try {
			mInStream = mSocket.getInputStream();
		} catch (IOException ioe) {
			mError = ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in getInputStream method method.");
			bRet = false;
			return bRet;
		}

		// In multi-print mode the flag stays set, so later calls to startConnection and setStream
		// return early and closeConnection does nothing, keeping one socket across jobs.
		sendMessage(Msg.MESSAGE_END_CONNECTED);

		//automatically set connected status when multi print case
		if (mIsMultiPrint) {
			mIsConnected = true;
		}
		return bRet;
	}

	@Override
	protected boolean closeConnection() {
		//automatically set close connection status when multi print case
		if (mIsMultiPrint) { return true; }

		boolean bRet = true;

		sendMessage(Msg.MESSAGE_START_SOCKET_CLOSE);
		try {
			// Streams are closed before the socket. A failed close leaves mIsConnected unchanged
			// and skips the end message.
			if (mInStream != null) {
				mInStream.close();
			}
			if (mOutStream != null) {
				mOutStream.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
			mIsConnected = false;
		} catch (IOException ioe) {
			mError = ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in close method.");
			bRet = false;
			return bRet;
		}

		sendMessage(Msg.MESSAGE_END_SOCKET_CLOSE);
		return bRet;
	}

	@Override
	public void cancel() {
		// Cancelling only closes the connection, which does nothing in multi-print mode.
		closeConnection();
	}

	@Override
	public boolean statusRequest() {
		sendMessage(Msg.MESSAGE_START_SEND_STATUS_REQUEST);
		try {
			DeviceFinder finder = new DeviceFinder();
			String status = finder.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.1.0");
			// The first two characters of the reply are dropped and colons removed, then each pair
			// of hex digits becomes one byte. For example, a reply whose remaining text is "80:20"
			// gives the bytes 0x80 and 0x20.
			status = status.substring(2);
			status = status.replace(":", "");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			for (int i = 0; i < status.length(); i=i+2) {
				// A null reply or an odd digit count throws, and the catch reports it as
				// ERROR_COMMUNICATION_ERROR.
				int b = Integer.parseInt(status.substring(i, i + 2), 16);
				baos.write(b);
			}
			mStatusData32 = baos.toByteArray();
		 } catch (Exception e) {
			 Log.e("Brother Print SDK", "Exception is catched in getMibValue method.");
			 mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			 return false;
		 }
		sendMessage(Msg.MESSAGE_END_SEND_STATUS_REQUEST);
		return true;
	}

	/**
	 * Runs ReadThread and checks it once per second, time/1000 times: 180000 allows 180 checks,
	 * 3000 allows 3, and anything under 1000 allows none. Returns true only if the thread ended by
	 * itself after finding a matching status and setting mError. In every case it raises
	 * mThreadClose and blocks until the thread exits.
	 */
	@Override
	public boolean readPrinterStatus(int time) {
		boolean bRet = false;
		mReadStatus = new ReadThread();
		mThreadClose = false;
		mReadStatus.start();
		for (int i = 0; i < (time / 1000); i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (!mReadStatus.isAlive()) {
				bRet = true;
				break;
			}
		}
		mThreadClose = true;

		while (mReadStatus.isAlive()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		mReadStatus = null;
		return bRet;
	}

	/**
	 * Polls four MIB values in a fixed order, with a 100 ms pause between rounds. The first match
	 * sets mError and stops polling, so "ready" wins over any later condition.
	 */
	public class ReadThread extends Thread {
		@Override
		public void run() {
			DeviceFinder finder = new DeviceFinder();
			String strStatus = "";

			sendMessage(Msg.MESSAGE_START_READ_PRINTER_STATUS);

			while (!mThreadClose) {
				strStatus = finder.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.15.0");
				if (strStatus.equals(PRINTER_READY)) {
					mError = ErrorCode.ERROR_NONE;
					break;
				}

				strStatus = finder.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.17.0");
				if (strStatus.equals(COVER_OPEN)) {
					mError = ErrorCode.ERROR_COVER_OPEN;
					break;
				}

				strStatus = finder.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.11.0");
				if (strStatus.equals(PAPER_EMPTY)) {
					mError = ErrorCode.ERROR_PAPER_EMPTY;
					break;
				}

				strStatus = finder.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.9.0");
				if (strStatus.equals(DIFFERENT_PAPER)) {
					mError = ErrorCode.ERROR_WRONG_LABEL;
					break;
				} else if(isSupportPeeler() && mPrinterParam.isPeelMode() && mError == ErrorCode.ERROR_NONE) {
					sendMessage(Msg.MESSAGE_WAIT_PEEL);
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					Log.e("Brother Print SDK", "InterruptedException is catched in sleep method.");
				}
			}
			sendMessage(Msg.MESSAGE_END_READ_PRINTER_STATUS);
		}
	}

	@Override
	public void waitForPaper() {
		boolean bRet = false;
		for (int i = 0; i < 60; i++) {
			sendMessage(Msg.MESSAGE_PAPER_EMPTY);
			bRet = readPrinterStatus(3000);
			if (bRet && mError == ErrorCode.ERROR_NONE) {
				return;
			}
		}
		if (!bRet) {
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
	}

	@Override
	public void sendDataToPrinter() {
		// Counts the remaining passes: each pass transfers the whole data once.
		int copy = mPrinterParam.getNumberOfCopies();

		do {
			if (mIsCancel) {
				mError = ErrorCode.ERROR_CANCEL;
				break;
			}

			if (!dataTransfer()) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				break;
			}

			// For label printers and the two named models with data type 0 or 4, one transfer ends
			// the loop after a pause, and no status is read.
			if ((isLabelPrinter() || (Parameter.mPrinter == PrinterInfo.Model.TD_4000) || (Parameter.mPrinter == PrinterInfo.Model.TD_4100N)) && (mDataType == 0 || mDataType == 4)) {
				wait(2000);
				break;
			}
			copy--;
			if (statusRequestCheck()) {
				if (!readPrinterStatus(180000)) {
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
					copy = 0;
					break;
				} else {
					// Once paper is refilled, the copy counter is raised again, so the interrupted
					// copy is resent. For example, 2 copies: after the first transfer copy is 1,
					// paper is empty, refilling makes it 2, and the next pass sends it again.
					if (mError == ErrorCode.ERROR_PAPER_EMPTY) {
						waitForPaper();
						if (mError == ErrorCode.ERROR_NONE) {
							copy++;
						}
					}

					if (mError != ErrorCode.ERROR_NONE)	{
						copy = 0;
						break;
					}
				}
			}

		} while (copy > 0);

		// Type 2 is the template path, which reports through transferStart instead.
		if (mDataType != 2) {
			if (mError == ErrorCode.ERROR_NONE) {
				sendMessage(Msg.MESSAGE_PRINT_COMPLETE);
			} else {
				sendMessage(Msg.MESSAGE_PRINT_ERROR);
			}
		}

		System.gc();
	}

	public void sendTemplateDataToPrinter() {
		if (mIsCancel) {
			mError = ErrorCode.ERROR_CANCEL;
			return;
		}

		if (!dataTransfer()) {
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			return;
		}

		// After a template send, media and empty-paper errors are cleared, so only other statuses
		// count as failures.
		if (statusRequestCheck()) {
			if (readPrinterStatus(180000)) {
				if ((mError == ErrorCode.ERROR_NO_CASSETTE) || (mError == ErrorCode.ERROR_WRONG_LABEL)
						|| (mError == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT) || (mError == ErrorCode.ERROR_PAPER_EMPTY)) {
					mError = ErrorCode.ERROR_NONE;
				}
			}
		}

		System.gc();
	}

	public boolean sendTemplateStart() {
		// The order matters: the streams need the socket, and the MAC check and the status query
		// need ipAddr. Any failure falls through to the shared error exit.
		if (startConnection() && setStream() && checkAddress() && statusRequest()) {
			mpStatus.setStatusData(mStatusData32);
			// Media-related errors do not block a template transfer.
			if ((mpStatus.checkStatus() == ProcessStatus.PROCESS_REPLY_OK) || (mpStatus.getError() == ErrorCode.ERROR_WRONG_LABEL)
					|| mpStatus.getError() == ErrorCode.ERROR_NO_CASSETTE || mpStatus.getError() == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT
					|| mpStatus.getError() == ErrorCode.ERROR_PAPER_EMPTY) {

				mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);

				if (!enableTransferMode()) {
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
					closeConnection();
					return false;
				}

				if (!mIsGetStatus) {
					if (creatData()) {
						sendTemplateDataToPrinter();
					}
				}

				closeConnection();
				return true;
			} else {
				mError = mpStatus.getError();
				// Any other status except a model mismatch still returns true, with the status
				// kept in mError. A mismatch reaches the final exit, which overwrites mError.
				if (mError != ErrorCode.ERROR_NOT_SAME_MODEL) {
					mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
					closeConnection();
					return true;
				}
			}
		}

		mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
		closeConnection();
		return false;
	}

	/**
	 * Queries status up to 10 times, with no pause, until mpStatus allows sending. A failed
	 * address check or status query returns false at once.
	 */
	private boolean enablePrinting() {
		for (int count = 0; count < 10; count++) {
			if (checkAddress() && statusRequest()) {
				mpStatus.setStatusData(mStatusData32);
				if (mpStatus.canSendNetData()) { return true; }
			} else {
				return false;
			}
		}

		return false;
	}

	public boolean sendStart() {
		if (startConnection() && setStream()) {
			// When status checking is off, data is created and sent straight away.
			if (!statusRequestCheck()) {
				if (!mIsGetStatus) {
					if (creatData()) { sendDataToPrinter(); }
				}
				closeConnection();
				return true;
			} else {
				if (!enablePrinting()) {
					mError = mpStatus.getError();
					closeConnection();
					return false;
				}

				if (mpStatus.canNetPrint()) {
					mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
					if (!mIsGetStatus) {
						if (creatData()) { sendDataToPrinter(); }
					}
					closeConnection();
					return true;
				} else {
					mError = mpStatus.getError();
					if (mError != ErrorCode.ERROR_NOT_SAME_MODEL) {
						mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
						closeConnection();
						return true;
					}
				}
			}
		}

		mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
		closeConnection();
		return false;
	}

	/**
	 * The check runs only when both addresses are known. If either is empty, it passes.
	 */
	private boolean checkAddress() {
		boolean bRet = true;
		try {
           	if (!ipAddr.equals("") && !macAddr.equals("")) {
           		DeviceFinder finder = new DeviceFinder();
    			String macAddrMib = finder.getMibValue(ipAddr, "1.3.6.1.2.1.2.2.1.6.1");

    			if (!macAddrMib.equalsIgnoreCase(macAddr)) {
    				mError = ErrorCode.ERROR_NOT_MATCH_ADDRESS;
    				bRet = false;
    			}
           	}
          } catch (Exception e) {
        	  mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
        	  Log.e("Brother Print SDK", "Exception is catched in checkIpAddress method.");
        	  bRet = false;
          }

          return bRet;
	}

	/**
	 * Takes the first device found for the MAC, and its IP updates both ipAddr and the printer
	 * parameters. An empty IP or no match returns false.
	 */
	private boolean ipAddressSearchMac() {
		DeviceFinder finder = new DeviceFinder();
		Vector<DevSet> devSets = finder.discoverDeviceMacAddress(macAddr);
		if(devSets.size() > 0) {
			DevSet devSet = devSets.get(0);
			ipAddr = devSet.getIp();
			if (ipAddr.equals("")) {
				return false;
			} else {
				mPrinterParam.setIpAddress(ipAddr);
				return true;
			}
		}
		return false;
	}

	public class CommunicationThread extends Thread {
		@Override
		public void run() {
			mBattery = -1;
			mError = ErrorCode.ERROR_NONE;
			// Clears the existing status buffer in place, so mStatusData32 must already be
			// allocated.
			Arrays.fill(mStatusData32, (byte) 0);
			mIsThreadEnd = false;

			// Keeps the caller's IP, so it can be written back after a MAC lookup may have
			// replaced it.
			String inputIpAddr = mPrinterParam.getIpAddress();
			ipAddr = inputIpAddr;
			macAddr = mPrinterParam.getMacAddress();
			macAddr = macAddr.toUpperCase();
			createPrinterModel(mPrinterParam.getModel());

			// Type 2 sends a template file, types 6 and 7 go to updateBleutoothSettingStart, and
			// every other type prints.
			if (mDataType == 2) {
				transferStart();
			} else if (mDataType == 6 || mDataType == 7) {
				updateBleutoothSettingStart();
			} else {
				sendStart();
			}
			mPrinterParam.setIpAddress(inputIpAddr);
			// Set last, so every result is in place before completion is signalled.
			mIsThreadEnd = true;
		}
	}

	private String getTransferModeSupport() {
		DeviceFinder finder = new DeviceFinder();
		String mode = finder.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.6.0");

		return mode;
	}

	/**
	 * Sends the fixed Template.CHANGE_TRANSFER_MODE bytes through PrintData on the socket's output
	 * stream.
	 */
	private boolean changeTransferMode() {
		ArrayList<Byte> byteCommand = new ArrayList<Byte>();

		for (byte b : Template.CHANGE_TRANSFER_MODE) {
			byteCommand.add(b);
		}

		PrintData printData = new PrintData(byteCommand);
		return printData.flushBuffer(mOutStream, printData.buffer.length);
	}

	@Override
	protected boolean enableTransferMode() {
		// Only the two named models are queried. A value of "1" sends the change command, any
		// other non-empty value needs nothing, and a missing value, an empty value or an exception
		// fails.
		if ((Parameter.mPrinter == PrinterInfo.Model.RJ_3050) || (Parameter.mPrinter == PrinterInfo.Model.RJ_3150)) {
			try {
				String mode = getTransferModeSupport();
				if (mode == null || mode.equals("")) { return false; }

				if (mode.equals("1")) {
					return changeTransferMode();
				} else {
					return true;
				}
			} catch (Exception e) {
				Log.e("Brother Print SDK", "Exception is catched in getMibValue method.");
				return false;
			}
		} else {
			return true;
		}
	}

	@Override
	protected boolean transferStart() {
		template = new Template();
		if (mFilePath== null) {
			mError = ErrorCode.ERROR_FILE_NOT_FOUND;
			return false;
		}
		// If the file fails to open or does not match the model, nothing is sent and the
		// template's own error decides the result.
		if (template.fileOpen(mFilePath) && template.blfModelCheck(mPrinterParam.getModel())) {
			sendMessage(Msg.MESSAGE_START_SEND_TEMPLATE);
			sendTemplateStart();
		}

		// A transfer error takes priority over the template's error.
		if (mError == ErrorCode.ERROR_NONE) {
			mError = template.getError();
		}

		if (mError == ErrorCode.ERROR_NONE) {
			sendMessage(Msg.MESSAGE_END_SEND_TEMPLATE);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike ipAddressSearchMac, this lookup changes no fields. It returns an empty string for a
	 * null or empty MAC, or when no device is found.
	 */
	public String getIpAddressSearchMac(String macAddr) {
		String ipAddr = "";
		if (macAddr == null || macAddr.equals("") || macAddr.equals("")) {
			return ipAddr;
		}
		
		DeviceFinder finder = new DeviceFinder();
		Vector<DevSet> devSets = finder.discoverDeviceMacAddress(macAddr);
		if(devSets.size() > 0) {
			DevSet devSet = devSets.get(0);
			ipAddr = devSet.getIp();
		}
		return ipAddr;
	}
}
