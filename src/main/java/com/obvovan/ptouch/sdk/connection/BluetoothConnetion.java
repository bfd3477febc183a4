/*
 * Connects to a paired Bluetooth printer over an RFCOMM socket and moves bytes through the
 * socket's streams. open() picks a bonded device by MAC address, or the first bonded one when none
 * is set, then creates the socket, connects and fetches the streams; each step that fails records
 * an error code in the shared status. send() and receive() wrap the work in a SendThread or
 * ReceiveThread and let countTimer supervise it. Socket, streams, device and setting are static,
 * so every instance works on one connection.
 */
package com.obvovan.ptouch.sdk.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Class : BluetoothConnetion 
 * 
 * Bluetooth 接続を行うクラス
 * 
 */
@TargetApi(5)
public class BluetoothConnetion extends BaseConnect {

	/**Bluetooth ソケット情報の変数**/
	private static BluetoothSocket mBluetoothSocket = null;

	/**プリンター接続するデバイス**/
	private static BluetoothDevice mPrinterDevice = null;

	/**接続設定の格納用変数**/
	static BluetoothConnectionSetting mSocket = null;

	/**
	 * The well-known Serial Port Profile service UUID, used to open the RFCOMM channel.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Bluetooth UUID 設定

	/**送信スレッドクラス**/
	private static SendThread sendTh;

	/**受信スレッドクラス**/
	private static ReceiveThread receiveTh;

	/**出力ストリーム**/
	private static OutputStream mOutStream;

	/**入力ストリーム**/
	private static InputStream mInStream;

	/**
	 * Construct　:
	 * BluetoothConnetion クラス コンストラクタ
	 * @param setting
	 * @param status
	 */
	public BluetoothConnetion( BluetoothConnectionSetting setting , PrinterStatus status , TimeoutSetting timeout) {
		super(status , timeout);
		// The setting is static, so a new instance replaces the setting that every existing
		// instance uses.
		mSocket = setting;
		receivedSize = 0;
	}

	/**Bluetooth　接続を開始する**/
	public boolean open() {
		// The connected flag is static, so an open link made by any instance is reused as is.
		if(mIsConnected){
			return true;
		}

		// ペアリング済プリンタデバイスのMacAddressを取得
		// Acquire Mac addres of paired printer device
		if (getPrinterDevice() == false || Printer.mCancel) {
			return false;
		}

		// Bluetoothソケット初期化
		// Initialize Bluetooth socket
		if (prepareConnection() == false || Printer.mCancel) {
			return false;
		}

		// Socket Connection開始
		// Start Socket Connection
		if (startConnection() == false) {
			return false;
		}

		// IOStream取得
		// Acquire IO Stream

		boolean ret = getStream();
		if (ret)
			mIsConnected = true;

		return ret;
	}

	/**
	 * Same sequence as open(), but uses the given device directly and skips the lookup of bonded
	 * devices by MAC address.
	 */
	public boolean openNoMacAddress(BluetoothDevice printerDevice) {
		if(mIsConnected){
			return true;
		}

		mPrinterDevice = printerDevice;

		// Bluetoothソケット初期化
		// Initialize Bluetooth socket
		if (prepareConnection() == false || Printer.mCancel) {
			return false;
		}

		// Socket Connection開始
		// Start Socket Connection
		if (startConnection() == false) {
			return false;
		}

		// IOStream取得
		// Acquire IO Stream

		boolean ret = getStream();
		if (ret)
			mIsConnected = true;

		return ret;
	}

	/**Bluetooth接続を閉じる**/
	public boolean close() {
		// While multi-thread mode is on, the link stays up across jobs; cancel() or timeout()
		// clears the mode so the next close() really closes.
		if (mIsMulti && mIsConnected)
			return true;

		boolean ret = closeConnection();

		return ret;
	}

	public boolean sendReceive(String mib , byte[] readData , int readSize , int timeout) {
		return true;
	}

	public String sendReceive(String mib , int timeout) {
		return "";
	}

	/**送信処理**/
	public boolean send(byte[] sendData , int dataSize , int timeout) {
		if (mIsConnected == false) {
			return false;
		}

		// A new worker is made per call and kept in a static field, so it replaces the worker of
		// any earlier send.
		sendTh = new SendThread(dataSize , sendData);
		boolean ret = countTimer(timeout, sendTh);

		return ret;
	}

	public boolean receive(byte[] receiveData , int dataSize , int timeout , boolean isWait) {
		if (mIsConnected == false) {
			return false;
		}

		receiveTh = new ReceiveThread(dataSize, receiveData, isWait);
		boolean ret = countTimer(timeout, receiveTh);

		return ret;
	}

