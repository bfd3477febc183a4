/*
 * Reads the battery level of MW-series printers and turns a status reply into a processing state
 * and an error code. It extends Status and uses the inherited mModelName, mStatus and mError. Both
 * getBatteryLevel overloads dispatch on mModelName to a helper for that model. One set of helpers
 * uses USB bulk endpoints and the other uses plain streams; each sends a fixed 32-byte request and
 * reads one reply byte. checkStatus expects mStatus to already hold a reply: it sends generic
 * replies through checkPrinter and then checkPaper, sends error replies to checkError, records the
 * cause in mError and returns a ProcessStatus.
 */
package com.obvovan.ptouch.sdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MwStatus extends Status {

	/**
	 * バッテリ情報を取得する
	 * [connected on UsbDeviceConnection]
	 * @param usbCon usbデバイスとつながったコネクション
	 * @param in usbデータ受信のエンドポイント
	 * @param out usbデータ送信のエンドポイント
	 */
	@Override
	public int getBatteryLevel(UsbDeviceConnection usbCon, UsbEndpoint in, UsbEndpoint out) {
    	// -1 is returned unchanged for MW_140BT and for any model not listed, and no USB transfer
    	// is made for them.
    	int battery = -1;
		switch (mModelName) {
		case MW_140BT:
			break;
		case MW_145BT:
			battery = getBatteryMw145(usbCon, in, out);
			break;
		case MW_260:
			battery = getBatteryMw260(usbCon, in, out);
			break;
		default:
			break;
		}
		return battery;
	}

	/**
	 * バッテリ情報を取得する
	 * [connected on InputStream and OutputStream]
	 * @param in 入力ストリーム
	 * @param out 出力ストリーム
	 */
	@Override
	public int getBatteryLevel(InputStream in, OutputStream out) {

    	// Same dispatch as the USB overload: only MW_145BT and MW_260 touch the streams, and every
    	// other model gets -1.
    	int battery = -1;
		switch (mModelName) {
		case MW_140BT:
			break;
		case MW_145BT:
			battery = getBatteryMw145(in, out);
			break;
		case MW_260:
			battery = getBatteryMw260(in, out);
			break;
		default:
			break;
		}
		return battery;
	}

	/**
	 * ステータス情報を取得する(バッテリ情報)(MW-145BT用)
	 * [connected on InputStream and OutputStream]
	 * @param in 入力ストリーム
	 * @param out 出力ストリーム
	 */
    private int getBatteryMw145(InputStream in, OutputStream out) {

    	int battery = -1;
		int dwPos = 0;

		// Only the first eight bytes are set, but the whole 32-byte array is written, including
		// its 24 trailing zero bytes.
		byte[] byCommand = new byte[32];
		byCommand[dwPos++] = (byte)(0x1b);
		byCommand[dwPos++] = (byte)(0x69);
		byCommand[dwPos++] = (byte)(0x61);
		byCommand[dwPos++] = (byte)(0x01);
		byCommand[dwPos++] = (byte)(0x55);
		byCommand[dwPos++] = (byte)(0x0e);
		byCommand[dwPos++] = (byte)(0x04);
		byCommand[dwPos++] = (byte)(0x01);

		try {
			out.write(byCommand);
		} catch (IOException e) {
			Log.e("BrotherAndroidSdk", "InterruptedException is catched in write method.");
			return battery;
		}

		try {
			out.flush();
		} catch (IOException e) {
			Log.e("BrotherAndroidSdk", "InterruptedException is catched in flush method.");
			return battery;
		}

		// If read hits end of stream without filling the buffer, byPower[0] keeps its initial 0
		// and the method reports level 1.
		byte[] byPower = new byte[1];
		try {
			in.read(byPower);
		} catch (IOException ioe){
			Log.e("BrotherAndroidSdk", "IOException is catched in read method.");
			return battery;
		}
		// The reply byte is compared unsigned, so any raw value from 0x00 to 0x7F is below 0xb7
		// and yields level 1.
		if ((byPower[0] & 0xFF) >= 0xc2) {
			// Worked example: a reply of 0xC5 (197) passes the first test and gives 3; 0xB9 (185)
			// fails it but meets 0xb7 (183) and gives 2.
			battery = 3;
		}
		else if ((byPower[0] & 0xFF) >= 0xb7) {
			battery = 2;
		}
		else {
			battery = 1;
		}

		return battery;
    }

	/**
	 * ステータス情報を取得する(バッテリ情報)(MW-145BT用) usb版
	 * [connected on UsbDeviceConnection]
	 * @param usbCon usbデバイスとつながったコネクション
	 * @param in usbデータ受信のエンドポイント
	 * @param out usbデータ送信のエンドポイント
	 */
    private int getBatteryMw145(UsbDeviceConnection usbCon, UsbEndpoint in, UsbEndpoint out) {

    	int battery = -1;
		int dwPos = 0;
		int iByteNum = 0;
		int timeout = 5;

		byte[] byCommand = new byte[32];
		byCommand[dwPos++] = (byte)(0x1b);
		byCommand[dwPos++] = (byte)(0x69);
		byCommand[dwPos++] = (byte)(0x61);
		byCommand[dwPos++] = (byte)(0x01);
		byCommand[dwPos++] = (byte)(0x55);
		byCommand[dwPos++] = (byte)(0x0e);
		byCommand[dwPos++] = (byte)(0x04);
		byCommand[dwPos++] = (byte)(0x01);

		// bulkTransfer returns the number of bytes moved, or a negative value on failure, so the
		// loop repeats until one transfer reports all 32 bytes. The counter starts at 5 and is
		// checked after each transfer, so at most six transfers of up to 1000 ms each are issued
		// before the method gives up with -1.
		while (iByteNum < byCommand.length) {
			iByteNum = usbCon.bulkTransfer(out, byCommand, byCommand.length, 1000);
			if( timeout <= 0){
				return battery;
			}
			timeout--;
		}

		// Pauses 100 ms between sending the request and polling for the reply; the MW-260 USB
		// helper has no such pause.
		wait(100);

		byte[] byPower = new byte[1];
		iByteNum = 0;
		timeout = 5;
		// Same retry pattern for the one-byte reply: at most six reads of up to 1000 ms each.
		while (iByteNum < byPower.length) {
			iByteNum = usbCon.bulkTransfer(in, byPower, byPower.length, 1000);
			if( timeout <= 0){
				return battery;
			}
			timeout--;
		}
		// Same unsigned comparison as the stream version: 0xc2 and above gives 3, 0xb7 up to 0xc1
		// gives 2, everything else, including 0x00 to 0x7F, gives 1.
		if ((byPower[0] & 0xFF) >= 0xc2) {
			battery = 3;
		}
		else if ((byPower[0] & 0xFF) >= 0xb7) {
			battery = 2;
		}
		else {
			battery = 1;
		}

		return battery;
    }

	/**
	 * プリンタステータス情報を取得する(バッテリ情報)(MW-260用)
	 * [connected on InputStream and OutputStream]
	 * @param in 入力ストリーム
	 * @param out 出力ストリーム
	 */
    private int getBatteryMw260(InputStream in, OutputStream out) {

    	int battery = -1;
		int dwPos = 0;

		byte[] byCommand = new byte[32];
		byCommand[dwPos++] = (byte)(0x1b);
		byCommand[dwPos++] = (byte)(0x69);
		byCommand[dwPos++] = (byte)(0x61);
		byCommand[dwPos++] = (byte)(0x01);
		byCommand[dwPos++] = (byte)(0x55);
		byCommand[dwPos++] = (byte)(0x0e);
		byCommand[dwPos++] = (byte)(0x05);
		byCommand[dwPos++] = (byte)(0x00);

		try {
			out.write(byCommand);
		} catch (IOException e) {
			Log.e("BrotherAndroidSdk", "InterruptedException is catched in write method.");
			return battery;
		}

		try {
			out.flush();
		} catch (IOException e) {
			Log.e("BrotherAndroidSdk", "InterruptedException is catched in flush method.");
			return battery;
		}

		byte[] byPower = new byte[1];
		try {
			in.read(byPower);
		} catch (IOException ioe){
			Log.e("BrotherAndroidSdk", "IOException is catched in read method.");
			return battery;
		}
		// The raw reply byte becomes the level without any mapping; because a Java byte is
		// sign-extended, a reply of 0x80 or above becomes a negative int.
		battery = byPower[0];

		return battery;
    }

	/**
	 * プリンタステータス情報を取得する(バッテリ情報)(MW-260用) usb版
	 * [connected on UsbDeviceConnection]
	 * @param usbCon usbデバイスとつながったコネクション
	 * @param in usbデータ受信のエンドポイント
	 * @param out usbデータ送信のエンドポイント
	 */
    private int getBatteryMw260(UsbDeviceConnection usbCon, UsbEndpoint in, UsbEndpoint out) {

    	int battery = -1;
		int dwPos = 0;
		int iByteNum = 0;
		int timeout = 5;

		byte[] byCommand = new byte[32];
		byCommand[dwPos++] = (byte)(0x1b);
		byCommand[dwPos++] = (byte)(0x69);
		byCommand[dwPos++] = (byte)(0x61);
		byCommand[dwPos++] = (byte)(0x01);
		byCommand[dwPos++] = (byte)(0x55);
		byCommand[dwPos++] = (byte)(0x0e);
		byCommand[dwPos++] = (byte)(0x05);
		byCommand[dwPos++] = (byte)(0x00);

		while (iByteNum < byCommand.length) {
			iByteNum = usbCon.bulkTransfer(out, byCommand, byCommand.length, 1000);
			if( timeout <= 0){
				return battery;
			}
			timeout--;
		}

		byte[] byPower = new byte[1];
		iByteNum = 0;
		timeout = 5;
		while (iByteNum < byPower.length) {
			iByteNum = usbCon.bulkTransfer(in, byPower, byPower.length, 1000);
			if( timeout <= 0){
				return battery;
			}
			timeout--;
		}
		// Same unmapped, sign-extended conversion as the stream version.
		battery = byPower[0];

		return battery;
    }

	/**
	 * プリンタのエラーの原因を取得する
	 * @return エラーコード
	 */
	private PrinterInfo.ErrorCode checkError() {
		// エラー情報1
		switch (mStatus[8]) {
		// Each case matches one exact value, so a byte with several bits set, such as 5, matches
		// nothing here and the second byte is examined.
		case 1:
			return PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
		case 4:
			return PrinterInfo.ErrorCode.ERROR_PAPER_JAM;
		case 8:
			return PrinterInfo.ErrorCode.ERROR_BATTERY_EMPTY;
		case 64:
			return PrinterInfo.ErrorCode.ERROR_HIGH_VOLTAGE_ADAPTER;
		}

		// エラー情報2
		switch (mStatus[9]) {
		case 1:
			return PrinterInfo.ErrorCode.ERROR_CHANGE_CASSETTE;
		case 64:
			return PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
		case 32:
			return PrinterInfo.ErrorCode.ERROR_OVERHEAT;
		// -128 is 0x80 seen as a signed byte.
		case -128:
			return PrinterInfo.ErrorCode.ERROR_SYSTEM_ERROR;
		}

		// Reached when neither byte holds a listed value, for example when both are zero.
		return PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
	}

	/**
	 * プリンタの状態を調べる
	 * @return エラーコード
	 */
	private PrinterInfo.ErrorCode checkPrinter() {
		PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;

		// ステータス先頭のヘッダ(0x80 0x20 0x42)
		if( mStatus[0] != -128 || mStatus[1] != 32 || mStatus[2] != 66 )
		{
			// The header test comes first and returns at once, so the model bytes are never
			// compared for a reply that fails it.
			return PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		}

		// シリーズコード・モデルコード
		switch (mModelName) {
		case MW_140BT:
			// mStatus[3] must be 50 for all three models, and mStatus[4] tells them apart (51, 53,
			// 52). Any model outside these cases passes with ERROR_NONE.
			if( mStatus[3] != 50 ||
				mStatus[4] != 51 )
			{
				error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
			}
			break;
		case MW_145BT:
			if( mStatus[3] != 50 ||
				mStatus[4] != 53 )
			{
				error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
			}
			break;
		case MW_260:
			if( mStatus[3] != 50 ||
				mStatus[4] != 52 )
			{
				error = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
			}
			break;
		default:
			break;
		}
		return error;
	}

	/**
	 * プリン用紙の状態を調べる
	 * @return エラーコード
	 */
	private PrinterInfo.ErrorCode checkPaper() {
		PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;

		if( mStatus[11] == 15 ){
			error = PrinterInfo.ErrorCode.ERROR_WRONG_CASSETTE_DIRECT;
		}
		// メディアタイプは符号なしバイトとして比較する
		else if( ( mStatus[11] == 0 ) ||
				( 9 <= mStatus[11] && mStatus[11] <= 13 ) ||
				( 23 <= (mStatus[11] & 0xFF) ) ) {
			// Masking with 0xFF makes negative bytes count as 128 to 255, so -1 (255) lands here
			// along with 0, 9 to 13 and 23 to 127.
			error = PrinterInfo.ErrorCode.ERROR_NO_CASSETTE;
		}
		else if( mStatus[10] == 0 && mStatus[17] == 0 ){
			// Reached only for a media byte that passed both earlier tests; it reports empty only
			// when mStatus[10] and mStatus[17] are both 0.
			error = PrinterInfo.ErrorCode.ERROR_FEED_OR_CASSETTE_EMPTY;
		}

		return error;
	}

	/**
	 * プリンタのステータスを調べる
	 * @return 処理ステータス
	 */
	@Override
	public Status.ProcessStatus checkStatus() {

		// mStatus[18] selects the kind of reply; any value other than 0, 1, 2, 5 and 6 is treated
		// as a communication error.
		switch (mStatus[18]) {
		case 0:
			// checkPaper runs only after checkPrinter returns ERROR_NONE, so on success mError
			// ends as ERROR_NONE from checkPaper.
			mError = checkPrinter();
			if( mError != PrinterInfo.ErrorCode.ERROR_NONE ){
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}

			mError = checkPaper();
			if( mError != PrinterInfo.ErrorCode.ERROR_NONE ){
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}

			return ProcessStatus.PROCESS_REPLY_OK;
		case 1:
			// mError is not assigned here, nor for the two accepted mStatus[19] values in case 6,
			// so it keeps whatever an earlier call set.
			return ProcessStatus.PROCESS_PRINT_COMPLETE;
		case 2:
			// checkError always returns some code, so this branch reports an error even when no
			// flag byte matches.
			mError = checkError();
			return ProcessStatus.PROCESS_ERROR_OCCURED;
		case 5:
			// The value 3 starts cooling and 4 ends it; any other mStatus[22] value is reported as
			// a communication error.
			switch( mStatus[22] ){
			case 3:
				mError = PrinterInfo.ErrorCode.ERROR_OVERHEAT;
				return ProcessStatus.PROCESS_COOLING_START;
			case 4:
				mError = PrinterInfo.ErrorCode.ERROR_NONE;
				return ProcessStatus.PROCESS_COOLING_END;
			default:
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}
		case 6:
			if( mStatus[19] == 0 ) {
				return ProcessStatus.PROCESS_REPLY_EDIT;
			}
			else if( mStatus[19] == 1 ) {
				return ProcessStatus.PROCESS_REPLY_NORMAL;
			}
			else {
				mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
				return ProcessStatus.PROCESS_ERROR_OCCURED;
			}

		default:
			mError = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			return ProcessStatus.PROCESS_ERROR_OCCURED;
		}
	}

	/**
	 * 引数msecだけ待ち時間を作り出す
	 *  @param msec 待ち時間(ミリ秒)
	 */
	private void wait(int msec) {
		// An interrupt cuts the pause short and is only logged, and the caller carries on as if
		// the full time had passed.
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			Log.e("Brother Print SDK", "InterruptedException is catched in wait method.");
		}
	}

}
