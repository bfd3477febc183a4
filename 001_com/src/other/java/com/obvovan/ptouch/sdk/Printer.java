/*
 * Drives label printing on Android: it holds the current settings in a Parameter, builds a
 * Communication for the chosen port, hands it one job and waits for it to finish. Each public job
 * method creates a fresh Communication with getCom, sets a data type code on it (0 bitmap, 1 raw
 * file, 2 template transfer, 3 byte command list, 4 PDF), starts it, then polls mIsThreadEnd once
 * a second. The error, status bytes and battery level are then copied into a PrinterStatus, and
 * the settings are written to printer.txt under external storage. Template jobs are built in
 * steps: startPTTPrint resets the byteCommand buffer, the replaceText methods append to it, and
 * flushPTTPrint sends it. printerParam is only assigned in setPrinterInfo and in getPrinterInfo's
 * reload, so one of them must run before any job method.
 */
package com.obvovan.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;

import com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB;
import com.obvovan.ptouch.sdk.PrinterInfo.Align;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Halftone;
import com.obvovan.ptouch.sdk.PrinterInfo.Margin;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.Orientation;
import com.obvovan.ptouch.sdk.PrinterInfo.PaperSize;
import com.obvovan.ptouch.sdk.PrinterInfo.PjFeedMode;
import com.obvovan.ptouch.sdk.PrinterInfo.Port;
import com.obvovan.ptouch.sdk.PrinterInfo.PrintMode;
import com.obvovan.ptouch.sdk.PrinterInfo.VAlign;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import jp.co.obvovan.adev.devicefinder.lib.DevSet;
import jp.co.obvovan.adev.devicefinder.lib.DeviceFinder;

/**
 * Instances are not shared between threads by anything here, and every job method blocks its
 * caller until the Communication reports that it has ended.
 */
public class Printer {
	public static final String ACTION = "Brother Print SDK Service";
	/**
	 * Static and public, so the value is shared by every Printer instance; printBitmap and
	 * printPdf set it through getByteFilePath before they start communication.
	 */
	public static String byteFilePath;
	private static final String TEMP_FILE_PATH = "/com.obvovan.ptouch.sdk";
	private static final String TEMP_FILE_NAME = "/temp.dat";

	/**
	 * Replaced as a whole by setPrinterInfo and by getPrinterInfoFromFile, never edited field by
	 * field from outside, and written to disk after each finished job.
	 */
	private Parameter printerParam;
	/**
	 * Reassigned at the start of every public job method; the private helpers printBitmap,
	 * sendFile and printPdf use whatever instance their caller has just set.
	 */
	private Communication mCom;

