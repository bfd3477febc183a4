/*
 * Reads the battery level and interprets the cached status reply for the printer models selected
 * by mModelName, as a subclass of Status. getBatteryLevel picks a per-model routine. That routine
 * sends a fixed 32-byte request over either streams or USB bulk endpoints and reads back one byte.
 * checkStatus dispatches on byte 18 of mStatus to the private checkPrinter, checkPaper and
 * checkError helpers, which record the specific cause in mError. mStatus must already hold a reply
 * of at least 20 bytes, since indices up to 19 are read directly.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MwStatus extends Status {

	/**
	 * Returns -1 for any model without a case here. getBatteryMw260 gives the raw reply byte,
	 * while getBatteryMw145 maps it to a level from 1 to 3.
	 */
	@Override
	public int getBatteryLevel(InputStream inputStream, OutputStream outputStream) {
		int iPower = -1;

		switch (mModelName) {
		case MW_145BT:
			iPower = getBatteryMw145(inputStream, outputStream);
			break;
		case MW_260:
			iPower = getBatteryMw260(inputStream, outputStream);
			break;
		default:
			break;
		}

		return iPower;
	}

	/**
	 * USB counterpart of the stream overload, with the same dispatch and the same -1 default.
	 */
	@Override
	public int getBatteryLevel(UsbDeviceConnection connection,
			UsbEndpoint usbEpIn, UsbEndpoint usbEpOut) {
		int iPower = -1;

		switch (mModelName) {
		case MW_145BT:
			iPower = getBatteryMw145(connection, usbEpIn, usbEpOut);
			break;
		case MW_260:
			iPower = getBatteryMw260(connection, usbEpIn, usbEpOut);
			break;
		default:
			break;
		}

		return iPower;
	}

	/**
	 * Eight bytes are set and the remaining 24 stay zero, and all 32 are written. The single reply
	 * byte is returned sign-extended, so a reply of 0xC8 comes back as -56. A result of -1 means
	 * the write, flush or read threw.
	 */
	private int getBatteryMw260(InputStream inputStream, OutputStream outputStream) {
		int dwPos = 0;
		byte[] byCommand = new byte[32];
		byCommand[dwPos++] = 0x1B;
		byCommand[dwPos++] = 0x69;
		byCommand[dwPos++] = 0x61;
		byCommand[dwPos++] = 0x01;
		byCommand[dwPos++] = 0x55;
		byCommand[dwPos++] = 0x0E;
		byCommand[dwPos++] = 0x05;
		byCommand[dwPos++] = 0x00;

		int iPower = -1;

		try {
			outputStream.write(byCommand);
		} catch (IOException e) {
			Log.e("Brother Print SDK", "InterruptedException is catched in write method.");
			return iPower;
		}

		// Flushing before the read pushes the request out of any buffering stream before the
		// method blocks waiting for the reply.
		try {
			outputStream.flush();
		} catch (IOException e1) {
			Log.e("Brother Print SDK", "InterruptedException is catched in flush method.");
			return iPower;
		}

		byte[] byPower = new byte[1];
		try {
			inputStream.read(byPower);

			iPower = byPower[0];
		} catch (IOException ioe) {
			Log.e("Brother Print SDK", "IOException is catched in read method.");
			return iPower;
		}

		return iPower;
	}

	/**
	 * bulkTransfer returns the byte count, or a negative value on failure. The loop therefore
	 * repeats until the whole 32-byte buffer is accepted, and each try waits up to 1000 ms.
	 */
	private int getBatteryMw260(UsbDeviceConnection connection, UsbEndpoint usbEpIn, UsbEndpoint usbEpOut) {
		int dwPos = 0;
		byte[] byCommand = new byte[32];
		byCommand[dwPos++] = 0x1B;
		byCommand[dwPos++] = 0x69;
		byCommand[dwPos++] = 0x61;
		byCommand[dwPos++] = 0x01;
		byCommand[dwPos++] = 0x55;
		byCommand[dwPos++] = 0x0E;
		byCommand[dwPos++] = 0x05;
		byCommand[dwPos++] = 0x00;

		int iByteNum = -1;
		int iPower = -1;
		int iTimeout = 5;

		// iTimeout counts down after every transfer, even a successful one. Up to six transfers
		// can be issued, but only the first five can end the loop with a result; after that the
		// method returns -1.
		while (iByteNum < byCommand.length) {
			iByteNum = connection.bulkTransfer(usbEpOut, byCommand, byCommand.length, 1000);
			if (iTimeout <= 0) {
				return iPower;
			} else {
				iTimeout--;
			}
		}

		byte[] byPower = new byte[1];
		iByteNum = 0;
		iTimeout = 5;
		// Same bounded retry for the one-byte reply; a transfer that returns zero or a negative
		// count counts as a failed try.
		while (iByteNum < 1) {
			iByteNum = connection.bulkTransfer(usbEpIn, byPower, byPower.length, 1000);
			if (iTimeout <= 0) {
				return iPower;
			} else {
				iTimeout--;
			}
		}

		iPower = byPower[0];

		return iPower;
	}
	
	/**
	 * Sends the same request as getBatteryMw260 except for its last two bytes, and buckets the
	 * reply instead of returning it raw. -1 is returned only when an IOException is caught.
	 */
	private int getBatteryMw145(InputStream inputStream, OutputStream outputStream) {
		int dwPos = 0;
		byte[] byCommand = new byte[32];
		byCommand[dwPos++] = 0x1B;
		byCommand[dwPos++] = 0x69;
		byCommand[dwPos++] = 0x61;
		byCommand[dwPos++] = 0x01;
		byCommand[dwPos++] = 0x55;
		byCommand[dwPos++] = 0x0E;
		byCommand[dwPos++] = 0x04;
		byCommand[dwPos++] = 0x01;

		int iPower = -1;

		try {
			outputStream.write(byCommand);
		} catch (IOException e) {
			Log.e("Brother Print SDK", "InterruptedException is catched in write method.");
			return iPower;
		}

		try {
			outputStream.flush();
		} catch (IOException e1) {
			Log.e("Brother Print SDK", "InterruptedException is catched in flush method.");
			return iPower;
		}
		
		
		byte[] byPower = new byte[1];
		try {
			inputStream.read(byPower);
		} catch (IOException ioe) {
			Log.e("Brother Print SDK", "IOException is catched in read method.");
			return iPower;
		}

		// Map the raw unsigned reading to a battery level from 1 to 3.
		if ((byPower[0] & 0xFF) >= 0xC2) {
			iPower = 3;
		} else if ((byPower[0] & 0xFF) >= 0xB7) {
			iPower = 2;
		} else {
			iPower = 1;
		}

		return iPower;
	}

	private int getBatteryMw145(UsbDeviceConnection connection, UsbEndpoint usbEpIn, UsbEndpoint usbEpOut) {
		int dwPos = 0;
		byte[] byCommand = new byte[32];
		byCommand[dwPos++] = 0x1B;
		byCommand[dwPos++] = 0x69;
		byCommand[dwPos++] = 0x61;
		byCommand[dwPos++] = 0x01;
		byCommand[dwPos++] = 0x55;
		byCommand[dwPos++] = 0x0E;
		byCommand[dwPos++] = 0x04;
		byCommand[dwPos++] = 0x01;

		int iByteNum = -1;
		int iPower = -1;
		int iTimeout = 5;

		while (iByteNum < byCommand.length) {
			iByteNum = connection.bulkTransfer(usbEpOut, byCommand, byCommand.length, 1000);
			if (iTimeout <= 0) {
				return iPower;
			} else {
				iTimeout--;
			}
		}

		// Pauses 100 ms between sending the request and polling the reply endpoint; only this USB
		// routine has the pause.
		wait(100);

		byte[] byPower = new byte[1];
		iByteNum = 0;
		iTimeout = 5;
		while (iByteNum < 1) {
			iByteNum = connection.bulkTransfer(usbEpIn, byPower, byPower.length, 1000);
			if (iTimeout <= 0) {
				return iPower;
			} else {
				iTimeout--;
			}
		}

		// Map the raw unsigned reading to a battery level from 1 to 3.
		if ((byPower[0] & 0xFF) >= 0xC2) {
			iPower = 3;
		} else if ((byPower[0] & 0xFF) >= 0xB7) {
			iPower = 2;
		} else {
			iPower = 1;
		}
		return iPower;
	}

	/**
	 * Used only when byte 18 reports an error. Byte 8 takes priority over byte 9, and every test
	 * is an exact match. A byte with two flags set, such as 0x0C, therefore fails each test and
	 * falls through to byte 9 or to the communication error.
	 */
	private ErrorCode checkError() {
		ErrorCode error;

		if (mStatus[8] == 0x40) {
			error = ErrorCode.ERROR_HIGH_VOLTAGE_ADAPTER;
		} else if (mStatus[8] == 0x04) {
			error = ErrorCode.ERROR_PAPER_JAM;
		} else if (mStatus[8] == 0x08) {
			error = ErrorCode.ERROR_BATTERY_EMPTY;
		} else if (mStatus[8] == 0x01) {
			error = ErrorCode.ERROR_NO_CASSETTE;
		} else {
			if (mStatus[9] == 0x40) {
				error = ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
			} else if (mStatus[9] == (byte) 0x80) {
				error = ErrorCode.ERROR_SYSTEM_ERROR;
			} else if (mStatus[9] == 0x20) {
				error = ErrorCode.ERROR_OVERHEAT;
			} else if (mStatus[9] == 0x01) {
				error = ErrorCode.ERROR_CHANGE_CASSETTE;
			} else {
				error = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
		}

		return error;
	}

	/**
	 * Bytes 0 to 2 must match a fixed header, and then bytes 3 and 4 must match the code for the
	 * configured model. A model with no case here passes with ERROR_NONE.
	 */
	private ErrorCode checkPrinter() {
		ErrorCode error = ErrorCode.ERROR_NONE;

		if (mStatus[0] == (byte) 0x80 && mStatus[1] == 0x20 && mStatus[2] == 0x42) {
			switch (mModelName) {
				case MW_145BT:
					if (mStatus[3] != 0x32 || mStatus[4] != 0x35) {
						error = ErrorCode.ERROR_NOT_SAME_MODEL;
					}
					break;
				case MW_260:
					if (mStatus[3] != 0x32 || mStatus[4] != 0x34) {
						error = ErrorCode.ERROR_NOT_SAME_MODEL;
					}
					break;
				case MW_140BT:
					if (mStatus[3] != 0x32 || mStatus[4] != 0x33) {
						error = ErrorCode.ERROR_NOT_SAME_MODEL;
					}
					break;
			}
		} else {
			error = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}

		return error;
	}

	/**
	 * Byte 11 is tested first, so its value takes precedence over the empty-feed test. For
	 * example, 0x0A falls in the 0x09 to 0x0D range and reports no cassette whatever bytes 10 and
	 * 17 hold. Bytes 10 and 17 both being zero counts as empty only when byte 11 passed.
	 */
	private ErrorCode checkPaper() {
		ErrorCode error = ErrorCode.ERROR_NONE;

		if (mStatus[11] == 0x0F) {
			error = ErrorCode.ERROR_WRONG_CASSETTE_DIRECT;
		} else if (mStatus[11] == 0x00 || (0x09 <= mStatus[11] && mStatus[11] <= 0x0D) || (0x17 <= mStatus[11] && mStatus[11] <= (byte) 0xFF)) {
			error = ErrorCode.ERROR_NO_CASSETTE;
		} else if (mStatus[10] == 0x00 && mStatus[17] == 0x00) {
			error = ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
		}

		return error;
	}

	/**
	 * Byte 18 selects the kind of reply. For 0x00, checkPrinter returns early, so a wrong model is
	 * reported before any paper fault. The 0x01, 0x05 and successful 0x06 cases leave mError as it
	 * was.
	 */
	@Override
	public ProcessStatus checkStatus() {
		ProcessStatus status;

		switch(mStatus[18]) {
		case 0x00:
			mError = checkPrinter();
			if (mError != ErrorCode.ERROR_NONE) {
				status = ProcessStatus.PROCESS_ERROR_OCCURED;
				return status;
			}
			mError = checkPaper();
			if (mError != ErrorCode.ERROR_NONE) {
				status = ProcessStatus.PROCESS_ERROR_OCCURED;
			} else {
				status = ProcessStatus.PROCESS_REPLY_OK;
			}
			break;
		case 0x02:
			mError = checkError();
			status = ProcessStatus.PROCESS_ERROR_OCCURED;
			break;
		case 0x01:
			status = ProcessStatus.PROCESS_PRINT_COMPLETE;
			break;
		case 0x05:
			status = ProcessStatus.PROCESS_REPLY_NORMAL;
			break;
		case 0x06:
			if (mStatus[19] == 0x00) {
				status = ProcessStatus.PROCESS_REPLY_EDIT;
			} else if (mStatus[19] == 0x01) {
				status = ProcessStatus.PROCESS_REPLY_NORMAL;
			} else {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				status = ProcessStatus.PROCESS_ERROR_OCCURED;
			}
			break;
		default:
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			status = ProcessStatus.PROCESS_ERROR_OCCURED;
		}

		return status;
	}

	/**
	 * Sleeps the calling thread. An interrupt only cuts the sleep short and is logged, and the
	 * method then returns normally.
	 */
	private void wait(int msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			Log.e("Brother Print SDK", "InterruptedException is catched in wait method.");
		}
	}
}
