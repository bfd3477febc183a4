/*
 * Runs one printer job over an input and output byte stream held in fields, choosing its path from
 * mDataType: bitmap or file data is rendered by the model object, PRN files and raw command bytes
 * are sent as they are, and template and Bluetooth-setting work goes to separate routines.
 * process() picks between template transfer, listing or removal, the Bluetooth update hook and the
 * subclass's printStart(). Every read runs on a helper thread while the caller polls in 100 ms
 * steps; the two share the mIsRead and mReadSucceed flags, and closing mInStream is how a stuck
 * read is ended. Progress goes out as handler messages, and failures go into mError, which most
 * steps only set while it still holds ERROR_NONE. createPrinterModel has to run before any path
 * that uses mpModel or mpStatus.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public abstract class Communication {
	/**
	 * Selects the path in creatData, both dataTransfer methods, process and sendDataToPrinter: 0
	 * and 4 are rendered by mpModel, 1 and 2 are loaded from mFilePath by PrintData, and 3 and 5
	 * to 9 send mByteCommand as it is.
	 */
	public int mDataType;
	public String mFilePath;
	public BluetoothPreference btPre = null;
	public int mPDFPageNum = 1;
	public int mMsgType;
	public PrinterModel mpModel;
	public Status mpStatus;
	public InputStream mInStream;
	public OutputStream mOutStream;
	/**
	 * Raw bytes for the command data types; most helpers replace the whole list through
	 * addByteCommand just before calling writeData.
	 */
	public ArrayList<Byte> mByteCommand = new ArrayList<Byte>();
	public Parameter mPrinterParam;
	public List<Integer> keys;
	public List<TemplateInfo> tmplList;
	public boolean mIsGetStatus;
	public Bitmap mBitmap;
	public Handler mHandler;
	public PrinterInfo.ErrorCode mError;
	/**
	 * True while a read thread is still working and false once it has finished; the polling loops
	 * use this to tell when to collect the result.
	 */
	public boolean mIsRead;
	/**
	 * Result of the last read thread, read by the poller only after mIsRead has gone false.
	 */
	public boolean mReadSucceed;
	public boolean mIsThreadEnd;
	ReadThread mReadStatus;
	/**
	 * Reset to 0 for each template file; the chunk loop in templateTransfer only ends when this
	 * reaches the file's data size or a step fails, so sendTemplate overrides have to advance it.
	 */
	int templateSendSize = 0;
	boolean mIsMultiPrint = false;
	boolean mIsConnected = false;
	boolean mIsCancel = false;
	/**
	 * Set by statusRequest so that the next ReadThread also parses the status and asks for the
	 * battery level; ReadThread clears it again.
	 */
	boolean mCanReadBattery = false;
	/**
	 * Filled by ReadThread with exactly 32 bytes, then handed to mpStatus or to a Template for
	 * parsing.
	 */
	public byte[] mStatusData32 = new byte[32];
	Template template;
	/**
	 * Stays -1 until a status read that follows statusRequest stores a level here.
	 */
	public int mBattery = -1;

	public abstract void startCommunication();

	public abstract void cancel();
	
	/**
	 * Only data types 0 and 4 need rendering; every other type returns true at once without
	 * sending any message.
	 */
	public boolean creatData() {
		boolean bRet = true;
		int iRet;
	
		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return false;
		}
	
		if (mDataType == 0
				|| mDataType == 4) {
			// Worked out before the start message, so the halftone setting is read even when
			// rendering later fails.
			int dithering_mode = getDitheringModeInt();
	
			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);
			iRet = 0;
	
			if (mDataType == 0) {
				iRet = mpModel.createPrnData(mBitmap, dithering_mode);
			} else if (mDataType == 4) {
				iRet = mpModel.createPrnData(mFilePath, Printer.byteFilePath,
						dithering_mode, mPDFPageNum);
			}
	
			// Return codes 1 and 4 and any unlisted non-zero code all become out-of-memory; for
			// example, a result of 7 falls to the default branch and sets ERROR_OUT_OF_MEMORY,
			// while 0 leaves bRet true.
			switch (iRet) {
			case 2:
				mError = PrinterInfo.ErrorCode.ERROR_SET_OVER_MARGIN;
				bRet = false;
				break;
			case 1:
				mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				bRet = false;
				break;
			case 3:
				mError = PrinterInfo.ErrorCode.ERROR_NO_SD_CARD;
				bRet = false;
				break;
			case 4:
				mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				bRet = false;
				break;
			case 5:
				mError = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
				bRet = false;
				break;
			case 6:
				mError = PrinterInfo.ErrorCode.ERROR_WRONG_CUSTOM_INFO;
				bRet = false;
				break;
			default:
				if (iRet != 0) {
					mError = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
					bRet = false;
				}
			}
			// Sent after the switch, so listeners get the end message whether rendering succeeded
			// or failed.
			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);
		}
		return bRet;
	}

	/**
	 * Gives 1 for pattern dithering, 2 for error diffusion and 0 for any other halftone setting;
	 * this number is passed straight to createPrnData.
	 */
	public int getDitheringModeInt() {
		switch (mPrinterParam.getHalftone()) {
		case PATTERNDITHER:
			return 1;
		case ERRORDIFFUSION:
			return 2;
		}
		return 0;
	}

	/**
	 * Works like dataTransfer() but passes copy on to flushBuffer for data types 0, 1 and 4.
	 * sendDataToPrinter supplies the number of copies already sent, so with three copies the calls
	 * are dataTransfer(0), dataTransfer(1) and dataTransfer(2). Types 2, 3 and 5 to 9 ignore it.
	 */
	public boolean dataTransfer(int copy) {
		boolean bRet = false;

		if (mDataType == 0) { // for bitmap
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			bRet = mpModel.getPrintData().flushBuffer(mOutStream,
					mpModel.getWriteSize(), copy, mpModel);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 1) { // for RAW(PRN FILE)
			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);

			PrintData printData = new PrintData();
			// A file that cannot be loaded returns false here, after the create-start message but
			// before any end message.
			if (printData.createPrnData(mFilePath) == null) return false;

			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);

			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			bRet = printData.flushBuffer(mOutStream, printData.buffer.length,
					copy, mpModel);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 3) { // for byte-command
			PrintData printData = new PrintData(mByteCommand);

			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 5
				|| mDataType == 6
				|| mDataType == 7
				|| mDataType == 8
				|| mDataType == 9) {
			// Command data types 5 to 9 are written without any send start or end messages of
			// their own.
			PrintData printData = new PrintData(mByteCommand);
			bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
		} else if (mDataType == 4) { // for file data
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			bRet = mpModel.getPrintData().flushBuffer(mOutStream,
					mpModel.getWriteSize(), copy, mpModel);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 2) {
			PrintData printData = new PrintData();
			if (printData.createPrnData(mFilePath) == null) return false;
			bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
		}

		return bRet;
	}
	abstract boolean printStart();
	/**
	 * Types 2, 5 and 8 are template operations, 6 and 7 go to the Bluetooth setting hook (which
	 * returns false unless a subclass overrides it), and every other type prints through
	 * printStart().
	 */
	protected boolean process() {
		boolean bRet = false;

		if (mDataType == 2
				|| mDataType == 5
				|| mDataType == 8) {
			bRet = transferStart();

		} else if (mDataType == 6 || mDataType == 7) {
			bRet = updateBleutoothSettingStart();
		} else {
			bRet = printStart();
		}
		return bRet;
	}

	/**
	 * Same dispatch as dataTransfer(int), but the rendered buffer is flushed as a whole, with no
	 * copy index.
	 */
	public boolean dataTransfer() {
		boolean bRet = false;

		if (mDataType == 0) { // for bitmap
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			bRet = mpModel.getPrintData().flushBuffer(mOutStream,
					mpModel.getWriteSize());
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 1) { // for RAW(PRN FILE)
			sendMessage(PrinterInfo.Msg.MESSAGE_START_CREATE_DATA);

			PrintData printData = new PrintData();
			if (printData.createPrnData(mFilePath) == null) return false;

			sendMessage(PrinterInfo.Msg.MESSAGE_END_CREATE_DATA);

			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 3) { // for byte-command
			PrintData printData = new PrintData(mByteCommand);

			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 5
				|| mDataType == 6
				|| mDataType == 7
				|| mDataType == 8
				|| mDataType == 9) {
			PrintData printData = new PrintData(mByteCommand);
			bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
		} else if (mDataType == 4) { // for file data
			sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_DATA);
			bRet = mpModel.getPrintData().flushBuffer(mOutStream,
					mpModel.getWriteSize());
			sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_DATA);
		} else if (mDataType == 2) {
			PrintData printData = new PrintData();
			if (printData.createPrnData(mFilePath) == null) return false;
			bRet = printData.flushBuffer(mOutStream, printData.buffer.length);
		}

		return bRet;
	}

	/**
	 * Sends one copy on each pass and counts copy down to zero. With the copy-aware path, copies=3
	 * sends with indexes 0, 1 and 2. After each copy, for models where statusRequestCheck allows
	 * it, the method waits on status replies before going on. The final message is chosen from
	 * mError as it stands at the end.
	 */
	public void sendDataToPrinter() {
		boolean bRet = true;
		int copy = mPrinterParam.getNumberOfCopies();

		do {
			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				break;
			}

			// The per-copy index is used only when the model has page size bytes, the port is not
			// NET and the model supports the cut option; otherwise the plain transfer repeats the
			// full buffer for each copy.
			if (mpModel.pageSizeByte == null
					|| Parameter.mPort == PrinterInfo.Port.NET
					|| !isSupportedCutOption()) {
				bRet = dataTransfer();
				if (!bRet) {
					if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
						mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					}

					break;
				}
			} else {
				bRet = dataTransfer(mPrinterParam.getNumberOfCopies() - copy);
				if (!bRet) {
					if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
						mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					}

					break;// when transfer fails
				}
			}

			// Counted down before the status wait, so a status handler that sets copy to 0 or adds
			// one to it decides whether the outer loop runs again.
			--copy;

			if (statusRequestCheck()) {
				do {
					// Waits up to 120000 ms (1200 polls of 100 ms) for each status reply, since a
					// copy may take long to print.
					bRet = readPrinterStatus(60000 * 2);
					if (!bRet) {
						if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
							mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
						}

						// Setting copy to 0 as well as breaking stops the outer loop, so no
						// further copies are sent after a failed status read.
						copy = 0;
						break;// when status response fails
					}

					mpStatus.setStatusData(mStatusData32);
					Status.ProcessStatus process = mpStatus.checkStatus();
					// mError is replaced by every parsed status, so the last reply read decides
					// whether completion or error is reported.
					mError = mpStatus.getError();

					if (process == Status.ProcessStatus.PROCESS_COOLING_START) {// when cooling starts
						sendMessage(PrinterInfo.Msg.MESSAGE_START_COOLING);
					}

					if (process == Status.ProcessStatus.PROCESS_COOLING_END) {// when cooling ends
						sendMessage(PrinterInfo.Msg.MESSAGE_END_COOLING);
					}

					if (process == Status.ProcessStatus.PROCESS_WAIT_PEEL) {// waiting for the label to be peeled
						sendMessage(PrinterInfo.Msg.MESSAGE_WAIT_PEEL);
					}

					if (process == Status.ProcessStatus.PROCESS_ERROR_OCCURED) {// when some error occurs
					
						// Paper-empty on isPJ600 models is handled in place. For command data
						// types the error is cleared and the wait ends, and the outer loop goes on
						// with any remaining copies. For print data, copy goes up by one so the
						// copy is sent again, and status reading goes on until an OK or edit
						// reply.
						if (mError == PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY
								&& isPJ600()) {
							if (mDataType == 3
									|| mDataType == 6
									|| mDataType == 7
									|| mDataType == 8
									|| mDataType == 5
									|| mDataType == 9) {
								mError = PrinterInfo.ErrorCode.ERROR_NONE;
								break;
							}
							++copy;
						} else {
							copy = 0;
							break;
						}
					}

					if (process == Status.ProcessStatus.PROCESS_REPLY_OK) {// when printing ends
						break;
					} else if (process == Status.ProcessStatus.PROCESS_REPLY_EDIT) {
						break;
					}
				} while (true);
			}
		} while (copy > 0);

		if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_COMPLETE);
		} else {
			sendMessage(PrinterInfo.Msg.MESSAGE_PRINT_ERROR);
		}

		System.gc();
	}

	/**
	 * Sends the current data once, with no status read. A cancel returns true with mError set to
	 * ERROR_CANCEL, so callers have to check mError as well as the result.
	 */
	public boolean writeData() {
		boolean bRet = true;

		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return true;
		}

		bRet = dataTransfer();
		if (!bRet) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}

			return false;// when transfer fails
		}

		System.gc();
		// Success resets mError to ERROR_NONE, so it clears any earlier error that was not fatal.
		mError = PrinterInfo.ErrorCode.ERROR_NONE;
		return bRet;
	}

	/**
	 * Boxes each byte into a new list; callers assign the result to mByteCommand or append it
	 * there, and dataTransfer later sends it.
	 */
	protected ArrayList<Byte> addByteCommand(byte[] data) {
		ArrayList<Byte> buffer = new ArrayList<Byte>();

		for (byte b : data) {
			buffer.add(Byte.valueOf(b));
		}

		return buffer;
	}

	/**
	 * Starts a ReadBinaryDataThread and polls every 100 ms for up to time/100 ticks; a time of 30
	 * * 1000 gives 300 polls. When mIsRead goes false it waits for the thread to exit and returns
	 * mReadSucceed. A cancel returns true with ERROR_CANCEL set.
	 */
	public boolean readData(int readByte, byte[] readBuffer, int time) {
		ReadBinaryDataThread readBinary = new ReadBinaryDataThread(readByte,
				readBuffer);

		readBinary.start();

		for (int i = 0; i < time / 100; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			if (!mIsRead) {
				while (readBinary.isAlive()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}

				readBinary = null;

				if (mReadSucceed) {
					return true; // read data succeessfully
				} else {
					return false;
				}
			}

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return true;
			}
		}

		// On timeout the read thread is still blocked in read(); closing the stream makes that
		// read throw so the thread can end. The stream stays closed for any later reads.
		try {
			mInStream.close();
		} catch (IOException e) {
			android.util.Log.e("Brother Print SDK",
					"IOException is caught in close method. e = "
							+ e.getMessage());
		}

		while (readBinary.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				android.util.Log.e("Brother Print SDK",
						"InterruptedException is catched in sleep method.");
			}
		}

		readBinary = null;
		return false;
	}

	/**
	 * Reads exactly readByte bytes into readBuffer, looping over short reads. A read returning -1
	 * ends the read as a failure, as does an IOException (for example from the timeout close).
	 */
	public class ReadBinaryDataThread extends Thread {
		int readByte = 0;
		byte readBuffer[];

		public ReadBinaryDataThread(int readByte, byte[] readBuffer) {
			this.readByte = readByte;
			this.readBuffer = readBuffer;
		}

		@Override
		public void run() {
			int iReadByte;
			int iReadAllByte = 0;

			// A buffer that is missing or too short fails at once with an internal error, and both
			// flags are cleared so the poller stops at its next tick.
			if (readBuffer == null || readBuffer.length < readByte) {
				mReadSucceed = false;
				mIsRead = false;
				mError = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				return;
			}

			mIsRead = true;
			mReadSucceed = true;

			try {
				while (iReadAllByte < readByte) {
					iReadByte = mInStream.read(readBuffer, iReadAllByte,
							readByte - iReadAllByte);
					if (iReadByte > 0) {
						iReadAllByte += iReadByte;
					} else if (iReadByte < 0) {
						throw new IOException("end of stream");
					}
				}
			} catch (IOException ioe) {
				android.util.Log
						.e("Brother Print SDK",
								"IOException is caught in ReadBinaryDataThread. e = "
										+ ioe.getMessage());

				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}

				mReadSucceed = false;
			}

			// Waits a further second before clearing mIsRead, so the poller sees completion no
			// sooner than one second after the data arrived.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				android.util.Log
						.e("Brother Print SDK",
								"InterruptedException is catched in sleep method."
										+ ie.getMessage());
			}

			mIsRead = false;
		}
	}

	/**
	 * Picks a matching status parser and printer model for each group of enum constants. A model
	 * in no case leaves both fields as they were, and setModel is then called on whatever mpStatus
	 * already holds.
	 */
	public void createPrinterModel(PrinterInfo.Model modelName) {
		switch (modelName) {
		case MW_140BT:
		case MW_145BT:
		case MW_260:
			mpStatus = new MwStatus();
			mpModel = new PrinterMPrint();
			break;
		case PJ_522:
		case PJ_523:
		case PJ_520:
		case PJ_560:
		case PJ_562:
		case PJ_563:
		case PJ_622:
		case PJ_623:
		case PJ_662:
		case PJ_663:
			mpStatus = new PjStatus();
			mpModel = new PrinterPocketJet();
			break;
		case QL_580N:
		case QL_710W:
		case QL_720NW:
			mpStatus = new QlStatus();
			mpModel = new PrinterQL();
			break;
		case RJ_4030:
		case RJ_4040:
		case RJ_3050:
		case RJ_3150:
			mpStatus = new RjStatus();
			mpModel = new PrinterRJ();
			break;
		case PT_E550W:
		case PT_P750W:
			mpStatus = new PTStatus();
			mpModel = new PrinterPT();
			break;
		case TD_2020:
		case TD_2120N:
		case TD_2130N:
		case TD_4100N:
		case TD_4000:
			mpStatus = new TdStatus();
			mpModel = new PrinterTD();
			break;
		}

		mpStatus.setModel(modelName);
	}

	/**
	 * Does nothing without a handler; otherwise posts a Message whose what is mMsgType and whose
	 * obj is the enum constant's name as a string.
	 */
	public void sendMessage(PrinterInfo.Msg message) {
		if (mHandler == null)
			return;

		Message msg = new Message();
		msg.what = mMsgType;
		msg.obj = message.toString();

		mHandler.sendMessage(msg);
	}

	/**
	 * False only for the six constants in the first case group, so sendDataToPrinter skips reading
	 * status after each copy for those models.
	 */
	public boolean statusRequestCheck() {
		boolean bRet = false;

		switch (mPrinterParam.getModel()) {
		case PJ_522:
		case PJ_523:
		case PJ_520:
		case PJ_560:
		case PJ_562:
		case PJ_563:
			bRet = false;
			break;
		default:
			bRet = true;
			break;
		}

		return bRet;
	}

	/**
	 * True only for the listed models; sendDataToPrinter uses this to choose the copy-aware
	 * transfer.
	 */
	public boolean isSupportedCutOption() {
		boolean bRet = false;

		switch (mPrinterParam.getModel()) {
		case QL_580N:
		case QL_710W:
		case QL_720NW:
		case PT_E550W:
		case PT_P750W:
		case TD_4100N:
		case TD_4000:
			bRet = true;
			break;
		}

		return bRet;
	}

	public boolean isSupportPeeler() {
		boolean bRet = false;

		switch (mPrinterParam.getModel()) {
		case RJ_3150:
		case TD_2020:
		case TD_2120N:
		case TD_2130N:
			bRet = true;
			break;
		}

		return bRet;
	}

	/**
	 * Picks out the models whose paper-empty status sendDataToPrinter handles by resending or
	 * ignoring instead of stopping.
	 */
	public boolean isPJ600() {
		boolean bRet = false;

		switch (mPrinterParam.getModel()) {
		case PJ_622:
		case PJ_623:
		case PJ_662:
		case PJ_663:
			bRet = true;
			break;
		}
		return bRet;
	}

	/**
	 * Writes the fixed seven-byte request and flushes it; any write or flush error returns false
	 * before mCanReadBattery is set, so no battery query follows a failed request.
	 */
	public boolean statusRequest() {
		byte[] statusRequest = { 0x1b, 0x69, 0x61, 0x01, 0x1b, 0x69, 0x53 };

		sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_STATUS_REQUEST);

		try {
			mOutStream.write(statusRequest);
		} catch (IOException e) {
			android.util.Log
					.e("Brother Print SDK",
							"InterruptedException is catched in write method.");
			return false;
		}

		try {
			mOutStream.flush();
		} catch (IOException e) {
			android.util.Log
					.e("Brother Print SDK",
							"InterruptedException is catched in flush method.");
			return false;
		}

		mCanReadBattery = true;
		sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_STATUS_REQUEST);
		return true;
	}

	/**
	 * Like readData but makes its own buffer and returns it, or null on timeout, read failure,
	 * cancel or a size of zero or less. The thread's constructor sets mIsRead before start(), so
	 * the first poll cannot mistake a stale false for a finished read.
	 */
	protected byte[] readResponse(int timeout, int readSize) {
		if(readSize <= 0) {
			return null;
		}
		byte[] rev = new byte[readSize];
		ReadResposeThread readTh = new ReadResposeThread(rev, readSize);

		readTh.start();
		for (int i = 0; i < timeout / 100; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				android.util.Log
					.e("Brother Print SDK",
						"InterruptedException is catched in sleep method.");
			}

			if (!mIsRead) {
				while (readTh.isAlive()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						android.util.Log
							.e("Brother Print SDK",
								"InterruptedException is catched in sleep method.");
					}
				}

				readTh = null;

				if (mReadSucceed) {
					return rev; // read data succeessfully
				} else {
					return null;
				}
			}

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return null;
			}
		}

		try {
			mInStream.close();
		} catch (IOException e) {
			android.util.Log
					.e("Brother Print SDK",
							"InterruptedException is catched in close method.");
		}

		while (readTh.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				android.util.Log
						.e("Brother Print SDK",
								"InterruptedException is catched in sleep method.");
			}
		}

		readTh = null;
		return null;
	}

	/**
	 * Fills rev with exactly readSize bytes, looping over short reads; end of stream or an
	 * IOException, including one caused by the timeout close, marks the read as failed.
	 */
	public class ReadResposeThread extends Thread {
		byte[] rev;
		int readSize = 0;

		public ReadResposeThread(byte[] rev, int readSize) {
			mIsRead = true;
			mReadSucceed = true;
			this.rev = rev;
			this.readSize = readSize;
		}

		@Override
		public void run() {
			int iReadByte;
			int iReadAllByte = 0;

			if (rev == null || readSize > rev.length || readSize <= 0) {
				mReadSucceed = false;
				mIsRead = false;
				return;
			}

			try {
				while (iReadAllByte < readSize) {
					iReadByte = mInStream.read(rev, iReadAllByte, readSize - iReadAllByte);
					if (iReadByte > 0) {
						iReadAllByte += iReadByte;
					} else if (iReadByte < 0) {
						throw new IOException("end of stream");
					}
				}
			} catch (IOException ioe) {
				android.util.Log
						.e("Brother Print SDK",
								"IOException is catched in read method.");

				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				mReadSucceed = false;
			}

			// Holds mIsRead true for one more second, so readResponse returns no sooner than that
			// after the data arrives.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				android.util.Log
						.e("Brother Print SDK",
								"InterruptedException is catched in sleep method.");
			}

			mIsRead = false;
		}
	}
	/**
	 * Fills mStatusData32 through a ReadThread within time ms, polled every 100 ms; 5000 gives 50
	 * polls. Returns mReadSucceed once the thread is done, false on timeout, and true with
	 * ERROR_CANCEL on cancel, so callers that parse the buffer need to look at mError too.
	 */
	public boolean readPrinterStatus(int time) {
		mReadStatus = new ReadThread();
		mReadStatus.start();

		for (int i = 0; i < time / 100; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			if (!mIsRead) {
				while (mReadStatus.isAlive()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}

				mReadStatus = null;

				if (mReadSucceed) {
					return true; // read data succeessfully
				} else {
					return false;
				}
			}

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return true;
			}
		}

		// Closing the stream forces the blocked status read to fail; an error while closing also
		// counts as a communication error.
		try {
			mInStream.close();
		} catch (IOException e) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
		}

		while (mReadStatus.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				android.util.Log
						.e("Brother Print SDK",
								"InterruptedException is catched in sleep method.");
			}
		}

		mReadStatus = null;
		return false;
	}

	/**
	 * Reads exactly 32 status bytes into the shared buffer and posts start and end messages around
	 * the read. After a statusRequest it also parses the status and fetches the battery level,
	 * which may use both streams.
	 */
	public class ReadThread extends Thread {
		@Override
		public void run() {
			int iReadByte;
			int iReadAllByte = 0;

			mIsRead = true;
			mReadSucceed = true;

			sendMessage(PrinterInfo.Msg.MESSAGE_START_READ_PRINTER_STATUS);

			try {
				while (iReadAllByte < mStatusData32.length) {
					iReadByte = mInStream.read(mStatusData32, iReadAllByte,
							mStatusData32.length - iReadAllByte);
					if (iReadByte > 0) {
						iReadAllByte += iReadByte;
					} else if (iReadByte < 0) {
						throw new IOException("end of stream");
					}
				}

				if (mCanReadBattery) {
					mpStatus.setStatusData(mStatusData32);
					mpStatus.checkStatus();
					mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);
					mError = mpStatus.getError();
					mCanReadBattery = false;
				}

			} catch (IOException ioe) {
				android.util.Log
						.e("Brother Print SDK",
								"IOException is catched in read method.");
				mReadSucceed = false;

				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				android.util.Log
						.e("Brother Print SDK",
								"InterruptedException is catched in sleep method.");
			}

			sendMessage(PrinterInfo.Msg.MESSAGE_END_READ_PRINTER_STATUS);

			mIsRead = false;
		}
	}

	/**
	 * Sleeps for msec; an interruption is handled as a request to cancel the job by calling
	 * cancel().
	 */
	public void wait(int msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			android.util.Log
					.e("Brother Print SDK",
							"InterruptedException is catched in wait method.");
			cancel();
		}
	}

	/**
	 * Uses whatever status mpStatus already holds, and returns at once unless it shows paper or
	 * feed/cassette empty. Otherwise it asks for status again up to 10 times, each round allowing
	 * up to 5 s for the reply and then waiting 1 s, until an OK reply, a failed request, a cancel
	 * or the tenth retry. mError keeps the last status error.
	 */
	public void waitForPaper() {
		Status.ProcessStatus process;
		int retry = 0;

		process = mpStatus.checkStatus();
		mError = mpStatus.getError();

		if (mError != PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY
				&& mError != PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY) {
			return;
		}

		while (true) {
			sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);

			if (!statusRequest() || !readPrinterStatus(5000)) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}

				break;
			}

			mpStatus.setStatusData(mStatusData32);
			process = mpStatus.checkStatus();

			if (process == Status.ProcessStatus.PROCESS_REPLY_OK) {
				mError = mpStatus.getError();
				break;
			}

			mError = mpStatus.getError();

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				break;
			}

			wait(1000);

			++retry;

			if (retry == 10) {
				break;
			}
		}
	}

	/**
	 * Asks for status first, with no prior check, and returns true only on an OK reply. Any error
	 * other than paper or feed/cassette empty returns false at once; those two are retried up to
	 * 20 times about one second apart, and then false is returned.
	 */
	public boolean waitForPaperPrinting() {
		Status.ProcessStatus process;
		int retry = 0;

		while (true) {
			if (!statusRequest()) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				break;
			}

			if (!readPrinterStatus(5000)) {
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				break;
			}

			mpStatus.setStatusData(mStatusData32);
			process = mpStatus.checkStatus();
			mError = mpStatus.getError();

			if (process == Status.ProcessStatus.PROCESS_REPLY_OK) {
				return true;
			} else {
				if (mError != PrinterInfo.ErrorCode.ERROR_PAPER_EMPTY
						&& mError != PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY) {
					return false;
				}
			}

			sendMessage(PrinterInfo.Msg.MESSAGE_PAPER_EMPTY);
			wait(1000);

			if (mIsCancel) {
				mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
				return false;
			}

			++retry;

			if (retry == 20) {
				break;
			}
		}
		return false;
	}

	/**
	 * Hooks that do nothing and report success here; subclasses that support template transfer
	 * override them to send the real commands.
	 */
	protected boolean transferSendCheck() {
		return true;
	}

	protected boolean templateInitCmd() {
		boolean bRet = true;
		try {
			mOutStream.write(Template.INIT_COMMAND, 0,
					Template.INIT_COMMAND.length);
			mOutStream.flush();
		} catch (IOException e) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			bRet = false;
		}
		return bRet;
	}

	protected boolean changePTouchTemplateMode() {
		boolean bRet = true;
		try {
			mOutStream.write(Template.P_TOUCH_TEMPLATE_MODE, 0,
					Template.P_TOUCH_TEMPLATE_MODE.length);
			mOutStream.flush();
		} catch (IOException e) {
			android.util.Log
					.e("Brother Print SDK",
							"IOException is caught in changePTouchTemplateMode. "
									+ e.getMessage());
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			bRet = false;
		}
		return bRet;
	}

	protected boolean changeTransferMode() {
		return true;
	}

	protected boolean templateFileStatusCmd() {
		return true;
	}

	protected boolean sendTemplateHeader() {
		return true;
	}

	protected boolean sendTemplate(int templateDataSize) {
		return true;
	}

	protected boolean closeConnection() {
		return true;
	}

	/**
	 * Results of the init and file status commands are not checked; the status read that follows
	 * decides. The archive at mFilePath is unzipped, then each file is opened, its header sent and
	 * checked, and its data sent in chunks, reading status (up to 60 s) after every chunk. The
	 * first failure stops all remaining files.
	 */
	protected boolean templateTransfer() {
		boolean bRet = true;
		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return false;
		}

		templateInitCmd();
		templateFileStatusCmd();

		bRet = readPrinterStatus(10000);
		if (bRet) {
			template.setStatusData(mStatusData32);

			if (template.unzipFile(mFilePath)) {
				for (int i = 0; i < template.pd3FileList.size(); i++) {
					bRet = template.fileOpen(template.pd3FileList.get(i));
					if (bRet) {
						bRet = sendTemplateHeader();
					}
					if (bRet) {
						bRet = readPrinterStatus(10000);
					}
					if (bRet) {
						template.setStatusData(mStatusData32);
						bRet = template.checkTrans();
						if (bRet) {
							int templateDataSize = template.getDataSize();
							templateSendSize = 0;
							while (templateSendSize < templateDataSize) {
								bRet = sendTemplate(templateDataSize);
								if (bRet) {
									bRet = readPrinterStatus(60 * 1000);
								}
								if (!bRet) {
									break;
								}
								template.setStatusData(mStatusData32);
								bRet = template.checkTrans();
								if (!bRet) {
									break;
								}
							}
						}
					}
					if (!bRet) {
						break;
					}
				}
			}
		}

		// mError is set here only when the template has no error of its own; transferStart later
		// copies the template's error into mError.
		if (!bRet && template.getError() == PrinterInfo.ErrorCode.ERROR_NONE) {
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
		}
		return bRet;
	}

	/**
	 * Makes a new Template for each call and always calls closeConnection afterwards. The result
	 * of the operation is not used; success is judged only from mError, which takes the template's
	 * error when no error is set yet.
	 */
	protected boolean transferStart() {
		boolean bRet = false;

		template = new Template();

		if (transferSendCheck()) {
			if (mDataType == 2) {
				sendMessage(PrinterInfo.Msg.MESSAGE_START_SEND_TEMPLATE);
				templateTransfer();
				sendMessage(PrinterInfo.Msg.MESSAGE_END_SEND_TEMPLATE);

			} else if (mDataType == 5) {
				sendMessage(PrinterInfo.Msg.MESSAGE_START_GET_TEMPLATE_LIST);
				getTemplateInfoList();
				sendMessage(PrinterInfo.Msg.MESSAGE_END_GET_TEMPLATE_LIST);
			} else if (mDataType == 8) {
				sendMessage(PrinterInfo.Msg.MESSAGE_START_REMOVE_TEMPLATE_LIST);
				removeTemplate();
				sendMessage(PrinterInfo.Msg.MESSAGE_END_REMOVE_TEMPLATE_LIST);
			}
		}
		closeConnection();

		if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			mError = template.getError();
		}

		if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			bRet = true;
		} else {
			bRet = false;
		}
		return bRet;
	}

	protected boolean updateBleutoothSettingStart() {
		return false;
	}

	/**
	 * Sends command and reads exactly revSize bytes within 30 s. writeData only sends mByteCommand
	 * when mDataType is 3 or 5 to 9. A revSize of 0 sends the command and returns null with no
	 * error set, so null does not always mean failure.
	 */
	protected byte[] responseFromPrinter(byte[] command, int revSize) {
		if (command == null || revSize < 0) {
			mError = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			return null;
		}

		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;
		}

		mByteCommand = addByteCommand(command);
		if (!writeData()) {
			return null;
		}
		if (revSize == 0) {
			return null;
		}
		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;
		}

		byte[] rev = new byte[revSize];
		if (!readData(revSize, rev, 30 * 1000)) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return null;
		}

		return rev;
	}

	/**
	 * Runs only for the one model it checks. The version reply is decoded as Shift_JIS, and true
	 * is returned when it contains "1.00"; any other model, an empty reply or another version
	 * gives false.
	 */
	protected boolean needBluetoothAuthChange() {
		if (Parameter.mPrinter == PrinterInfo.Model.MW_145BT) {
			Bluetooth_21 bt21 = new Bluetooth_21();
			Bluetooth_21.ResponseCommand rev = bt21.createGetVersionCommand();
			byte[] revData = responseFromPrinter(rev.resCommand, rev.resSize);

			if (revData == null) {
				return false;
			}

			String text = "";
			try {
				text = new String(revData, "Shift_JIS");
			} catch (UnsupportedEncodingException e) {
				android.util.Log
						.e("Brother Print SDK",
								"UnsupportedEncodingException is caught in ResponseCommand class. "
										+ e.getMessage());
				if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
					mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				return false;
			}
			if (text.indexOf("1.00") > -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For each of the two settings, a requested NOCHANGE is copied without asking the printer;
	 * otherwise the printer is asked and the last byte of its reply is decoded, so a reply of
	 * resSize 5 is read from index 4. Cancel or a failed query returns null.
	 */
	protected BluetoothPreference getBluetoothSettingFromPrinter(
			Bluetooth_21 bt21, BluetoothPreference preBt) {
		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;
		}

		BluetoothPreference pre = new BluetoothPreference();

		if (preBt != null
				&& preBt.enableSsp == BluetoothPreference.SSP.NOCHANGE) {
			pre.enableSsp = preBt.enableSsp;
		} else {
			Bluetooth_21.ResponseCommand rev = bt21
					.createResponseEnabelSspCommand();
			byte[] revData = responseFromPrinter(rev.resCommand, rev.resSize);

			if (revData == null) {
				return null;
			}

			pre.enableSsp = BluetoothPreference.SSP.getSsp(revData[rev.resSize - 1]);
		}

		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;
		}

		if (preBt != null
				&& preBt.powerMode == BluetoothPreference.PowerSaveMode.NOCHANGE) {
			pre.powerMode = preBt.powerMode;
		} else {
			Bluetooth_21.ResponseCommand rev = bt21
					.createResponsePowerSaveModeCommand();
			byte[] revData = responseFromPrinter(rev.resCommand, rev.resSize);

			if (revData == null) {
				return null;
			}

			pre.powerMode = BluetoothPreference.PowerSaveMode
					.getPowerSaveMode(revData[rev.resSize - 1]);
		}
		return pre;
	}

	/**
	 * Returns true without contacting the printer when both requested settings are NOCHANGE, and
	 * also when createSettingChangeCommand gives no command. Otherwise it sends the change, waits
	 * 6000 ms on USB or 3000 ms on other ports, and reports success from mError.
	 */
	protected boolean updatePrinterBluetoothSetting(Bluetooth_21 bt21) {

		if (btPre.enableSsp == BluetoothPreference.SSP.NOCHANGE && btPre.powerMode == BluetoothPreference.PowerSaveMode.NOCHANGE) {
			return true;
		}
		boolean bRet = false;
		byte[] revCommand = null;
		boolean isNeedAuthChange = needBluetoothAuthChange();

		if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
			return bRet;
		}

		BluetoothPreference pre = getBluetoothSettingFromPrinter(bt21, btPre);

		if (pre == null) {
			return bRet;
		}

		revCommand = bt21.createSettingChangeCommand(btPre, pre,
				isNeedAuthChange);
		if (revCommand == null) {
			return true;
		}

		mByteCommand = addByteCommand(revCommand);

		if (!writeData()) {
			return bRet;
		}

		if (Parameter.mPort == PrinterInfo.Port.USB) {
			wait(6000);
		} else {
			wait(3000);
		}

		bRet = (mError == PrinterInfo.ErrorCode.ERROR_NONE);
		return bRet;
	}

	protected boolean firmVersionCmd() {
		return true;
	}

	/**
	 * Switches to template mode, initialises, checks status, then sends the list command. The
	 * reply starts with a two-byte little-endian count: bytes 3 and 1 give 3 + 1 * 256 = 259. One
	 * 64-byte header follows for each template. A count of 0 sets ERROR_TEMPLATE_NOT_EXIST and
	 * returns an empty map.
	 */
	protected SparseArray<byte[]> getTemplateList() {
		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return null;
		}

		boolean bRet = changePTouchTemplateMode();
		if (!bRet) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return null;
		}

		if (!templateInitCmd()) {
			return null;
		}

		if (!checkStatusInPTouchTemplateMode()) {
			return null;
		}

		byte[] command = template.getTemplateListCommand();
		mByteCommand = addByteCommand(command);

		if (!writeData()) {
			return null;
		}

		byte[] headerNo = new byte[2];
		if (!readData(headerNo.length, headerNo, 30 * 1000)) {
			return null;
		}

		SparseArray<byte[]> map = new SparseArray<byte[]>();
		int mHeaderNo = (headerNo[0] & 0xff) + (headerNo[1] & 0xff) * 256;
		if (mHeaderNo == 0) {
			mError = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_EXIST;
		} else if (mHeaderNo < 0) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return null;
		} else {
			for (int i = 0; i < mHeaderNo; i++) {
				if (mIsCancel) {
					mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
					return null;
				}
				int maxSize = 64;
				byte[] recvAll = new byte[maxSize];
				if (!readData(recvAll.length, recvAll, 60000)) {
					return null;
				}

				// Headers that fail the check without setting an error are skipped. Headers with
				// the same registration key overwrite one another, since SparseArray.put replaces
				// the existing value.
				if (checkTempalteHeaderInfo(recvAll)) {
					int key = TemplateHeader.REGISTRATION.getValue(recvAll);
					map.put(key, recvAll);
				} else if (mError != PrinterInfo.ErrorCode.ERROR_NONE) {
					return null;
				}
			}
		}
		return map;
	}

	/**
	 * A wrong mark (not 144) or data type (not 256) just returns false with no error, so
	 * getTemplateList skips that header. A bad length or a negative key also sets a communication
	 * error, which ends the listing.
	 */
	protected boolean checkTempalteHeaderInfo(byte[] recvAll) {
		int fileHeader = TemplateHeader.FILE_HEADER_MARK.getValue(recvAll);
		if (fileHeader != 144) {
			return false;
		}

		int dataKind = TemplateHeader.DATA_TYPE.getValue(recvAll);
		if (dataKind != 256) {
			return false;
		}

		if (recvAll.length != 128 && recvAll.length != 64) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		int key = TemplateHeader.REGISTRATION.getValue(recvAll);
		if (key < 0) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		return true;
	}

	/**
	 * fileSize is the data size plus the header size, both read from the stored header; any text
	 * decoding failure drops the whole list and returns null.
	 */
	protected List<TemplateInfo> convertToTemplateInfo(
			SparseArray<byte[]> map) {
		List<TemplateInfo> list = new ArrayList<TemplateInfo>();
		int key;
		try {
			for (int i = 0; i < map.size(); i++) {
				key = map.keyAt(i);
				TemplateInfo info = new TemplateInfo();
				info.key = key;
				info.fileSize = TemplateHeader.DATA_SZIE.getValue(map.get(key))
						+ TemplateHeader.FILE_HEADER_SIZE.getValue(map
								.get(key));
				info.checksum = TemplateHeader.CHECKSUM.getValue(map.get(key));
				info.modifiedDate = TemplateHeader.REFIX.getDate(map.get(key));
				info.fileName = TemplateHeader.NAME.getText(map.get(key));
				list.add(info);
			}
		} catch (UnsupportedEncodingException e) {
			android.util.Log
					.e("Brother Print SDK",
							"UnsupportedEncodingException is caught in convertToTemplateInfo class. e ="
									+ e.getMessage());
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return null;
		}
		return list;
	}

	/**
	 * header[1] is overwritten with the header length (64 or 128) before the header is appended to
	 * the remove command. This changes the array stored in the map that was passed in. The printer
	 * then has up to 120000 ms to confirm with a status reply.
	 */
	protected boolean removeTemplateInPrinter(byte[] header) {
		if (header == null || header.length <= 0) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}
		templateInitCmd();
		mByteCommand.clear();
		mByteCommand = addByteCommand(template.getRemoveCommand());
		if (header.length == 64) {
			header[1] = 64;
		} else if (header.length == 128) {
			header[1] = (byte) 128;
		} else {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}
		mByteCommand.addAll(addByteCommand(header));
		if (!writeData()) {
			return false;
		}
		if (!readPrinterStatus(120000)) {
			if (mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		return true;
	}

	/**
	 * Removes every key in keys that the printer lists and skips keys it does not have. It then
	 * lists again and treats any requested key that is still present as a communication error. If
	 * either listing finds no templates at all, mError holds the not-exist code and tmplList is
	 * left unchanged.
	 */
	protected void removeTemplate() {
		SparseArray<byte[]> list;
		byte[] data;
		list = getTemplateList();
		if (list != null && mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			for (int i : keys) {
				if (mIsCancel) {
					mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
					return;
				}
				data = list.get(i);
				if (data != null) {
					if (!removeTemplateInPrinter(data)) {
						return;
					}
				}
			}
			list = getTemplateList();
			if (list != null && mError == PrinterInfo.ErrorCode.ERROR_NONE) {
				for (int i : keys) {
					if (mIsCancel) {
						mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
						return;
					}
					data = list.get(i);
					if (data != null) {
						mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
						return;
					}
				}
			} else {
				return;
			}
			tmplList = convertToTemplateInfo(list);
		}
	}

	/**
	 * When no templates exist, tmplList becomes an empty list, but mError keeps the not-exist
	 * code, so transferStart still returns false.
	 */
	protected void getTemplateInfoList() {
		SparseArray<byte[]> list = getTemplateList();
		if (mError == PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_EXIST) {
			tmplList = new ArrayList<TemplateInfo>();
		}

		if (mIsCancel) {
			mError = PrinterInfo.ErrorCode.ERROR_CANCEL;
			return;
		}

		if (list != null && mError == PrinterInfo.ErrorCode.ERROR_NONE) {
			tmplList = convertToTemplateInfo(list);
		}
	}

	/**
	 * A failed status parse copies the template's error into mError; a bad template header is
	 * reported as ERROR_BROTHER_PRINTER_NOT_FOUND.
	 */
	protected boolean checkStatusInPTouchTemplateMode() {
		templateFileStatusCmd();
		if (!readPrinterStatus(10000)) {
			return false;
		}
		template.setStatusData(mStatusData32);
		if (!template.checkTransStatus()) {
			mError = template.getError();
			return false;
		}
		if (!template.checkTemplateHeader()) {
			mError = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			return false;
		}
		return true;
	}

	/**
	 * Only the single model it checks is queried; every other model returns true without
	 * contacting the printer. A local Template reads the status that follows firmVersionCmd.
	 */
	protected boolean isSupportedFirmVer() {
		if (Parameter.mPrinter == PrinterInfo.Model.MW_260) {
			Template template = new Template();
			template.setStatusData(mStatusData32);
			if (firmVersionCmd() && readPrinterStatus(30000)) {
				template.setStatusData(mStatusData32);
				if (template.checkTransVersion()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Same query as isSupportedFirmVer, but tests the status with isMW260TypeA; models other than
	 * the one checked return true.
	 */
	protected boolean isMW260TypeA() {
		if (Parameter.mPrinter == PrinterInfo.Model.MW_260) {
			Template template = new Template();
			template.setStatusData(mStatusData32);
			if (firmVersionCmd() && readPrinterStatus(30000)) {
				template.setStatusData(mStatusData32);
				if (template.isMW260TypeA()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	protected boolean sendNameBatchInfo() {
		// sends the name batch info command for 60 x 87 labels on QL models
		byte[] batchInfo;
		// mDataType is switched to 9 for the write so writeData sends mByteCommand unchanged, and
		// is restored on every exit. A label 62 wide, for example, skips the send and returns
		// true.
		int tmp = mDataType;
		if ((mPrinterParam.getModel() == PrinterInfo.Model.QL_710W
				|| mPrinterParam.getModel() == PrinterInfo.Model.QL_720NW
				|| mPrinterParam.getModel() == PrinterInfo.Model.QL_580N)
				&& 
				Parameter.mLabelWidth == 60
				&& Parameter.mLabelLength == 87) {
			mDataType = 9;
			mByteCommand.clear();
			batchInfo = createNameBatchInfo();
			mByteCommand = addByteCommand(batchInfo);
			if (!writeData()) {
				mDataType = tmp;
				return false;
			}
		}
		mDataType = tmp;
		return true;
	}


	protected byte[] createNameBatchInfo() {
		// The array initializer builds a new array on each call, so callers can change the result
		// without affecting later calls.
		byte[] byteCommand = { 27, 105, 85, 119, 1, 16, 2, 60, 87, 0, 66, 24, 0, -96, 2, -48, 3, 10, 0, 0, 0, 0, 0, 0, 0, 0,
				127, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 54, 48, 109, 109, 32, 120, 32, 56, 54,
				109, 109, 0, 0, 0, 0, 0, 50, 46, 51, 34, 32, 120, 32, 51, 46, 52, 34, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		return byteCommand;
	}

}
