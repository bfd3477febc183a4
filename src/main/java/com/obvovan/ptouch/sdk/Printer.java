package com.obvovan.ptouch.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Pair;

import com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB;
import com.obvovan.ptouch.sdk.LabelInfo.LabelColor;
import com.obvovan.ptouch.sdk.LabelInfo.PT;
import com.obvovan.ptouch.sdk.LabelInfo.QL700;
import com.obvovan.ptouch.sdk.PrinterInfo.Align;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Model;
import com.obvovan.ptouch.sdk.PrinterInfo.Orientation;
import com.obvovan.ptouch.sdk.PrinterInfo.PaperSize;
import com.obvovan.ptouch.sdk.PrinterInfo.Port;
import com.obvovan.ptouch.sdk.PrinterInfo.PrintMode;
import com.obvovan.ptouch.sdk.PrinterInfo.PrinterSettingItem;
import com.obvovan.ptouch.sdk.PrinterInfo.VAlign;
import com.obvovan.ptouch.sdk.connection.BLEConnection;
import com.obvovan.ptouch.sdk.connection.BLEConnectionSetting;
import com.obvovan.ptouch.sdk.connection.BaseConnect;
import com.obvovan.ptouch.sdk.connection.BluetoothConnectionSetting;
import com.obvovan.ptouch.sdk.connection.BluetoothConnetion;
import com.obvovan.ptouch.sdk.connection.UsbConnection;
import com.obvovan.ptouch.sdk.connection.UsbConnectionSetting;
import com.obvovan.ptouch.sdk.connection.WifiConnection;
import com.obvovan.ptouch.sdk.connection.WifiConnectionSetting;
import com.obvovan.ptouch.sdk.util.Logger;
import com.obvovan.sdk.lmprinter.Transfer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.jvm.functions.Function0;

import org.json.JSONException;

import jp.co.obvovan.adev.devicefinder.lib.DevSet;
import jp.co.obvovan.adev.devicefinder.lib.DeviceFinder;

/**
 * PrintSDK API main class ・Function call ・Performs the Thread Management
 */
public class Printer {
	/**
	 * Directory under external storage that holds temp.dat, timeLimit.txt and the template work
	 * folder; geBytePath, getByteFilePath and timeLimitCheck each create it when it is missing.
	 */
	public static final String TEMP_FILE_PATH = "/com.obvovan.ptouch.sdk";
	private static final String TEMP_FILE_NAME = "/temp.dat";
	/**
	 * Folder that unzipFile extracts template packages into; tempFileDelete empties it and removes
	 * it during every finish().
	 */
	public static final String WORK_PATH = Environment
			.getExternalStorageDirectory().toString() + "/com.obvovan.ptouch.sdk" + "/template";

	/** The m result. */
	static PrinterStatus mResult;

	/** The m connect. */
	private BaseConnect mConnect;

	/** The m printer info. */
	public static PrinterInfo mPrinterInfo = null;

	/** The m jni raster param. */
	private JNIRasterParam mJniRasterParam;

	/** The m cancel. */
	public static boolean mCancel = false;

	/**
	 * Paper chosen by getPaper or loaded by getLabelParam; while it is null, checkPaper rejects
	 * image and PDF jobs.
	 */
	private Paper mPaper;
	/**
	 * Static copy of the native printer spec, refreshed by getPrinterSpec; getCom needs it
	 * non-null to build a USB connection, and getLabelParam reads its head pin count.
	 */
	private static PrinterSpec mSpec;
	public static String tmpJpegPath;
	public static String bytePath;

	/**
	 * Encoding that getBytes uses for the template replace calls; null means the platform default
	 * charset.
	 */
	private String charEncode;

	public static String TAG = "Brother Print SDK";

	/** The timer th. */
	private TimerThread timerTh;

	/**
	 * Bluetooth address of the paired device that last answered a status request in
	 * openNoMacAdress; while it is empty, every paired device is tried.
	 */
	static String mMacAddressBySDK = "";

	/**
	 * Same folder as WORK_PATH; transfer creates it before extracting a template package into it.
	 */
	public static final String TMPL_WORK_PATH = Environment.getExternalStorageDirectory().toString() + Printer.TEMP_FILE_PATH + "/template";
	/**
	 * Set by getByteFilePath to the same temp.dat path that geBytePath stores in bytePath.
	 */
	public static String byteFilePath;

	/**
	 * Returns the shared status object, the same instance that every job of every Printer
	 * overwrites.
	 */
	public static PrinterStatus getResult() {
		return mResult;
	}

	/**
	 * The status object is created only by the first instance, so later instances share it; each
	 * instance gets its own raster parameters, which stay empty until setPrinterInfo fills them.
	 */
	public Printer() {
		if (mResult == null) {
			mResult = new PrinterStatus();
		}
		mJniRasterParam = new JNIRasterParam();
	}

	/**
	 * bytePath is set whether or not the directory could be made; the result is false only when
	 * mkdir fails.
	 */
	private boolean geBytePath() {
		boolean bRet = true;
		String path = Environment.getExternalStorageDirectory().toString()
				+ TEMP_FILE_PATH;
		File newdir = new File(path);
		if (!newdir.exists()) {
			bRet = newdir.mkdir();
		}
		bytePath = path + TEMP_FILE_NAME;
		return bRet;
	}

	/**
	 * Removes the temp.dat file that native printing writes to; called from every finish().
	 */
	private void deleteTempFile() {
		if (bytePath != null) {
			File tmpfile = new File(bytePath);
			if (tmpfile.exists()) {
				tmpfile.delete();
			}
		}
	}

	/**
	 * Gets the label size list.
	 * 
	 * @return the label size list
	 */
	public Paper[] getPaperList() {
		Paper[] paperList = JNIWrapper.getPaperList();
		return paperList;
	}

