/*
 * Provides the shared base for printer connections. Static flags for connection state,
 * multi-thread mode and stream state are shared by every instance and subclass, while each
 * instance keeps the status object it writes error codes into and its timeout settings. Subclasses
 * send and receive by handing a ConnectionThred to countTimer, which starts it and checks its
 * flags every 100 ms until it finishes or stalls; on a stall it calls the subclass timeout().
 * createPrnData separately loads a print file into a byte array.
 */
package com.obvovan.ptouch.sdk.connection;

import android.util.Log;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 全ての接続方式のクラスのベースとなる抽象クラス
 *
 */
public abstract class BaseConnect implements ConnectInfoInterface {

	/**マルチスレッド動作の設定値**/
	static boolean mIsMulti = false;

	/**接続可能な状態の設定値**/
	static boolean mIsConnected = false;

	/**入力ストリーム状態の設定値**/
	static boolean mEnabledInStream;

	/**出力ストリーム状態の設定値**/
	static boolean mEnabledOutStream;


	/**接続・送受信のタイムアウト用定義**/
	TimeoutSetting mTimeout;

	/**ステータス情報の格納用定義**/
	PrinterStatus mStatus;

	/**一回の書き込みの最大バイト数**/
	public static final int WRITE_SIZE_MAX_DEF = 1000;

	/**受信済みのバイト数**/
	public int receivedSize;

	/**送信済みデータ量の通知先**/
	ConnectInfoInterfaceDataSentCallback mDataSentCallback;

	public void setDataSentCallback(ConnectInfoInterfaceDataSentCallback callback) {
		mDataSentCallback = callback;
	}

	/**送信済みデータ量を通知する**/
	void sentDataNotify(int dataSize) {
		if (mDataSentCallback != null) {
			mDataSentCallback.onDataSent(dataSize);
		}
	}

	/**送信は送信完了まで待つので、非同期の送信も同じ送信で行う**/
	public boolean sendAsynchronous(byte[] printData, int size, int nConnectTimeout) {
		// The call blocks until the worker finishes or times out, so nothing is still running when
		// it returns.
		return send(printData, size, nConnectTimeout);
	}

	public boolean isAliveSendAsynchronous() {
		// Always false, because sendAsynchronous has already completed its send by the time it
		// returns.
		return false;
	}

	public void setIsConnected(boolean isConnected){
		mIsConnected = isConnected;
	}

	/**マルチスレッド実行のキャンセルを行う**/
	public void cancel(){
		// Clearing the shared flag also lets a later close() shut the link instead of returning
		// early.
		mIsMulti = false;
	}

	/**マルチスレッド動作の設定を行う**/
	public void setMulit(boolean bMulti){
		mIsMulti = bMulti;
	}

	public boolean getMulit(){
		return mIsMulti;
	}

	/**
	 * Construct　:
	 * BaseConnect クラス コンストラクタ
	 * @param status
	 * @param timeout
	 */
	BaseConnect( PrinterStatus status , TimeoutSetting timeout ){
		mStatus = status;
		mTimeout = timeout;
	}

	/**
	 * ファイルを読み込み、その内容をバイトデータとして返す
	 *
	 * @param prnData   印刷データのファイルパス
	 *
	 * @return
	 *
	 */
	public byte[] createPrnData(String prnData) {

		byte[] sendData = null;
		FileInputStream inputStream = null;

		try {
			int i = 0;

			// filename
			String filename = prnData;

			// data size
			inputStream = new FileInputStream(filename);
			// The file length from available() sizes the array, so an empty file yields a
			// zero-length array.
			int file_size = inputStream.available();

			sendData = new byte[file_size];

			// 配列の終端を超えて例外が発生するまで読み込む
			try {
				// The loop has no exit test and ends only when the index runs past the array; the
				// exception that raises is caught and printed.
				while (true)
					sendData[i++] = (byte) inputStream.read();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			// On a missing file the method returns null and leaves this error code in the shared
			// status.
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;

		} catch (IOException e){
			mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			e.printStackTrace();

		} finally {
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sendData;
	}

	/**スレッドを開始し、タイムアウトまで処理の完了を待つ**/
	public boolean countTimer( int nTimout , ConnectionThred Thread ) {
		if (mIsConnected == false) {
			return false;
		}

		int nSendTimeout = nTimout;
		// A non-positive timeout is treated as 200 ms, which is two 100 ms ticks; zero also makes
		// the loop below wait without limit.
		if (nTimout <= 0) {
			nSendTimeout = 200;
		}
		Thread.start();

		// Example: 2000 ms gives 20 ticks, and 250 ms gives 2 because the division truncates.
		long nWaitTime = nSendTimeout / 100;
		int i;

		for(i = 0 ; i < nWaitTime; i++){
			// タイムアウト0の場合は無期限に待つ
			if (nTimout == 0) {
				i = 0;
			}
			// The worker sets this flag before each write or read, so the limit measures time
			// without progress rather than total time.
			if (Thread.mCountReset) {
				i = 0;
				Thread.mCountReset = false;
			}
			try {
				// Thread.sleep is static, so this pauses the calling thread, not the worker.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			if (Thread.mDoing == false) {
				// Once the worker reports it is done, wait for it to exit so its result flag is
				// final before it is read.
				while (Thread.isAlive()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				if (Thread.mSucceed)
					return true;
				Log.e(Printer.TAG, "timeout.");
				return false;
			}
		}
		Logger.f_d(Printer.TAG, "countTimer timeout ");
		// The ticks ran out while the worker was still busy, so the subclass tears down its
		// streams and false is returned.
		timeout();
		return false;
	}
}
