package com.obvovan.ptouch.sdk;

import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import com.obvovan.ptouch.sdk.PrinterInfo.Msg;

import jp.co.obvovan.adev.devicefinder.lib.DevSet;
import jp.co.obvovan.adev.devicefinder.lib.DeviceFinder;

public class ComNet extends Communication {
	private static final String PRINTER_READY     = "1";	// use for MIB (1.3.6.1.4.1. 11.2.3.9. 1.1.2.15.0) Printer Ready status
	private static final String COVER_OPEN        = "1";	// use for MIB (1.3.6.1.4.1. 11.2.3.9. 1.1.2.17.0) Printer Cover status
	private static final String PAPER_EMPTY       = "1";	// use for MIB (1.3.6.1.4.1. 11.2.3.9. 1.1.2.11.0) No paper status
	private static final String DIFFERENT_PAPER   = "1";	// use for MIB (1. 3.6.1.4.1.11.2.3.9. 1.1.2.9.0 ) Label does not match status

    // network params
    private Socket mSocket = null;
    private String ipAddr;
    private String macAddr;
    
    private boolean mThreadClose;

    /**
     * Start Communication method
     * @param none
     * @return none
     */
	@Override
	public void startCommunication() {
		mPrinterParam = new Parameter();

        // Connect to printer as background jobs
        CommunicationThread communicationTread = new CommunicationThread();
        communicationTread.start();		
	}

	/**
     * start connection method
     * @param none
     * @return True if connection succeed. False if connection is failed
     */
	public boolean startConnection() {
		if (mIsConnected) {
			return true;
		}
		boolean bRet = true;
        mSocket = null;
        mInStream = null;
        mOutStream = null;
		sendMessage(Msg.MESSAGE_START_CONNECT);
		try {
	        // At least one address is required. A MAC alone triggers a discovery that fills in
	        // ipAddr before the connection is made.
	        if (ipAddr.equals("") && macAddr.equals("")) {
	        	mError = PrinterInfo.ErrorCode.ERROR_NO_ADDRESS;
	        	return false;
	        }
        	if (ipAddr.equals("") && !macAddr.equals("")) {
	        	// Search IP address by mac address
		        if (!ipAddressSearchMac()) {
		        	mError = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
		        	return false;
		        }
        	}
	        InetAddress host = InetAddress.getByName(ipAddr);

	        // Port 9100 carries the print data stream. Status is read separately through SNMP MIB
	        // queries.
	        mSocket = new Socket(host, 9100);
	        bRet = mSocket.isConnected();
		} catch (IOException ioe) {
		        mError = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
		        Log.e("Brother Print SDK", "IOException is catched in connect method.");
	        	Log.e("Brother Print SDK", ioe.getMessage());
	            bRet = false;
		}
		return bRet;
	}

    /**
     * setStream method
     * @param none
     * @return True if connection succeed. False if connection is failed
     */
	public boolean setStream() {
		if (mIsConnected) {
			return true;
		}
		boolean bRet = true;

        // get stream from socket
		wait(500);
		try {
			// To obtain the output stream from the socket
			mOutStream = mSocket.getOutputStream();
		} catch (IOException ioe) {
	        mError = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
	        Log.e("Brother Print SDK", "IOException is catched in getOutputStream method method.");
			bRet = false;
			return bRet;
		}
		try {
			// To obtain the input stream from the socket
			mInStream = mSocket.getInputStream();
		} catch (IOException ioe) {
	        mError = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
	        Log.e("Brother Print SDK", "IOException is catched in getInputStream method method.");
			bRet = false;
			return bRet;
		}

		sendMessage(Msg.MESSAGE_END_CONNECTED);
		
		// In multi-print mode the connection is kept open between jobs. startConnection and
		// setStream then return early, and closeConnection does nothing.
		if (mIsMultiPrint) {
			mIsConnected = true;
		}
		
		return bRet; 
	}