	/**
	 * Gets the label.
	 * 
	 * @param paperID
	 *            the paper id
	 * @return the label
	 */
	public boolean getPaper(int paperID) {
		// Linear search by id; the first match becomes mPaper. With no match, false is returned
		// and the previous mPaper is kept.
		Paper[] paperList = JNIWrapper.getPaperList();
		for (int i = 0; i < paperList.length; i++) {
			if (paperList[i].mPaperId == paperID) {
				mPaper = paperList[i];
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the printer spec.
	 * 
	 * @return the printer spec
	 */
	public PrinterSpec getPrinterSpec() {
		// Reads the spec from the native side, so it reflects the parameters given to the most
		// recent JNIWrapper.init; init() calls this before each connection opens.
		Logger.f_d(TAG, "getPrinterSpec start");
		mSpec = JNIWrapper.getPrinterSpec();
		Logger.f_d(TAG, "Headpin=" + mSpec.mHeadpin
				+ "UsdId" + mSpec.mUsdId
				+ "ModelId" + mSpec.mModelId);
		return mSpec;
	}

	/**
	 * Sets the raster print.
	 * 
	 */
	private void createRasterPrint() {
		// Ensures bytePath is set, then copies every PrinterInfo field into the raster parameters;
		// setLabelInfoToRasterParam sets paperId and the cut flags from the model and label index.
		geBytePath();
		mJniRasterParam.portId = mPrinterInfo.port.getId();
		mJniRasterParam.modelId = mPrinterInfo.printerModel.getId();
		setLabelInfoToRasterParam(mPrinterInfo.labelNameIndex);

		mJniRasterParam.dashLine = mPrinterInfo.dashLine;
		mJniRasterParam.orientation = mPrinterInfo.orientation.getId();

		mJniRasterParam.numberOfCopies = mPrinterInfo.numberOfCopies;

		mJniRasterParam.halftone = mPrinterInfo.halftone.getId();

		mJniRasterParam.printMode = mPrinterInfo.printMode.getId();
		mJniRasterParam.align = mPrinterInfo.align.getId();
		mJniRasterParam.valign = mPrinterInfo.valign.getId();

		mJniRasterParam.paperPosition = mPrinterInfo.paperPosition.getId();
		mJniRasterParam.pjCarbon = mPrinterInfo.pjCarbon;

		mJniRasterParam.pjFeedMode = mPrinterInfo.pjFeedMode.getId();
		mJniRasterParam.customPaperWidth = mPrinterInfo.customPaperWidth;
		mJniRasterParam.customPaperLength = mPrinterInfo.customPaperLength;
		mJniRasterParam.customFeed = mPrinterInfo.customFeed;

		mJniRasterParam.rotate180 = mPrinterInfo.rotate180;
		mJniRasterParam.peelMode = mPrinterInfo.peelMode;
		mJniRasterParam.mirrorPrint = mPrinterInfo.mirrorPrint;
		mJniRasterParam.mode9 = mPrinterInfo.mode9;

		mJniRasterParam.marginLeft = mPrinterInfo.margin.left;
		mJniRasterParam.marginTop = mPrinterInfo.margin.top;

		// ThermalLabelPrinter
		mJniRasterParam.density = mPrinterInfo.pjDensity;
		// Density comes from pjDensity by default and from rjDensity for the models listed here.
		if (mPrinterInfo.printerModel == Model.RJ_3050
				|| mPrinterInfo.printerModel == Model.RJ_3150
				|| mPrinterInfo.printerModel == Model.RJ_4030
				|| mPrinterInfo.printerModel == Model.RJ_4040
				|| mPrinterInfo.printerModel == Model.TD_2020
				|| mPrinterInfo.printerModel == Model.TD_2120N
				|| mPrinterInfo.printerModel == Model.TD_2130N) {
			mJniRasterParam.density = mPrinterInfo.rjDensity;
		}
		mJniRasterParam.speed = mPrinterInfo.pjSpeed;

		mJniRasterParam.rollPrinterCase = mPrinterInfo.rollPrinterCase.getId();

		// The threshold is clamped to 0..256: 300 becomes 256, -5 becomes 0, 128 is passed
		// unchanged.
		if (mPrinterInfo.thresholdingValue > 256) {
			mJniRasterParam.halfThresold = 256;
		} else if (mPrinterInfo.thresholdingValue < 0) {
			mJniRasterParam.halfThresold = 0;
		} else {
			mJniRasterParam.halfThresold = mPrinterInfo.thresholdingValue;
		}

		mJniRasterParam.scale = mPrinterInfo.scaleValue;

		mJniRasterParam.skipStatusCheck = mPrinterInfo.skipStatusCheck;
		mJniRasterParam.dashLine = mPrinterInfo.dashLine;
		mJniRasterParam.savePrnPath = mPrinterInfo.savePrnPath;
		mJniRasterParam.overwrite = mPrinterInfo.overwrite;
		// A custom paper path is copied only when PrinterInfo names one, so a path set earlier by
		// setCustomPaper survives while customPaper is empty.
		if (!"".equals(mPrinterInfo.customPaper)) {
			mJniRasterParam.customPaperPath = mPrinterInfo.customPaper;
		}
	}

	/**
	 * Print file.
	 *
	 * @param filepath
	 *            file path
	 * @return the printer status
	 */
	public PrinterStatus printFile(String filepath) {
		// A pending cancel returns the current status without resetting it or printing anything.
		if (mCancel)
			return mResult;
		// Takes the text after the last dot: "label.PNG" gives "PNG", which matches
		// case-insensitively; a path with no dot yields the whole path and ends as not supported.
		// "prn" is matched case-sensitively.
		String extention = filepath.substring(
				filepath.lastIndexOf(".", filepath.length()) + 1,
				filepath.length());
		if (extention.equalsIgnoreCase("jpg")
				|| extention.equalsIgnoreCase("jpeg")
				|| extention.equalsIgnoreCase("bmp")
				|| extention.equalsIgnoreCase("png")) {
			sendPrintData(filepath);
		} else if(extention.equals("prn")){
			sendFile(filepath);
		} else {
			mResult.errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		return mResult;
	}

	/**
	 * Send file data.
	 *
	 * @param filePath
	 *            file path
	 * @return the printer result
	 */
	private PrinterStatus sendPrintData(String filePath) {
		// Decoding sets an error only on out-of-memory outside fit-to-page mode; an unreadable
		// file returns null, which printImage reports as ERROR_FILE_NOT_SUPPORTED.
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		mCancel = false;
		Bitmap bitmap = decodeFile(filePath);
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return this.mResult;
		return printImage(bitmap);
	}

	/**
	 * Returns false only when init fails; the outcome of the native send reaches the caller
	 * through mResult, not the return value.
	 */
	private boolean sendFile(String filePath) {
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		Logger.f_d(TAG, "sendFile start");
		init();
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return false;
		ConnectionObserver observer = new ConnectionObserver(mConnect,
				mPrinterInfo);
		JNIWrapper.sendPrn(observer, filePath);
		finish();
		return true;
	}

	/**
	 * Print the image.
	 * 
	 * @param bmp
	 *            print the image
	 * @return PrinterResult
	 */
	public PrinterStatus printImage(Bitmap bmp) {
		// A negative page count selects the single-image native print path.
		return printImage(bmp, 0, -1);
	}

	/**
	 * Print the image as page pageIndex of pageCount pages; a negative pageCount prints it alone.
	 */
	private PrinterStatus printImage(Bitmap bmp, int pageIndex, int pageCount) {
		// The job runs its own init/finish pair, so unless startCommunication set multi mode the
		// connection is opened and closed within this call.
		Logger.f_d(TAG, "printImage start");
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		mCancel = false;
		if (bmp == null) {
			mResult.errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			return this.mResult;
		}
		init();
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return this.mResult;
		if (!checkPaper()) {
			finish();
			return this.mResult;
		}
		// The native busy flag is cleared before each operation so the call starts fresh.
		JNIWrapper.isProcessing = false;
		ConnectionObserver observer = new ConnectionObserver(mConnect,
				mPrinterInfo);
		BitmapData bitmapData = new BitmapData();
		bitmapData.bitmapHeight = bmp.getHeight();
		bitmapData.bitmapWidth = bmp.getWidth();
		// Native printing writes its intermediate data to the temp.dat file, which finish()
		// deletes.
		bitmapData.bitmapFile = bytePath;
		if (pageCount < 0) {
			JNIWrapper.print(bmp, bitmapData, observer);
		} else {
			JNIWrapper.print(bmp, bitmapData, observer, pageIndex, pageCount);
		}

		// The caller's bitmap is recycled here and cannot be drawn or printed again after this
		// call.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}

		finish();
		return this.mResult;
	}

	/**
	 * Passes whenever a paper is selected; otherwise models that take custom paper files get
	 * ERROR_WRONG_CUSTOM_INFO and all other models ERROR_WRONG_LABEL.
	 */
	private boolean checkPaper() {
		if (mPaper != null)
			return true;
		if ((mPrinterInfo.printerModel == Model.RJ_3050)
				|| (mPrinterInfo.printerModel == Model.RJ_3150)
				|| (mPrinterInfo.printerModel == Model.RJ_4030)
				|| (mPrinterInfo.printerModel == Model.RJ_4040)
				|| (mPrinterInfo.printerModel == Model.TD_2020)
				|| (mPrinterInfo.printerModel == Model.TD_2120N)
				|| (mPrinterInfo.printerModel == Model.TD_2130N)
				|| (mPrinterInfo.printerModel == Model.TD_4000)
				|| (mPrinterInfo.printerModel == Model.TD_4100N)) {
			Logger.f_d(TAG, "mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
			mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO;
		} else
			mResult.errorCode = ErrorCode.ERROR_WRONG_LABEL;
		return false;
	}


	/**
	 * Print the pdf file.
	 * 
	 * @param filepath
	 *            file path
	 * @param pagenum
	 *            number to print
	 * @return print result
	 */
	@SuppressLint("NewApi")
	public PrinterStatus printPdfFile(String filepath, int pagenum) {
		return printPdfPage(filepath, pagenum, 0, -1);
	}

	/**
	 * Print one page of a pdf file as page pageIndex of the pageCount pages of a job.
	 */
	@SuppressLint("NewApi")
	public PrinterStatus printPdfPage(String filepath, int pagenum, int pageIndex, int pageCount) {
		// PdfRenderer needs API 21, so older systems get ERROR_SYSTEM_ERROR. The mode and
		// alignment set below change only the raster parameters; every exit path calls
		// createRasterPrint to rebuild them from PrinterInfo so the overrides do not leak into
		// later jobs.
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		mCancel = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mResult.errorCode = ErrorCode.ERROR_SYSTEM_ERROR;
			return this.mResult;
		}

		// 1 page mode
		mJniRasterParam.printMode = PrintMode.ORIGINAL.getId();
		// The orientation read here was copied from PrinterInfo by the last createRasterPrint.
		if (mJniRasterParam.orientation == Orientation.PORTRAIT.getId()) {
			mJniRasterParam.align = Align.CENTER.getId();
			mJniRasterParam.valign = VAlign.TOP.getId();
		} else {
			mJniRasterParam.align = Align.LEFT.getId();
			mJniRasterParam.valign = VAlign.MIDDLE.getId();
		}

		File file = new File(filepath);
		if (!file.exists()) {
			mResult.errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			createRasterPrint();
			return this.mResult;
		}

		if (!checkPaper()) {
			finish();
			createRasterPrint();
			return this.mResult;
		}
		// init() passes the overridden raster parameters to JNIWrapper.init, so the native side
		// renders in original size with the alignment chosen above.
		init();
		if (mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			// pagenum is 1-based; printPdfRenderer opens page pagenum - 1.
			Bitmap bitmap = printPdfRenderer(file, pagenum);
			if (mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				// printImage makes its own init and finish calls and recycles the rendered bitmap.
				printImage(bitmap, pageIndex, pageCount);
			}
		}
		finish();
		createRasterPrint();
		return this.mResult;
	}

	/**
	 * Print the pdf file.
	 *
	 * @param filepath
	 *            file path
	 * @param pagenum
	 *            number to print
	 * @return print result
	 */
	@SuppressLint("NewApi")
	public PrinterStatus printPDF(String filepath, int pagenum) {
		// This path renders with the embedded PDF library instead of PdfRenderer and sends the
		// result with printOneBitmap.
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		mCancel = false;
		// The embedded library path always prints portrait, fit to page, with no margins, whatever
		// the PrinterInfo says. createRasterPrint puts the PrinterInfo's settings back when the job
		// ends.
		mJniRasterParam.printMode = PrinterInfo.PrintMode.FIT_TO_PAGE.getId();
		mJniRasterParam.orientation = PrinterInfo.Orientation.PORTRAIT.getId();
		mJniRasterParam.marginLeft = 0;
		mJniRasterParam.marginTop = 0;
		File file = new File(filepath);
		if (!file.exists()) {
			mResult.errorCode = ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			createRasterPrint();
			return mResult;
		}

		if (!checkPaper()) {
			finish();
			createRasterPrint();
			return mResult;
		}
		init();
		// The observer is built before the error check, but it is used only when init succeeded.
		ConnectionObserver observer = new ConnectionObserver(mConnect,
				mPrinterInfo);
		if (mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			BitmapData bitmapData = new BitmapData();
			bitmapData.bitmapFile = bytePath;
			// The rendered data goes to the file named in bitmapData, which printOneBitmap then
			// reads and sends.
			printAndrJFPDFEMB(filepath, pagenum, bitmapData);
			if (mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				JNIWrapper.printOneBitmap(bitmapData, observer);
			}
		}
		finish();
		createRasterPrint();
		return mResult;
	}

	/**
	 * get the number of Pages for PDF to print.
	 *
	 * @param filepath
	 *            the file Path
	 * @return the num of Pages
	 */
	@SuppressLint("NewApi")
	public int getPDFPages(String filepath) {
		// A file the embedded library reports as not printable (CanPrint returning 0) counts as
		// having 0 pages.
		int nRet = AndrJFPDFEMB.CanPrint(filepath);
		if (nRet == 0) {
			return 0;
		}else {
			return AndrJFPDFEMB.GetPageCount(filepath);
		}
	}

	/**
	 * Get the number of pages when printing a PDF file.
	 * @param filepath
	 *            the file Path
	 * @return the number of pages
	 */
	@SuppressLint("NewApi")
	public int getPDFFilePages(String filepath) {
		// Returns 0 on systems before API 21 or when the file cannot be opened or read; the count
		// comes from PdfRenderer rather than the embedded library.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mResult.errorCode = ErrorCode.ERROR_SYSTEM_ERROR;
			return 0;
		}
		int pageCount = 0;
		ParcelFileDescriptor fd = null;
		PdfRenderer renderer = null;
		try {
			fd = ParcelFileDescriptor.open(new File(filepath), ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(fd);
			pageCount = renderer.getPageCount();
			renderer.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return pageCount;
	}

	/**
	 * print the PDF file.
	 *
	 * @param filepath
	 *            file path
	 * @param pagenum
	 *            number to print
	 * @return Judgment of success
	 */
	private boolean printAndrJFPDFEMB(String filepath, int pagenum, BitmapData bitmapData) {
		// The evaluation time limit is checked first, then the extension must be pdf in any case.
		// PdfPrint reports failure only through the shared mResult, so success is judged from that
		// status.
		if (!timeLimitCheck()) {
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_EVALUATION_TIMEUP;
			return false;
		}
		String extention = filepath.substring(
				filepath.lastIndexOf(".", filepath.length()) + 1,
				filepath.length());
		if (extention.equalsIgnoreCase("pdf")) {
			PdfPrint pdf = new PdfPrint();
			pdf.createPrnDataFromPDF(filepath, bitmapData, mPaper, pagenum);
			if (mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				return true;
			}
			return false;
		}
		mResult.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		return false;
	}

	@SuppressLint("SimpleDateFormat")
	private boolean timeLimitCheck() {
		boolean bRet = true;
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String path = Environment.getExternalStorageDirectory().toString()
				+ TEMP_FILE_PATH;
		String filepath = path + "/timeLimit.txt";
		File newdir = new File(path);
		if (!newdir.exists()) {
			newdir.mkdir();
		}
		File file = new File(filepath);
		Date installDate;
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(filepath));
				String time = reader.readLine();
				installDate = (Date)sDate.parse(time);
				reader.close();
				Date printDate = new Date(System.currentTimeMillis());
				long dateDiff = printDate.getTime() - installDate.getTime();
				// Integer division floors: 62 days and 23 hours gives 62 and passes; 63 days gives
				// 63 and fails.
				long dayDiff = dateDiff / (24 * 3600 * 1000);
				if (dayDiff > 62) {
					bRet = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			try {
				BufferedWriter Writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(filepath, true), "UTF-8"));
				installDate = new Date(System.currentTimeMillis());
				Writer.write(sDate.format(installDate));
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

	@SuppressLint("NewApi")
	private Bitmap printPdfRenderer(File file, int pagenum) {
		PdfRenderer renderer = null;
		PdfRenderer.Page page = null;
		Bitmap bitmap = null;
		ParcelFileDescriptor fd = null;
		try {
			fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(fd);
			page = renderer.openPage(pagenum - 1);
			int pdfWidth = page.getWidth();
			int pdfHeight = page.getHeight();
			double resizeScaleWidth = 0;
			double resizeScaleHeight = 0;
			double scale = 0;
			// Layout Settings
			if (mJniRasterParam.orientation == PrinterInfo.Orientation.PORTRAIT.getId()) {
				resizeScaleWidth = (double)mPaper.mImageAreaWidth / (double)pdfWidth;
				resizeScaleHeight = (double)mPaper.mImageAreaHeight / (double)pdfHeight;
				scale = resizeScaleWidth;
			} else {// PrinterInfo.Orientation.LANDSCAPE
				resizeScaleWidth = (double)mPaper.mImageAreaHeight / (double)pdfWidth;
				resizeScaleHeight = (double)mPaper.mImageAreaWidth / (double)pdfHeight;
				scale = resizeScaleHeight;
			}
			// When the area has a positive height, the smaller ratio keeps the page inside both
			// sides: an area of 696 by 271 and a 612 by 792 page give min(1.137, 0.342), so a
			// bitmap of about 209 by 271. When the height is not positive, only the single ratio
			// chosen above is used.
			if (mPaper.mImageAreaHeight > 0) {
				// Using a smaller value in order to prevent expansion
				scale = Math.min(resizeScaleWidth, resizeScaleHeight);
			}

			// A zero width or height after scaling makes createBitmap throw
			// IllegalArgumentException, reported as ERROR_INVALID_PARAMETER, as is a page number
			// that openPage rejects.
			bitmap = Bitmap.createBitmap((int)(pdfWidth * scale), (int)(pdfHeight * scale), Bitmap.Config.ARGB_8888);

			// draw background
			Canvas canvas = new Canvas(bitmap);
			// A new ARGB bitmap starts transparent, so it is filled white before rendering so that
			// unpainted areas print as blank paper.
			canvas.drawColor(Color.WHITE);
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		} catch (IOException e) {
			// Failure to open the file or create the renderer is reported as ERROR_OUT_OF_MEMORY.
			mResult.errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
		} catch (IllegalArgumentException e) {
			mResult.errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
		}
		// The page is closed before its renderer and the renderer before the descriptor, on
		// success and failure alike.
		if (page != null) {
			page.close();
		}
		if (renderer != null) {
			renderer.close();
		}
		if (fd != null) {
			try {
				fd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Bluetooth and USB accept only a .pdz package, which is unzipped and its extracted paths
	 * returned; network accepts only a .blf file, passed as is. Any other port, a wrong extension
	 * or an empty package gives null.
	 */
	private String[] transferFileCheck(String filepath) {
		if ((mPrinterInfo.port == Port.BLUETOOTH)
				|| (mPrinterInfo.port == Port.USB)) {
			if (!(filepath.substring(filepath.length() - 3)).equalsIgnoreCase("pdz")) {
				return null;
			}
			ArrayList<String> list = unzipFile(filepath);
			if ((list == null) || (list.size() == 0)) {
				return null;
			}else {
				return list.toArray(new String[]{});
			}
		} 
		if (mPrinterInfo.port == Port.NET) {
			if (!(filepath.substring(filepath.length() - 3)).equalsIgnoreCase("blf")) {
				return null;
			}else {
				return new String[]{filepath};
			}
		}else {
			return null;
		}
	
	}

	/**
	 * Only plain files are deleted, so the folder itself is removed only when that left it empty.
	 */
	private void tempFileDelete() {
		File folder = new File(WORK_PATH);
		if (folder.exists()) {
			File[] files = folder.listFiles();
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
			folder.delete();
		}
	}

	/**
	 * Same as geBytePath, but stores the path in byteFilePath.
	 */
	private boolean getByteFilePath() {
		boolean bRet = true;
		String path = Environment.getExternalStorageDirectory().toString() + Printer.TEMP_FILE_PATH;
		File newdir = new File(path);
		if (!newdir.exists()) {
			bRet = newdir.mkdir();
		}
		byteFilePath = path + TEMP_FILE_NAME;
		return bRet;
	}

	/**
	 * transfer file to Printer.
	 * @param filepath
	 *               template file path
	 * @return Print Result
	 */
	public PrinterStatus transfer(String filepath){
		// The connection is opened before the file checks, so every failure afterwards still goes
		// through finish to close it and remove the work folder.
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		this.mCancel = false;
		init();
		JNIWrapper.isProcessing = false;
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return this.mResult;
		getByteFilePath();
		File newdir = new File(Printer.TMPL_WORK_PATH);
		if (!newdir.exists()) {
			newdir.mkdir();
		}
		File file = new File(filepath);
		if (!file.exists()) {
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			return this.mResult;
		}
		String[] fileList = transferFileCheck(filepath);
		// Besides a null list, an error that unzipFile recorded while extracting also rejects the
		// file, even when some entries were extracted.
		if (fileList == null || mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			finish();
			return this.mResult;
		}
		ConnectionObserver observer = new ConnectionObserver(this.mConnect, this.mPrinterInfo);
		JNIWrapper.templateFile(fileList, observer);
		finish();
		return this.mResult;
	}

	/**
	 * delete template in Printer.
	 * @param keyList
	 *               template keys
	 * @return Print Result
	 */
	public PrinterStatus removeTemplate(List<Integer>keyList) {
		// An empty or null key list is rejected before any connection is made, without resetting
		// the cancel flag.
		if ((keyList == null)
				|| (keyList.size() == 0)) {
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return this.mResult;
		}
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		this.mCancel = false;
		init();
		JNIWrapper.isProcessing = false;
		if (this.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return this.mResult;
		}
		ConnectionObserver observer = new ConnectionObserver(this.mConnect, this.mPrinterInfo);
		JNIWrapper.removeTemplate(keyList, observer);
		finish();
		return this.mResult;
	}

	/**
	 * get template list (key and fileName) from Printer.
	 * @param tmplList
	 *              template list
	 * @return Print Result
	 */
	public PrinterStatus getTemplateList(List<TemplateInfo> tmplList) {
		// The native call fills the caller's list, so results arrive through the argument while
		// the status comes back as the return value.
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		this.mCancel = false;
		init();
		JNIWrapper.isProcessing = false;
		if (this.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return this.mResult;
		}
		ConnectionObserver observer = new ConnectionObserver(this.mConnect, this.mPrinterInfo);
		JNIWrapper.getTemplateList(tmplList, observer);
		finish();
		return this.mResult;
	}
	
	/**
	 * Sets the printer info.
	 * 
	 * @param printerInfo
	 *            printer info
	 * @return boolean
	 */
	public boolean setPrinterInfo(PrinterInfo printerInfo) {
		// The order matters: the raster parameters must be built and passed to JNIWrapper.init
		// before the paper lookup and spec read. Listed models use the paperId resolved from the
		// label index or paper size; the others look up paperSize directly. True is returned even
		// if no paper matched, leaving checkPaper to report it at print time.
		mPrinterInfo = printerInfo;
		createRasterPrint();
		JNIWrapper.init(mJniRasterParam);
		Logger.f_d(TAG, "setPrinterInfo start");
		if ((mPrinterInfo.printerModel != PrinterInfo.Model.QL_580N)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.QL_710W)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.QL_720NW)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.PT_E550W)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.PT_P750W)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.RJ_3050)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.RJ_3150)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.RJ_4030)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.RJ_4040)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.TD_2020)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.TD_2120N)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.TD_2130N)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.TD_4000)
				&& (mPrinterInfo.printerModel != PrinterInfo.Model.TD_4100N)) {
			getPaper(mPrinterInfo.paperSize.getPaperId());
		} else {
			getPaper(mJniRasterParam.paperId);
		}
		getPrinterSpec();
		return true;
	}

	/**
	 * Gets the printer info.
	 * 
	 * @return the printer info
	 */
	public PrinterInfo getPrinterInfo() {
		// Creates the shared settings lazily; setPrinterInfo is still needed to build the raster
		// parameters from them.
		if (mPrinterInfo == null) {
			mPrinterInfo = new PrinterInfo();
		}
		return mPrinterInfo;
	}

	/**
	 * Decode file.
	 * 
	 * @param pathName
	 *            File path
	 * @return Bitmap
	 */
	private Bitmap decodeFile(String pathName) {
		// RGB_565 takes two bytes per pixel instead of four. In fit-to-page mode, each
		// out-of-memory error raises the sample size by one and decodes again until decoding
		// succeeds; other modes try once at full size and report ERROR_OUT_OF_MEMORY with a null
		// bitmap.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		int scale = 1;
		if (mPrinterInfo.printMode == PrinterInfo.PrintMode.FIT_TO_PAGE) {
			while (true) {
				try {
					options.inSampleSize = scale;
					bitmap = BitmapFactory.decodeFile(pathName, options);
					break;
				} catch (OutOfMemoryError ex) {
					scale++;
					bitmap = null;
				}
			}
		} else {
			try {
				options.inSampleSize = 1;
				bitmap = BitmapFactory.decodeFile(pathName, options);
			} catch (OutOfMemoryError ex) {
				mResult.errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
			}
		}
		return bitmap;
	}

	/**
	 * Gets the printer status.
	 * 
	 * @return the status acquisition result
	 */
	public PrinterStatus getPrinterStatus() {
		// The native status request writes the printer's state into the shared mResult through the
		// observer.
		mResult.errorCode = ErrorCode.ERROR_NONE;
		mCancel = false;
		Logger.f_d("test","getPrinterStatus");

		init();
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return mResult;
		JNIWrapper.isProcessing = false;
		ConnectionObserver observer = new ConnectionObserver(mConnect,
				mPrinterInfo);
		JNIWrapper.getStatus(observer);
		finish();
		return mResult;
	}

	/**
	 * Update printer settings.
	 * 
	 * @param settings
	 *            The changed setting information
	 * @return the action result
	 */
	public PrinterStatus updatePrinterSettings(
			java.util.Map<PrinterInfo.PrinterSettingItem, String> settings) {
		// Each map entry is sent to the printer as one setting; the outcome comes back in mResult.
		mResult.errorCode = ErrorCode.ERROR_NONE;
		mCancel = false;
		init();
		JNIWrapper.isProcessing = false;
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return mResult;
		ConnectionObserver observer = new ConnectionObserver(mConnect,
				mPrinterInfo);
		JNIWrapper.setSettings(settings, observer);
		finish();
		return mResult;
	}

	/**
	 * get printer settings.
	 * 
	 * @param keys
	 *            The setting items to be acquired
	 * @param values
	 *            The acquired setting values are stored
	 * @return the action result
	 */	
	public PrinterStatus getPrinterSettings(List<PrinterSettingItem> keys,
			Map<PrinterSettingItem, String> values) {
		// The native call fills the caller's values map for each requested key.
		mResult.errorCode = ErrorCode.ERROR_NONE;
		mCancel = false;
		init();
		JNIWrapper.isProcessing = false;
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return mResult;
		ConnectionObserver observer = new ConnectionObserver(mConnect,
				mPrinterInfo);
		JNIWrapper.getSettings(keys, values, observer);
		finish();
		return mResult;
	}

	/**
	 * get Bluetooth preference.
	 * 
	 * @param btPre
	 *            Bluetooth preference
	 * @return result
	 */
	public PrinterStatus getBluetoothPreference(BluetoothPreference btPre) {
		// Only the four listed models are supported. A status request runs first, so a printer
		// reporting an error stops before the Bluetooth settings are exchanged; on success only
		// the SSP and power mode fields are copied into the caller's object.
		if (mPrinterInfo == null) {
			mResult.errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
			return mResult;
		}
		if (!((mPrinterInfo.printerModel == PrinterInfo.Model.MW_145BT)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.MW_145MFi)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.MW_260)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.MW_260MFi))) {
			mResult.errorCode = ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			return mResult;
		}
		mResult.errorCode = ErrorCode.ERROR_NONE;
		mCancel = false;
		init();
		JNIWrapper.isProcessing = false;
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return mResult;
		ConnectionObserver observer = new ConnectionObserver(mConnect,
				mPrinterInfo);
		JNIWrapper.getStatus(observer);
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return mResult;
		}
		Bluetooth_21 settings = new Bluetooth_21(mConnect, mPrinterInfo);
		BluetoothPreference newBt = settings.getBluetoothSettingFromPrinter();
		if (mResult.errorCode == ErrorCode.ERROR_NONE) {
			btPre.enableSsp = newBt.enableSsp;
			btPre.powerMode = newBt.powerMode;
		}
		finish();
		return mResult;
	}

	/**
	 * update Bluetooth preference.
	 * 
	 * @param btPre
	 *            Bluetooth preference
	 * @return result
	 */
	public PrinterStatus updateBluetoothPreference(BluetoothPreference btPre) {
		// Same model and status checks as getBluetoothPreference, then the caller's preference is
		// written to the printer.
		if (mPrinterInfo == null) {
			mResult.errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
			return mResult;
		}
		if (!((mPrinterInfo.printerModel == PrinterInfo.Model.MW_145BT)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.MW_145MFi)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.MW_260)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.MW_260MFi))) {
			mResult.errorCode = ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			return mResult;
		}
		mResult.errorCode = ErrorCode.ERROR_NONE;
		mCancel = false;
		init();
		JNIWrapper.isProcessing = false;
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return mResult;
		ConnectionObserver observer = new ConnectionObserver(mConnect,
				mPrinterInfo);
		JNIWrapper.getStatus(observer);
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return mResult;
		}
		Bluetooth_21 settings = new Bluetooth_21(mConnect, mPrinterInfo);
		settings.updatePrinterBluetoothSetting(btPre);
		finish();
		return mResult;
	}

	/**
	 * set Custom Paper file.
	 * 
	 * @param printerModel
	 *            printerModel
	 * @param filePath
	 *            filePath
	 */
	public boolean setCustomPaper(Model printerModel, String filePath) {
		// The model check uses the current model before it is replaced by the argument, so
		// switching from a model outside the list returns false. createRasterPrint runs after the
		// path is stored and replaces it only when PrinterInfo names its own customPaper;
		// getLabelParam then loads the paper and returns null when the file cannot be used.
		if (filePath == null || "".equals(filePath)) {
			return false;
		}
		if ((mPrinterInfo.printerModel == PrinterInfo.Model.RJ_3050)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.RJ_3150)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.RJ_4030)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.RJ_4040)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.TD_4000)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.TD_4100N)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.TD_2020)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.TD_2120N)
				|| (mPrinterInfo.printerModel == PrinterInfo.Model.TD_2130N)) {
			mPrinterInfo.printerModel = printerModel;
			mPrinterInfo.paperSize = PaperSize.CUSTOM;
			mJniRasterParam.customPaperPath = filePath;
			createRasterPrint();
			JNIWrapper.init(mJniRasterParam);
			getPrinterSpec();
			LabelParam param = getLabelParam();
			if(param == null) {
				Logger.f_d(TAG, "LabelParam param = getLabelParam()");
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * start PT_Touch Print.
	 * 
	 * @param key
	 *            template number
	 * @param encode
	 *            encoded format
	 * @return Is there an occurrence of an error
	 */
	public boolean startPTTPrint(int key, String encode) {
		// Only prepares the native template command and stores the encoding; no connection is
		// opened until flushPTTPrint. The expected order is startPTTPrint, any replace calls, then
		// flushPTTPrint.
		this.charEncode = encode;
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		this.mCancel = false;
		JNIWrapper.isProcessing = false;
		JNIWrapper.initPTTCommand(key);
		if (this.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return false;
		}
		return true;
	}

	/**
	 * replace the control character type without a database object and text.
	 * 
	 * @param data
	 *            replace data
	 * @return Is there an occurrence of an error
	 */
	public boolean replaceText(String data) {
		// The text is encoded with charEncode before the native call; errors come back through
		// mResult.
		final byte[] buf = getBytes(data);
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		JNIWrapper.replaceText(buf);
		if (this.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return false;
		}
		return true;
	}

	/**
	 * replace the optional type and text object specified by the index.
	 * 
	 * @param data
	 *            replace data(text and barcode)
	 * @param index
	 *            object index
	 * @return Is there an occurrence of an error
	 */
	public boolean replaceTextIndex(String data, int index) {
		final byte[] buf = getBytes(data);
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		JNIWrapper.replaceTextIndex(buf, index);
		if (this.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return false;
		}
		return true;
	}

	/**
	 * replace the control character type replaced with ObjectName specified object and text.
	 * 
	 * @param data
	 *            replace data
	 * @param objectName
	 *            objectName is specified
	 * @return Is there an occurrence of an error
	 */
	public boolean replaceTextName(String data, String objectName) {
		// Both the object name and the data use the same encoding.
		final byte[] bufObjName = getBytes(objectName);
		final byte[] buf = getBytes(data);
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		JNIWrapper.replaceTextName(bufObjName, buf);
		if (this.mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return false;
		}
		return true;
	}

	/**
	 * End PT_Touch Print and execute.
	 * 
	 * @return Execution result
	 */
	public PrinterStatus flushPTTPrint() {
		// Opens the connection, sends the template command built up by the earlier calls, then
		// closes it through finish.
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		this.mCancel = false;
		init();
		JNIWrapper.isProcessing = false;
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return this.mResult;

		ConnectionObserver observer = new ConnectionObserver(this.mConnect, this.mPrinterInfo);
		JNIWrapper.printPTTCommand(observer);

		finish();
		return this.mResult;
	}

	/**
	 * Encodes with charEncode or, when it is null, the platform default. The writer must be
	 * flushed before the bytes are read, because OutputStreamWriter buffers: "é" gives two bytes
	 * in UTF-8 and one in ISO-8859-1. An unknown encoding name yields null.
	 */
	private byte[] getBytes(String data){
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
			pw.flush();
			return baos.toByteArray();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Set BlueToothAdapter.
	 * 
	 * @param bluetoothAdapter
	 *            BluetoothAdapter
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void setBluetooth(BluetoothAdapter bluetoothAdapter) {
		// Stored statically; openNoMacAdress reads it when a Bluetooth job has no address, so it
		// must be set before such a job.
		BluetoothConnectionSetting.mBluetoothAdapter = bluetoothAdapter;
	}

	/*
	 * Get the Wi-Fi printer
	 * @param modelName
	 * 		model name(A part of)
	 * @return Wi-Fi printer
	 */
	public NetPrinter[]	getNetPrinters(String[] modelName) {
		// Runs a full network discovery for each name and concatenates the results into a
		// 100-entry buffer, then copies exactly the found count into the result; a device matching
		// two names appears twice.
		NetPrinter[] netPrinterWk = new NetPrinter[100];
		int pos = 0 ;
		int modelCount = 0 ;
		for (int i = 0;i < modelName.length ;i++) {
			NetPrinter[] netPrinter = getNetPrinters(modelName[i]);
			System.arraycopy(netPrinter, 0, netPrinterWk, pos, netPrinter.length);
			pos += netPrinter.length ;
			modelCount += netPrinter.length;
		}
		NetPrinter[] netPrinterAll = new NetPrinter[modelCount];

		for (int i = 0;i < modelCount ;i++) {
			netPrinterAll[i] = netPrinterWk[i] ;
		}
		return netPrinterAll;
	}

	/**
	 * Get the Wi-Fi printer
	 * @param modelName
	 * 		model name(A part of)
	 * @return Wi-Fi printer
	 */
	public NetPrinter[] getNetPrinters(String modelName) {
		// Devices are first deduplicated by IP address, keeping the first seen. The model string
		// is then matched as a case-sensitive substring, so an empty name matches every device,
		// and each match is queried for its serial, node name, MAC address and location.
		ArrayList<NetPrinter> netPrinterList = new ArrayList<>();
		DeviceFinder finder = new DeviceFinder();
		Vector<DevSet> devSets = finder.discoverDevice();
		Vector<DevSet> uniqueDevSet = new Vector<>();
		for (int i = 0;i < devSets.size();i++) {
			DevSet devSet = devSets.get(i);
			boolean isExist = false;
			for (int j = 0;j < uniqueDevSet.size();j++) {
				DevSet set = uniqueDevSet.get(j);
				if (set.getIp().equals(devSet.getIp())) {
					isExist = true;
					break;
				}
			}
			if (! isExist) uniqueDevSet.add(devSet);
		}

		for (int i = 0;i < uniqueDevSet.size();i++) {
			DevSet devSet = uniqueDevSet.get(i);
			String ipAddress = devSet.getIp();
			String model = finder.getMibValue(ipAddress, "1.3.6.1.2.1.25.3.2.1.3.1");
			if (!(model.indexOf(modelName) < 0)) {
				NetPrinter netPrinter = new NetPrinter();
				netPrinter.modelName = model;
				netPrinter.ipAddress = ipAddress;
				netPrinter.serNo = finder.getMibValue(ipAddress, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
				netPrinter.nodeName = finder.getMibValue(ipAddress, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
				netPrinter.macAddress = finder.getMibValue(ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
				netPrinter.location = finder.getMibValue(ipAddress, "1.3.6.1.2.1.1.6.0");
				netPrinterList.add(netPrinter);
			}
		}
		return netPrinterList.toArray(new NetPrinter[]{});
	}

	/**
	 * For the two listed model groups, the label index picks a constant of the matching label enum
	 * and its id becomes paperId: index 2 picks the third constant. A negative index leaves
	 * paperId unchanged; an index past the end returns false before the cut flags are copied.
	 */
	private boolean setLabelInfoToRasterParam(int index) {

		if (mPrinterInfo.printerModel.equals(PrinterInfo.Model.QL_580N)
				|| mPrinterInfo.printerModel
				.equals(PrinterInfo.Model.QL_710W)
				|| mPrinterInfo.printerModel
				.equals(PrinterInfo.Model.QL_720NW)) {
			if (index >= 0) {
				QL700[] values = QL700.values();
				if (values.length <= index) {
					return false;
				}
				QL700 QLLabel = values[index];
				mJniRasterParam.paperId = (QLLabel.getId());
			}
		} else if (mPrinterInfo.printerModel.equals(PrinterInfo.Model.PT_E550W)
				|| mPrinterInfo.printerModel
				.equals(PrinterInfo.Model.PT_P750W)) {
			if (index >= 0) {
				PT[] values = PT.values();
				if (values.length <= index) {
					return false;
				}
				PT PTLabel = values[index];
				mJniRasterParam.paperId = PTLabel.getId();
			}
		} else {
			// PaperId of Plane paper
			mJniRasterParam.paperId = mPrinterInfo.paperSize.getPaperId();
		}

		mJniRasterParam.isAutoCut = mPrinterInfo.isAutoCut;
		mJniRasterParam.isCutAtEnd = mPrinterInfo.isCutAtEnd;
		mJniRasterParam.isHalfCut = mPrinterInfo.isHalfCut;
		mJniRasterParam.isSpecialTape = mPrinterInfo.isSpecialTape;	
		return true;
	}

	/**
	 * set Label Information
	 * 
	 * @param label
	 *            set Label info
	 * @return Setting result
	 */
	public boolean setLabelInfo(LabelInfo label) {
		// The cut flags are stored in the shared PrinterInfo, but the label index is not, so a
		// later setPrinterInfo resolves paperId from PrinterInfo.labelNameIndex again. The native
		// side is re-initialised before getPaper so the paper list reflects the new paperId.
		mPrinterInfo.isAutoCut = label.isAutoCut;
		mPrinterInfo.isCutAtEnd = label.isEndCut;
		mPrinterInfo.isHalfCut = label.isHalfCut;
		mPrinterInfo.isSpecialTape = label.isSpecialTape;

		setLabelInfoToRasterParam(label.labelNameIndex);
		JNIWrapper.init(mJniRasterParam);
		if (!getPaper(mJniRasterParam.paperId)) {
			Logger.f_d(TAG, "getPaper error");
			return false;
		}
		getPrinterSpec();
		return true;
	}

	/**
	 * Get Label param. Returns null for models other than the QL, RJ, TD and PT-E550W/PT-P750W models listed below.
	 * @return the label param
	 */
	public LabelParam getLabelParam() {
		// Replaces mPaper with the paper the native side reports and copies its measurements.
		// mSpec must already have been read by setPrinterInfo or init, because the head pin count
		// comes from it.
		if( mPrinterInfo.printerModel.equals(PrinterInfo.Model.QL_580N)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.QL_710W)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.QL_720NW)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.RJ_3050)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.RJ_3150)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.RJ_4030)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.RJ_4040)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.TD_2020)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.TD_2120N)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.TD_2130N)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.TD_4000)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.TD_4100N)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.PT_E550W)
				|| mPrinterInfo.printerModel.equals(PrinterInfo.Model.PT_P750W)
		){
			mPaper = JNIWrapper.getLabelParamJNI();
			if (mPaper == null){
				Logger.f_d(TAG, "mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
				mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO;
				return null;
			}
			LabelParam label = new LabelParam();
			label.headPinNum = mSpec.mHeadpin;
			label.labelWidth = mPaper.mLabelWidth;
			label.labelLength = mPaper.mLabelLength;
			label.paperWidth = mPaper.mPaperWidth;
			label.paperLength = mPaper.mPaperHeight;
			label.imageAreaWidth = mPaper.mImageAreaWidth;
			label.imageAreaLength = mPaper.mImageAreaHeight;
			label.pinOffsetLeft = mPaper.mPinOffsetLeft;
			label.pinOffsetRight = mPaper.mPinOffsetRight;
			label.physicalOffsetX = mPaper.mPhysicalOffsetX;
			label.physicalOffsetY = mPaper.mPhysicalOffsetY;
			label.labelType = mPaper.mLabelType;
			label.isAutoCut = mJniRasterParam.isAutoCut;
			label.isEndCut = mJniRasterParam.isCutAtEnd;
			label.isHalfCut = mJniRasterParam.isHalfCut;
			label.isSpecialTape = mJniRasterParam.isSpecialTape;
			return label;
		}
		return null;
	}

	/**
	 * Acquisition of label information
	 * 
	 * @return Label information
	 */
	public LabelInfo getLabelInfo() {
		// On failure the index is -1 and both colours are UNSUPPORT; in either case the cut flags
		// come from the current raster parameters rather than from the printer.
		LabelInfo label = new LabelInfo();
		
		mResult.errorCode = ErrorCode.ERROR_NONE;
		mCancel = false;
		init();
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
			return label;
		
		JNIWrapper.isProcessing = false;
		ConnectionObserver observer = new ConnectionObserver(mConnect, mPrinterInfo);

		JNIWrapper.getLabelInfo(observer);
		finish();
		if(mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE){
			label.labelNameIndex = -1;
			label.labelColor = LabelColor.UNSUPPORT;
			label.labelFontColor = LabelColor.UNSUPPORT;
		}
		else{
			label.labelNameIndex = checkLabelID();
			label.labelColor = mResult.labelColor;
			label.labelFontColor = mResult.labelFontColor;
		}

		label.isAutoCut = mJniRasterParam.isAutoCut;
		label.isEndCut = mJniRasterParam.isCutAtEnd;
		label.isHalfCut = mJniRasterParam.isHalfCut;
		label.isSpecialTape = mJniRasterParam.isSpecialTape;
		return label;
	}

	/**
	 * Gets the index of the label reported by the printer.
	 * 
	 * @return label index, or -1 for unsupported models
	 */
	private int checkLabelID() {
		// Turns the numeric label id the printer reported into an enum ordinal, the same index
		// that setLabelInfo accepts.
		int labelID = -1;
		if (mPrinterInfo.printerModel.equals(PrinterInfo.Model.QL_580N)
				|| mPrinterInfo.printerModel
				.equals(PrinterInfo.Model.QL_710W)
				|| mPrinterInfo.printerModel
				.equals(PrinterInfo.Model.QL_720NW)) {
			labelID = LabelInfo.QL700.valueFromID(mResult.labelId).ordinal();
		} else if (mPrinterInfo.printerModel.equals(PrinterInfo.Model.PT_E550W)
				|| mPrinterInfo.printerModel
				.equals(PrinterInfo.Model.PT_P750W)) {
			labelID = LabelInfo.PT.valueFromID(mResult.labelId).ordinal();
		} else {
			// unknown
		}
		return labelID;
	}

	/**
	 * Checks the label loaded in the printer.
	 * 
	 * @return the label name index
	 */
	public int checkLabelInPrinter() {
		LabelInfo label = getLabelInfo();
		return label.labelNameIndex;
	}

	/**
	 * Gets the USB device.
	 * 
	 * @param usbManager
	 *            UsbManager
	 * @return UsbDevice
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public UsbDevice getUsbDevice(UsbManager usbManager) {
		// Stored statically so UsbConnection can reach the manager when a USB job opens.
		UsbConnectionSetting.mUsbManager = usbManager;
		return UsbConnection.getUsbDevice(usbManager);
	}


	/**
	 * Initialization.
	 * 
	 * @return boolean
	 */
	private boolean init() {
		// Returns false on any failure, with the error left in mResult.
		Logger.f_d(TAG, "init start");
		if (mPrinterInfo == null) {
			Logger.f_d(TAG, "mPrinterInfo == null");
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return false;
		}
		// A connection left open by startCommunication is reused; otherwise one is built for the
		// configured port. On failure the error is whatever getCom left in mResult.
		if (mConnect == null) {
			if (!getCom(mPrinterInfo.port)) {
				Logger.f_d(TAG, "getCom == null");
				finish();
				return false;
			}
		} 
		// Guard for a connection that is still missing; an error already recorded is kept rather
		// than replaced.
		if (mConnect == null || mPrinterInfo == null) {
			Logger.f_d(TAG, "mConnect == null");
			if (mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mResult.errorCode = ErrorCode.ERROR_INVALID_PARAMETER;
			}
			return false;
		}
		// The native side is initialised, and the spec refreshed, with the current raster
		// parameters before the link opens, so each job picks up changes to them.
		JNIWrapper.init(mJniRasterParam);
		getPrinterSpec();
		// Opening failed; no timer is running yet, so finish only closes the connection and
		// removes temporary files.
		if (!mConnect.open()) {
			finish();
			return false;
		}

		// The timer starts only when none is running, so during a startCommunication session the
		// first job's finish stops it and the next job's init starts a new one.
		if (this.timerTh == null) {
			this.timerTh = new TimerThread(
					mPrinterInfo.timout.processTimeoutSec * 1000);
			this.timerTh.start();
		}

		return true;
	}

	/**
	 * Opens a separate connection to the device and asks for its status; only an ERROR_NONE answer
	 * makes it the active connection, otherwise it is closed.
	 */
	private boolean checkBluetooth(BluetoothDevice device) {
		BluetoothConnectionSetting setting = new BluetoothConnectionSetting();
		BluetoothConnetion btConnect = new BluetoothConnetion(setting, mResult, mPrinterInfo.timout);
		if (btConnect.openNoMacAddress(device)) {
			JNIWrapper.init(mJniRasterParam);
			getPrinterSpec();
			ConnectionObserver observer = new ConnectionObserver(btConnect, mPrinterInfo);
			JNIWrapper.getStatus(observer);
			if (mResult.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mConnect = btConnect;
				return true;
			}					
		}
		btConnect.setIsConnected(false);
		btConnect.close();
		return false;

	}

	@SuppressLint("NewApi")
	public boolean openNoMacAdress() {
		// With a remembered address, only that paired device is tried; otherwise each paired
		// device is tried in turn and the first that answers is remembered for later jobs. The
		// error is reset before each try unless it is ERROR_CANCEL, and a pending cancel stops the
		// search.
		Set<BluetoothDevice> pairedDevices = BluetoothConnectionSetting.mBluetoothAdapter
				.getBondedDevices();
		if (0 >= pairedDevices.size()) {
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			return false;
		}
		BluetoothConnectionSetting setting = new BluetoothConnectionSetting();

		if (!mMacAddressBySDK.equalsIgnoreCase("")) {
			for (BluetoothDevice device : pairedDevices) {
				if(mCancel){
					mConnect = null;
					return false;
				}
				if(mResult.errorCode != ErrorCode.ERROR_CANCEL){
					mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
				}
				if (device.getAddress().equals(mMacAddressBySDK)) {
					setting.macAddress = mMacAddressBySDK;
					mConnect = new BluetoothConnetion(setting, mResult, mPrinterInfo.timout);
					if (checkBluetooth(device)) {
						return true;
					}
				}
			}
		} else {
			for (BluetoothDevice device : pairedDevices) {
				setting.macAddress = device.getAddress();
				mConnect = new BluetoothConnetion(setting, mResult, mPrinterInfo.timout);
				if (mCancel) {
					mConnect = null;
					return false;
				}
				if (mResult.errorCode != ErrorCode.ERROR_CANCEL) {
					mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
				}
				if (checkBluetooth(device)) {
					mMacAddressBySDK = device.getAddress();
					return true;
				}
			}
		}
		mResult.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		mConnect = null;
		return false;
	}

	/**
	 * finish.
	 */
	private boolean finish() {
		// An error clears multi mode, so even a startCommunication session is closed; without an
		// error, a multi-mode connection stays open for the next job.
		if (mResult.errorCode != ErrorCode.ERROR_NONE && mConnect != null) {
			mConnect.setMulit(false);
		}
		if (mConnect != null && !mConnect.getMulit()) {
			mConnect.close();
			mConnect = null;
		}
		// Temporary files and the template work folder are removed after every operation.
		tempFileDelete();
		deleteTempFile();
		// The timer checks its stop flag every 500 ms, so this poll can wait up to about half a
		// second for the thread to end.
		if (timerTh != null) {
			timerTh.stopFlag();
			for (; timerTh.isAlive();) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
			timerTh = null;
		}
		return true;
	}

	/**
	 * Communication Start
	 * 
	 * @return result
	 */
	public boolean startCommunication() {
		// init opens the connection and starts the timer; setting multi keeps the following jobs'
		// finish calls from closing it.
		Logger.f_d(TAG, "startCommunication");
		mResult.errorCode = ErrorCode.ERROR_NONE;
		mCancel = false;
		if (init()) {
			mConnect.setMulit(true);
			return true;
		}
		return false;
	}

	/**
	 * Communication end
	 * 
	 * @return result
	 */
	public boolean endCommunication() {
		// Clearing multi first lets finish close the connection; with no open connection this
		// returns at once.
		mCancel = false;
		if (mConnect == null)
			return true;
		mConnect.setMulit(false);
		boolean ret = true;
		finish();
		return ret;
	}

	/**
	 * cancel.
	 * 
	 * @return true, if successful
	 */
	public boolean cancel() {
		// mCancel is static, so a cancel affects every instance; the running job, the timer and
		// the print loops all check it.
		mResult.errorCode = ErrorCode.ERROR_CANCEL;
		mCancel = true;
		if (mConnect != null) {
			mConnect.cancel();
		}
		JNIWrapper.cancelJNI();
		return true;
	}

	/**
	 * Set the message handler.
	 * 
	 * @param handler
	 *            handler
	 * @param MsgType
	 *            msgType
	 */
	public void setMessageHandle(Handler handler, int MsgType) {
		// Stored statically in MessageHandler, so the last handler set receives messages from
		// every instance.
		MessageHandler.mHandler = handler;
		MessageHandler.mMsgType = MsgType;
	}

	/**
	 * Creates the connection for the given port.
	 * 
	 * @param port
	 *            port
	 * @return whether a connection was created
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	private boolean getCom(PrinterInfo.Port port) {
		// The FILE port produces no connection. Bluetooth without an address searches the paired
		// devices; BLE uses the context and adapter given to setBluetoothLowEnergy; USB needs API
		// 12 or later and a spec read earlier.
		Logger.f_d(TAG, "getCom start");
		MessageHandler
				.sendMessage(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);
		switch (port) {
		case FILE:
			mConnect = null;
			return false;
		case BLUETOOTH:
			BluetoothConnectionSetting setting = new BluetoothConnectionSetting();
			setting.macAddress = mPrinterInfo.macAddress;
			if ("".equalsIgnoreCase(mPrinterInfo.macAddress)) {
				return openNoMacAdress();
			} else {
				mConnect = new BluetoothConnetion(setting, mResult,
						mPrinterInfo.timout);
				return true;
			}
		case BLE:
			// BLEConnection finds the printer by address (BluetoothAdapter.getRemoteDevice); the
			// channel's name for it is the local name.
			BLEConnectionSetting ble = new BLEConnectionSetting();
			ble.bluetoothAdapter = mBleAdapter;
			ble.context = mBleContext;
			ble.macAddress = mPrinterInfo.localName;
			mConnect = new BLEConnection(ble, mResult, mPrinterInfo.timout);
			return true;
		case NET:
			WifiConnectionSetting wifi = new WifiConnectionSetting();
			wifi.ipAddr = mPrinterInfo.ipAddress;
			wifi.macAddr = mPrinterInfo.macAddress;
			mConnect = new WifiConnection(wifi, mResult, mPrinterInfo.timout);
			return true;
		case USB:
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				// Requires 3.1 or higher
				mConnect = null;
				mResult.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				Logger.f_d(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1");
				return false;
			}
			if (null == mSpec) {
				mResult.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				return false;
			} else {
				UsbConnectionSetting usb = new UsbConnectionSetting(mSpec);
				mConnect = new UsbConnection(usb, mResult,
						mPrinterInfo.timout);
				return true;
			}
		default:
			mConnect = null;
			return false;
		}
	}

	/**
	 * The bytes are read as a signed big-endian number whose low 64 bits are kept; the fixed
	 * offset is subtracted and the result divided by 10000 to get the millisecond value for Date.
	 * A value equal to the offset gives Date(0); the offset plus 10000 gives one millisecond after
	 * it.
	 */
	public static Date getDate(byte[] bytes) {
		BigInteger bi = new BigInteger(bytes);
		long pwdLastSet = bi.longValue();
		long javaTime = pwdLastSet - 116444736000000000L;
		javaTime /= 10000;
		Date theDate = new Date(javaTime);
		return theDate;
	}

	/**
	 * Extracts every entry into WORK_PATH and returns the paths written. Any failure stops
	 * extraction and sets ERROR_FILE_NOT_SUPPORTED, but the paths already extracted are still
	 * returned.
	 */
	public ArrayList<String> unzipFile(String filePath) {
		boolean bRet = true;
		BufferedOutputStream output = null;
		ZipInputStream input = null;
		ArrayList<String> pd3FileList = new ArrayList<String>();
		try {
			input = new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath)));
			ZipEntry zipEntry = null;
			int data;
			String basePath = new File(Printer.WORK_PATH).getCanonicalPath() + File.separator;
			for (; (zipEntry = input.getNextEntry()) != null;) {
				String fileName = Printer.WORK_PATH + "/" + zipEntry.getName();
				// An entry whose canonical path leaves the work folder, such as "../x.pd3", ends
				// extraction with an IOException.
				if (!new File(fileName).getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Zip entry outside work folder: " + zipEntry.getName());
				}
				output = new BufferedOutputStream(new FileOutputStream(fileName));
				// Copies one byte at a time through the buffered streams until the entry ends.
				for (; (data = input.read()) != -1;) {
					output.write(data);
				}
				input.closeEntry();
				output.close();
				pd3FileList.add(fileName);
			}
			input.close();
		} catch (FileNotFoundException e) {
			bRet = false;
		} catch (IOException e) {
			bRet = false;
		}

		if (!bRet) {
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		return pd3FileList;
	}

	/**
	 * The Class TimerThread.
	 */
	private class TimerThread extends Thread {
		
		/** The process time. */
		private int mProseccTime = 0;

		/** The flag. */
		private boolean mTimerStop;

		/**
		 * Instantiates a new timer thread.
		 * 
		 * @param plingTimer
		 *            process time in milliseconds
		 */
		public TimerThread(int plingTimer) {
			this.mProseccTime = plingTimer;
			this.mTimerStop = false;
		}

		/**
		 * Change flag.
		 */
		public void stopFlag() {
			mTimerStop = true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// processTimeoutSec == 0 ,Timeout is disabled
			if (this.mProseccTime <= 0) {
				return;
			}
			// 30 seconds gives 30000 ms and 60 sleeps; since the timeout is whole seconds, any
			// positive value gives at least two steps.
			for (int i = 0; i < this.mProseccTime / 500; i++) {
				if (Printer.mCancel) {
					return;
				}
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
				}
				if (this.mTimerStop) {
					return;
				}
			}
			// Multi mode is cleared before cancelling so the job's finish closes the connection.
			if (mConnect != null) {
				mConnect.setMulit(false);
			}
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_CANCEL;
			cancel();
		}
	}

	/**
	 * Sends the file's bytes unchanged with the configured send timeout; read errors are recorded
	 * by readBinaryDataFromFile and end the job.
	 */
	public PrinterStatus sendBinaryFile(String filepath) {
		if(filepath == null) {
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return mResult;
		}
		this.mResult.errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		this.mCancel = false;
		init();
		JNIWrapper.isProcessing = false;
		if (mResult.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return this.mResult;
		}
		byte[] data = readBinaryDataFromFile(filepath);
		if (data == null) {
			finish();
			return this.mResult;
		}
		mConnect.send(data, data.length, mPrinterInfo.timout.sendTimeoutSec * 1000);
		finish();
		return this.mResult;
	}

	public PrinterStatus sendBinary(byte[] data) {
		// Goes through callPrinter, so nothing is sent when init fails; the value returned by send
		// is discarded and only the shared status is returned.
		callPrinter(observer -> mConnect.send(data, data.length, mPrinterInfo.timout.sendTimeoutSec * 1000));
		return this.mResult;
	}

	/**
	 * The buffer is sized from available() and filled with a single read; a missing file sets
	 * ERROR_FILE_NOT_FOUND and other read errors ERROR_FILE_NOT_SUPPORTED.
	 */
	private byte[] readBinaryDataFromFile(String filePath) {
		try {
			FileInputStream fis = new FileInputStream(filePath);
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fis.close();
			return data;
		} catch (FileNotFoundException fe) {
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
		} catch (IOException ie) {
			mResult.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		return null;
	}

	/**
	 * Print the files in turn; the first file that fails, or a cancel, ends the job.
	 */
	public PrinterStatus printFileList(List<String> filepaths) {
		// Each file runs as a separate job with its own connect and finish unless
		// startCommunication is active. An empty list returns the previous status unchanged.
		mCancel = false;
		for (String filepath : filepaths) {
			if (mCancel) {
				mResult.errorCode = ErrorCode.ERROR_CANCEL;
				break;
			}
			printFile(filepath);
			if (mResult.errorCode != ErrorCode.ERROR_NONE) {
				break;
			}
		}
		return mResult;
	}

	/**
	 * Print the images that the functions make, in turn; the first image that fails, or a cancel,
	 * ends the job.
	 */
	public PrinterStatus printImagesWithFunction(List<Function0<Bitmap>> functions) {
		// Each image is built just before it is printed, so only one bitmap is held at a time, and
		// printImage recycles it. A null image ends the loop with ERROR_FILE_NOT_SUPPORTED.
		mCancel = false;
		for (Function0<Bitmap> function : functions) {
			Bitmap image = function.invoke();
			if (mCancel) {
				mResult.errorCode = ErrorCode.ERROR_CANCEL;
				break;
			}
			printImage(image);
			if (mResult.errorCode != ErrorCode.ERROR_NONE) {
				break;
			}
		}
		return mResult;
	}

	/**
	 * The charset stays in charEncode for later replace calls; a null charset keeps the previous
	 * encoding.
	 */
	public boolean replaceTextIndex(String data, Integer index, Charset charset) {
		if (charset != null) {
			charEncode = charset.name();
		}
		return replaceTextIndex(data, index.intValue());
	}

	public boolean replaceTextName(String data, String objectName, Charset charset) {
		if (charset != null) {
			charEncode = charset.name();
		}
		return replaceTextName(data, objectName);
	}

	/**
	 * Set the Bluetooth LE connection.
	 *
	 * @param context
	 *            context that the connection runs in
	 * @param bluetoothAdapter
	 *            BluetoothAdapter
	 * @param timeout
	 *            connection timeout [msec]
	 */
	public void setBluetoothLowEnergy(Context context, BluetoothAdapter bluetoothAdapter, long timeout) {
		// The context and adapter are stored per instance and read by getCom when the port is BLE;
		// the timeout is narrowed to int.
		mBleContext = context;
		mBleAdapter = bluetoothAdapter;
		getPrinterInfo().timout.connectionTimeOutMilliSec = (int) timeout;
	}

	private Context mBleContext;
	private BluetoothAdapter mBleAdapter;

	/**
	 * Result of a request for printer information.
	 */
	public enum RequestPrinterInfoResult {
		SUCCESS, CONNECTIONERROR, UNSUPPORT, UNKNOWN
	}

	private interface ObserverCall<T> {
		T call(ConnectionObserver observer);
	}

	/**
	 * Opens the connection, makes the call through an observer on it and closes the connection;
	 * null when the connection does not open.
	 */
	private <T> T callPrinter(ObserverCall<T> call) {
		// Returns null when init fails, and passes on whatever the call returns, null included;
		// finish runs only after a successful init.
		mResult.errorCode = ErrorCode.ERROR_NONE;
		mCancel = false;
		if (!init()) {
			return null;
		}
		T value = call.call(new ConnectionObserver(mConnect, mPrinterInfo));
		finish();
		return value;
	}

	private interface PrinterInfoParser<T> {
		T parse(String answer) throws JSONException;
	}

	/**
	 * Asks the printer for one piece of information. No answer means the printer could not be
	 * reached or does not have it; an answer that cannot be read is UNKNOWN.
	 */
	private <T> Pair<RequestPrinterInfoResult, T> requestPrinterInfo(ObserverCall<String> request, PrinterInfoParser<T> parser) {
		// A null answer with no recorded error counts as UNSUPPORT; with an error, such as a
		// failed connection, it is CONNECTIONERROR. An answer the parser rejects is UNKNOWN.
		String answer = callPrinter(request);
		if (answer == null) {
			return new Pair<>(mResult.errorCode == ErrorCode.ERROR_NONE
					? RequestPrinterInfoResult.UNSUPPORT : RequestPrinterInfoResult.CONNECTIONERROR, null);
		}
		try {
			return new Pair<>(RequestPrinterInfoResult.SUCCESS, parser.parse(answer));
		} catch (JSONException | NumberFormatException e) {
			return new Pair<>(RequestPrinterInfoResult.UNKNOWN, null);
		}
	}

	public Pair<RequestPrinterInfoResult, ArrayList<PtouchDeviceDependedDataHeader>> requestPtouchDeviceDependedDataHeaderList() {
		return requestPrinterInfo(JNIWrapper::requestPtouchDeviceDependedDataHeaderListJNI,
				answer -> JNIUtil.JSONArrayDeserialize(PtouchDeviceDependedDataHeader.class, answer, null));
	}

	public Pair<RequestPrinterInfoResult, String> requestMainFirmVersion() {
		return requestPrinterInfo(JNIWrapper::getMainFirmVerJNI, answer -> answer);
	}

	public Pair<RequestPrinterInfoResult, String> requestBluetoothFirmVersion() {
		return requestPrinterInfo(JNIWrapper::getBluetoothFirmVerJNI, answer -> answer);
	}

	public Pair<RequestPrinterInfoResult, String> requestMediaVersion() {
		return requestPrinterInfo(JNIWrapper::requestMediaVersionJNI, answer -> answer);
	}

	public Pair<RequestPrinterInfoResult, String> requestSerialNumber() {
		return requestPrinterInfo(JNIWrapper::requestSerialNumberJNI, answer -> answer);
	}

	public Pair<RequestPrinterInfoResult, String> requestSystemReport() {
		return requestPrinterInfo(JNIWrapper::requestSystemReportJNI, answer -> answer);
	}

	public Pair<RequestPrinterInfoResult, Integer> requestInternalModelFlag() {
		// The answer is trimmed before parsing: " 3\n" gives 3, while "abc" throws
		// NumberFormatException and yields UNKNOWN.
		return requestPrinterInfo(JNIWrapper::requestInternalModelFlagJNI, answer -> Integer.valueOf(answer.trim()));
	}

	public Pair<RequestPrinterInfoResult, Integer> requestIsBootMode() {
		return requestPrinterInfo(JNIWrapper::requestIsBootModeJNI, answer -> Integer.valueOf(answer.trim()));
	}

	public Pair<RequestPrinterInfoResult, BatteryInfo> requestBatteryInfo() {
		return requestPrinterInfo(JNIWrapper::requestBatteryInfoJNI,
				answer -> JNIUtil.JSONObjectDeserialize(BatteryInfo.class, answer, null));
	}

	public Pair<RequestPrinterInfoResult, ArrayList<PtouchTemplateInfo>> requestTemplateInfoList() {
		return requestPrinterInfo(JNIWrapper::requestTemplateInfoListJNI,
				answer -> JNIUtil.JSONArrayDeserialize(PtouchTemplateInfo.class, answer, null));
	}

	/**
	 * Gets the printer status as the JSON that the newer API reads.
	 *
	 * @return the status JSON, or null when the printer could not be reached
	 */
	public String getPrinterStatusV4() {
		// The status comes back as JSON text from the native side rather than in mResult fields.
		return callPrinter(JNIWrapper::getStatusV4JNI);
	}

	/**
	 * Removes the templates and gives each key's result.
	 */
	public Map<Integer, RemoveTemplate.ErrorCode> removeTemplateV4(List<Integer> keyList) {
		// When the call produces no map, because the connection failed or the native call returned
		// none, every requested key is reported as ConnectionFailed.
		Map<Integer, RemoveTemplate.ErrorCode> result = callPrinter(observer -> JNIWrapper.removeTemplate(keyList, observer));
		if (result == null) {
			result = new HashMap<>();
			for (Integer key : keyList) {
				result.put(key, RemoveTemplate.ErrorCode.ConnectionFailed);
			}
		}
		return result;
	}

	public String requestPrinterConfigV4(String requestJson) {
		return callPrinter(observer -> JNIWrapper.requestPrinterConfigJNI(requestJson, observer));
	}

	public String updatePrinterConfigV4(String updateJson) {
		return callPrinter(observer -> JNIWrapper.updatePrinterConfigJNI(updateJson, observer));
	}

	/**
	 * Makes the transfer, reporting progress to the callback, and reads each item's result; null when the printer could not be reached or the answer cannot be read.
	 */
	private <K> Map<K, Transfer.ErrorCode> transferItems(ProgressTask.Callback callback, Class<K> keyClass, ObserverCall<String> transfer) {
		// The progress callback is attached to the observer before the transfer starts; the JSON
		// answer is read as a map whose keys have keyClass type and whose values are
		// Transfer.ErrorCode.
		String json = callPrinter(observer -> {
			observer.addProgressCallback(callback);
			return transfer.call(observer);
		});
		if (json == null) {
			return null;
		}
		try {
			return JNIUtil.JSONObjectDeserialize(Map.class, new Class[]{keyClass, Transfer.ErrorCode.class}, json, null);
		} catch (JSONException e) {
			return null;
		}
	}

	public Map<String, Transfer.ErrorCode> transferFirmwareFiles(String[] filepaths, ProgressTask.Callback callback) {
		return transferItems(callback, String.class, observer -> JNIWrapper.transferFirmwareFilesJNI(filepaths, observer));
	}

	public Map<String, Transfer.ErrorCode> transferTemplateFiles(String[] filepaths, ProgressTask.Callback callback) {
		return transferItems(callback, String.class, observer -> JNIWrapper.transferTemplateFilesJNI(filepaths, observer));
	}

	public Map<String, Transfer.ErrorCode> transferDatabaseFiles(String[] filepaths, ProgressTask.Callback callback) {
		return transferItems(callback, String.class, observer -> JNIWrapper.transferDatabaseFilesJNI(filepaths, observer));
	}

	public Map<String, Transfer.ErrorCode> transferBinaryFiles(String[] filepaths, ProgressTask.Callback callback) {
		return transferItems(callback, String.class, observer -> JNIWrapper.transferBinaryFilesJNI(filepaths, observer));
	}

	/**
	 * The same transfer path, with the answer's keys read as integers instead of file paths.
	 */
	public Map<Integer, Transfer.ErrorCode> transferBinaryData(ByteBuffer[] data, ProgressTask.Callback callback) {
		return transferItems(callback, Integer.class, observer -> JNIWrapper.transferBinaryDataJNI(data, observer));
	}
}
