/*
 * Interprets a QL printer's status reply held in mStatus. checkStatus branches on byte 18 into a
 * processing state and records any problem in mError. The private helpers check bytes 0–4 for the
 * model, bytes 10 and 17 for the loaded label, and bytes 8 and 9 for error causes.
 */
package com.obvovan.ptouch.sdk;

import java.io.InputStream;
import java.io.OutputStream;

public class QlStatus extends Status {

	/**
	 * This model reports no battery level; the streams are ignored and -1 is returned.
	 */
	@Override
	public int getBatteryLevel(InputStream in, OutputStream out) {
		return -1;
	}

	private PrinterInfo.ErrorCode checkError() {
		PrinterInfo.ErrorCode errCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		// Byte 8 is checked first; byte 9 is consulted only when byte 8 matches none of its cases.
		// Both 0x01 and 0x02 in byte 8 mean paper empty.
		switch (mStatus[8]) {
		case 0x01:
			errCode = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
			break;
		case 0x04:
			errCode = PrinterInfo.ErrorCode.ERROR_PAPER_JAM;
			break;
		case 0x02:
			errCode = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
			break;
		default:
			switch (mStatus[9]) {
			case 0x04:
				errCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				break;
			case 0x40:
				errCode = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
				break;
			case 0x10:
				errCode = PrinterInfo.ErrorCode.ERROR_COVER_OPEN;
				break;
			// The cast is needed because byte is signed, so the case label must be a byte
			// constant.
			case (byte) 0x80:
				errCode = PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR;
				break;
			default:
				errCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				break;
			}
			break;
		}
		return errCode;
	}

	private PrinterInfo.ErrorCode checkPrinter() {
		PrinterInfo.ErrorCode errCode = PrinterInfo.ErrorCode.ERROR_NONE;

		// Bytes 0 to 2 must match a fixed header before the product code in bytes 3 and 4 is
		// compared with the chosen model. Models not listed always give ERROR_NOT_SAME_MODEL.
		if (mStatus[0] != (byte) 0x80 || mStatus[1] != 0x20
				|| mStatus[2] != 0x42) {
			errCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		} else { // check Product code
			switch (mModelName) {
			case QL_580N:
				if (mStatus[3] != 0x34 || mStatus[4] != 0x33) {
					errCode = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				}
				break;
			case QL_710W:
				if (mStatus[3] != 0x34 || mStatus[4] != 0x36) {
					errCode = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				}
				break;
			case QL_720NW:
				if (mStatus[3] != 0x34 || mStatus[4] != 0x37) {
					errCode = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				}
				break;
			default:
				errCode = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				break;
			}
		}

		return errCode;
	}

	private PrinterInfo.ErrorCode checkPaper() {
		PrinterInfo.ErrorCode errCode = PrinterInfo.ErrorCode.ERROR_NONE;

		// Zero in both bytes means no cassette. Otherwise both must exactly equal the configured
		// label width and length.
		if (mStatus[10] == 0 && mStatus[17] == 0) {
			errCode = PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
		} else {
			if (mStatus[10] != Parameter.mLabelWidth
					|| mStatus[17] != Parameter.mLabelLength) {
				errCode = PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
			}
		}
		return errCode;
	}

	@Override
	public ProcessStatus checkStatus() {
		ProcessStatus processingStatus = ProcessStatus.PROCESS_REPLY_OK;

		// For byte 18 equal to 0x00, the printer check runs before the paper check, and the first
		// failure is the one kept. For 0x01, mError is left unchanged.
		switch (mStatus[18]) {
		case 0x00:
			mError = checkPrinter();
			if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
				processingStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
				break;
			}
			mError = checkPaper();
			if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
				processingStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
				break;
			}
			break;
		case 0x06:
			if (mStatus[19] == 0x00) {
				processingStatus = ProcessStatus.PROCESS_REPLY_EDIT;
			} else if (mStatus[19] == 0x01) {
				processingStatus = ProcessStatus.PROCESS_REPLY_NORMAL;
			} else {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				processingStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
			}
			break;
		case 0x01:
			processingStatus = ProcessStatus.PROCESS_PRINT_COMPLETE;
			break;
		case 0x05:
			// Byte 22 tells whether cooling starts, which is reported as overheat, or ends, which
			// clears the error.
			if (mStatus[22] == 0x03) {
				mError = PrinterInfo.ErrorCode.ERROR_OVERHEAT;
				processingStatus = ProcessStatus.PROCESS_COOLING_START;
			} else if (mStatus[22] == 0x04) {
				mError = PrinterInfo.ErrorCode.ERROR_NONE;
				processingStatus = ProcessStatus.PROCESS_COOLING_END;
			} else {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				processingStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
			}
			break;
		// Every reply in this branch is an error, and checkError picks its cause.
		case 0x02:
			mError = checkError();
			processingStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
			break;
		default:
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			processingStatus = ProcessStatus.PROCESS_ERROR_OCCURED;
			break;
		}

		return processingStatus;
	}

}
