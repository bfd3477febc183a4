package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Decodes the status reply held in mStatus for the PJ models listed in checkPrinter, and queries
 * battery state over a stream or a USB connection.
 */
public class PjStatus extends Status {

	private Parameter printerParam;
	
	/**
	 * <b>Get the condition of the battery on printer</b><br>
	 * About the buffer to store the command and obtain the condition, fixed length <br>
	 * Without unexpected error, returns any value of the following value<br> 
	 * - 0: No battery in the printer<br>
	 * - 1: The battery in the printer is empty<br>
	 * - 2: The battery in the printer is remaining at half<br>
	 * - 3: The battery in the printer is enough<br>
	 * - -1: Communication Error or unknown power supply
	 * 
	 * @param in
	 *            Input stream for receiving data from a printer.
	 * @param out
	 *            Output stream for sending data to a printer.
	 * 
	 * @retval 0 : No battery in the printer.
	 * @retval 1 : The battery in the printer is empty.
	 * @retval 2 : The battery in the printer is remaining at half.
	 * @retval 3 : The battery in the printer is enough.
	 * @retval -1 : Communication Error or unknown power supply.
	 * 
	 */
	@Override
	public int getBatteryLevel(InputStream in, OutputStream out) {

		/* Return of the errors. */
		int ret = -1;

		/* Count of the commands */
		int dwPos = 0;

		// All 32 bytes are sent, so everything after the last command byte goes out as zero
		// padding.
		byte[] byCommand = new byte[32];

		/* Command: ESC i a [mode] */
		byCommand[dwPos++] = 0x1B;
		byCommand[dwPos++] = 0x69;
		byCommand[dwPos++] = 0x61;
		byCommand[dwPos++] = 0x00;

		/* Command: ESC ~ e P number of Bytes information about sending and receiving [the number of lowers] */
		byCommand[dwPos++] = 0x1B;
		byCommand[dwPos++] = 0x7E;
		byCommand[dwPos++] = 0x65;
		byCommand[dwPos++] = 0x50;
		byCommand[dwPos++] = 0x05; /* the Byte to send */
		byCommand[dwPos++] = 0x00; /* the high order byte to send */

		try {
			out.write(byCommand);
		} catch (IOException e) {
			Log.e("BrotherAndroidSdk", "InterruptedException is catched in write method.");
			return ret;
		}

		try {
			out.flush();
		} catch (IOException e) {
			Log.e("BrotherAndroidSdk", "InterruptedException is catched in flush method.");
			return ret;
		}

		byte[] byPower = new byte[1];
		byte[] byType = new byte[1];
		// Starting at 0xFF matches none of the type values tested below, so if nothing is read the
		// result stays -1.
		byType[0] = (byte) 0xFF;

		/* Recieve the power supply information. */
		try {
			// The byte count returned by read is not checked; a short read leaves the 0xFF preset
			// in place.
			in.read(byType);

			/* Prepare the buffer for acquiring the capacity of the battery */
			dwPos = 0;
			// Clearing the buffer keeps bytes from the first request out of the padding of the
			// second.
			Arrays.fill(byCommand, (byte) 0);

			/* Obtain the battery capacity */
			byCommand[dwPos++] = 0x1B;
			byCommand[dwPos++] = 0x7E;
			byCommand[dwPos++] = 0x65;
			byCommand[dwPos++] = 0x50;
			byCommand[dwPos++] = 0x04; /* the Byte to send */
			byCommand[dwPos++] = 0x04; /* the high order byte to send */

			try {
				out.write(byCommand);
			} catch (IOException e) {
				Log.e("BrotherAndroidSdk",
						"InterruptedException is catched in write method.");
				return ret;
			}

			try {
				out.flush();
			} catch (IOException e) {
				Log.e("BrotherAndroidSdk",
						"InterruptedException is catched in flush method.");
				return ret;
			}

			/* Recieve the capaity of the battery */
			try {
				// If this read returns no data, byPower keeps its initial 0.
				in.read(byPower);
			} catch (IOException ioe) {
				Log.e("BrotherAndroidSdk", "IOException is catched in read method.");
				return ret;
			}
		} catch (IOException ioe) {
			Log.e("BrotherAndroidSdk", "IOException is catched in read method.");
			return ret;
		}

		/*
		 * Judge the capacity of the battery
		 */
		if (byType[0] == 0x00) {
			/* No battery in the printer */
			ret = 0;
		} else if ((byType[0] == 0x01) && ((byPower[0] & 0xFF) >= 0x97)) {
			/* Use the battery */

			/* Capacity of the battery is enough */
			ret = 3;
		} else if ((byType[0] == 0x01) && ((byPower[0] & 0xFF) >= 0x84)) {
			/* Use the battery */

			/* Capacity of the battery is half */
			ret = 2;
		} else if ((byType[0] == 0x01) && ((byPower[0] & 0xFF) < 0x84)) {
			/* Use the battery */

			/* Capacity of the battery is empty */
			ret = 1;
		} else if ((byType[0] == 0x02) && (byPower[0] >= (byte) 0x74)) {
			/* Use the battery */

			/* Capacity of the battery is enough */
			ret = 3;
		} else if ((byType[0] == 0x02) && (byPower[0] >= (byte) 0x6B)) {
			/* Use the battery */

			/* Capacity of the battery is half */
			ret = 2;
		} else if ((byType[0] == 0x02) && (byPower[0] < (byte) 0x6B)) {
			/* Use the battery */

			/* Capacity of the battery is empty */
			ret = 1;
		}

		// For type 0x01 the capacity byte is compared as an unsigned value, since 0x97 and 0x84
		// lie above the signed byte range, while 0x74 (116) and 0x6B (107) compare
		// as plain positive values for type 0x02.
		return ret;

	}


