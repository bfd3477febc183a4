/*
 * Interprets the cached mStatus reply for another set of printer models as a subclass of Status,
 * without sending any command of its own. Both getBatteryLevel overloads ignore their channels and
 * return byte 6 of the last reply. checkStatus dispatches on byte 18 to the private checkPrinter,
 * checkPaper and checkError helpers and stores the cause in mError. canSendUsbData reads the same
 * byte to decide whether more USB data may be sent.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

import java.io.InputStream;
import java.io.OutputStream;

public class PTStatus extends Status {
	/**
	 * The streams are unused. The result is byte 6 sign-extended, and the -1 default is always
	 * overwritten.
	 */
	@Override
	public int getBatteryLevel(InputStream inputStream, OutputStream outputStream) {
		int iPower = -1;

		iPower = mStatus[6];

		return iPower;
	}

	@Override
	public int getBatteryLevel(UsbDeviceConnection connection,
			UsbEndpoint usbEpIn, UsbEndpoint usbEpOut) {
		int iPower = -1;

		iPower = mStatus[6];

		return iPower;
	}

	/**
	 * Byte 8 is checked before byte 9, in the order written. Only exact single values match, and
	 * anything else becomes a communication error.
	 */
	private ErrorCode checkError() {
		ErrorCode error;

		if (mStatus[8] == 0x10) {
			error = ErrorCode.ERROR_BUSY;
		} else if (mStatus[8] == 0x08) {
			error = ErrorCode.ERROR_BATTERY_EMPTY;
		} else if (mStatus[8] == 0x04) {
			error = ErrorCode.ERROR_PAPER_JAM;
		} else if (mStatus[8] == 0x01) {
			error = ErrorCode.ERROR_PAPER_EMPTY;
		} else if (mStatus[8] == 0x40) {
			error = ErrorCode.ERROR_HIGH_VOLTAGE_ADAPTER;
		} else if (mStatus[9] == 0x20) {
			error = ErrorCode.ERROR_OVERHEAT;
		} else if (mStatus[9] == 0x10) {
			error = ErrorCode.ERROR_COVER_OPEN;
		} else if (mStatus[9] == 0x01) {
			error = ErrorCode.ERROR_WRONG_LABEL;
		} else {
			error = ErrorCode.ERROR_COMMUNICATION_ERROR;
		}

		return error;
	}

	/**
	 * Unlike MwStatus, any configured model outside the two listed pairs is rejected as a
	 * different model, even when the header matches.
	 */
	private ErrorCode checkPrinter() {
		ErrorCode error = ErrorCode.ERROR_NONE;

		if (mStatus[0] == (byte) 0x80 && mStatus[1] == 0x20 && mStatus[2] == 0x42) {
			if ((mModelName == PrinterInfo.Model.PT_E550W && mStatus[3] == 0x30 && mStatus[4] == 0x66) ||
					(mModelName == PrinterInfo.Model.PT_P750W && mStatus[3] == 0x30 && mStatus[4] == 0x68)) {
				error = ErrorCode.ERROR_NONE;
			} else {
				error = ErrorCode.ERROR_NOT_SAME_MODEL;	
			}
		} else {
			error = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}

		return error;
	}

	/**
	 * Compares the loaded media with the job in Parameter: width in byte 10 and length in byte 17.
	 * Type 0x11 in byte 11 must appear on both sides or on neither. For example, media type 0x11
	 * with a job type of 0x01 gives a wrong label.
	 */
	private ErrorCode checkPaper() {
		ErrorCode error = ErrorCode.ERROR_NONE;

		if ((mStatus[10] == 0x00 && mStatus[17] == 0x00) || mStatus[11] == 0x00) {
			error = ErrorCode.ERROR_NO_CASSETTE;
		} else if (mStatus[10] != Parameter.mLabelWidth || mStatus[17] != Parameter.mLabelLength || (mStatus[11] == 0x11 && Parameter.mLabelType != 0x11) || (mStatus[11] != 0x11 && Parameter.mLabelType == 0x11)) {
			error = ErrorCode.ERROR_WRONG_LABEL;
		}

		return error;
	}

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
		case 0x01:
			status = ProcessStatus.PROCESS_PRINT_COMPLETE;
			break;
		// Byte 18 values 0x02 and 0x18 both get their cause from checkError.
		case 0x02:
		case 0x18:
			mError = checkError();
			status = ProcessStatus.PROCESS_ERROR_OCCURED;
			break;
		// Byte 22 decides the outcome here, and 0x02 clears mError explicitly.
		case 0x05:
			if (mStatus[22] == 0x01) {
				mError = ErrorCode.ERROR_COVER_OPEN;
				status = ProcessStatus.PROCESS_ERROR_OCCURED;
			} else if (mStatus[22] == 0x02) {
				mError = ErrorCode.ERROR_NONE;
				status = ProcessStatus.PROCESS_REPLY_OK;
			} else {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				status = ProcessStatus.PROCESS_ERROR_OCCURED;
			}
			break;
		case 0x06:
			// This exact combination of bytes 19 to 21 is tested before the plain byte 19 value,
			// so it reports an open cover instead of a normal reply.
			if (mStatus[19] == 0x01 && mStatus[20] == 0x00 && mStatus[21] == 0x14) {
				mError = ErrorCode.ERROR_COVER_OPEN;
				status = ProcessStatus.PROCESS_ERROR_OCCURED;
			} else if (mStatus[19] == 0x01) {
				mError = ErrorCode.ERROR_NONE;
				status = ProcessStatus.PROCESS_REPLY_NORMAL;
			} else if (mStatus[19] == 0x00) {
				mError = ErrorCode.ERROR_NONE;
				status = ProcessStatus.PROCESS_REPLY_EDIT;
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
	 * Allows sending for reply kinds 0x00 and 0x02, and for 0x06 only when byte 19 is 0x00. Any
	 * other 0x06 reply has no break, so it falls out of the switch and returns false.
	 */
	@Override
	public boolean canSendUsbData() {
		switch(mStatus[18]) {
		case 0x00:
		case 0x02:
			return true;
		case 0x06:
			if (mStatus[19] == 0x00) {
				return true;
			}
		}
		return false;
	}
}