	// /接続タイムアウト時の処理を行う
	// Procesing when connection timeout
	public void timeout() {
		// Only the streams are closed here; the socket stays open, and mIsConnected is left set
		// until close() runs.
		if (mEnabledOutStream) {
			try {
				if(mOutStream != null){
					mOutStream.close();
				}
			} catch (IOException e) {
				Log.e(Printer.TAG, e.getMessage());
			}
			mEnabledOutStream = false;
		}

		if (mEnabledInStream) {
			try {
				if (mInStream != null)
					mInStream.close();
			} catch (IOException e) {
				Log.e(Printer.TAG, e.getMessage());
			}
			mEnabledInStream = false;
		}

		// Clearing multi-thread mode makes the following close() release the socket instead of
		// returning early.
		mIsMulti = false;
	}

	/**接続クローズ処理**/
	private boolean closeConnection() {

		boolean bRet = true;

		Logger.f_d(Printer.TAG, "closeConnection start");

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);

		try {
			// Each resource is closed in its own try, so a failure on one still lets the others
			// close.
			if (mEnabledInStream) {
				Logger.f_d(Printer.TAG, "mInStream close");
				mInStream.close();
				mInStream = null;
				mEnabledInStream = false;
			}
		} catch (IOException ioe) {
			// Only the first error is kept, so an earlier failure code is never overwritten by a
			// close failure.
			if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			Log.e(Printer.TAG, "InputStream is caught in close method.");
			bRet = false;
		}

		try {
			if (mEnabledOutStream) {
				Logger.f_d(Printer.TAG, "mOutStream close");
				mOutStream.close();
				mEnabledOutStream = false;
				mOutStream = null;
			}
		} catch (IOException ioe) {
			if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			Log.e(Printer.TAG, "OutputStream is caught in close method.");
			bRet = false;
		}

		try {
			if (mBluetoothSocket != null) {
				Logger.f_d(Printer.TAG, "mBluetoothSocket close");
				mBluetoothSocket.close();
				mBluetoothSocket = null;
			}
		} catch (IOException ioe) {
			if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
			Log.e(Printer.TAG, "IOException is caught in close method.");
			bRet = false;
		}

		// The link is marked closed even when a close step failed.
		mIsConnected = false;

		try {
			// The pause after closing is closeWaitMSec on a clean run and a fixed 5000 ms when any
			// error code is set.
			if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
				Thread.sleep(mTimeout.closeWaitMSec);
			else
				Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);

