/*
 * Drives label printers from Android by turning each public request into a job for a port-specific
 * Communication channel and then blocking until that job ends. setPrinterInfo has to run first,
 * because getCom reads the port from printerParam. getCom then builds a Bluetooth, network, USB or
 * file channel and passes it the adapter, USB manager and Handler stored earlier. Each blocking
 * call sets mDataType and a payload on the channel, starts it, and polls mIsThreadEnd once a
 * second. It then copies mError, the status bytes and the battery level into a PrinterStatus.
 * Template-command printing builds up bytes in byteCommand across startPTTPrint, the replaceText
 * methods and flushPTTPrint.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.Zaltero.AndJFPDFEMB.AndrJFPDFEMB;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import jp.co.obvovan.adev.devicefinder.lib.DevSet;
import jp.co.obvovan.adev.devicefinder.lib.DeviceFinder;

/**
 * <p>
 * Brother Printer Class for driving the Brother Printer with Android Smart Device
 * <p>
 * 搭載しているAndroid端末と, Brother製プリンタを接続するためのライブラリです。
 * <p>
 */
public class Printer {
	/**
	 * <p>
	 * Text encoding method
	 * <p>
	 * 文字コード
	 */
	private String charEncode;
	/**
	 * Command buffer for template-command printing and writeBytes. startPTTPrint and writeBytes
	 * create it anew, the replace methods append to it, and it is handed to mCom by reference when
	 * sent.
	 */
	private ArrayList<Byte>byteCommand;
	/**
	 * Channel for the current job. getCom replaces it on every operation unless startCommunication
	 * has set mIsMultiPrint, in which case the same channel is reused.
	 */
	private Communication mCom;
	/**
	 * Set by setPrinterInfo, or replaced by getPrinterInfo. Most methods dereference it, so one of
	 * those must be called before any job.
	 */
	protected Parameter printerParam;
	/**
	 * Handed to each new Bluetooth channel in getCom; it is set only through setBluetooth.
	 */
	protected BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set only by getUsbDevice and handed to each new USB channel, so getUsbDevice has to be
	 * called before a USB job.
	 */
	private UsbManager mUsbManager;
	public static final String ACTION = "Brother Print SDK Service";
	/**
	 * Handler and message type are copied into a channel only when getCom creates it, so a change
	 * reaches only channels built afterwards.
	 */
	protected Handler mHandler ;
	protected int mMsgType ;
	/**
	 * Directory under external storage that holds temp.dat, the custom-paper binaries and
	 * timeLimit.txt.
	 */
	public static final String TEMP_FILE_PATH = "/com.obvovan.ptouch.sdk";
	/**
	 * Appended to the directory by getByteFilePath to form byteFilePath.
	 */
	private static final String TEMP_FILE_NAME = "/temp.dat";
	/**
	 * <p>
	 * Temporary file(temp.dat) path which is made in "SD card"
	 * <p>
	 * "SD card"内に作成される一時ファイル(temp.dat)のファイルパス
	 */
	public static String byteFilePath;

	/**
	 * <p>
	 * Prints the received data and returns the printer status
	 * <p>
	 * 受信データの印刷を実行し, 印刷結果とプリンタのステータスを返します。(ブロッキングを行う)
	 *
	 * @param filepath
	 * Image file to be printed
	 * <p>
	 * 印刷対象イメージのファイルパス
	 */
	public PrinterStatus printFile(String filepath) {
		PrinterStatus result = new PrinterStatus();

		// getCom returns null for an unhandled port, or for USB below API 12; that case is
		// reported as ERROR_PORT_NOT_SUPPORTED.
		mCom = getCom();
		if(mCom == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
			return result;
		}

		// The channel's current status is copied now so that early returns still carry it; the
		// values are read again after the job.
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		File file = new File(filepath);
		if(!file.exists()){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			return result;
		}

		// Both flags are reset before starting so that the wait loop below waits for this job and
		// not a completion left from an earlier one.
		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		// Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole path
		// is used. For example "/sd/tag.PNG" gives "PNG", which matches case-insensitively, while
		// "prn" must be lowercase because equals is used.
		String extention = filepath.substring(filepath.lastIndexOf(".", filepath.length()) + 1, filepath.length());
		Bitmap bitmap = null;
		if(extention.equalsIgnoreCase("jpg") || extention.equalsIgnoreCase("jpeg") || extention.equalsIgnoreCase("bmp") || extention.equalsIgnoreCase("png")){
			// decodeFile returns null when decoding fails or runs out of memory. Both that and a
			// false from printBitmap (temp directory not creatable) are reported as
			// ERROR_OUT_OF_MEMORY.
			bitmap = decodeFile(filepath);
			if(bitmap == null || !printBitmap(bitmap)){
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
					bitmap = null;
				}
				result.errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				deleteTempFile();
				return result;
			}
		}else if(extention.equals("prn")){
			// A .prn file is passed on as a path with data type 1, with no decoding and no temp
			// file.
			sendFile(filepath);
		}else{
			result.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			deleteTempFile();
			return result;
		}