	/**
	 * Same two-step query as the stream version, sent as USB bulk transfers with a 1000 ms timeout
	 * each.
	 */
	@Override
	public int getBatteryLevel(UsbDeviceConnection usbCon, UsbEndpoint in, UsbEndpoint out) {
		/* Return of the errors. */
		int ret = -1;

		/* Count of the commands */
		int dwPos = 0;

		/* Number of bytes moved by usb methods */
		int iByteNum = 0;

		/* Timeout control to avoid the status check being blocked */
		int iTimeOut = 0;

		byte[] byCommand = new byte[32];

		/* Command: ESC i a [mode] */
		byCommand[dwPos++] = 0x1B;
		byCommand[dwPos++] = 0x69;
		byCommand[dwPos++] = 0x61;
		byCommand[dwPos++] = 0x00;

		/* Command: ESC ~ e P number of Bytes information about sending and receiving [the number of lowers] */
		byCommand[dwPos++] = 0x1B;
		byCommand[dwPos++] = 0x7E;
		byCommand[dwPos++] = 0x65;
		byCommand[dwPos++] = 0x50;
		byCommand[dwPos++] = 0x05; /* the Byte to send */
		byCommand[dwPos++] = 0x00; /* the high order byte to send */

		/*
		 * Write the command
		 */
		iTimeOut = 5;
		// bulkTransfer returns the number of bytes moved or a negative value, so the loop repeats
		// until the whole 32-byte buffer is sent.
		while (iByteNum < byCommand.length) {
			iByteNum = usbCon.bulkTransfer(out, byCommand, byCommand.length,
					1000);
			/* For the error handling */
			if (iTimeOut <= 0) {
				// The counter is checked after each transfer, so the sixth attempt returns -1 even
				// if it succeeded; in effect only five attempts count.
				return ret;
			} else {
				iTimeOut--;
			}
		}

		byte[] byPower = new byte[1];
		byte[] byType = new byte[1];
		byType[0] = (byte) 0xFF;

		/* Acquire the type of the battery */
		iByteNum = 0;
		iTimeOut = 5;
		// One byte is enough; any positive count ends the loop.
		while (iByteNum < 1) {
			iByteNum = usbCon.bulkTransfer(in, byType, byType.length, 1000);
			/* For the error handling */
			if (iTimeOut <= 0) {
				return ret;
			} else {
				iTimeOut--;
			}
		}

		/* Prepare the buffer for acquiring the capacity of the battery */
		dwPos = 0;
		// Clearing the buffer keeps bytes from the first request out of the padding of the second.
		Arrays.fill(byCommand, (byte) 0);

		/* Obtain the battery capacity */
		byCommand[dwPos++] = 0x1B;
		byCommand[dwPos++] = 0x7E;
		byCommand[dwPos++] = 0x65;
		byCommand[dwPos++] = 0x50;
		byCommand[dwPos++] = 0x04; /* the Byte to send */
		byCommand[dwPos++] = 0x04; /* the high order byte to send */

		/*
		 * Write the command
		 */
		iByteNum = 0;
		iTimeOut = 5;
		while (iByteNum < byCommand.length) {
			iByteNum = usbCon.bulkTransfer(out, byCommand, byCommand.length,
					1000);
			/* For the error handling */
			if (iTimeOut <= 0) {
				return ret;
			} else {
				iTimeOut--;
			}
		}
		/* Acquire the capacity of the battery */
		iByteNum = 0;
		iTimeOut = 5;
		while (iByteNum < 1) {
			// The same five-attempt limit applies, so a silent device fails after about five
			// seconds.
			iByteNum = usbCon.bulkTransfer(in, byPower, byPower.length, 1000);
			/* For the error handling */
			if (iTimeOut <= 0) {
				return ret;
			} else {
				iTimeOut--;
			}
		}

		/*
		 * Judge the capacity of the battery
		 */
		if (byType[0] == 0x00) {
			/* No battery in the printer */
			ret = 0;
		} else if ((byType[0] == 0x01) && ((byPower[0] & 0xFF) >= 0x97)) {
			/* Use the battery */

			/* Capacity of the battery is enough */
			ret = 3;
		} else if ((byType[0] == 0x01) && ((byPower[0] & 0xFF) >= 0x84)) {
			/* Use the battery */

			/* Capacity of the battery is half */
			ret = 2;
		} else if ((byType[0] == 0x01) && ((byPower[0] & 0xFF) < 0x84)) {
			/* Use the battery */

			/* Capacity of the battery is empty */
			ret = 1;
		} else if ((byType[0] == 0x02) && (byPower[0] >= (byte) 0x74)) {
			/* Use the battery */

			/* Capacity of the battery is enough */
			ret = 3;
		} else if ((byType[0] == 0x02) && (byPower[0] >= (byte) 0x6B)) {
			/* Use the battery */

			/* Capacity of the battery is half */
			ret = 2;
		} else if ((byType[0] == 0x02) && (byPower[0] < (byte) 0x6B)) {
			/* Use the battery */

			/* Capacity of the battery is empty */
			ret = 1;
		}

		// The byte comparisons described for the stream version apply here too.
		return ret;
	}