		return bRet;
	}

	/**プリンターデバイスの取得を行う**/
	private boolean getPrinterDevice() {

		// get the paired devices
		Set<BluetoothDevice> pairedDevices = mSocket.mBluetoothAdapter
				.getBondedDevices();

		// If there are paired devices
		if (pairedDevices.size() > 0) {

			if (!this.mSocket.macAddress.equalsIgnoreCase("")) {
				// Interate through the list of paired devices
				boolean bFoundPrinter = false;
				for (BluetoothDevice device : pairedDevices) {
					// The comparison is case-sensitive, so the configured address must match the
					// case the adapter reports.
					if (device.getAddress().equals(this.mSocket.macAddress)) {
						bFoundPrinter = true;
						mPrinterDevice = device;
						return true;
					}
				}
				if (bFoundPrinter == false)
					mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			} else { // Auto Get Mac Address Mode
				do {
					// Look for a device matching the configured MAC address
					if (!this.mSocket.macAddress.equalsIgnoreCase("")) {
						for (BluetoothDevice device : pairedDevices) {
							if (device.getAddress().equals(this.mSocket.macAddress)) {
								mPrinterDevice = device;
								return true;
							}
						}
					}

					// Otherwise use the first paired device
					for (BluetoothDevice device : pairedDevices) {
						mPrinterDevice = device;
						this.mSocket.macAddress = device.getAddress();
						return true;
					}
				} while (false);
			}
		}

		// Keeps any error already recorded, such as the not-found code set in the branch above.
		if(mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;

		return false;
	}

	/**接続の準備処理**/
	public boolean prepareConnection() {

		// Stream references and flags are reset before a new socket is made, so a failed open
		// leaves nothing marked as enabled.
		mInStream = null;
		mOutStream = null;
		mEnabledInStream = false;
		mEnabledOutStream = false;
		BluetoothSocket tmp = null;
		try {
			tmp = mPrinterDevice.createRfcommSocketToServiceRecord(MY_UUID);

		} catch (IOException ioe) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
			Log.e(Printer.TAG, "IOException is caught in createRfcommSocketToServiceRecord method.");
			return false;
		}
		mBluetoothSocket = tmp;
		// Cancel discovery before connecting
		mSocket.mBluetoothAdapter.cancelDiscovery();
		return true;
	}

	/**ソケット接続を開始する処理**/
	private boolean startConnection() {
		MessageHandler
				.sendMessage(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);
		try {
			// Connect the device through the socket. This will block until
			// it succeeds or throws an exception
			mBluetoothSocket.connect();
		} catch (IOException ioe) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
			Log.e(Printer.TAG, "IOException is caught in connect method.");
			Log.e(Printer.TAG , ioe.getMessage());
			return false;
		}
		return true;
	}


	/**入出力ストリーム取得処理**/
	private boolean getStream() {
		try {
			// Waits connectionWaitMSec before the streams are fetched; an interrupt only logs and
			// the open continues.
			Thread.sleep(mTimeout.connectionWaitMSec);
		} catch (InterruptedException e) {
			Log.e(Printer.TAG, "IOException is caught in getOutputStream method" + " method.");
		}
		try {
			mOutStream = mBluetoothSocket.getOutputStream();
			mEnabledOutStream = true;
		} catch (IOException ioe) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
			Log.e(Printer.TAG, "IOException is caught in getOutputStream method" + " method.");
			return false;
		}

		try {
			mInStream = mBluetoothSocket.getInputStream();
			mEnabledInStream = true;
		} catch (IOException ioe) {
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_GET_INPUT_STREAM_FAILED;
			Log.e(Printer.TAG, "IOException is caught in getInputStream method" + " method.");
			return false;
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
		// The flag is set here and again in the caller, so the link counts as open once both
		// streams exist.
		mIsConnected = true;

		return true;
	}

	/**バイトデータ送信スレッドクラス**/
	private class SendThread extends ConnectionThred{
		private int sendSize = 0;
		private byte[] sendBuffer;

		public SendThread(int sendSize, byte[] sendData) {
			this.sendSize = sendSize;
			this.sendBuffer = sendData;
			// mDoing is set before start() so countTimer does not read the worker as finished
			// before run() begins.
			mDoing = true;
			mSucceed = true;
			mCountReset = false;
		}

		@Override
		public void run() {
			if (mOutStream == null) {
				mSucceed = false;
				mDoing = false;
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				return;
			}

			mDoing = true;
			mSucceed = true;

			int iWriteByte = 0;
			int iWritePos = 0;
			try {
				int iWriteByteMax = WRITE_SIZE_MAX_DEF;
				iWriteByte = sendSize;

				// The strict comparison sends full chunks only while more than one chunk remains:
				// 2500 bytes go out as 1000, 1000 and 500, while exactly 1000 bytes go out in one
				// write.
				while (iWriteByteMax < iWriteByte) {
					// Marks progress before each chunk so countTimer restarts its tick count for
					// every write.
					mCountReset = true;

					mOutStream.write(sendBuffer, iWritePos, iWriteByteMax);
					mOutStream.flush();

					iWriteByte -= iWriteByteMax;
					iWritePos += iWriteByteMax;

				}
				mCountReset = true;

				mOutStream.write(sendBuffer, iWritePos, iWriteByte);
				mOutStream.flush();

			} catch (IOException e) {
				Log.e(Printer.TAG, "IOException is caught in SendThread. e = " + e.getMessage());
				// A communication error is recorded only when no earlier code exists.
				if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)
					mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				mSucceed = false;
			}
			System.gc();
			mDoing = false;
		}
	}

	/**バイトデータ受信スレッドクラス**/
	private class ReceiveThread extends ConnectionThred{
		int readByte = 0;
		byte[] readBuffer;
		boolean mIsWait;

		public ReceiveThread(int readSize, byte[] readData, boolean isWait) {
			readByte = readSize;
			readBuffer = readData;
			mDoing = true;
			mCountReset = false;
			mIsWait = isWait;
		}

		@Override
		public void run() {
			// A buffer shorter than the requested size, or a missing stream, fails at once with an
			// internal error.
			if (readBuffer == null || readBuffer.length < readByte
					|| mInStream == null) {
				mSucceed = false;
				mDoing = false;
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				return;
			}

			mDoing = true;
			mSucceed = true;

			int iReadByte = 0;

			// receivedSize is the connection's field, so after the thread ends the caller reads
			// the byte count through getReceivedSize().
			receivedSize = 0;
			try {
				while (true) {
					// In wait mode it reads until the full size has arrived: for 10 bytes, reads
					// of 4 and 6 end the loop with receivedSize at 10.
					if ( receivedSize >= readByte && mIsWait) {
						break;
					}
					mCountReset = true;
					// A return of -1 at end of stream ends the receive as a communication error.
					iReadByte = mInStream.read(readBuffer, receivedSize, readByte - receivedSize);
					if (iReadByte < 0) {
						throw new IOException("end of stream");
					}
					if (iReadByte > 0) {
						receivedSize += iReadByte;
					}

					// Without wait the first read that returns data ends the receive, so a read of
					// 4 out of 10 stops with receivedSize at 4.
					if(!mIsWait && receivedSize != 0)
						break;
				}
			} catch (IOException ioe) {
				Log.e(Printer.TAG, "IOException is caught in ReceiveThread. e = " + ioe.getMessage());
				if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
					mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				}
				mSucceed = false;
			}
			mDoing = false;
		}
	}

	public int getReceivedSize(){
		return receivedSize;
	}
}