	/**
     * socket close method
     * @param none
     * @return True if task succeed. False if task is failed
     */
	@Override
	protected boolean closeConnection() {
		// While multi-printing the socket stays open, so cancel() has no effect here either.
		if (mIsMultiPrint) {
			return true;
		}
		boolean bRet = true;
		sendMessage(Msg.MESSAGE_START_SOCKET_CLOSE);
        try {
        	// To close the I/O and socket
        	if (mInStream != null) {
        		mInStream.close();
        	}
        	if (mOutStream != null) {
        		mOutStream.close();
        	}
        	if (mSocket != null) {
        		mSocket.close();
        	}

	        // mIsConnected stays set if any close throws. In that case the remaining closes are
	        // also skipped.
	        mIsConnected = false;
	    } catch (IOException ioe) {
        	mError = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
        	Log.e("Brother Print SDK", "IOException is catched in close method.");
            bRet = false;
            return bRet;
        }
        sendMessage(Msg.MESSAGE_END_SOCKET_CLOSE);
        return bRet;
	}
	
	/**
     * Data transfer is cancel
     * @param none
     * @return none
     */
	@Override
	public void cancel() {
		closeConnection();
	}

	/**
     * GetMib method
     * @param none
     * @return True if task succeed. False if task is failed
     */
	@Override
	public boolean statusRequest() {
		sendMessage(Msg.MESSAGE_START_SEND_STATUS_REQUEST);
        // Send status request command and receives
		
		try {
			String status;
			DeviceFinder finder = new DeviceFinder();
	        status = finder.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.1.0");
	        mStatusData32 = convertByteFromMIB(status);
	        if (mStatusData32.length == 0) {
	        	if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        		mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        	}
	            return false;
	        }
		} catch (Exception e) {
			Log.e("Brother Print SDK", "Exception is catched in getMibValue method.");
	        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        }
			return false;
		}

		sendMessage(Msg.MESSAGE_END_SEND_STATUS_REQUEST);
		return true;
	}
	
	/**
     * Read Printer status method
     * @param[in] time : Time in ms
     * @return True if task succeed. False if task is failed
     */
	@Override
	public boolean readPrinterStatus(int time) {
		// Data types 2 and 8 read status through the template status request. Every other type
		// polls the printer-ready MIBs.
		if (mDataType != 8 &&
			mDataType != 2 && 
			mDataType != 8) {
			return readPrnStatus(time);
		}
		return readTmplStatus(time);
	}

	/**
     * Read Printer status method
     * @param[in] time : Time in millisecond
     * @return True if task succeed. False if task is failed
     */
	private boolean readPrnStatus(int time) {
		boolean bRet = false;
		ReadThread mReadStatus = new ReadThread();
		mThreadClose = false;
		mReadStatus.start();
		// The time is counted in whole seconds, so values below 1000 ms give no waiting iterations
		// and return false. For example, 3000 ms allows at most three one-second checks.
		for (int i = 0; i < time/1000; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			if ((mReadStatus.isAlive()) == false) {
				bRet = true;
				break;
			}
			
			if (mIsCancel) {
		        mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				break;
			}
		}
		// Tells the reader thread to stop, then blocks until it has actually exited. This keeps
		// two threads from ever polling or writing mError at the same time.
		mThreadClose = true;
		while (mReadStatus.isAlive()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
		mReadStatus = null;
		return bRet;
	}

	/**
     * Read Printer status method
     * @param[in] time : Time in millisecond
     * @return True if task succeed. False if task is failed
     */
	private boolean readTmplStatus(int time) {
		boolean bRet = false;
		ReadTmplThread mReadStatus = new ReadTmplThread();
		mThreadClose = false;
		mReadStatus.start();
		for (int i = 0; i < time/1000; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			if ((mReadStatus.isAlive()) == false) {
				bRet = true;
				break;
			}
			
			if (mIsCancel) {
		        mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				break;
			}
		}
		mThreadClose = true;
		while (mReadStatus.isAlive()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
		mReadStatus = null;
		return bRet;
	}

	/**
     * ReadThread class
     */
	public class ReadThread extends Thread {
		@Override
		public void run() {
			DeviceFinder finder = new DeviceFinder();
			String strStatus = "";

			sendMessage(Msg.MESSAGE_START_READ_PRINTER_STATUS);
			while (true) {
		        if (mThreadClose) {
		        	break;
		        }
				strStatus = finder.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.15.0");
		        // The checks run in a fixed order and the first match wins, so a ready printer
		        // reports no error even if another status flag is set. When nothing matches,
		        // polling repeats every 100 ms until mThreadClose is set.
		        if (strStatus.equals(PRINTER_READY)) {
		        	mError = PrinterInfo.ErrorCode.ERROR_NONE;
		        	break;
		        }
				strStatus = finder.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.17.0");
		        if (strStatus.equals(COVER_OPEN)) {
		        	mError = PrinterInfo.ErrorCode.ERROR_COVER_OPEN;
		        	break;
		        }
				strStatus = finder.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.11.0");
		        if (strStatus.equals(PAPER_EMPTY)) {
		        	mError = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
		        	break;
		        }
				strStatus = finder.getMibValue(ipAddr, "1.3.6.1.4.1.11.2.3.9.1.1.2.9.0");
		        if (strStatus.equals(DIFFERENT_PAPER)) {
		        	mError = PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
		        	break;
		        }
		        // The peel prompt is sent only while no error is set. It repeats on every poll
		        // that finds the printer not ready.
		        if (isSupportPeeler() && mPrinterParam.isPeelMode() && (mError == PrinterInfo.ErrorCode.ERROR_NONE)) {
		        	sendMessage(Msg.MESSAGE_WAIT_PEEL);
		        }
				// Wait time is set to 100ms
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
		            Log.e("Brother Print SDK", "InterruptedException is catched in sleep method.");
				}
			}
			sendMessage(Msg.MESSAGE_END_READ_PRINTER_STATUS);
		}
	}

	/**
     * ReadThread class for Template
     */
	public class ReadTmplThread extends Thread {
		@Override
		public void run() {
			sendMessage(Msg.MESSAGE_START_READ_PRINTER_STATUS);
			while (true) {
		        if (mThreadClose) {
		        	break;
		        }
		        if (statusRequest()) {
		        	mpStatus.setStatusData(mStatusData32);
		        	mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
		        	mpStatus.checkStatus();
			        mError = mpStatus.getError();
			        // These media and cover errors are not failures while waiting for template
			        // status. They are cleared, so the wait ends with success.
			        if (mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NO_CASSETTE 
			        		|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_LABEL
			        		|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_CASSETTE_DIRECT
			        		|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_COVER_OPEN 
			        		|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY){
                        mError = PrinterInfo.ErrorCode.ERROR_NONE;
			        }
			        break;
		        }
				// Wait time is set to 100ms
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
		            Log.e("Brother Print SDK", "InterruptedException is catched in sleep method.");
				}
			}
			sendMessage(Msg.MESSAGE_END_READ_PRINTER_STATUS);
		}
	}

	/**
     * Wait paper for peeler
     * @param none
     * @return none
     */
	@Override
	public void waitForPaper() {		
		// Retry up to 60 times.
		boolean bRet = false;
		// Gives up after 60 tries of about 3 seconds each, so roughly three minutes in total.
		for (int i = 0; i < 60; i++) {
			// [READ] Printer Status
			sendMessage(Msg.MESSAGE_PAPER_EMPTY);
			bRet = readPrinterStatus(3000);
			if (bRet && (mError == PrinterInfo.ErrorCode.ERROR_NONE)) {
				return;
			}
			// Cancel is pressed ?
			if (mIsCancel) {
		        mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return;
			}
		}
		// If every attempt timed out without any printer error being recorded, the timeout is
		// reported as a communication error.
		if (!bRet && (mError == PrinterInfo.ErrorCode.ERROR_NONE)) {
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
	}

	/**
     * Send data to printer method
     * @param none
     * @return none
     */
	@Override
	public void sendDataToPrinter() {
		int copy;
		copy = mPrinterParam.getNumberOfCopies();
		do {
			// Cancel is pressed ?
			if (mIsCancel) {
		        mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
		        break;
			}
	        if (dataTransfer() == false) {
				// [TRANSFER][ERROR]MESSAGE_PRINT_ERROR
		        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
		        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		        }
		        break;
	        }
			// Number of printing minus 1.
        	copy--;

        	// [PRINT] Status Request
        	if (statusRequestCheck()) {
		        // [PRINT] status
				// Wait for printing to finish. Because it may not terminate the communication, also provides a timeout of 180 seconds.
				if (readPrinterStatus(180000) == false) {
					// [WARNING]MESSAGE_PRINT_ERROR
			        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			        }
			        copy = 0;
					break;
				}	
				// Paper running out mid-job on a model without a cut option means the peeler is
				// waiting. If paper returns, the copy that was just counted is restored, so it
				// gets printed again.
				if ((mError == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY) && !isSupportedCutOption()) {
					// [WAIT FOR PAPER]by peeler
					waitForPaper();
					if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
						copy++;
					}
				}	
				if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {					
					copy = 0;
					break;
				}
        	}
	        // With the cut option, label and text data are transferred only once.
			if (isSupportedCutOption()) {
				if ((mDataType == 0) || (mDataType == 4)) {
					wait(1000);
					break;
				}
			}
		} while (copy > 0);
	        
		// Template transfers (type 2) do not report print completion or print error here.
		if (mDataType != 2) {
	        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				// MESSAGE_PRINT_COMPLETE
				sendMessage(Msg.MESSAGE_PRINT_COMPLETE);
	        } else {
				// MESSAGE_PRINT_ERROR
				sendMessage(Msg.MESSAGE_PRINT_ERROR);
	        }
		}
		System.gc();
	}