		// Blocks the calling thread and rechecks once a second. This loop never sets mIsThreadEnd
		// itself, so it ends only once something else sets it true.
		while (!mCom.mIsThreadEnd) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e){}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		// This method decoded the bitmap, so it recycles the bitmap here after removing temp.dat.
		deleteTempFile();

		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
			bitmap = null;
		}

		return result;
	}

	/**
	 * <p>
	 * Prints the received data and returns the printer status
	 * <p>
	 * 受信データの印刷を実行し, 印刷結果とプリンタのステータスを返します。(ブロッキングを行う)
	 *
	 * @param bmp
	 * Bitmap data to be printed
	 * <p>
	 * 印刷対象のBitmapデータ
	 */
	public PrinterStatus printImage(Bitmap bmp) {
		PrinterStatus result = new PrinterStatus();

		mCom = getCom();
		if(mCom == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
			return result;
		}

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		// A null bitmap is also reported as ERROR_OUT_OF_MEMORY. The caller keeps bmp: unlike
		// printFile, it is not recycled here.
		if(bmp == null || !printBitmap(bmp)){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
			return result;
		}

		while (!mCom.mIsThreadEnd) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e){}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		return result;
	}

	/**
	 * <p>
	 * Gets the printer status
	 * <p>
	 * プリンタのステータスを取得します。(ブロッキングを行う)
	 */
	public PrinterStatus getPrinterStatus() {
		//用于返回打印机通信状态
		PrinterStatus result = new PrinterStatus();

		//开始通信
		mCom = getCom();

		if(mCom == null) {
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
			return result;
		}

		//返回数据
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;
		// mIsGetStatus true requests a status-only exchange; unlike the job methods, no mDataType
		// or payload is set.
		mCom.mIsGetStatus = true;
		//线程状态
		mCom.mIsThreadEnd = false;

		//线程启动 getstatus
		mCom.startCommunication();
		//true->退出
		while (!mCom.mIsThreadEnd) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		return result;
	}

	/**
	 * <p>
	 * Sets the Bluetooth settings
	 * <p>
	 * Bluetooth設定を変更します。(ブロッキング)
	 *
	 * @param btPre
	 * Value of Bluetooth settings
	 * <p>
	 * 変更するBluetooth設定
	 */
	public PrinterStatus updateBluetoothPreference(BluetoothPreference btPre) {
		PrinterStatus result = new PrinterStatus();

		// Only models that isSupportBluetoothSetting accepts pass. The check comes before getCom,
		// so no channel is built for other models.
		if(!isSupportBluetoothSetting()){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			return result;
		}

		mCom = getCom();
		if(mCom == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
			return result;
		}

		if(btPre == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return result;
		}

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		// Data type 6 sends btPre to the printer; getBluetoothPreference uses 7 to read the
		// settings back.
		mCom.mDataType = 6;
		mCom.btPre = btPre;

		mCom.startCommunication();
		while (!mCom.mIsThreadEnd) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e){}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		return result;
	}

	/**
	 * <p>
	 * Gets the saved Bluetooth settings
	 * <p>
	 * 保存されているBluetooth設定を取得します。(ブロッキング)
	 *
	 * @param btPre
	 * Receives the saved Bluetooth settings
	 * <p>
	 * 取得したBluetooth設定の格納先
	 */
	public PrinterStatus getBluetoothPreference(BluetoothPreference btPre) {
		PrinterStatus result = new PrinterStatus();

		if(!isSupportBluetoothSetting()){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			return result;
		}

		// btPre is an out parameter filled after the exchange, so it has to be non-null before any
		// communication starts.
		if(btPre == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return result;
		}

		mCom = getCom();
		if(mCom == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
			return result;
		}

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		mCom.mDataType = 7;

		mCom.startCommunication();
		while (!mCom.mIsThreadEnd) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e){}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		// The channel's btPre holds what was read. Its power mode is converted through
		// Bluetooth_21.convertNewPowerSaveModeCommand before reaching the caller. When nothing was
		// read, both fields are set to NOCHANGE.
		if(mCom.btPre != null ){
			btPre.enableSsp = mCom.btPre.enableSsp;
			btPre.powerMode = Bluetooth_21.convertNewPowerSaveModeCommand(mCom.btPre.powerMode);
		}else{
			btPre.enableSsp = BluetoothPreference.SSP.NOCHANGE;
			btPre.powerMode = BluetoothPreference.PowerSaveMode.NOCHANGE;
		}

		return result;
	}

	/**
	 * <p>
	 * Send the template file(PDZ) and returns the printer status
	 * <p>
	 * テンプレートファイル(PDZ)の転送処理を実行し, 転送結果とプリンタのステータスを返します。(ブロッキング)
	 *
	 * @param filepath
	 * Template file(PDZ) to be transfered
	 * <p>
	 * 転送対象のPDZファイルのファイルパス
	 */
	public PrinterStatus transfer(String filepath) {
		PrinterStatus result = new PrinterStatus();

		mCom = getCom();
		if(mCom == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
			return result;
		}

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		// Called only to create the temp directory and set byteFilePath; its return value is
		// ignored here.
		getByteFilePath();
		Template template = new Template();

		// Creates the template work directory if it is missing; otherwise deletes work files left
		// by an earlier transfer first.
		File newdir = new File(Template.WORK_PATH);
		if(!newdir.exists()){
			newdir.mkdir();
		}
		else{
			template.tempFileDelete();
		}

		File file = new File(filepath);
		if(!file.exists()){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			return result;
		}

		// The accepted extension depends on the port (see transferFileCheck). Model support is
		// checked only after both file checks pass.
		if(!transferFileCheck(filepath)){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			return result;
		}

		if(!isModelForTemplate()){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_TRANS_MODEL;
			return result;
		}

		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		mCom.mFilePath = filepath;
		// Data type 2 sends the file named by mFilePath as a template.
		mCom.mDataType = 2;

		mCom.startCommunication();
		while (!mCom.mIsThreadEnd) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e){}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		// Work files are removed after the job on the path that reaches the wait loop.
		template.tempFileDelete();

		return result;
	}

	/**
	 * Compares only the last three characters, ignoring case. Bluetooth and USB require "pdz", the
	 * network port requires "blf", and any other port passes unchecked. For example "a.PDZ" passes
	 * over USB but fails over NET.
	 */
	private boolean transferFileCheck(String filepath) {
		PrinterInfo.Port mPort = printerParam.getPort();
		if(mPort == PrinterInfo.Port.BLUETOOTH || mPort == PrinterInfo.Port.USB){
			if(!filepath.substring(filepath.length() - 3).equalsIgnoreCase("pdz")){
				return false;
			}
		} else if(mPort == PrinterInfo.Port.NET){
			if(!filepath.substring(filepath.length() - 3).equalsIgnoreCase("blf")){
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates the temp directory when it is missing and points the static byteFilePath at temp.dat
	 * inside it. Returns mkdir's result when it had to create the directory, otherwise true;
	 * byteFilePath is set in both cases.
	 */
	private boolean getByteFilePath() {
		boolean bRet = true;
		String path = Environment.getExternalStorageDirectory().toString() + TEMP_FILE_PATH;
		File newdir = new File(path);
		if(!newdir.exists()){
			bRet = newdir.mkdir();
		}
		byteFilePath = path + TEMP_FILE_NAME;

		return bRet;
	}

	/**
	 * Does nothing until getByteFilePath has set the path.
	 */
	private void deleteTempFile(){
		if (byteFilePath == null || byteFilePath.isEmpty())return;
		File tmpfile = new File(byteFilePath);
		if(tmpfile.exists()){
			tmpfile.delete();
		}
	}

	/**
	 * In FIT_TO_PAGE mode the margins are cleared first. Returns false only when the temp
	 * directory cannot be made. Otherwise it starts data type 0 and returns at once, leaving the
	 * caller to wait.
	 */
	private boolean printBitmap(Bitmap bitmap){
		marginRevise();

		if(!getByteFilePath())return false;

		mCom.mBitmap = bitmap;
		mCom.mDataType = 0;
		mCom.startCommunication();
		return true;
	}

	/**
	 * Starts data type 1 and returns without waiting; the result is always true.
	 */
	private boolean sendFile(String filePath) {
		mCom.mFilePath = filePath;
		mCom.mDataType = 1;
		mCom.startCommunication();
		return true;
	}

	/**
	 * Forces FIT_TO_PAGE and PORTRAIT, after which marginRevise clears the margins. printPDF saves
	 * these three settings before calling and restores them afterwards. Starts data type 4 without
	 * waiting.
	 */
	private boolean printPdf(String filePath){
		printerParam.setPrintMode(PrinterInfo.PrintMode.FIT_TO_PAGE);
		printerParam.setOrientation(PrinterInfo.Orientation.PORTRAIT);

		marginRevise();

		if(!getByteFilePath())return false;

		mCom.mFilePath = filePath;
		mCom.mDataType = 4;
		mCom.startCommunication();
		return true;
	}

	/**
	 * <p>
	 * Gets the printer settings
	 * <p>
	 * プリンタの印刷設定を取得します
	 */
	public PrinterInfo getPrinterInfo(){
		PrinterInfo printerInfo = new PrinterInfo();

		// Replaces printerParam with a fresh Parameter and reads from it. The result therefore
		// shows what a new Parameter reports, and the instance built by an earlier setPrinterInfo
		// is dropped.
		printerParam = new Parameter();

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

		printerInfo.rotate180 = printerParam.isRotate180();
		printerInfo.peelMode = printerParam.isPeelMode();
		printerInfo.mirrorPrint = printerParam.isMirrorPrint();

		return printerInfo;
	}

	/**
	 * <p>
	 * Set the printer settings
	 * <p>
	 * プリンタの印刷設定をします
	 *
	 * @param printerInfo
	 * Printer informations
	 * <p>
	 * プリンタの情報
	 */
	public boolean setPrinterInfo(PrinterInfo printerInfo){
		// Starts from a fresh Parameter, so any field skipped below keeps Parameter's default
		// rather than a previously set value. Null enum fields are skipped.
		printerParam = new Parameter();
		if(printerInfo.printerModel != null)printerParam.setModel(printerInfo.printerModel);
		if(printerInfo.port != null)printerParam.setPort(printerInfo.port);
		printerParam.setIpAddress(printerInfo.ipAddress);
		printerParam.setMacAddress(printerInfo.macAddress);
		if(printerInfo.paperSize != null)printerParam.setPaperSize(printerInfo.paperSize);
		if(printerInfo.orientation != null)printerParam.setOrientation(printerInfo.orientation);
		// A copy count of zero or below is ignored.
		if(printerInfo.numberOfCopies > 0)printerParam.setNumberOfCopies(printerInfo.numberOfCopies);
		if(printerInfo.halftone != null)printerParam.setHalftone(printerInfo.halftone);
		if(printerInfo.printMode != null)printerParam.setPrintMode(printerInfo.printMode);
		if(printerInfo.align != null)printerParam.setAlign(printerInfo.align);
		if(printerInfo.valign != null)printerParam.setVAlign(printerInfo.valign);
		if(printerInfo.paperPosition != null)printerParam.setPaperPosition(printerInfo.paperPosition);
		if(printerInfo.margin != null)printerParam.setMargin(printerInfo.margin);

		printerParam.setPjCarbon(printerInfo.pjCarbon);
		// pjDensity is applied only in 0..10; pjCarbon, the custom sizes and the address fields
		// are copied without checks.
		if(0<= printerInfo.pjDensity && printerInfo.pjDensity <= 10)printerParam.setPjDensity(printerInfo.pjDensity);
		if(printerInfo.pjFeedMode != null)printerParam.setPjFeedMode(printerInfo.pjFeedMode);
		printerParam.setCustomPaperWidth(printerInfo.customPaperWidth);
		printerParam.setCustomPaperLength(printerInfo.customPaperLength);
		if(printerInfo.customFeed >= 0)printerParam.setCustomFeed(printerInfo.customFeed);

		// rjDensity is applied only in -5..5; for example 6 is dropped and the default stays.
		if(-5 <= printerInfo.rjDensity && printerInfo.rjDensity <=5)printerParam.setRjDensity(printerInfo.rjDensity);

		printerParam.setRotate180(printerInfo.rotate180);
		printerParam.setPeelMode(printerInfo.peelMode);
		printerParam.setMode9(false);
		printerParam.setMirrorPrint(printerInfo.mirrorPrint);

		// The auto-cut and end-cut flags are applied only for the two models in this condition.
		if(printerParam.getModel()==PrinterInfo.Model.TD_4100N || printerParam.getModel()==PrinterInfo.Model.TD_4000){
			printerParam.setAutoCut(printerInfo.isAutoCut);
			printerParam.setEndCut(printerInfo.isCutAtEnd);
		}
		// Always returns true: invalid values are silently dropped rather than reported.
		return true;
	}

	/**
	 * Removes both custom-paper copies so that only the one setCustomPaper writes next can be
	 * present. Creates the directory if it is missing.
	 */
	private void deleteCustomPaperBin(){
		String path = Environment.getExternalStorageDirectory().toString() + TEMP_FILE_PATH;
		File newdir = new File(path);
		if(!newdir.exists()){
			newdir.mkdir();
		}
		File tmpfile = new File(path + "/CustomizePaper_RJ.bin");
		if(tmpfile.exists()){
			tmpfile.delete();
		}
		tmpfile = new File(path + "/CustomizePaper_TD.bin");
		if(tmpfile.exists()){
			tmpfile.delete();
		}
	}


	/**
	 * <p>
	 * Set the binary file for custom tape
	 * <p>
	 * カスタムテープ用のバイナリファイルを設定します。
	 *
	 * @param printerModel
	 * Printer model
	 * <p>
	 * プリンタモデル
	 *
	 * @param filePath
	 * Binary file path
	 * <p>
	 * バイナリファイルのファイルパス
	 */
	public boolean setCustomPaper(PrinterInfo.Model printerModel, String filePath){
		File file = new File(filePath);
		if(!file.exists())return false;

		// The static label geometry is zeroed before the file is read, so any later failure leaves
		// zeros. getLabelParam reports these statics.
		Parameter.mLabelWidth = 0;
		Parameter.mLabelLength = 0;
		Parameter.mPaperWidth = 0;
		Parameter.mPaperLength = 0;
		Parameter.mImageAreaWidth = 0;
		Parameter.mImageAreaLength = 0;
		Parameter.mPinOffsetLeft = 0;
		Parameter.mPinOffsetRight = 0;
		Parameter.mPhysicalOffsetX = 0;
		Parameter.mPhysicalOffsetY = 0;
		Parameter.mLabelType = 0;

		byte[] customInfo = null;
		try{
			//读取文件
			FileInputStream fileInputStream = new FileInputStream(filePath);
			// The buffer is sized from available(), and the file is read one byte at a time.
			int filesize = fileInputStream.available();
			customInfo = new byte[filesize];
			int count = 0;
			do{
				customInfo[count] = (byte)fileInputStream.read();
				count++;
			}while(count < filesize);
			fileInputStream.close();
		}catch(Exception e){
			return false;
		}

		String path = Environment.getExternalStorageDirectory().toString() + TEMP_FILE_PATH;
		File newdir = new File(path);
		if(!newdir.exists()){
			newdir.mkdir();
		}

		// Both earlier copies are deleted before the format check, so a rejected file or an
		// unsupported model also leaves no custom-paper file.
		deleteCustomPaperBin();
		String dstFilePath = "";
		switch(printerModel){
		case RJ_4030: case RJ_4040:
			// The file must be long enough for the offsets read below, and its marker bytes at
			// fixed positions must match; otherwise the call returns false.
			if(customInfo.length < 33 || customInfo[5] != 55 || (customInfo[6] !=49 && customInfo[6] != 50)){
				return false;
			}
			// Width is a single byte, and the other sizes are 16-bit little-endian pairs with the
			// low byte first. For example, byte 24 = 0x2C and byte 25 = 0x01 give 1*256+44 = 300.
			Parameter.mLabelWidth		= customInfo[23] & 0xFF;
			Parameter.mLabelLength 	= (customInfo[25]&0xFF)*256+(customInfo[24]&0xFF);
			Parameter.mImageAreaWidth		= (customInfo[30]&0xFF)*256+(customInfo[29]&0xFF);
			Parameter.mImageAreaLength = (customInfo[32]&0xFF)*256+(customInfo[31]&0xFF);
			dstFilePath = path + "/CustomizePaper_RJ.bin";
			// Paper size is taken to be the label size.
			Parameter.mPaperWidth = Parameter.mLabelWidth;
			Parameter.mPaperLength = Parameter.mLabelLength;
			break;
		case TD_2020:
		case TD_2120N:
		case TD_2130N:
		case TD_4100N:
		case TD_4000:
			// This format has the same fields four bytes later, with markers at offsets 9 and 10;
			// five marker values are accepted at offset 10.
			if(customInfo.length < 37 || customInfo[9] != 53 || (customInfo[10] !=51 && customInfo[10] != 53 && customInfo[10] != 54 && customInfo[10] != 50 && customInfo[10] != 49)){
				return false;
			}
			Parameter.mLabelWidth		= customInfo[27] & 0xFF;
			Parameter.mLabelLength 	= (customInfo[29]&0xFF)*256+(customInfo[28]&0xFF);

			Parameter.mImageAreaWidth		= (customInfo[34]&0xFF)*256+(customInfo[33]&0xFF);
			Parameter.mImageAreaLength = (customInfo[36]&0xFF)*256+(customInfo[35]&0xFF);

			dstFilePath = path + "/CustomizePaper_TD.bin";

			Parameter.mPaperWidth = Parameter.mLabelWidth;
			Parameter.mPaperLength = Parameter.mLabelLength;
			break;
		// Uses the second layout with its own markers, and writes to the same destination file as
		// the first group.
		case RJ_3050:
		case RJ_3150:
			if(customInfo.length < 37 || customInfo[9] != 55 || (customInfo[10] !=51 && customInfo[10] != 52)){
				return false;
			}
			Parameter.mLabelWidth		= customInfo[27] & 0xFF;
			Parameter.mLabelLength 	= (customInfo[29]&0xFF)*256+(customInfo[28]&0xFF);
			Parameter.mImageAreaWidth		= (customInfo[34]&0xFF)*256+(customInfo[33]&0xFF);
			Parameter.mImageAreaLength = (customInfo[36]&0xFF)*256+(customInfo[35]&0xFF);

			dstFilePath = path + "/CustomizePaper_RJ.bin";
			Parameter.mPaperWidth = Parameter.mLabelWidth;
			Parameter.mPaperLength = Parameter.mLabelLength;
			break;
		default:
			return false;
		}

		// Success depends on the copy into the temp directory; the statics are already set either
		// way.
		if(copyFile(filePath, dstFilePath)){
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * Initialize the buffer and add byte data for template command print
	 * <p>
	 * テンプレートコマンド印刷のためのバッファを初期化し、Byteデータを挿入します。
	 *
	 * @param key
	 * Printer key number (1 to 99)
	 * <p>
	 * プリンターキー番号（1 から 99）
	 *
	 * @param encode
	 * Text encoding method (example: "Windows-31J")
	 * <p>
	 * 文字コード（例: "Windows-31J"）
	 */
	public boolean startPTTPrint(int key, String encode){

		// Models on isModelForTemplateCommandPrint's exclusion list are refused before the buffer
		// is touched.
		if(!isModelForTemplateCommandPrint()){
			return false;
		}

		// Starts a new buffer. A null encode makes later text use the platform default charset.
		byteCommand = new ArrayList<Byte>();
		byteCommand.clear();
		charEncode = encode;

		// The header is a mode-switch sequence followed by the template init command.
		byte[] buf = {0x1b,'i','a',3};
		addByteCommand(buf);

		initTemplateCmd();

		// The key is checked only after the header is appended; a key outside 1..99 returns false.
		if(!(key >= 1 && key <= 99)){
			return false;
		}
		Template template = new Template();
		int keyL = key;
		template.setKey(keyL);
		// The key is written as two ASCII decimal digits: 7 gives 0x30,0x37 and 42 gives
		// 0x34,0x32.
		buf = new byte[]{0x5e,0x54,0x53,0x30,(byte)(keyL/10+0x30),(byte)(keyL%10+0x30)};
		addByteCommand(buf);

		return true;
	}

	/**
	 * <p>
	 * Add byte data for print text data to the buffer
	 * <p>
	 * 印刷テキストデータのByteデータをバッファに挿入します。
	 *
	 * @param data
	 * Text data to be printed
	 * <p>
	 * 印刷したいテキストデータ
	 */
	public boolean replaceText(String data){
		if(!isModelForTemplateCommandPrint()){
			return false;
		}

		// Text is encoded with charEncode, and each value is followed by a byte 9 separator. If
		// encoding fails, nothing is appended and false is returned.
		byte[] buf = getBytes(data);
		if(buf != null){
			addByteCommand(buf);
			byte[] byteObj = {9};
			addByteCommand(byteObj);
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * Add byte data for print text data to the buffer using index
	 * <p>
	 * Indexを指定して印刷テキストデータのByteデータをバッファに挿入します。
	 *
	 * @param data
	 * Text data to be printed
	 * <p>
	 * 印刷したいテキストデータ
	 *
	 * @param index
	 * Index
	 * <p>
	 * Index
	 */
	public boolean replaceTextIndex(String data, int index){
		if(!isModelForTemplateCommandPrint()){
			return false;
		}


		// The index range depends on the model group. Models in no group return false.
		switch(printerParam.getModel()){
		case RJ_4030:
		case RJ_4040:
		case RJ_3050:
		case RJ_3150:
		case TD_2020:
		case TD_2120N:
		case TD_2130N:
		case TD_4100N:
		case TD_4000:
			if(!(1 <= index && index <= 99))return false;
			// Two ASCII digits for 1..99; for example index 5 is sent as '0','5'.
			byte[] buf = {0x5e,0x4f,0x53,(byte)((index/10)+0x30),(byte)((index%10)+0x30)};
			addByteCommand(buf);

			return replaceText(data);

		case MW_145BT:
		case MW_260:
		case QL_710W:
		case QL_720NW:
		case PT_E550W:
		case PT_P750W:
			// This group accepts only 1..50, still written as two digits.
			if(!(1 <= index && index <= 50))return false;
			buf = new byte[]{0x5e,0x4f,0x53,(byte)((index/10)+0x30),(byte)((index%10)+0x30)};
			addByteCommand(buf);

			return replaceText(data);

		case PJ_663:
			if(!(1 <= index && index <= 200))return false;
			// Three digits for 1..200: 150 gives '1','5','0' and 7 gives '0','0','7'.
			buf = new byte[]{0x5e, 0x4f, 0x53, (byte)((index/100)+0x30),
					(byte)(((index%100)/10)+0x30), (byte)(((index%100)%10)+0x30)};
			addByteCommand(buf);

			return replaceText(data);
		default:
			return false;
		}
	}

	/**
	 * <p>
	 * Add byte data for print text data to the buffer using object name
	 * <p>
	 * Object name を指定して印刷テキストデータのByteデータをバッファに挿入します。
	 *
	 * @param data
	 * Text data to be printed
	 * <p>
	 * 印刷したいテキストデータ
	 *
	 * @param objectName
	 * Object name
	 * <p>
	 * Object name
	 */
	public boolean replaceTextName(String data, String objectName){
		if(!isModelForTemplateCommandPrint()){
			return false;
		}


		// The limit counts characters, not encoded bytes.
		if (objectName.length() > 20) {
			return false;
		}
		byte[] bufObjName = getBytes(objectName);

		if(bufObjName == null)return false;

		// The name sits between the object-name command and a zero byte, and the text value
		// follows through replaceText.
		byte[] buf = {0x5e,0x4f,0x4e};
		addByteCommand(buf);
		addByteCommand(bufObjName);
		byte[] buf2 = {0};
		addByteCommand(buf2);

		return replaceText(data);
	}

	private byte[] getBytes(String data) {
		// With no encoding set, String.getBytes uses the platform default charset.
		if(charEncode == null)
			return data.getBytes();

		ByteArrayOutputStream baos = null;
		OutputStreamWriter osw = null;
		PrintWriter pw = null;

		try {
			baos = new ByteArrayOutputStream();
			osw = new OutputStreamWriter(baos, charEncode);
			pw = new PrintWriter(osw);
			pw.write(data);
			pw.flush();
			byte[] byteData = baos.toByteArray();

			return byteData;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} finally {
			if (pw != null) {
				pw.close();
			}

			// An IOException while closing returns null from the finally block, which overrides
			// the encoded result.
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
		return null;
	}

	/**
	 * <p>
	 * Executes the print process
	 * <p>
	 * 印刷処理を実行します。
	 */
	public PrinterStatus flushPTTPrint(){
		PrinterStatus result = new PrinterStatus();

		if(!isModelForTemplateCommandPrint()){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_TEMPLATE_NOT_PRINT_MODEL;
			return result;

		}

		// Appends the print-start and mode commands to the buffer built since startPTTPrint, which
		// must have created byteCommand.
		printBeginingCmd();
		escpModeCmd();


		mCom = getCom();
		if(mCom == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
			return result;
		}

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		// Not a status-only exchange, although writeBytes uses the same data type 3 with
		// mIsGetStatus true.
		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		// A status request is appended last, and the list is then handed to the channel by
		// reference.
		byte[] statusRequest = {0x1b, 'i', 0x53};
		addByteCommand(statusRequest);
		mCom.mByteCommand = byteCommand;

		mCom.mDataType = 3;

		mCom.startCommunication();

		while (!mCom.mIsThreadEnd) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		return result;
	}

	private void initTemplateCmd() {
		byte[] buf = {0x5e,0x49,0x49};
		addByteCommand(buf);
	}

	private void printBeginingCmd() {
		byte[] buf = {0x5e,0x46,0x46};
		addByteCommand(buf);
	}

	private void escpModeCmd(){
		byte[] buf = {0x1b,'i','a',0,27,64};
		addByteCommand(buf);
	}

	/**
	 * Appends each byte boxed into byteCommand, which must already exist.
	 */
	private void addByteCommand(byte[] buf){
		for(byte b: buf){
			byteCommand.add(b);
		}
	}

	/**
	 * <p>
	 * Send the byte data and returns the printer status
	 * <p>
	 * Byteデータの送信処理を実行し, 送信結果とプリンタのステータスを返します。(ブロッキング)
	 *
	 * @param data
	 * Byte data to be sent
	 * <p>
	 * 送信対象のByteデータ
	 */
	public PrinterStatus writeBytes(byte[] data){
		// Replaces the buffer, so any template command being built is discarded.
		byteCommand = new ArrayList<Byte>();
		byteCommand.clear();
		addByteCommand(data);

		PrinterStatus result = new PrinterStatus();

		mCom = getCom();
		if(mCom == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
			return result;
		}

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		// Sent with mIsGetStatus true, unlike flushPTTPrint.
		mCom.mIsGetStatus = true;
		mCom.mIsThreadEnd = false;
		mCom.mByteCommand = byteCommand;

		mCom.mDataType = 3;

		mCom.startCommunication();

		while (!mCom.mIsThreadEnd) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		return result;
	}

	/**
	 * <p>
	 * Gets the count of pages in the received file
	 * <p>
	 * 受信ファイルのページ数を取得します。
	 *
	 * @param filepath
	 * File path of printing target
	 * <p>
	 * 印刷対象のファイルパス
	 */
	public int getPDFPages(String filepath){
		// A file that the PDF library's CanPrint rejects reports 0 pages instead of a page count.
		if(AndrJFPDFEMB.CanPrint(filepath) == 0){
			return 0;
		}
		int page = AndrJFPDFEMB.GetPageCount(filepath);
		return page;
	}

	/**
	 * <p>
	 * Prints the received file and returns the printer status
	 * <p>
	 * 受信データの印刷を実行し, 印刷結果とプリンタのステータスを返します。(ブロッキングを行う)
	 *
	 * @param filepath
	 * File path of printing target
	 * <p>
	 * 印刷対象のファイルパス
	 *
	 * @param pagenum
	 * Page number of file to be printed
	 * <p>
	 * 印刷対象ファイルのページ番号
	 */
	public PrinterStatus printPDF(String filepath, int pagenum){
		PrinterStatus result = new PrinterStatus();

		mCom = getCom();//获取通信
		if(mCom == null){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_PORT_NOT_SUPPORTED;
			return result;
		}

		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		File file = new File(filepath);
		if(!file.exists()){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			return result;
		}

		// Refused once the evaluation period in timeLimitCheck has passed.
		if(!timeLimitCheck()){
			result.errorCode = PrinterInfo.ErrorCode.ERROR_EVALUATION_TIMEUP;
			return result;
		}

		mCom.mIsGetStatus = false;
		mCom.mIsThreadEnd = false;

		//用于判断list中选中的页数
		mCom.mPDFPageNum = pagenum;

		String extention = filepath.substring(filepath.lastIndexOf(".", filepath.length()) + 1, filepath.length());
		// printPdf overwrites these three settings, so they are saved first.
		PrinterInfo.PrintMode savedPrintMode = printerParam.getPrintMode();
		PrinterInfo.Orientation savedOrientation = printerParam.getOrientation();
		PrinterInfo.Margin savedMargin = printerParam.getMargin();

		if(extention.equalsIgnoreCase("pdf")){
			if(!printPdf(filepath)){
				// Restores the settings on failure as well, because printPdf has already changed
				// them by then.
				restorePdfSettings(savedPrintMode, savedOrientation, savedMargin);
				result.errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
				deleteTempFile();
				return result;
			}
		}else{
			// For a non-PDF file no setting has changed yet, so nothing needs restoring.
			result.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			deleteTempFile();
			return result;
		}

		while (!mCom.mIsThreadEnd) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e){}
		}

		result.errorCode = mCom.mError;
		result.statusBytes = mCom.mStatusData32;
		result.batteryLevel = mCom.mBattery;

		deleteTempFile();
		// Restored after the job has finished, so the PDF overrides never outlast the call.
		restorePdfSettings(savedPrintMode, savedOrientation, savedMargin);

		return result;
	}

	private void restorePdfSettings(PrinterInfo.PrintMode mode, PrinterInfo.Orientation orientation, PrinterInfo.Margin margin){
		printerParam.setPrintMode(mode);
		printerParam.setOrientation(orientation);
		printerParam.setMargin(margin);
	}

	/**
	 * <p>
	 * Set BluetoothAdapter
	 * <p>
	 * BluetoothAdapterをセットします。(Android OS 2.0以降)
	 *
	 * @param bluetoothAdapter
	 * BluetoothAdapter
	 * <p>
	 * Bluetoothアダプタ
	 */
	@TargetApi(5)
	public void setBluetooth(BluetoothAdapter bluetoothAdapter){
		// Stored only; it takes effect on the next channel getCom builds.
		mBluetoothAdapter = bluetoothAdapter;
	}

	/**
	 * <p>
	 * Set send data to Handler object for progress notification.(not blocking)
	 * <p>
	 * 進捗情報を通知するHandlerオブジェクトを設定します。(非ブロッキング)
	 *
	 * @param handler
	 * Handler object
	 * <p>
	 * Handlerオブジェクト
	 *
	 * 	@param MsgType
	 * Setting value of what to set
	 * <p>
	 * Setting value of what to set
	 */
	public void setMessageHandle(Handler handler, int MsgType ){
		// Copied into channels when getCom creates them, so call this before the operation; a
		// channel from a multi-print session keeps the earlier values.
		mHandler = handler;
		mMsgType = MsgType;
	}

	/**
	 * Decodes as RGB_565, which takes 2 bytes per pixel instead of ARGB_8888's 4. Reads the static
	 * Parameter.mPrintMode, not printerParam.
	 */
	private Bitmap decodeFile(String pathName){
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		if(Parameter.mPrintMode == PrinterInfo.PrintMode.FIT_TO_PAGE){
			int scale = 1;
			while (true) {
				try {
					// Each OutOfMemoryError raises inSampleSize by one (1, 2, 3...), which shrinks
					// both dimensions by that factor. The loop stops at the first decode that does
					// not throw, even if it returns null.
					options.inSampleSize = scale;
					bitmap = BitmapFactory.decodeFile(pathName, options);
					break;

				} catch(OutOfMemoryError ex) {
					bitmap = null;
					scale++; // Retry with a larger sample size
					if(bitmap != null){
						break;
					}
				}
			}

		}else{
			try {
				// Outside FIT_TO_PAGE only the full size is tried, and running out of memory
				// yields null.
				options.inSampleSize = 1; // Original size
				bitmap = BitmapFactory.decodeFile(pathName, options);
			} catch(OutOfMemoryError ex) {
			}
		}
		return bitmap;
	}

	/**
	 * In FIT_TO_PAGE mode, replaces the margin with a default Margin.
	 */
	private void marginRevise(){
		if(printerParam.getPrintMode() == PrinterInfo.PrintMode.FIT_TO_PAGE){
			PrinterInfo.Margin margin = new PrinterInfo.Margin();
			printerParam.setMargin(margin);
		}
	}

	@TargetApi(4)
	protected Communication getCom() {
		// During a multi-print session the same channel is returned, so each job shares one
		// connection.
		if(mCom != null && mCom.mIsMultiPrint){
			return mCom;
		}

		switch (printerParam.getPort()) {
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
			case USB:
				// USB needs API 12 (HONEYCOMB_MR1); below that the result is null.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1){
					return null;
				}
				ComUsb cUsb = new ComUsb();
				cUsb.setUsbManager(mUsbManager);
				cUsb.mHandler = mHandler;
				cUsb.mMsgType = mMsgType;
				return cUsb;

			case FILE:
				ComFile cFile = new ComFile();
				cFile.mHandler = mHandler;
				cFile.mMsgType = mMsgType;
				return cFile;
			default:
				break;
		}
		return null;
	}

	/**
	 * The first call writes the current time to timeLimit.txt; later calls measure elapsed time
	 * from that stored value.
	 */
	private boolean timeLimitCheck(){
		boolean bRet = true;
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String path = Environment.getExternalStorageDirectory().toString()
				+ TEMP_FILE_PATH;
		String filepath = path + "/timeLimit.txt";
		File newdir = new File(path);
		Date installDate;
		if(!newdir.exists()){
			newdir.mkdir();
		}
		File file = new File(filepath);
		if(file.exists())
		{
			try {
				BufferedReader reader = new BufferedReader(new FileReader(filepath));
				String time = reader.readLine();
				installDate = sDate.parse(time);
				reader.close();
				Date printDate = new Date(System.currentTimeMillis());
				long dateDiff = printDate.getTime() - installDate.getTime();
				// Whole days, truncated: 62 days and 23 hours still counts as 62.
				long dayDiff = dateDiff / (1000 * 60 * 60 * 24);
				// Passes up to 62 days; at 63 the result is false.
				if(dayDiff > 62)
				{
					bRet = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				BufferedWriter Writer = new BufferedWriter
						(new OutputStreamWriter(new FileOutputStream(filepath, true), "UTF-8"));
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

	/**
	 * <p>
	 * Get the Network Printers connected to the same Wireless Router
	 *
	 * <p>
	 * Get the Network Printers connected to the same Wireless Router
	 *
	 * @param modelName
	 *String array that stores the printer model names
	 *
	 * <p>
	 *String array that stores the printer model names
	 */
	public NetPrinter[] getNetPrinters(String[] modelName){
		// Results for each name are concatenated in order into a 100-slot buffer and then trimmed
		// to modelCount. A printer whose model text matches several names appears once for each
		// match.
		NetPrinter[] netPrinterWk = new NetPrinter[100];
		int pos = 0;
		int modelCount = 0;

		for(int i = 0; i < modelName.length; i++){
			// Each name runs a full discovery of its own.
			NetPrinter[] netPrinter = getNetPrinters(modelName[i]);
			System.arraycopy(netPrinter, 0, netPrinterWk, pos, netPrinter.length);
			pos += netPrinter.length;
			modelCount += netPrinter.length;
		}

		NetPrinter[] netPrinterAll = new NetPrinter[modelCount];
		for(int i = 0; i < modelCount; i++){
			netPrinterAll[i] = netPrinterWk[i];
		}
		return netPrinterAll;


	}

	/**
	 * <p>
	 * Get the Network Printers connected to the same Wireless Router
	 *
	 * <p>
	 * Get the Network Printers connected to the same Wireless Router
	 *
	 * @param modelName
	 *Name of the printer model
	 *
	 * <p>
	 *Name of the printer model
	 */
	public NetPrinter[] getNetPrinters(String modelName){
		NetPrinter netPrinter;

		ArrayList<NetPrinter> netPrinterList = new ArrayList<NetPrinter>();

		DeviceFinder finder = new DeviceFinder();
		Vector<DevSet> devSets = finder.discoverDevice();

		// Checks for device duplication and get rid of it
		Vector<DevSet> uniqueDevSet = new Vector<DevSet>();
		// Removes duplicates by IP with a nested scan, keeping the first DevSet seen for each
		// address.
		for(int i=0;i<devSets.size();i++) {
			DevSet devSet = devSets.get(i);

			boolean isExist = false;
			for(int j=0;j<uniqueDevSet.size();j++) {
				DevSet set = uniqueDevSet.get(j);
				if(set.getIp().equals(devSet.getIp())) {
					isExist = true;
					break;
				}
			}
			if(isExist == false) {
				uniqueDevSet.add(devSet);
			}
		}

		for(int i=0;i<uniqueDevSet.size();i++) {
			DevSet devSet = uniqueDevSet.get(i);

			String ipAddress = devSet.getIp();

			String model = finder.getMibValue(ipAddress, "1.3.6.1.2.1.25.3.2.1.3.1");

			// Substring match: an empty modelName matches every device that answers.
			if(model.indexOf(modelName) >= 0){
				netPrinter = new NetPrinter();

				netPrinter.modelName = model;
				netPrinter.ipAddress = ipAddress;
				// Each remaining field costs one more MIB query to the same address.
				netPrinter.serNo = finder.getMibValue(ipAddress, "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
				netPrinter.nodeName = finder.getMibValue(ipAddress, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
				netPrinter.macAddress = finder.getMibValue(ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
				netPrinter.location = finder.getMibValue(ipAddress, "1.3.6.1.2.1.1.6.0");
				netPrinterList.add(netPrinter);
			}
		}
		return (NetPrinter[])netPrinterList.toArray(new NetPrinter[0]);
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, replacing any existing destination file;
	 * any I/O error returns false.
	 */
	private boolean copyFile(String srcFilePath, String dstFilePath){
		File srcFile = new File(srcFilePath);
		File dstFile = new File(dstFilePath);

		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(srcFile);
			output = new FileOutputStream(dstFile);
			int DEFAULT_BUFFER_SIZE = 4096;
			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int n = 0;
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
			}
			input.close();
			output.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Only the two models in this switch accept Bluetooth setting changes.
	 */
	public boolean isSupportBluetoothSetting(){
		switch (printerParam.getModel()){
		case MW_145BT:
		case MW_260:
			return true;
		default:
			return false;
		}
	}

	/**
	 * An allow-list: models not named here cannot receive template transfers.
	 */
	private boolean isModelForTemplate(){
		switch (printerParam.getModel()){
		case RJ_4030:
		case RJ_4040:
		case RJ_3050:
		case RJ_3150:
		case TD_2020:
		case TD_2120N:
		case TD_2130N:
		case TD_4100N:
		case TD_4000:
		case MW_145BT:
		case MW_260:
		case QL_720NW:
		case PT_E550W:
		case PJ_663:
		case PJ_623:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A deny-list: any model not named here, including ones added later, is treated as supporting
	 * template commands.
	 */
	private boolean isModelForTemplateCommandPrint(){
		switch (printerParam.getModel()){
		case QL_710W:
		case PT_E550W:
		case PT_P750W:
		case MW_140BT:
		case PJ_522:
		case PJ_523:
		case PJ_520:
		case PJ_560:
		case PJ_562:
		case PJ_563:
		case PJ_622:
		case PJ_662:
		case QL_580N:
			return false;
		default:
			return true;
		}
	}

	/**
	 * <p>
	 *  Set the label infomation parameter(for QL,PT Printser)<br>
	 * <p>
	 *  有效标签色信息参数(QL/PT类型机器)
	 */
	public boolean setLabelInfo(LabelInfo label){
		boolean bRet = false;
		// Switches on the static Parameter.mPrinter, not printerParam.getModel(). The label
		// objects are not kept by this class; any other model returns false.
		switch (Parameter.mPrinter) {
		case QL_710W:
		case QL_720NW:
		case QL_580N:
			LabelQL700 QL700 = new LabelQL700();
			QL700.setLabel(label.labelNameIndex);
			QL700.setCutOption(label.isAutoCut, label.isEndCut);
			bRet = true;
			break;

		case PT_E550W:
		case PT_P750W:
			LabelPT700 pt = new LabelPT700();
			pt.setLabel(label.labelNameIndex);
			pt.setCutOption(label);
			bRet = true;
			break;

		default:
			break;
		}
		return bRet;
	}

	/**
	 * <p>
	 *  Get the label parameter<br>
	 * <p>
	 *  取得标签设置信息
	 */
	public LabelParam getLabelParam(){
		// A snapshot of the static label fields, including values set by setCustomPaper.
		LabelParam label = new LabelParam();

		label.headPinNum = Parameter.mHeadPinNum;
		label.labelWidth = Parameter.mLabelWidth;
		label.labelLength = Parameter.mLabelLength;
		label.paperWidth = Parameter.mPaperWidth;
		label.paperLength = Parameter.mPaperLength;
		label.imageAreaWidth = Parameter.mImageAreaWidth;
		label.imageAreaLength = Parameter.mImageAreaLength;
		label.pinOffsetLeft = Parameter.mPinOffsetLeft;
		label.pinOffsetRight = Parameter.mPinOffsetRight;
		label.physicalOffsetX = Parameter.mPhysicalOffsetX;
		label.physicalOffsetY = Parameter.mPhysicalOffsetY;
		label.labelType = Parameter.mLabelType;
		label.isAutoCut = Parameter.mIsAutoCut;
		label.isEndCut = Parameter.mIsEndCut;
		label.isHalfCut = Parameter.mIsHalfCut;
		label.isSpecialTape = Parameter.mIsSpecialTape;

		return label;
	}

	/**
	 * <p>
	 * Get the label information<br>
	 * <p>
	 * 取得该标签相关信息
	 */
	public LabelInfo getLabelInfo(){
		LabelInfo label = new LabelInfo();

		// Performs a blocking status query, then decodes the label from its status bytes.
		PrinterStatus status = getPrinterStatus();

		// The colours stay UNSUPPORT unless the second model group decodes them.
		label.labelColor = LabelInfo.LabelColor.UNSUPPORT;
		label.labelFontColor = LabelInfo.LabelColor.UNSUPPORT;

		switch (Parameter.mPrinter) {
		case QL_710W:
		case QL_720NW:
		case QL_580N:
			LabelQL700 QL700 = new LabelQL700();
			label.labelNameIndex = QL700.getLabelNameIndex(status.statusBytes);
			break;

		case PT_E550W:
		case PT_P750W:
			LabelPT700 pt700 = new LabelPT700();

			label.labelNameIndex = pt700.getLabelNameIndex(status.statusBytes);
			label.labelColor = pt700.getLabelColor(status.statusBytes);
			label.labelFontColor = pt700.getLabelFontColor(status.statusBytes);

			break;

		default:
			break;
		}
		return label;
	}

	/**
	 * <p>
	 *  Get the index of this label<br>
	 * <p>
	 *  取得该标签相关信息
	 */
	public int checkLabelInPrinter(){
		// Stays -1 for models outside both groups.
		int labelNameIndex = -1;

		PrinterStatus status = getPrinterStatus();

		switch (Parameter.mPrinter) {
			case QL_710W:
			case QL_720NW:
			case QL_580N: {
				LabelQL700 QL700 = new LabelQL700();
				labelNameIndex = QL700.getLabelNameIndex(status.statusBytes);
				break;
			}
			case PT_E550W:
			case PT_P750W: {
				LabelPT700 pt700 = new LabelPT700();
				labelNameIndex = pt700.getLabelNameIndex(status.statusBytes);
				break;
			}
			default:
				break;
		}
		return labelNameIndex;
	}

	/**
	 * <p>
	 * Returns the UsbDevice of the printer
	 * <p>
	 * UsbDevice呼び出し
	 */
	@TargetApi(12)
	public UsbDevice getUsbDevice(UsbManager usbManager) {
		// Stores the manager for later USB channels as well as using it for this lookup.
		mUsbManager = usbManager;
		ComUsb cUsb = new ComUsb();
		cUsb.setUsbManager(mUsbManager);

		return cUsb.getUsbDevice();
	}

	/**
	 * <p>
	 * Set the save path and save file name for the RAW files(*prn)
	 * <p>
	 * RAWファイルを Save先のディレクトリ＆Save名を指定します。
	 */
	public void setSavePath(String folderPath, String fileName){
		// Configures a new ComFile that this class does not keep.
		ComFile cFile = new ComFile();
		cFile.setSavePath(folderPath, fileName);
	}

	public boolean startCommunication(){
		// Flags the channel so that getCom returns it until endCommunication is called.
		mCom = getCom();
		mCom.mIsMultiPrint = true;
		return true;
	}
	/**
	 * Needs a channel from an earlier session or job. It clears the session flag and cancels the
	 * channel.
	 */
	public boolean endCommunication(){
		mCom.mIsMultiPrint = false;
		mCom.cancel();
		return true;
	}
	public boolean cancel(){
		// Only sets a flag on the current channel and returns true without waiting.
		mCom.mIsCancel = true;
		return true;
	}
}
