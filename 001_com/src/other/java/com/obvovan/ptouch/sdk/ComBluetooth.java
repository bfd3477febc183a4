/*
 * Drives a printer over a Bluetooth RFCOMM serial link, running each job on a background thread.
 * The thread picks a paired device and calls process(), which leads into one of the job methods
 * here. Each job method opens the link in a fixed order: create the socket, connect it, then open
 * the streams. It then talks to the printer and closes the link. State lives in inherited fields:
 * the error code, the streams, the connected flag and the multi-print flag. The connected flag is
 * set only in multi-print mode, which lets later jobs reuse an open link.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

@TargetApi(5)
public class ComBluetooth extends Communication {
	/**
	 * The well-known Serial Port Profile service UUID, which the printer side advertises for its
	 * serial channel.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805f9b34fb");

	/**
	 * Set through setBluetooth before startCommunication; if it is still null, the thread ends
	 * with a communication error.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Chosen by the communication thread from the paired devices before each process() call.
	 */
	private BluetoothDevice mPrinterDevice;
	private BluetoothSocket mBluetoothSocket;

	// コンストラクタ
	/**
	 * Contructor
	 */
	public ComBluetooth() {
		super();

	}

	@Override
	public void startCommunication() {
		// Takes a fresh Parameter on every start and then returns at once; the job itself runs on
		// the new thread.
		mPrinterParam = new Parameter();
		CommunicationThread communicationThread = new CommunicationThread();
		communicationThread.start();
	}

	public void setBluetooth(BluetoothAdapter bluetoothAdapter) {
		mBluetoothAdapter = bluetoothAdapter;
	}

	/**
	 * Skips the whole step while a multi-print link is still open.
	 */
	public boolean prepareConnection() {

		boolean bRet = true;

		// Already connected
		if (mIsConnected) {
			return bRet;
		}

		sendMessage(Msg.MESSAGE_START_COMMUNICATION);

		// Nulling the streams keeps closeConnection from closing streams left over from an earlier
		// link when this attempt fails.
		mInStream = null;
		mOutStream = null;
		try {
			mBluetoothSocket = mPrinterDevice.createRfcommSocketToServiceRecord(MY_UUID);
		}
		catch (IOException ioe) {
			mError = ErrorCode.ERROR_CREATE_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in createRfcommSocketToServiceRecord method.");
			bRet = false;
		}
		// Runs even when socket creation failed; an ongoing discovery scan slows the connect call
		// that follows.
		mBluetoothAdapter.cancelDiscovery();

		return bRet;

	}

	public boolean startConnection() {

		boolean bRet = true;
		if (mIsConnected) {
			return bRet;
		}

		sendMessage(Msg.MESSAGE_START_CONNECT);

		try {
			// Blocks until the link is up or the attempt fails.
			mBluetoothSocket.connect();
		}
		catch (IOException ioe) {
			mError = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in connect method.");
			Log.e("Brother Print SDK", ioe.getMessage());
			bRet = false;
			return bRet;
		}

		return bRet;

	}

	public boolean setStream() {

		boolean bRet = true;
		if (mIsConnected) {
			return bRet;
		}

		// Pauses half a second after connecting before the streams are fetched.
		wait(500);

		try {
			mOutStream = mBluetoothSocket.getOutputStream();
		}
		catch (IOException ioe) {
			mError = ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in getOutputStream method method.");
			bRet = false;
			return bRet;
		}

		try {
			mInStream = mBluetoothSocket.getInputStream();
		}
		catch (IOException ioe) {
			mError = ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
			Log.e("Brother Print SDK", "IOException is catched in getInputStream method method.");
			bRet = false;
			return bRet;
		}

		sendMessage(Msg.MESSAGE_END_CONNECTED);

		// Only in multi-print mode is the link marked connected, so the next job's prepare,
		// connect and stream steps return at once.
		if (mIsMultiPrint) {
			mIsConnected = true;
		}

		return bRet;

	}

	@Override
	protected boolean closeConnection() {

		// マルチプリント時はクローズしない
		if (mIsMultiPrint) {

			return true;
		}

		boolean bRet = true;

		sendMessage(Msg.MESSAGE_START_SOCKET_CLOSE);
		try {

			// An IOException from any close skips the remaining closes, the flag reset and the
			// pause, and sets the close-failure error instead.
			if (mInStream != null) {
				mInStream.close();
			}

			if (mOutStream != null) {
				mOutStream.close();
			}

			if (mBluetoothSocket != null) {
				mBluetoothSocket.close();
			}

			mIsConnected = false;

			// The pause depends on mError, so any error set before this call picks the longer
			// six-second wait.
			if (mError == ErrorCode.ERROR_NONE) {
				wait(500);
			}
			else {
				wait(6000);
			}
		}
		catch (IOException ioe) {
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
		// Ignores the result; any failure is only recorded in mError.
		closeConnection();

	}

	@Override
	public boolean printStart() {

		// Each connection step that fails falls back to the generic communication error if it set
		// none, closes, and returns false.
		if (!prepareConnection()) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			closeConnection();
			return false;
		}

		if (!startConnection()) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			closeConnection();
			return false;
		}

		if (!setStream()) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			closeConnection();
			return false;
		}

		// ステータス要求発行可否を確認
		if (!statusRequestCheck()) {

			// ステータス要求の場合、データを作らない
			if (!mIsGetStatus && creatData()) {
				// データ送信
				sendDataToPrinter();
			}

			if (mError == ErrorCode.ERROR_NONE) {
				wait(10000);
			}

			closeConnection();
			return true;
		}

		// ステータス要求
		if (!statusRequest()) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			closeConnection();
			return false;
		}

		// ステータスを確認
		if (!readPrinterStatus(10000)) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			closeConnection();
			return false;
		}

		// ステータス情報をステータスに渡す
		mpStatus.setStatusData(mStatusData32);

		// ステータス要求のみの場合、給紙を待たない
		if (!mIsGetStatus) {

			// 給紙待ち
			waitForPaper();
		}

		// プリント続行可否確認
		if (mpStatus.checkStatus() != Status.ProcessStatus.PROCESS_REPLY_OK) {

			// エラー情報取得
			mError = mpStatus.getError();

			// 機種違い以外はエラーを設定したまま終了
			if (mError != ErrorCode.ERROR_NOT_SAME_MODEL) {
				closeConnection();
				return true;
			}

			closeConnection();
			return false;
		}

		// エラー情報取得
		mError = mpStatus.getError();

		// 送信データ生成
		// ステータス要求の場合、データを作らない
		if (!mIsGetStatus) {

			if (mDataType == 3) {

				// 処理なし
			}

			if (creatData()) {
				// データ送信
				sendDataToPrinter();

			}

		}

		closeConnection();
		return true;
	}

	@Override
	protected boolean transferSendCheck() {

		// Unlike printStart, this method never calls closeConnection on any path, so the link
		// stays open after both success and failure.
		if (!prepareConnection()) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		if (!startConnection()) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		if (!setStream()) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		if (!statusRequestCheck() || !statusRequest() || !readPrinterStatus(30000)) { // Get Status

			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		mpStatus.setStatusData(mStatusData32);
		mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);

		boolean statusCheckFlg = false;
		// These media and cassette errors still count as usable for transfer, because a template
		// transfer doesn't need printable media.
		statusCheckFlg = mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK // normal status
				|| mpStatus.getError() == ErrorCode.ERROR_WRONG_LABEL // Wrong Label error
				|| mpStatus.getError() == ErrorCode.ERROR_NO_CASSETTE // No Cassette error
				|| mpStatus.getError() == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT // Wrong Cassette error
				|| mpStatus.getError() == ErrorCode.ERROR_PAPER_EMPTY // Empty Cassette error
				|| mpStatus.getError() == ErrorCode.ERROR_NONE;

		if (!statusCheckFlg) {
			mError = mpStatus.getError(); // other error
			return false;
		}

		// Clears any accepted media error so the checks below start clean.
		mError = ErrorCode.ERROR_NONE;

		// If the firmware check set its own error, that error wins. Otherwise data type 2 maps to
		// one error, 5 and 8 map to another, and any other type returns false with no error set.
		if (!isSupportedFirmVer()) {

			if (mError != ErrorCode.ERROR_NONE) {
				return false;
			}

			if (mDataType == 2) {
				mError = ErrorCode.ERROR_TEMPLATE_NOT_TRANS_MODEL;
			}
			else {
				if (mDataType == 5 || mDataType == 8) {
					mError = ErrorCode.ERROR_TEMPLATE_NOT_CONTROL_MODEL;
				}
			}

			return false;
		}

		if (!changeTransferMode()) {

			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		return true;

	}

	@Override
	protected boolean updateBleutoothSettingStart() {

		// Unlike printStart, each failure closes first and only then fills in the generic error.
		boolean ret = false;
		if (!prepareConnection()) {
			closeConnection();
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}

			return false;
		}

		if (!startConnection()) {
			closeConnection();
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}

			return false;
		}

		if (!setStream()) {
			closeConnection();
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			return false;
		}

		// Cleared before the status request, since this path doesn't run statusRequestCheck.
		mError = ErrorCode.ERROR_NONE;

		if (!statusRequest() || !readPrinterStatus(30000)) { // Get Status

			closeConnection();
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}

			return false;
		}

		mpStatus.setStatusData(mStatusData32);
		mBattery = mpStatus.getBatteryLevel(mInStream, mOutStream);

		boolean statusCheckFlg = false;
		statusCheckFlg = mpStatus.checkStatus() == Status.ProcessStatus.PROCESS_REPLY_OK // normal status
				|| mpStatus.getError() == ErrorCode.ERROR_WRONG_LABEL // Wrong Label error
				|| mpStatus.getError() == ErrorCode.ERROR_NO_CASSETTE // No Cassette error
				|| mpStatus.getError() == ErrorCode.ERROR_WRONG_CASSETTE_DIRECT // Wrong Cassette error
				|| mpStatus.getError() == ErrorCode.ERROR_PAPER_EMPTY // Empty Cassette error
				|| mpStatus.getError() == ErrorCode.ERROR_NONE;

		if (!statusCheckFlg) {
			mError = mpStatus.getError(); // other error

			closeConnection();

			return false;
		}

		// The model check leaves any error it set; if it set none, the
		// printer-setting-not-supported error is used.
		if (!isMW260TypeA()) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			}
			closeConnection();
			return false;
		}

		mError = ErrorCode.ERROR_NONE;

		Bluetooth_21 bt21 = new Bluetooth_21();

		// Data type 6 writes the Bluetooth settings and 7 reads them into btPre. The results of
		// those calls aren't examined, so success depends only on mError staying clear; any other
		// type is an invalid parameter.
		if (mDataType == 6) {

			sendMessage(Msg.MESSAGE_START_UPDATE_BLUETOOTH_SETTING);
			updatePrinterBluetoothSetting(bt21);
			sendMessage(Msg.MESSAGE_END_UPDATE_BLUETOOTH_SETTING);
			ret = true;
		}
		else if (mDataType == 7) {

			sendMessage(Msg.MESSAGE_START_GET_BLUETOOTH_SETTING);
			btPre = getBluetoothSettingFromPrinter(bt21, null);
			sendMessage(Msg.MESSAGE_END_GET_BLUETOOTH_SETTING);
			ret = true;
		}
		else {
			mError = ErrorCode.ERROR_INVALID_PARAMETER;

		}

		closeConnection();

		if (!ret && mError == ErrorCode.ERROR_NONE) {
			mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
		}

		if (mError == ErrorCode.ERROR_NONE) {
			return true;
		}
		return false;
	}

	/**
	 * change transfer mode
	 */
	@Override
	public boolean changeTransferMode() {

		// Only the two models checked here get the transfer-mode exchange; every other model
		// returns true without any I/O.
		if (PrinterInfo.Model.RJ_3050 == Parameter.mPrinter || PrinterInfo.Model.RJ_3150 == Parameter.mPrinter) {

			if (mOutStream == null || mInStream == null) {
				return false;
			}

			try {
				mOutStream.write(Template.CHECK_TRANSFER_MODE, 0, Template.CHECK_TRANSFER_MODE.length);
				mOutStream.flush();
			}
			catch (IOException e) {
				if (mError == ErrorCode.ERROR_NONE) {
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				Log.e("Brother Print SDK", "InterruptedException is caught in changeTransferMode method. e =" + e);
				return false;
			}
			// Expects exactly one reply byte; a null reply means the read failed and returns
			// false.
			byte[] rev = readResponse(10000, 1);
			if (rev == null) {
				return false;
			}

			// Only a reply of 0x01 triggers the change command; any other byte leaves the mode
			// alone and still returns true.
			if (rev[0] == 0x01) {
				try {
					mOutStream.write(Template.CHANGE_TRANSFER_MODE, 0, Template.CHANGE_TRANSFER_MODE.length);
					mOutStream.flush();
				}
				catch (IOException e) {
					if (mError == ErrorCode.ERROR_NONE) {
						mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
					}
					Log.e("Brother Print SDK", "InterruptedException is caught in changeTransferMode method. e =" + e);
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected boolean templateInitCmd() {

		boolean bRet = true;
		try {
			// Sends a fixed command and reads no reply. A write failure sets the generic error
			// only if none is set yet.
			mOutStream.write(Template.INIT_COMMAND, 0, Template.INIT_COMMAND.length);
			mOutStream.flush();
		}

		catch (IOException e) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			bRet = false;
		}
		return bRet;
	}

	@Override
	protected boolean templateFileStatusCmd() {

		boolean bRet = true;

		try {
			// Like the init command, this is a write-only request; any reply is read elsewhere.
			mOutStream.write(Template.FILE_STATUS_COMMAND, 0, Template.FILE_STATUS_COMMAND.length);
			mOutStream.flush();

		}
		catch (IOException e) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			bRet = false;
		}
		return bRet;

	}

	private boolean templateDownloadCmd() {

		boolean bRet = true;
		try {

			mOutStream.write(Template.DOWNLOAD_COMMAND, 0, Template.DOWNLOAD_COMMAND.length);
			mOutStream.flush();

		}
		catch (IOException e) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			bRet = false;
		}
		return bRet;

	}

	@Override
	protected boolean firmVersionCmd() {

		// Stays false when the status bytes don't match, so callers see "not sent" for other
		// models as well as for a write failure.
		boolean bRet = false;
		try {
			// Only models reporting '2','4' in the status bytes get the command
			if (mStatusData32[3] == 0x32 && mStatusData32[4] == 0x34) {
				mOutStream.write(Template.FIRM_VERSION_COMMAND, 0, Template.FIRM_VERSION_COMMAND.length);
				mOutStream.flush();
				bRet = true;
			}

		}
		catch (IOException e) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
		}
		return bRet;
	}

	@Override
	protected boolean sendTemplateHeader() {

		boolean bRet = true;
		byte[] buffer;

		try {

			// send download command
			templateDownloadCmd();

			buffer = template.getTemplateHeader();

			mOutStream.write(buffer, 0, buffer.length);
			mOutStream.flush();

		}

		catch (IOException e) {

			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Send Template data
	 */
	@Override
	protected boolean sendTemplate(int templateDataSize) {

		boolean bRet = true;
		int iSendNativeSize;
		int iWriteByteMax = 0;
		byte byteWriteByte[] = new byte[4];
		int writePos = 0;

		byte[] buff = template.getTemplateData();

		try {
			// The size to send comes from the template and is clamped to what remains of
			// templateDataSize. For example, a size of 450 with 300 of 1000 bytes already sent
			// stays 450.
			iSendNativeSize = template.byteArrayToInt();

			if (iSendNativeSize > (templateDataSize - templateSendSize)) {
				iSendNativeSize = templateDataSize - templateSendSize;
			}

			// Sends in chunks of at most 200 bytes, each led by a 4-byte length. For 450 bytes
			// that gives chunks of 200, 200 and 50, and templateSendSize grows by 450. writePos
			// restarts at 0 on every call.
			while (iSendNativeSize > 0) {
				iWriteByteMax = iSendNativeSize;

				if (iSendNativeSize > 200) {
					iWriteByteMax = 200;
				}

				byteWriteByte = template.intToByteArray(iWriteByteMax);
				mOutStream.write(byteWriteByte, 0, 4);
				mOutStream.write(buff, writePos, iWriteByteMax);

				iSendNativeSize -= iWriteByteMax;
				writePos += iWriteByteMax;
				templateSendSize += iWriteByteMax;
			}
		}
		catch (IOException e) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			bRet = false;
		}
		catch (Exception e) {
			if (mError == ErrorCode.ERROR_NONE) {
				mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
			}
			bRet = false;
		}
		// Requests a collection after each chunked send, since template buffers can be large.
		System.gc();
		return bRet;
	}

	/**
	 * Communication thread class
	 */
	public class CommunicationThread extends Thread {

		@Override
		public void run() {

			// Resets the battery level, error and status buffer at the start of every job, so
			// nothing from the last job leaks in.
			mBattery = -1;
			mError = ErrorCode.ERROR_NONE;
			Arrays.fill(mStatusData32, (byte) 0x00);

			boolean bRet = false;
			mIsThreadEnd = false;

			// 接続済みの場合はそのまま処理する
			if (mIsConnected) {
				process();
				mIsThreadEnd = true;
				return;
			}

			// 接続先製品設定
			createPrinterModel(mPrinterParam.getModel());

			// Bluetooth
			if (null == mBluetoothAdapter) {
				if (mError == ErrorCode.ERROR_NONE) {
					mError = ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				mIsThreadEnd = true;
				return;
			}

			// ペアリング済みプリンター取得
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {

				// mac address設定の場合
				if (!mPrinterParam.getMacAddress().equalsIgnoreCase("")) {

					boolean bFoundPrinter = false;
					for (BluetoothDevice pairedDevice : pairedDevices) {

						if (pairedDevice.getAddress().equals(mPrinterParam.getMacAddress())) {
							bFoundPrinter = true;
							mPrinterDevice = pairedDevice;
							bRet = process();

							if (bRet) {
								mIsThreadEnd = true;
								return;
							}

							break;
						}
					}

					if (!bFoundPrinter) {
						mError = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;

					}
				}

				// mac address設定指定でない場合
				else {

					// マルチプリント設定を一時的に保存
					boolean isMultiPrintTemp = mIsMultiPrint;

					// マルチプリント設定を一時的に無効化
					mIsMultiPrint = false;

					// SDKによる検索済みmac addressがある場合、優先的に通信を試みる
					if (!mPrinterParam.getMacAddressBySDK().equalsIgnoreCase("")) {

						for (BluetoothDevice pairedDevice : pairedDevices) {
							String address = pairedDevice.getAddress();

							if (address.equals(mPrinterParam.getMacAddressBySDK())) {
								mPrinterDevice = pairedDevice;
								bRet = process();
								if (bRet) {
									mIsThreadEnd = true;
									mIsMultiPrint = isMultiPrintTemp;
									return;
								}

								break;
							}
						}

					}

					// ペアリング済みブルートゥースデバイスをループ
					for (BluetoothDevice pairedDevice : pairedDevices) {
						mPrinterDevice = pairedDevice;
						// Each device starts with a clear error, so after the loop mError holds
						// the last device's failure.
						mError = ErrorCode.ERROR_NONE;
						// mac addressを取得
						mPrinterParam.setMacAddressBySDK(pairedDevice.getAddress());

						bRet = process();

						if (bRet) {
							break;
						}
					}

					mIsMultiPrint = isMultiPrintTemp; // マルチプリント設定を復元
				}
			}
			else {
				// No paired devices at all leads straight to the not-found error.
				mError = ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			}

			// 処理終了
			mIsThreadEnd = true;
			return;
		}

	}

}