// Start for template
	/**
     * Send template data to printer method
     * @param none
     * @return none
     */
	public void sendTemplateDataToPrinter() {
		// Cancel is pressed ?
		if (mIsCancel) {
	        mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return;
		}
        if (dataTransfer() == false) {
			// [TRANSFER][ERROR]MESSAGE_PRINT_ERROR
	        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        }
			return;
        }

        // [PRINT] Status Request
        if (statusRequestCheck()) {
	        // [PRINT] status
			// Wait for printing to finish. Because it may not terminate the communication, also provides a timeout of 180 seconds.
			// Printing to the template commands that can not query the end of printing. Status reception to confirm that it is completed.
	        readPrinterStatus(180000);
        }
		System.gc();
	}
// End for template

	/**
     * Transfer data check & checkTransStatus
     * @param none
     * @return True if task succeed. False if task is failed
     */
	@Override
	protected boolean transferSendCheck() {
		if (!startConnection()) {
	        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        }
			return false;
		}
		if (!setStream()) {
	        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        }
			return false;
		}
		// Check the IP address (check on the MAC address)
		if (!checkAddress()) {
	        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        }
			return false;
		}
	
		// [TRANSFER] status
		if (statusRequest()) {
			mpStatus.setStatusData(mStatusData32);
        	mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
			// Missing, wrong or empty media does not block a transfer, because only printer memory
			// is written. These states are cleared so the transfer can go on.
			if (mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK 
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NO_CASSETTE
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_LABEL
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_WRONG_CASSETTE_DIRECT
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY
					|| mpStatus.getError() == PrinterInfo.ErrorCode.ERROR_NONE) {
                mError = PrinterInfo.ErrorCode.ERROR_NONE;
				// Switching the transfer mode is required before sending. A failure here aborts
				// the transfer.
				if (!changeTransferMode()) {
			        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			        }
					return false;
				}
				return true;
			}			
		}
		mError = mpStatus.getError();
        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        }
		return false;
	}

	/**
     * Template data transfer method
     * @param none
     * @return True if task succeed. False if task is failed
     */
	@Override
	public boolean templateTransfer() {		
		// Cancel is pressed ?
		if (mIsCancel) {
	        mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return false;
		}				
	
		// [Template] Create creatData
		if (mIsGetStatus) {
			// Get the printer status only for
		} else {
	        // [Template] Create data
			if (creatData()) {
	        	// [PRINT] data transfer
				sendTemplateDataToPrinter();
	    	}
		}
		if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
     * Check printer status for template
     * @param none
     * @return True if task succeed. False if task is failed
     */
	private boolean enablePrinting() {
		boolean isCheckedName = false;
		// Up to 10 status checks are made. On the first "no cassette" reply, the name batch
		// information is sent once before rechecking.
		for (int count = 0; count < 10; count++) {
			if (!checkAddress() || !statusRequest()) {
				return false;
			}
			mpStatus.setStatusData(mStatusData32);
			mpStatus.checkStatus();
        	mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
			mError = mpStatus.getError();
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				return true;
			} else if (!isCheckedName && mError == PrinterInfo.ErrorCode.ERROR_NO_CASSETTE) {
				isCheckedName = true;
				sendNameBatchInfo();
				mError = PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
			}
		}
		return false;
	}

	/**
     * Print start method
     * @param none
     * @return True if task succeed. False if task is failed
     */
	@Override
	protected boolean printStart() {
        if (!startConnection()) {
	        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        }
			closeConnection();
			return false;
        }
		if (!setStream()) {
	        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        }
			closeConnection();
			return false;
		}
		// [PRINT] status
		if (statusRequestCheck()) {
			if (!enablePrinting()) {
		        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
		        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		        }
				closeConnection();
				return false;
			}
		}
		// [PRINT] data create
		// No print data is created when only the printer status is requested.
		if (mIsGetStatus) {
			// Get the printer status only for
		} else {
			// [PRINT] Create data
			if (creatData()) {
	        	// [PRINT] Data to print
				sendDataToPrinter();
			}
		}
		closeConnection();
		return true;
	}

	private boolean checkAddress() {
		boolean bRet = true;
		// Check the IP address
		try {
            // The check is skipped unless both addresses are known. It passes when the MAC
            // reported by the printer matches the configured one, ignoring case.
            if (ipAddr.equals("") || macAddr.equals("")) {
            	bRet = true;
            } else {
				DeviceFinder finder = new DeviceFinder();
				String macAddrMib = finder.getMibValue(ipAddr, "1.3.6.1.2.1.2.2.1.6.1");
				if (!macAddrMib.equalsIgnoreCase(macAddr)) {
				    mError = PrinterInfo.ErrorCode.ERROR_NOT_MATCH_ADDRESS;
					bRet = false;
				}
            }
        } catch (Exception e) {
            if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
    	    	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
    	    }
    	    Log.e("Brother Print SDK", "Exception is catched in checkIpAddress method.");
            bRet = false;
        }
		return bRet;
	}

	/**
     * IP address search by mac address method
     * @param none
     * @return  True if IP address is set. False if IP address is empty
     */
	private boolean ipAddressSearchMac() {
		// Search for IP address by MAC address
		DeviceFinder finder = new DeviceFinder();
		Vector<DevSet> devSets = finder.discoverDeviceMacAddress(macAddr);
		// The first device found is used. An empty IP address counts as not found.
		if (devSets.size() > 0) {
			DevSet devSet = devSets.get(0);
			ipAddr = devSet.getIp();
			if (ipAddr.equals("")) {
				return false;
			} else {
				mPrinterParam.setIpAddress(ipAddr);
				return true;
			}
		} else {
	    	return false;
	    }
	}

	/**
     * CommunicationThread class
     */
	public class CommunicationThread extends Thread {
		@Override
		public void run() {
	        mBattery = -1;
	        mError = PrinterInfo.ErrorCode.ERROR_NONE;
	        Arrays.fill(mStatusData32, (byte) 0);

	        // Start thread
	        mIsThreadEnd = false;
	    	
			// Read the addresses and create the printer model.
	        String inputIpAddr = mPrinterParam.getIpAddress();
	        // The caller's IP is saved because a MAC search may overwrite it. It is restored after
	        // the job.
	        ipAddr = inputIpAddr;
	        macAddr = mPrinterParam.getMacAddress();
	        // The MAC is upper-cased before use. checkAddress compares it against the printer's
	        // value ignoring case.
	        macAddr = macAddr.toUpperCase();
			createPrinterModel(mPrinterParam.getModel());

			// The data type selects the flow: template transfer, list or remove (2, 5, 8),
			// Bluetooth settings (6, 7), or an ordinary print.
			if (mDataType == 2
					|| mDataType == 5
					|| mDataType == 8) {
				transferStart();
			} else if (mDataType == 6
					|| mDataType == 7) {	
				updateBleutoothSettingStart();
			} else {
				printStart();
			}
			mPrinterParam.setIpAddress(inputIpAddr);
			
			// End thread
			mIsThreadEnd = true;
		}
	}

	/**
     * Get Transfer mode
     * @param none
     * @return Transfer mode value read from the MIB
     */
	private String getTransferModeSupport() {
		DeviceFinder finder = new DeviceFinder();
		String mode = finder.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.6.0");
		return mode;
	}

	/**
     * Change the transfer mode of RJ-3050 / RJ-3150 when the printer reports mode "1"
     * @param none
     * @return True if task succeed. False if task is failed
     */
	@Override
	protected boolean changeTransferMode() {
		if (Parameter.mPrinter == PrinterInfo.Model.RJ_3050
				|| Parameter.mPrinter == PrinterInfo.Model.RJ_3150) {
			try {
				String mode = getTransferModeSupport();
				// An empty or missing mode reply is a failure. Any mode other than "1" needs no
				// change, and only in mode "1" is the change command sent.
				if (mode == null || mode.equals("")) {
					return false;
				}
				if (!mode.equals("1")) {
					return true;
				}
				ArrayList<Byte> byteCommand = new ArrayList<Byte>();
				for (byte b : Template.CHANGE_TRANSFER_MODE) {
					byteCommand.add((byte) b);
				}

				PrintData printData = new PrintData(byteCommand);
				return printData.flushBuffer(mOutStream, printData.buffer.length);
			} catch (Exception e) {
				Log.e("Brother Print SDK", "Exception is catched in getMibValue method.");
				return false;
			}
		}
		return true;
	}

	/**
     * Get package list method
     * @param none
     * @return True if task succeed. False if task is failed
     */
	@Override
	protected boolean transferStart() {
        template = new Template();
        
        if (transferSendCheck()) {
	        if (mDataType == 2) {
		        if (mFilePath == null) {
		        	mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
		            closeConnection();
		            return false;
		        }
				if (template.fileOpen(mFilePath)) {
					if (template.blfModelCheck(mPrinterParam.getModel())) {
	        	        sendMessage(Msg.MESSAGE_START_SEND_TEMPLATE);
						templateTransfer();
				        sendMessage(Msg.MESSAGE_END_SEND_TEMPLATE);
					}
				}
	        } else if (mDataType == 5) {
		        sendMessage(Msg.MESSAGE_START_GET_TEMPLATE_LIST);
		        getTemplateInfoList();
		        sendMessage(Msg.MESSAGE_END_GET_TEMPLATE_LIST);
		    } else if (mDataType == 8) {
		    	sendMessage(Msg.MESSAGE_START_REMOVE_TEMPLATE_LIST);
		    	removeTemplate();
		        sendMessage(Msg.MESSAGE_END_REMOVE_TEMPLATE_LIST);
		    }
        }
        closeConnection();
    	if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
    		mError = template.getError();
    	}
    	if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			return true;
		} else {
			return false;
		}
	}

	/**
     * Get IP address from printer by searching mac address.
     * @param[in] macAddr : set mac address
     * @return IP address
     */
	public String getIpAddressSearchMac(String macAddr) {
		String ipAddr = "";
		// Null or empty MAC addresses return an empty string without any search. When several
		// devices answer, the first one found is used.
		if (macAddr != null && !macAddr.equals("") && !macAddr.equals("")) {
			// IP address search by MAC address
			DeviceFinder finder = new DeviceFinder();
			Vector<DevSet> devSets = finder.discoverDeviceMacAddress(macAddr);
			if (devSets.size() > 0) {
				DevSet devSet = devSets.get(0);
				ipAddr = devSet.getIp();
			}
		}
		return ipAddr;
	}

	/**
     * Get template header list by mib
     * @param[int] headerSize : Header size
     * @return Header list
     */
	private SparseArray<byte[]> getTemplateHeaderWithMIB(int headerSize) {
		DeviceFinder finder = new DeviceFinder();
		SparseArray<byte[]> map = new SparseArray<byte[]>();

		// Each header query is sent once, with no retries. Every call to the same OID returns the
		// next header in sequence.
		finder.setSendingCount(1);
    	for (int i = 0; i < headerSize; i++) {
			// Cancel is pressed ?
			if (mIsCancel) {
		        mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return null;
			}
	    	String header = finder.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.5.0");
	    	// An empty reply means the header list ended early. The whole read fails with null,
	    	// and the caller retries it.
	    	if (header == null || "".equals(header) || header.length() == 0) {
	        	if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        		mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        	}
	    		return null;
	    	}
	    	byte[] recvAll = convertByteFromMIB(header);
	    	if (recvAll.length == 0) {
	            return null;
	        }
	    	Integer key = TemplateHeader.REGISTRATION.getValue(recvAll);
	    	// Headers that fail the check are skipped, while any valid ones are still kept under
	    	// their registration key.
	    	if (checkTempalteHeaderInfo(recvAll)) {
	    		map.put(key, recvAll);
	    	}
		}
    	return map;
	}

	/**
     * Get the number of template headers by mib
     * @param none
     * @return Number of template headers, -1 on error
     */
	private int getTemplateHeaderNumWithMIB() {
		int headerSize = 0;
		DeviceFinder finder = new DeviceFinder();
		finder.setSendingCount(3);
    	String num = finder.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.4.0");
    	if (num == null || "".equals(num)) {
        	if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
        		mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        	}
    		return -1;
    	}

    	byte[] bytes = null;
    	if (num.indexOf(":") > -1) {
    		bytes = convertByteFromMIB(num);
    	} else {
    		try {
				bytes = num.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
	        	if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        		mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        	}
				return -1;
			}
    	}

    	// Folds the bytes little-endian: the last byte is shifted in first, so bytes[0] ends up
    	// least significant. For example, bytes {0x05, 0x01} give 0x0105 = 261. A plain decimal
    	// reply such as "12" is taken as its character bytes, not parsed as a number.
    	for (int i = bytes.length; i > 0; i--) {
    		headerSize = (headerSize << 8) + (bytes[i - 1] & 0xff);
		}
    	// upper limit of template header is 4095
    	if (headerSize > 4095) {
        	if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
        		mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        	}
        	headerSize = -1;
    	}
		return headerSize;
	}

    /**
     * Get the template list
     * @return Template list (list of the object having the name and the data of the template list)
     */
	@Override
	protected SparseArray<byte[]> getTemplateList() {
		// Cancel is pressed ?
		if (mIsCancel) {
	        mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;
		}
		if (!changePTouchTemplateMode()) {
	        if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        	mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        }
			return null;
		}
		// initialize printer
		if (!templateInitCmd()) {
			return null;
		}
		// printer status
		if (!checkStatusInPTouchTemplateMode()) {
			return null;
		}
		SparseArray<byte[]> map = new SparseArray<byte[]>();
		// The template header number of acquisition
		for (int j = 0; j < 3; j++) {
			// Cancel is pressed ?
			if (mIsCancel) {
		        mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return null;
			}
	    	int headerSize = getTemplateHeaderNumWithMIB();
	    	if (headerSize <= 0) {
	    		continue;
	    	} else  {
				mError = PrinterInfo.ErrorCode.ERROR_NONE;
	    	}
	    	map = getTemplateHeaderWithMIB(headerSize);
	    	if (map != null) {
	    		mError = PrinterInfo.ErrorCode.ERROR_NONE;
	    		break;
	    	}
		}
		// Reading the headers failed on every attempt
		if (map == null) {
			return null;
		}
		// An empty map is returned instead of null, along with the template-not-exist error.
		if (map.size() == 0 && mError == PrinterInfo.ErrorCode.ERROR_NONE) {
        	mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_EXIST;
        	return map;
    	}
		if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
			map.clear();
			map = null;
        }
		return map;
	}

	/**
     * @brief change String to byte[] in uint8_t type.
     * @param[in] String : string
     * @return the converted data.
     */
	private byte[] convertByteFromMIB(String status) {
		byte[] byteData;
		// Drops the first two characters of the MIB reply before hex parsing, so the reply must be
		// at least two characters long. After the colons are removed, the rest is read two hex
		// digits per byte, e.g. "xx01:A2" gives {0x01, 0xA2}.
		status = status.substring(2);
		status = status.replace(":", "");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// An odd number of hex digits, whose last substring reaches past the end, or a non-hex pair
		// returns an empty array, and callers treat that empty array as a communication error.
		for (int i = 0; i < status.length();) {
			try {
				int b = Integer.parseInt(status.substring(i, i + 2), 16);
				baos.write(b);
				i += 2;
			} catch (NumberFormatException | IndexOutOfBoundsException e) {
				Log.e("Brother Print SDK", "Exception is caught in convertByteFromMIB method.");
				return new byte[0];
			}
		}

		byteData = baos.toByteArray();
		return byteData;
	}

	/**
     * printer status request for template
     * @param none
     * @return True if task succeed. False if task is failed
     */
	@Override
	protected boolean checkStatusInPTouchTemplateMode() {
		// Get printer status.
		if (!templateFileStatusCmd()) {
			return false;
		}
		template.setStatusData(mStatusData32);
		// Check the status.
		if (!template.checkTransStatus()) {
			mError = template.getError();
			return false;
		}
		// Check the templates header.
		if (!template.checkTemplateHeader()) {
			// A missing template header reply is reported as no Brother printer found.
			mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			return false;
		}
		return true;
}

	/**
     * file status information request for template
     * @param none
     * @return True if task succeed. False if task is failed
     */
	@Override
	protected boolean templateFileStatusCmd(){
		try {
			String status;
			DeviceFinder finder = new DeviceFinder();
			status = finder.getMibValue(ipAddr, "1.3.6.1.4.1.2435.3.3.9.1.6.3.0");
			mStatusData32 = convertByteFromMIB(status);
			if (mStatusData32.length == 0) {
	        	if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
	        		mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	        	}
				return false;
			}
		} catch (Exception e) {
			Log.e("Brother Print SDK", "Exception is caught in templateFileStatusCmd method. " + e.getMessage());
        	if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
        		mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
        	}
			return false;
		}
		return true;
	}
}