	/**
	 * Runs a discovery and keeps only the first entry for each IP address, so results with IPs A,
	 * B, A leave A and B. Each remaining device is then queried for its model string, and only
	 * devices whose model contains modelName as a substring are returned, with serial number, node
	 * name and MAC address read by further queries.
	 */
	public NetPrinter[] getNetPrinters(String modelName) {

		ArrayList<NetPrinter> netPrinterList = new ArrayList<NetPrinter>();

		DeviceFinder finder = new DeviceFinder();
		Vector<DevSet> devSets = finder.discoverDevice();
		Vector<DevSet> uniqueDevSet = new Vector<DevSet>();

		for (int i = 0; i < devSets.size(); i++) {
			DevSet devSet = devSets.get(i);
			boolean isExist = false;
			// Linear scan of the entries kept so far, so deduplication costs grows with the square
			// of the number of discovered entries.
			for (int j = 0; j < uniqueDevSet.size(); j++) {
				DevSet set = uniqueDevSet.get(j);
				if (set.getIp().equals(devSet.getIp())) {
					isExist = true;
					break;
				}
			}
			if (isExist == false) {
				uniqueDevSet.add(devSet);
			}
		}
		for (int i = 0; i < uniqueDevSet.size(); i++) {
			DevSet devSet = uniqueDevSet.get(i);
			String ipAddress = devSet.getIp();
			String model = finder.getMibValue(ipAddress, "1.3.6.1.2.1.25.3.2.1.3.1");
			// Substring match, case sensitive: a modelName of "ABC" accepts a reported model of
			// "XYZ ABC-1" but not "xyz abc".
			if (model.indexOf(modelName) >= 0) {
				NetPrinter netPrinter = new NetPrinter();
				netPrinter.modelName = model;
				netPrinter.ipAddress = ipAddress;
				// Each getMibValue call is a separate query to the same address, so every matching
				// printer costs four lookups in total.
				netPrinter.serNo = finder.getMibValue(ipAddress, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
				netPrinter.nodeName = finder.getMibValue(ipAddress, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
				netPrinter.macAddress = finder.getMibValue(ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
				netPrinterList.add(netPrinter);
			}
		}

		return netPrinterList.toArray(new NetPrinter[0]);
	}

	/**
	 * Lists the models that accept a template transfer; transfer refuses all others with
	 * ERROR_TEMPLATE_NOT_TRANS_MODEL.
	 */
	private boolean isModelForTemplate() {
		switch (printerParam.getModel()) {
			case MW_145BT:
			case MW_260:
			case PJ_663:
			case RJ_4030:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Sends a template file to the printer as data type 2 and waits. The file check comes before
	 * the model check, so a missing file on an unsupported model reports ERROR_FILE_NOT_FOUND.
	 */
	public PrinterStatus transfer(String filepath) throws RemoteException {
		PrinterStatus result = new PrinterStatus();
		mCom = getCom();

		// Filled in before the early checks so that even an error return carries the status and
		// battery values of the fresh Communication.
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		File file = new File(filepath);
		if (!file.exists()) {
			result.errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
			return result;
		}

		if (isModelForTemplate() == false) {
			result.errorCode = ErrorCode.ERROR_TEMPLATE_NOT_TRANS_MODEL;
			return result;
		}

		// Both flags are reset before starting; the loop below only ends once the Communication
		// sets mIsThreadEnd back to true.
		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		mCom.mFilePath = filepath;
		mCom.mDataType = 2;
		mCom.startCommunication();

		// Interruption is swallowed and the wait goes on, and the one-second sleep means a result
		// can arrive up to a second after the job has ended.
		while (mCom.mIsThreadEnd != true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		// Saves the current settings, so later runs of getPrinterInfo read back the settings that
		// were used for this job.
		savaPrinterInfoToFile();
		return result;
	}

	/**
	 * Builds the temp file path in two steps: the directory under external storage is created with
	 * mkdir, which makes only one level, and then the file name is appended. With storage root
	 * <root>, byteFilePath ends as <root>/com.obvovan.ptouch.sdk/temp.dat.
	 */
	private void getByteFilePath() {
		byteFilePath = Environment.getExternalStorageDirectory().toString() + TEMP_FILE_PATH;

		File newdir = new File(byteFilePath);
		if (!newdir.exists()) {
			newdir.mkdir();
		}
		byteFilePath = byteFilePath + TEMP_FILE_NAME;
	}

	/**
	 * Starts a bitmap job and returns right away with true; the caller does the waiting.
	 * marginRevise runs first, so in fit-to-page mode the margin is reset before the data is
	 * produced.
	 */
	private boolean printBitmap(Bitmap bitmap) throws RemoteException {
		marginRevise();
		getByteFilePath();

		mCom.mBitmap = bitmap;
		mCom.mDataType = 0;
		mCom.startCommunication();
		return true;
	}

	/**
	 * Hands a file to the Communication as data type 1 without touching margins or byteFilePath,
	 * and returns true without waiting.
	 */
	private boolean sendFile(String filePath) throws RemoteException {

		mCom.mFilePath = filePath;
		mCom.mDataType = 1;
		mCom.startCommunication();

		return true;
	}

	/**
	 * Print PDF file
	 * 
	 * @param filePath
	 * @return
	 */
	private boolean printPdf(String filePath) {
		// PDF printing always forces fit-to-page and portrait before the margin check; printPDF
		// puts the caller's settings in printerParam back when the job ends.
		printerParam.setPrintMode(PrintMode.FIT_TO_PAGE);
		printerParam.setOrientation(Orientation.PORTRAIT);
		marginRevise();
		getByteFilePath();
		mCom.mFilePath = filePath;
		// printPDF stores the page number in mPDFPageNum before calling here, so the Communication
		// gets both the file and the page.
		mCom.mDataType = 4;
		mCom.startCommunication();
		return true;
	}

	/**
	 * Reloads printerParam from printer.txt before copying it out. Settings given to
	 * setPrinterInfo are only written after a job, so reading them back before any job returns the
	 * stored values and replaces the in-memory ones.
	 */
	public PrinterInfo getPrinterInfo() throws RemoteException {

		PrinterInfo printerInfo = new PrinterInfo();
		getPrinterInfoFromFile();

		printerInfo.printerModel = printerParam.getModel();
		printerInfo.port = printerParam.getPort();
		printerInfo.ipAddress = printerParam.getIpAddress();
		printerInfo.macAddress = printerParam.getMacAddress();
		printerInfo.paperSize = printerParam.getPaperSize();
		printerInfo.orientation = printerParam.getOrientation();
		printerInfo.numberOfCopies = printerParam.getNumberOfCopies();
		printerInfo.halftone = printerParam.getHalftone();
		printerInfo.printMode = printerParam.getPrintMode();
		printerInfo.align = printerParam.getAlign();
		printerInfo.valign = printerParam.getVAlign();
		printerInfo.margin = printerParam.getMargin();
		printerInfo.pjCarbon = printerParam.getPjCarbon();
		printerInfo.pjDensity = printerParam.getPjDensity();
		printerInfo.pjFeedMode = printerParam.getPjFeedMode();
		printerInfo.customPaperWidth = printerParam.getCustomPaperWidth();
		printerInfo.customPaperLength = printerParam.getCustomPaperLength();
		printerInfo.customFeed = printerParam.getCustomFeed();
		printerInfo.rjDensity = printerParam.getRjDensity();
		return printerInfo;
	}

	/**
	 * Starts from a new Parameter, so any field that is skipped falls back to what a new Parameter
	 * holds, not to the previous setting. Null enum values and out-of-range numbers are skipped:
	 * copies must be above 0, pjDensity 0 to 10, customFeed 0 or more, rjDensity -5 to 5. For
	 * example, an rjDensity of 7 leaves the new Parameter's own value. IP, MAC, pjCarbon and
	 * custom width and length are copied even when null or zero. Always returns true.
	 */
	public boolean setPrinterInfo(PrinterInfo printerInfo) throws RemoteException {
		printerParam = new Parameter();

		if (printerInfo.printerModel != null) {
			printerParam.setModel(printerInfo.printerModel);
		}
		if (printerInfo.port != null) {
			printerParam.setPort(printerInfo.port);
		}
		printerParam.setIpAddress(printerInfo.ipAddress);
		printerParam.setMacAddress(printerInfo.macAddress);
		if (printerInfo.paperSize != null) {
			printerParam.setPaperSize(printerInfo.paperSize);
		}
		if (printerInfo.orientation != null) {
			printerParam.setOrientation(printerInfo.orientation);
		}
		if (printerInfo.numberOfCopies > 0) {
			printerParam.setNumberOfCopies(printerInfo.numberOfCopies);
		}
		if (printerInfo.halftone != null) {
			printerParam.setHalftone(printerInfo.halftone);
		}
		if (printerInfo.printMode != null) {
			printerParam.setPrintMode(printerInfo.printMode);
		}
		if (printerInfo.align != null) {
			printerParam.setAlign(printerInfo.align);
		}
		if (printerInfo.valign != null) {
			printerParam.setVAlign(printerInfo.valign);
		}
		if (printerInfo.margin != null) {
			printerParam.setMargin(printerInfo.margin);
		}

		printerParam.setPjCarbon(printerInfo.pjCarbon);
		if (0 <= printerInfo.pjDensity && printerInfo.pjDensity <= 10) {
			printerParam.setPjDensity(printerInfo.pjDensity);
		}
		if (printerInfo.pjFeedMode != null) {
			printerParam.setPjFeedMode(printerInfo.pjFeedMode);
		}
		printerParam.setCustomPaperWidth(printerInfo.customPaperWidth);
		printerParam.setCustomPaperLength(printerInfo.customPaperLength);

		if (0 <= printerInfo.customFeed) {
			printerParam.setCustomFeed(printerInfo.customFeed);
		}
		if (-5 <= printerInfo.rjDensity && printerInfo.rjDensity <= 5) {
			printerParam.setRjDensity(printerInfo.rjDensity);
		}

		return true;
	}

	/**
	 * Only RJ_4030 and RJ_4040 accept a custom paper file, which is copied to a fixed name under
	 * the SDK directory; any other model returns false and copies nothing.
	 */
	public boolean setCustomPaper(Model printerModel, String filePath) {

		switch (printerModel) {
			case RJ_4030:
			case RJ_4040: {
				String dstFilePath = Environment.getExternalStorageDirectory().toString() + "/com.obvovan.ptouch.sdk";
				dstFilePath = dstFilePath + "/CustomizePaper_RJ.bin";

				// The destination directory is not created here, so if it is missing the copy
				// fails and returns false.
				return copyFile(filePath, dstFilePath);
			}
			default: {
				return false;
			}
		}
	}

	/**
	 * Copies in 4 KiB chunks until read returns -1. Returns true only after every byte is written
	 * and both streams are closed; an open, read or write failure prints a stack trace and returns
	 * false.
	 */
	private boolean copyFile(String srcFilePath, String dstFilePath) {
		File srcFile = new File(srcFilePath);
		File dstFile = new File(dstFilePath);
		InputStream input = null;
		OutputStream output = null;

		try {
			input = new FileInputStream(srcFile);
			output = new FileOutputStream(dstFile);

			final int DEFAULT_BUFFER_SIZE = 1024 * 4;
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int n = 0;
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
			}
			input.close();
			output.close();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Command buffer built by startPTTPrint, the replaceText methods and flushPTTPrint, or by
	 * writeBytes; it is handed to the Communication as is.
	 */
	private ArrayList<Byte> byteCommand;
	/**
	 * Character set name used by getBytes; null means the platform default.
	 */
	private String charEncode;

	/**
	 * Resets the buffer, stores the encoding and appends a fixed 4-byte prefix, then a selector
	 * followed by the key as two ASCII digits. Key 7 gives 0x30 0x37 and key 42 gives 0x34 0x32. A
	 * key outside 1 to 99 returns false after the prefix and encoding are already set.
	 */
	public boolean startPTTPrint(int key, String encode) throws RemoteException {

		byteCommand = new ArrayList<Byte>();
		byteCommand.clear();

		charEncode = encode;

		byte[] buf = new byte[4];
		buf[0] = (byte) 0x1B;
		buf[1] = (byte) 0x69;
		buf[2] = (byte) 0x61;
		buf[3] = (byte) 0x03;

		addByteCommand(buf);

		if (1 <= key && key <= 99) {
			buf = new byte[6];
			buf[0] = (byte) 0x5E;
			buf[1] = (byte) 0x54;
			buf[2] = (byte) 0x53;
			buf[3] = (byte) 0x30;
			buf[4] = (byte) (0x30 + key / 10);
			buf[5] = (byte) (0x30 + key % 10);
			addByteCommand(buf);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Appends the encoded text and then a single byte of value 9. If encoding fails it returns
	 * false and appends nothing for this call.
	 */
	public boolean replaceText(String data) throws RemoteException {

		byte[] buf = getBytes(data);

		if (buf != null) {
			addByteCommand(buf);

			buf = new byte[1];
			buf[0] = 9;
			addByteCommand(buf);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * The index range and digit count depend on the model: the two MW models use two digits for 1
	 * to 50, PJ_663 uses three digits for 1 to 200, and RJ_4030 uses two digits for 1 to 99. Other
	 * models, or an index out of range, return false without appending.
	 */
	public boolean replaceTextIndex(String data, int index) throws RemoteException {

		switch (printerParam.getModel()) {

			case MW_145BT:
				// break があえていれていません。MW_260と同様な処理を行うようにするためです。
			case MW_260: {
				if (1 <= index && index <= 50) {
					byte[] buf = new byte[5];
					buf[0] = (byte) 0x5E;
					buf[1] = (byte) 0x4F;
					buf[2] = (byte) 0x53;
					buf[3] = (byte) (0x30 + index / 10);
					buf[4] = (byte) (0x30 + index % 10);
					addByteCommand(buf);

					return replaceText(data);
				} else {
					return false;
				}
			}
			case PJ_663: {
				if (1 <= index && index <= 200) {
					byte[] buf = new byte[6];
					buf[0] = (byte) 0x5E;
					buf[1] = (byte) 0x4F;
					buf[2] = (byte) 0x53;
					buf[3] = (byte) (0x30 + index / 100);
					// Middle digit of a three-digit index: for 135 the bytes are 0x31, then
					// 135/10%10 = 3 gives 0x33, then 0x35.
					buf[4] = (byte) (0x30 + index / 10 % 10);
					buf[5] = (byte) (0x30 + index % 10);
					addByteCommand(buf);

					return replaceText(data);
				} else {
					return false;
				}
			}
			case RJ_4030: {
				if (1 <= index && index <= 99) {
					byte[] buf = new byte[5];
					buf[0] = (byte) 0x5E;
					buf[1] = (byte) 0x4F;
					buf[2] = (byte) 0x53;
					buf[3] = (byte) (0x30 + index / 10);
					buf[4] = (byte) (0x30 + index % 10);
					addByteCommand(buf);

					return replaceText(data);
				} else {
					return false;
				}
			}

			default: {
				return false;
			}

		}
	}

	/**
	 * The name limit counts String characters, not encoded bytes. The selector, the name bytes and
	 * a 0 terminator are appended, then the text through replaceText. A name over 20 characters,
	 * or one that cannot be encoded, returns false before anything is appended.
	 */
	public boolean replaceTextName(String data, String objectName) throws RemoteException {

		if (objectName.length() <= 20) {
			byte[] bufObjName = getBytes(objectName);

			if (bufObjName != null) {
				byte[] buf = new byte[3];
				buf[0] = (byte) 0x5E;
				buf[1] = (byte) 0x4F;
				buf[2] = (byte) 0x4E;
				addByteCommand(buf);

				addByteCommand(bufObjName);
				buf = new byte[1];
				buf[0] = 0;
				addByteCommand(buf);

				return replaceText(data);

			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * With no encoding set it uses String.getBytes with the platform default. Otherwise it writes
	 * through an OutputStreamWriter with the named charset, so "é" is two bytes in UTF-8 and one
	 * in ISO-8859-1. An unknown charset name yields null, which callers turn into false.
	 */
	private byte[] getBytes(String data) {
		if (charEncode == null) {
			return data.getBytes();
		}

		ByteArrayOutputStream baos = null;
		OutputStreamWriter osw = null;
		PrintWriter pw = null;

		try {
			baos = new ByteArrayOutputStream();
			osw = new OutputStreamWriter(baos, charEncode);
			pw = new PrintWriter(osw);

			pw.write(data);
			// Without this flush the writer's buffers may still hold the bytes, and toByteArray
			// would miss them.
			pw.flush();

			byte[] bs = baos.toByteArray();

			return bs;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (pw != null) {
				pw.close();
			}
			try {
				if (osw != null) {
					osw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Appends the closing commands to the template buffer, sends it as data type 3 and waits. The
	 * buffer is not cleared afterwards, so the next template must start with startPTTPrint.
	 */
	public PrinterStatus flushPTTPrint() throws RemoteException {

		printBeginingCmd();
		escpModeCmd();

		PrinterStatus result = new PrinterStatus();
		mCom = getCom();

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		mCom.mByteCommand = byteCommand;
		mCom.mDataType = 3;
		mCom.startCommunication();

		while (mCom.mIsThreadEnd != true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		savaPrinterInfoToFile();
		return result;
	}

	/**
	 * Fixed 3-byte command that flushPTTPrint appends first, before escpModeCmd.
	 */
	private void printBeginingCmd() {
		byte[] buf = new byte[3];
		buf[0] = (byte) 0x5E;
		buf[1] = (byte) 0x46;
		buf[2] = (byte) 0x46;

		addByteCommand(buf);
	}

	/**
	 * Fixed 6-byte sequence that flushPTTPrint appends last in the buffer.
	 */
	private void escpModeCmd() {
		byte[] buf = new byte[6];
		buf[0] = (byte) 0x1B;
		buf[1] = (byte) 0x69;
		buf[2] = (byte) 0x61;
		buf[3] = (byte) 0x00;
		buf[4] = (byte) 0x1B;
		buf[5] = (byte) 0x40;
		addByteCommand(buf);
	}

	/**
	 * Boxes each byte into the list; byteCommand must already have been created by startPTTPrint
	 * or writeBytes.
	 */
	private void addByteCommand(byte[] buf) {
		for (byte b : buf) {
			byteCommand.add(b);
		}
	}

	/**
	 * Sends raw bytes as data type 3, replacing the buffer so any pending template commands are
	 * dropped. Unlike flushPTTPrint, it sets mIsGetStatus to true, as getPrinterStatus does.
	 */
	public PrinterStatus writeBytes(byte[] data) throws RemoteException {

		byteCommand = new ArrayList<Byte>();
		byteCommand.clear();

		addByteCommand(data);

		PrinterStatus result = new PrinterStatus();
		mCom = getCom();

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		mCom.mIsGetStatus = true;
		mCom.mIsThreadEnd = false;

		mCom.mByteCommand = byteCommand;
		mCom.mDataType = 3;
		mCom.startCommunication();

		while (mCom.mIsThreadEnd != true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		savaPrinterInfoToFile();
		return result;
	}

	/**
	 * Returns 0 when the PDF library reports that the file cannot be printed, and otherwise the
	 * page count from the same library.
	 */
	public int getPDFPages(String filepath) throws RemoteException {

		if (AndrJFPDFEMB.CanPrint(filepath) == 0) {
			return 0;
		}
		int page = AndrJFPDFEMB.GetPageCount(filepath);

		return page;
	}

	/**
	 * Prints one PDF page. The checks run in order: file exists, evaluation period, then
	 * extension; only this job checks the time limit. Print mode, orientation and margin are saved
	 * before printPdf overrides them and put back once the job ends.
	 */
	public PrinterStatus printPDF(String filepath, int pagenum) throws RemoteException {

		PrinterStatus result = new PrinterStatus();
		mCom = getCom();

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		File file = new File(filepath);
		if (!file.exists()) {
			result.errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
			return result;
		}

		if (timeLimitCheck() == false) {
			result.errorCode = ErrorCode.ERROR_EVALUATION_TIMEUP;
			return result;
		}

		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		mCom.mPDFPageNum = pagenum;

		// lastIndexOf returns -1 when there is no dot, so the substring is then the whole path:
		// "a/b.PDF" gives "PDF", which matches case-insensitively, while "report" gives "report"
		// and is rejected.
		String extention = filepath.substring(filepath.lastIndexOf(".", filepath.length()) + 1, filepath.length()); // 拡張子を取得
		PrintMode savedPrintMode = printerParam.getPrintMode();
		Orientation savedOrientation = printerParam.getOrientation();
		Margin savedMargin = printerParam.getMargin();
		if (extention.equalsIgnoreCase("pdf")) {
			printPdf(filepath);
		} else {
			// This return happens before printPdf runs, so the settings saved above have not been
			// changed.
			result.errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			return result;
		}

		while (mCom.mIsThreadEnd != true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;
		printerParam.setPrintMode(savedPrintMode);
		printerParam.setOrientation(savedOrientation);
		printerParam.setMargin(savedMargin);

		savaPrinterInfoToFile();
		return result;
	}

	/**
	 * Images with extension jpg, jpeg, bmp or png (in any case) are decoded and sent as a bitmap;
	 * "prn" is sent raw but matched case-sensitively, so "X.PRN" gets ERROR_FILE_NOT_SUPPORTED.
	 */
	public PrinterStatus printFile(String filepath) throws RemoteException {
		PrinterStatus result = new PrinterStatus();
		mCom = getCom();

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		File file = new File(filepath);
		if (!file.exists()) {
			result.errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
			return result;
		}

		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		String extention = filepath.substring(filepath.lastIndexOf(".", filepath.length()) + 1, filepath.length()); // 拡張子を取得
		if (extention.equalsIgnoreCase("jpg") || extention.equalsIgnoreCase("jpeg") || extention.equalsIgnoreCase("bmp") ||extention.equalsIgnoreCase("png")) {
			Bitmap bmp = decodeFile(filepath);
			// decodeFile also returns null for a file it cannot decode, and that too is reported
			// as ERROR_OUT_OF_MEMORY.
			if (bmp == null) {
				result.errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
				return result;

			}
			printBitmap(bmp);

		} else if (extention.equals("prn")) {
			sendFile(filepath);
		} else {
			result.errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			return result;
		}

		while (mCom.mIsThreadEnd != true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		savaPrinterInfoToFile();
		return result;
	}

	/**
	 * Prints a bitmap that is already in memory; a null bitmap is reported as ERROR_OUT_OF_MEMORY
	 * without starting communication.
	 */
	public PrinterStatus printImage(Bitmap bmp) throws RemoteException {
		PrinterStatus result = new PrinterStatus();
		mCom = getCom();

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		if (bmp != null) {
			printBitmap(bmp);

		} else {
			result.errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
			return result;
		}

		while (mCom.mIsThreadEnd != true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		savaPrinterInfoToFile();
		return result;
	}

	/**
	 * Only asks for status: it sets mIsGetStatus, starts communication and waits, then saves the
	 * settings like the print jobs do.
	 */
	public PrinterStatus getPrinterStatus() throws RemoteException {
		PrinterStatus result = new PrinterStatus();
		mCom = getCom();

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		mCom.mIsGetStatus = true;
		mCom.mIsThreadEnd = false;
		mCom.startCommunication();

		while (mCom.mIsThreadEnd != true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		savaPrinterInfoToFile();
		return result;
	}

	/**
	 * These three values are copied into each Communication when getCom builds it, so the setters
	 * must be called before a job for them to reach it.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private Handler mHandler;
	private int mMsgType;

	public void setBluetooth(BluetoothAdapter bluetoothAdapter) {
		mBluetoothAdapter = bluetoothAdapter;
	}

	public void setMessageHandle(Handler handle, int MsgType) {
		mHandler = handle;
		mMsgType = MsgType;
	}

	/**
	 * Decode the file
	 * 
	 * @param pathName
	 * @return
	 */
	private Bitmap decodeFile(String pathName) {
		// RGB_565 uses 2 bytes per pixel instead of 4, so a 4000x3000 image needs about 24 MB
		// instead of 48 MB.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// Reads the static Parameter.mPrintMode rather than printerParam. In fit-to-page mode the
		// sample size is raised 1, 2, 3 and so on after each OutOfMemoryError; the platform rounds
		// it down to a power of two, so scale 2 turns 4000x3000 into 2000x1500.
		if (Parameter.mPrintMode == PrintMode.FIT_TO_PAGE) {
			// Increase the sample size until the image fits into memory
			for (int scale = 1; true; scale++) {
				try {
					options.inSampleSize = scale;
					bitmap = BitmapFactory.decodeFile(pathName, options);
					// The loop stops at the first decode that throws no error, even when that
					// decode returns null for an unreadable file.
					break;
				} catch (OutOfMemoryError ex) {
					bitmap = null;
				}
			}
			return bitmap;
		}

		// Outside fit-to-page there is a single full-size attempt; an OutOfMemoryError leaves the
		// result null.
		try {
			options.inSampleSize = 1;
			bitmap = BitmapFactory.decodeFile(pathName, options);
		} catch (OutOfMemoryError ex) {
		}

		return bitmap;
	}

	/**
	 * In fit-to-page mode the margin is replaced with a new Margin, so it takes that object's own
	 * values; other modes keep the caller's margin. The change stays in printerParam and is saved
	 * after the job.
	 */
	private void marginRevise() {
		if (printerParam.getPrintMode() == PrintMode.FIT_TO_PAGE) {
			Margin margin = new Margin();
			printerParam.setMargin(margin);
		}
	}

	/**
	 * USB, Bluetooth, network and file ports build a Communication object. Any other port returns
	 * null, and every caller then dereferences mCom right away.
	 */
	private Communication getCom() {
		// Builds a new object on each call; only the Bluetooth variant gets the adapter, and all
		// four get the handler and message type.
		switch (printerParam.getPort()) {
			case USB: {
				ComUsb cUsb = new ComUsb();
				cUsb.mHandler = mHandler;
				cUsb.mMsgType = mMsgType;
				return cUsb;
			}
			case BLUETOOTH: {
				ComBluetooth cBlue = new ComBluetooth();
				cBlue.setBluetooth(mBluetoothAdapter);
				cBlue.mHandler = mHandler;
				cBlue.mMsgType = mMsgType;
				return cBlue;
			}
			case NET: {
				ComNet cNet = new ComNet();
				cNet.mHandler = mHandler;
				cNet.mMsgType = mMsgType;
				return cNet;
			}
			case FILE: {
				ComFile cFile = new ComFile();
				cFile.mHandler = mHandler;
				cFile.mMsgType = mMsgType;
				return cFile;
			}
			default: {
				break;
			}
		}
		return null;
	}

	/**
	 * The first call creates timeLimit.txt holding the current local time and returns true. Later
	 * calls parse that first line and count whole days since then; a count above 62 returns false.
	 * For example, 70 days gives false, while 62 days and 23 hours rounds down to 62 and gives
	 * true. Read, write or parse errors leave the result true.
	 */
	private boolean timeLimitCheck() {

		boolean bRet = true;
		String time;
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Writer Writer = null;
		String temp = null;

		String path = Environment.getExternalStorageDirectory().toString() + "/com.obvovan.ptouch.sdk";
		String filepath = path + "/timeLimit.txt";

		File newdir = new File(path);
		if (!newdir.exists()) {
			newdir.mkdir();
		}

		File file = new File(filepath);

		if (file.exists()) {

			try {
				BufferedReader reader = new BufferedReader(new FileReader(filepath));
				time = reader.readLine();

				Date dt1 = sDate.parse(time);
				reader.close();

				Date dt2 = new Date(System.currentTimeMillis());
				long diff = dt2.getTime() - dt1.getTime();
				// 24*60*60*1000 = 86,400,000 milliseconds per day, which still fits in an int.
				long diffDays = diff / (24 * 60 * 60 * 1000);
				if (diffDays > 62) {
					bRet = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath, true), "UTF-8"));

				Date dt2 = new Date(System.currentTimeMillis());
				temp = sDate.format(dt2);

				Writer.write(temp);
				Writer.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bRet;
	}

	/**
	 * Get saved parameters from pre-usage.
	 */
	private void getPrinterInfoFromFile() {
		// Starts from initParam values and then reads printer.txt line by line, in the same
		// 21-field order that savaPrinterInfoToFile writes. If the file ends early, the remaining
		// fields keep their initial values. Only I/O exceptions are caught, so an unknown enum
		// name or a non-numeric line throws out of this method from valueOf or parseInt.
		printerParam = new Parameter();

		printerParam.initParam();

		String path = Environment.getExternalStorageDirectory().toString() + "/com.obvovan.ptouch.sdk";
		String filepath = path + "/printer.txt";
		String temp = null;

		File file = new File(filepath);

		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(filepath));

				temp = reader.readLine();
				if (temp != null) {
					printerParam.setModel(Model.valueOf(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setPort(Port.valueOf(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setIpAddress(temp);
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setMacAddress(temp);
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setPaperSize(PaperSize.valueOf(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setOrientation(Orientation.valueOf(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setNumberOfCopies(Integer.parseInt(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setHalftone(Halftone.valueOf(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setPrintMode(PrintMode.valueOf(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setAlign(Align.valueOf(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setVAlign(VAlign.valueOf(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					// Margins are stored as two separate integers, left then top, instead of as a
					// Margin object.
					printerParam.setLeftMargin(Integer.parseInt(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setTopMargin(Integer.parseInt(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setPjCarbon(Boolean.parseBoolean(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setPjDensity(Integer.parseInt(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setPjFeedMode(PjFeedMode.valueOf(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setCustomPaperWidth(Integer.parseInt(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setCustomPaperLength(Integer.parseInt(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setCustomFeed(Integer.parseInt(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					printerParam.setRjDensity(Integer.parseInt(temp));
				}
				temp = reader.readLine();
				if (temp != null) {
					// Last of the 21 lines; a new field must be added at the same position here
					// and in savaPrinterInfoToFile.
					printerParam.setMacAddressBySDK(temp);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save the current parameter to the file.
	 */

	private void savaPrinterInfoToFile() {
		String path = Environment.getExternalStorageDirectory().toString() + "/com.obvovan.ptouch.sdk";
		String filepath = path + "/printer.txt";
		Writer Writer = null;

		File file = new File(filepath);

		if (file.exists()) {
			// The old file is deleted first, so the append-mode stream below always starts with an
			// empty file.
			file.delete();
		}

		try {
			Writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath, true), "UTF-8"));
			Writer.write(printerParam.getModel().toString() + "\n");
			Writer.write(printerParam.getPort().toString() + "\n");
			// String concatenation turns a null IP or MAC address into the text "null", and
			// getPrinterInfoFromFile then reads back that string instead of null.
			Writer.write(printerParam.getIpAddress() + "\n");
			Writer.write(printerParam.getMacAddress() + "\n");
			Writer.write(printerParam.getPaperSize().toString() + "\n");
			Writer.write(printerParam.getOrientation().toString() + "\n");
			Writer.write(Integer.toString(printerParam.getNumberOfCopies()) + "\n");
			Writer.write(printerParam.getHalftone().toString() + "\n");
			Writer.write(printerParam.getPrintMode().toString() + "\n");
			Writer.write(printerParam.getAlign().toString() + "\n");
			Writer.write(printerParam.getVAlign().toString() + "\n");
			Writer.write(Integer.toString(printerParam.getLeftMargin()) + "\n");
			Writer.write(Integer.toString(printerParam.getTopMargin()) + "\n");
			Writer.write(Boolean.toString(printerParam.getPjCarbon()) + "\n");
			Writer.write(Integer.toString(printerParam.getPjDensity()) + "\n");
			Writer.write(printerParam.getPjFeedMode().toString() + "\n");
			Writer.write(Integer.toString(printerParam.getCustomPaperWidth()) + "\n");
			Writer.write(Integer.toString(printerParam.getCustomPaperLength()) + "\n");
			Writer.write(Integer.toString(printerParam.getCustomFeed()) + "\n");
			Writer.write(Integer.toString(printerParam.getRjDensity()) + "\n");
			// The file's line order must match the order of the reads in getPrinterInfoFromFile.
			Writer.write(printerParam.getMacAddressBySDK() + "\n");
			Writer.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