	/**
	 * Bytes 0 to 2 must match the fixed reply header, and bytes 3 and 4 must match the value
	 * expected for mModelName.
	 */
	private PrinterInfo.ErrorCode checkPrinter(){
		PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;
		/* Verify the product ID of the sent data. */
		if (mStatus[0] != (byte) 0x80 || mStatus[1] != (byte) 0x20
				|| mStatus[2] != (byte) 0x42) {
			// Not a Brother printer reply
			error = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		} else {
			/*
			 * Verify the product ID specified by user is product ID of printer
			 */
			switch (mModelName) {
			case PJ_622:
				if (mStatus[3] != (byte) 0x36 || mStatus[4] != (byte) 0x31) {
					// Model Id does not match
					error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				}
				break;
			case PJ_623:
				if (mStatus[3] != (byte) 0x36 || mStatus[4] != (byte) 0x32) {
					// Model Id does not match
					error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				}
				break;
			case PJ_662:
				if (mStatus[3] != (byte) 0x36 || mStatus[4] != (byte) 0x33) {
					// Model Id does not match
					error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				}
				break;
			case PJ_663:
				if (mStatus[3] != (byte) 0x36 || mStatus[4] != (byte) 0x34) {
					// Model Id does not match
					error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				}
				break;
			// Any model other than the four PJ cases is rejected, even if the header matches.
			default:
				// Model not handled by this status class
				error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
				break;
			}
			return error;
		}
		// Reached only when the header does not match; the matched-header path returns inside the
		// else block.
		return PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
	}

	/**
	 * Only byte 11 is checked here; zero means the roll is empty.
	 */
	private PrinterInfo.ErrorCode checkPaper(){
		PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;

		/* Paper End sensor */
		if (mStatus[11] == 0x00) {
			/* no paper in roll */
			error = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
		}
		return error;
	}
	@Override
	public ProcessStatus checkStatus() {
		// A new Parameter is made on every call, so no flag from an earlier reply carries over.
		printerParam = new Parameter();
		// Initialize the Flag
		printerParam.setMode9(false);

		// Mode
		if (mStatus[15] == 0x01) {
			// Mode9 is set only when byte 15 is exactly 0x01; any other value leaves it false.
			printerParam.setMode9(true);
		}
		// check the phase tyoe
		switch (mStatus[18]) {
		// receive phase
		case 0x00:
			/* check the printer is cority */
			mError=checkPrinter();
			// The printer identity is checked before paper, so a wrong model is reported even if
			// the paper is also empty.
			if( mError != PrinterInfo.ErrorCode.ERROR_NONE ){
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}
			
			/* check the paper is cority */
			mError=checkPaper();
			if( mError != PrinterInfo.ErrorCode.ERROR_NONE ){
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}
			// Prints the data that has been received
			return ProcessStatus.PROCESS_REPLY_OK;

		// Byte 19 must be 0 or 1; any other value is treated as a communication error.
		case 0x06:
			if (mStatus[19] == 0x00) {
				return ProcessStatus.PROCESS_REPLY_EDIT;
			} else if (mStatus[19] == 0x01) {
				return ProcessStatus.PROCESS_REPLY_NORMAL;
			}else{
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}
			
			// process the printing
		case 0x01:
			return ProcessStatus.PROCESS_PRINT_COMPLETE;
			
		// Process ERROR
		case 0x02:
			// check the error type
			if (mStatus[8] == 0x02) { /* Paper end sensor */
				mError = PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY;
			} else if (mStatus[8] == 0x08) {
				mError = PrinterInfo.ErrorCode.ERROR_BATTERY_EMPTY;
			} else {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return ProcessStatus.PROCESS_ERROR_OCCURED;

		// Process Cooling
		case 0x05:
			// Byte 22 gives the cooling state: 0x03 reports overheat, 0x04 ends cooling with
			// mError cleared, and any other value is an error.
			if (mStatus[22] == 0x03) {
				mError = PrinterInfo.ErrorCode.ERROR_OVERHEAT;
				// the printer is recovering from overheat
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			} else if (mStatus[22] == 0x04) {
				mError = PrinterInfo.ErrorCode.ERROR_NONE;
				return ProcessStatus.PROCESS_COOLING_END;
			}
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return ProcessStatus.PROCESS_ERROR_OCCURED;
		// Unknown phase values fail with a communication error instead of being ignored.
		default:
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return ProcessStatus.PROCESS_ERROR_OCCURED;
		}
	}
}
