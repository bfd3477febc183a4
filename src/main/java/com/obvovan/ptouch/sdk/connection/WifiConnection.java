/*
 * Opens a TCP socket to a printer on port 9100, reached by its configured IP address or else by
 * the IP found for a configured MAC address. Print data is written through a worker thread and
 * replies are read from the socket. Status queries are separate single MIB lookups through
 * DeviceFinder that do not touch the socket but are refused until open() has succeeded. open()
 * must come first: it connects, then takes the output stream. The socket and stream are static, so
 * all instances share them. Failures go to mPrinterStatus.errorCode, in most places only while it
 * still holds ERROR_NONE, and Printer.mCancel is polled between steps.
 */
package com.obvovan.ptouch.sdk.connection;

import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.Msg;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

import jp.co.obvovan.adev.devicefinder.lib.DevSet;
import jp.co.obvovan.adev.devicefinder.lib.DeviceFinder;

public class WifiConnection extends BaseConnect {
    WifiConnectionSetting mInterfaceSetting = null;
    PrinterStatus mPrinterStatus;

    /**
     * Static, so opening or closing through any WifiConnection instance replaces or closes the
     * socket every other instance sees.
     */
    private static Socket mSocket = null;
    private static OutputStream mOutStream;
    /**
     * Replaced by each send(); it only holds the thread for the latest write.
     */
    static SendThread sendTh;

    public WifiConnection(WifiConnectionSetting interfaeeSetting, PrinterStatus status, TimeoutSetting timeout) {
        super(status, timeout);
        mInterfaceSetting = interfaeeSetting; // ipAddress, macAddress
        mPrinterStatus = status;
        receivedSize = 0;
    }

    public boolean open() {
        // An open connection is reused as it is; the socket is not re-checked.
        if (mIsConnected) {
            return true;
        }

        // ソケットへ接続
        if (!startConnection() || Printer.mCancel) {
            return false; // 接続に失敗
        }

        //make sure we get proper stream
        if (!setStream() || Printer.mCancel) {
            return false; // ストリーム取得に失敗
        }

        mIsConnected = true; // 接続完了
        return true;
    }

    public boolean close() {
        // マルチ送信中ならば、以下の処理無視し、trueを返す
        if (!mIsMulti || !mIsConnected) { // 通常通りの処理
            // socket close
            closeConnection();
        } else {
            return true;
        }

        return false;
    }

    /**
     * Makes a single MIB query; the finder's own receive timeout applies, not time. An empty or
     * null answer is treated as failure and returns "", and the error code is set only if none is
     * recorded yet.
     */
    public String sendReceive(String mib, int time) {
        // 未接続ならば即 ""を返す
        if (!mIsConnected) {
            return "";
        }

        String value = "";
        // Each call builds its own finder and queries mInterfaceSetting.ipAddr, which open() may
        // have replaced with the address found by MAC discovery.
        DeviceFinder finder = new DeviceFinder();
        finder.setSendingCount(1); // 1回のみ
        // the built DeviceFinder has no timeout setting: it waits up to 32 x 200 ms for the reply

        value = finder.getMibValue(mInterfaceSetting.ipAddr, mib); // IPアドレス、MIB

        if (value == null || "".equals(value)) {
            // MIB値が取れなかった場合
            if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
            return "";
        }
        // A cancel after a good answer still discards the value.
        if (Printer.mCancel) {
            return "";
        }

        return value;
    }

    public boolean sendReceive(String mib, byte[] readBuffer, int readByte, int time) {
        // 未接続ならば即 falseを返す
        if (!mIsConnected) {
            return false;
        }

        DeviceFinder finder = new DeviceFinder();
        finder.setSendingCount(1); // 1回のみ
        // the built DeviceFinder has no timeout setting: it waits up to 32 x 200 ms for the reply

        boolean ret = false;
        // mibの値を最大3回まで取得する
        for (int j = 0; j < 3; j++) {
            if (Printer.mCancel) {
                return false;
            }
            String sRet = finder.getMibValue(mInterfaceSetting.ipAddr, mib); // IPアドレス、MIB
            if (sRet == null || "".equals(sRet)) {
                continue;
            }
            if (Printer.mCancel) {
            }

            byte[] tmpBuffer = convertByteFromMIB(sRet);

            if (tmpBuffer.length != readByte) { // 受信データ長が異なるならば
                continue;
            }

            // データのコピー
            for (int i = 0; i < tmpBuffer.length; i++) {
                readBuffer[i] = tmpBuffer[i];
            }

            ret = true;
            break;
        }

        if (!ret) {
            if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
            return false;
        }

        return true;
    }

    public boolean send(byte[] writeBuff, int writeSize, int timeout) {
        // 未接続ならば即 falseを返す
        if (!mIsConnected) {
            return false;
        }

        // The write runs on sendTh while countTimer is given the timeout, and send() returns
        // whatever countTimer returns.
        sendTh = new SendThread(writeSize, writeBuff);

        // countTimerスレッドプロセスへ
        return countTimer(timeout, sendTh);
    }


    /*
        connect関連
     */
    private boolean startConnection() {
        boolean bRet = true;
        // Clears the shared socket and stream references so that a failed attempt leaves none
        // behind.
        mSocket = null;
        mOutStream = null;
        mEnabledOutStream = false;

        // すでにcancel押下されているのなら即時処理終了
        if (Printer.mCancel) {
            return false;
        }

        MessageHandler.sendMessage(Msg.MESSAGE_START_CONNECT);

        // Wi-Fi では、IP / macからソケットConnectする
        try {
            // With neither address set there is nothing to connect to, so ERROR_NO_ADDRESS is the
            // result.
            if (mInterfaceSetting.ipAddr.equals("")
                    && mInterfaceSetting.macAddr.equals("")) { // ipAddress、macaddressのいずれも設定されていない場合

                if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                    mPrinterStatus.errorCode = ErrorCode.ERROR_NO_ADDRESS;
                }

                return false;
            }

            if (Printer.mCancel) {
                return false;
            }

            // Wi-Fi対象機種では、IP / MACアドレスを使用し、ソケットへ接続
            if (!mInterfaceSetting.ipAddr.equals("") && checkAddress()) { // ipAddressが設定され、MACアドレスと矛盾しない場合
                InetAddress host = InetAddress.getByName(mInterfaceSetting
                        .ipAddr); // ipAddr
                // The Socket constructor blocks until it connects or throws, so isConnected() is
                // true whenever this line returns.
                mSocket = new Socket(host, 9100); // ソケット作成
                bRet = mSocket.isConnected();
                return bRet;
            }

        } catch (IOException ioe) {
            if (mSocket != null) {
                try {
                    mSocket.close();
                    mSocket = null;
                } catch (IOException e) {
                    e.printStackTrace(); //　ログを標準エラーへ出力
                }
            }
            Log.e(Printer.TAG, ioe.getMessage());
        }

        if (Printer.mCancel) {
            return false;
        }

        try { // MACアドレスからIPアドレスを検索して接続
            // With a MAC set, the discovered IP overwrites ipAddr before connecting; with no MAC,
            // the same IP is simply tried a second time.
            if (!mInterfaceSetting.macAddr.equals("")) {

                if (!ipAddressSearchMac()) {

                    if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                        mPrinterStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
                    }

                    return false;
                } else {
                    // The address found by MAC replaces the one checkAddress rejected, so its
                    // mismatch error is dropped.
                    if (mStatus.errorCode == ErrorCode.ERROR_NOT_MATCH_ADDRESS) {
                        mPrinterStatus.errorCode = ErrorCode.ERROR_NONE;
                    }
                }
            }

            InetAddress host = InetAddress.getByName(mInterfaceSetting.ipAddr);
            mSocket = new Socket(host, 9100);
            bRet = mSocket.isConnected();
            return bRet;
        } catch (IOException ioe) {
            if (mSocket != null) {
                try {
                    mSocket.close();
                    mSocket = null;
                } catch (IOException e) {
                    e.printStackTrace(); //　ログを標準エラーへ出力
                }
            }

            if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_CONNECT_SOCKET_FAILED;
            }

            Log.e(Printer.TAG, "IOException is catched in connect method.");
            Log.e(Printer.TAG, ioe.getMessage());
            return false;
        }
    }

    private boolean setStream() {
        if (Printer.mCancel) {
            return false;
        }

        boolean bRet = true;
        // 受信待機
        try {
            // Waits 500 ms before taking the stream; an interrupt is only printed and ends the
            // wait early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace(); // 割り込みが入った場合のエラー捕捉。
        }

        // ストリーム生成
        mEnabledOutStream = false;
        try {
            mOutStream = mSocket.getOutputStream();
            mEnabledOutStream = true;
        } catch (IOException ioe) {
            if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_GET_OUTPUT_STREAM_FAILED;
            }

            Log.e(Printer.TAG, "IOException is catched in getOutputStream method method.");
            mOutStream = null;
            return false;
        }

        MessageHandler.sendMessage(Msg.MESSAGE_END_CONNECTED);
        return bRet;
    }

    private boolean closeConnection() {
        boolean bRet = true;

        MessageHandler.sendMessage(Msg.MESSAGE_START_SOCKET_CLOSE);

        try {
            // The stream is closed before the socket; if either close throws, mIsConnected stays
            // true and false is returned.
            if (mEnabledOutStream) {
                mOutStream.close();
                mOutStream = null;
                mEnabledOutStream = false;
            }

            if (mSocket != null) { //インスタンスが生成されているのか確認
                mSocket.close(); // ソケットインスタンスをクローズ
                mSocket = null;
            }

            mIsConnected = false;
        } catch (IOException ioe) {
            if (mStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_CLOSE_SOCKET_FAILED;
            }

            Log.e(Printer.TAG, "IOException is catched in close method.");
            bRet = false;
            return bRet;
        }

        MessageHandler.sendMessage(Msg.MESSAGE_END_SOCKET_CLOSE);
        return bRet;
    }

    /**
     * Runs only when both addresses are set: the MAC read back by MIB from the IP must equal the
     * configured one ignoring case, e.g. "AA:BB:CC:DD:EE:FF" matches "aa:bb:cc:dd:ee:ff". A
     * mismatch sets ERROR_NOT_MATCH_ADDRESS even over an earlier error, while any exception during
     * the lookup or comparison sets COMMUNICATION_ERROR if no error is recorded yet and returns
     * false.
     */
    private boolean checkAddress() {
        boolean bRet = true;

        try {
            if (!mInterfaceSetting.ipAddr.equals("")
                    && !mInterfaceSetting.macAddr.equals("")) { // IPアドレス/MACアドレスがいずれも設定されている場合
                DeviceFinder finder = new DeviceFinder();
                String macAddrMib = "1.3.6.1.2.1.2.2.1.6.1";
                macAddrMib = finder.getMibValue(mInterfaceSetting.ipAddr,
                        macAddrMib);
                if (!macAddrMib.equalsIgnoreCase(mInterfaceSetting.macAddr)) {
                    mPrinterStatus.errorCode = ErrorCode.ERROR_NOT_MATCH_ADDRESS;
                    bRet = false;
                }
            }
        } catch (Exception e) {
            if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
            }

            Log.e(Printer.TAG, "Exception is catched in checkIpAddress method.");
            bRet = false;
        }

        return bRet;
    }

    private boolean ipAddressSearchMac() {
        DeviceFinder finder = new DeviceFinder();
        Vector<DevSet> devSets = finder
                .discoverDeviceMacAddress(mInterfaceSetting.macAddr); // mac

        // Only the first discovered device is used, however many answer.
        if (devSets.size() > 0) {
            DevSet devSet = devSets.get(0);
            // Writes into the setting object itself, so later open() calls and MIB queries use the
            // discovered IP.
            mInterfaceSetting.ipAddr = devSet.getIp();// mIpAddr
            if (mInterfaceSetting.ipAddr.equals("")) { // ipアドレスが設定されていない場合
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    // send用の通信スレッド
    private class SendThread extends ConnectionThred {
        private byte[] sendBuffer; // 送信データを格納したバッファ
        private int sendSize = 0;

        // コンストラクタ
        public SendThread(int sendSize, byte[] sendBuffer) {
            this.sendSize = sendSize; // 送信データバイト数
            this.sendBuffer = sendBuffer; // 送信データ
            mDoing = true; // 送信スレッド処理中
            mSucceed = true; // 送信スレッド成功失敗
            mCountReset = false; // タイムアウトカウント再開ステータス
        }

        @Override
        public void run() {
            // The stream is missing when the connection was never opened or after timeout() or
            // close(); this error code is set even over an earlier one.
            if (mOutStream == null) { // 送信先ストリームが存在しない場合
                WifiConnection.this.mStatus.errorCode = ErrorCode.ERROR_INTERNAL_ERROR; // 内部ロジエラー

                mSucceed = false; // 送信スレッドを失敗にする
                mDoing = false; // 送信スレッドを未処理にする
                return;
            }

            mDoing = true; // 送信スレッド処理中
            mSucceed = true; // 送信スレッドを成功にする

            // 送信
            int pos = 0; // 送信バッファ位置
            int iWriteByte = 0; // 送信先への転送バイト数

            try {
                // Data goes out in 1000-byte pieces plus a remainder: 2500 bytes are written as
                // 1000, 1000 and 500; exactly 1000 skip the loop and go as one write of 1000, and
                // 0 bytes give a single empty write.
                int iWriteByteMax = 1000; // 一回で送信する最大バイト数
                iWriteByte = sendSize; // 送信バイト数をセット

                // 転送バイト数 > 最大転送バイト数の場合
                while (iWriteByteMax < iWriteByte) {
                    // Set before every piece; the constructor's comment calls mCountReset the
                    // timeout-count restart status.
                    mCountReset = true;

                    // 1000バイトずつ
                    mOutStream.write(sendBuffer, pos, iWriteByteMax); // 転送
                    mOutStream.flush();
                    sentDataNotify(iWriteByteMax);
                    iWriteByte -= iWriteByteMax; // 転送バイト数から「最大転送バイト数」を減算
                    pos += iWriteByteMax; // 送信バッファ位置

                }

                mCountReset = true;

                // 残りを送信する
                mOutStream.write(sendBuffer, pos, iWriteByte);
                mOutStream.flush();
                sentDataNotify(iWriteByte);
                mSucceed = true;
            } catch (IOException e) {

                Log.e(Printer.TAG, "IOException is caught in SendThread. e = " + e.getMessage());

                if (WifiConnection.this.mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
                    WifiConnection.this.mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
                }

                // Bytes already flushed and reported through sentDataNotify stay sent; only the
                // outcome flag changes.
                mSucceed = false;
            }
            System.gc();
            mDoing = false; // 未処理にする
        }

    }


    // タイムアウト時に出力ストリームを閉じ、マルチ送信フラグを解除する
    public void timeout() {
        // The socket is left open and mOutStream keeps its closed stream, but clearing
        // mEnabledOutStream keeps closeConnection from closing that stream again.
        if (mEnabledOutStream) { // 出力ストリームが有効なとき
            try {
                mOutStream.close();
            } catch (IOException e) {
                Log.e(Printer.TAG, e.getMessage());
            }

            mEnabledOutStream = false;
        }
        // With the multi-send flag cleared, the next close() really closes the socket.
        mIsMulti = false;
    }

    /**
     * Reads the printer's reply from the socket: up to readByte bytes, all of them when isWait,
     * else what the first read brings. The socket's read timeout is time [msec], 0 waiting without
     * end.
     */
    public boolean receive(byte[] readBuffer, int readByte, int time,
                           boolean isWait) {
        // Reset first so getReceivedSize() reports 0 when the call fails before reading.
        receivedSize = 0;
        if (!mIsConnected) {
            return false;
        }
        try {
            // The timeout is set anew on each call; a negative time is clamped to 0. An expired
            // timeout surfaces as an IOException below.
            mSocket.setSoTimeout(Math.max(time, 0));
            InputStream inStream = mSocket.getInputStream();
            while (receivedSize < readByte) {
                int iReadByte = inStream.read(readBuffer, receivedSize, readByte - receivedSize);
                // End of stream ends the loop early; the call still succeeds if any byte arrived,
                // e.g. readByte 32 with 10 bytes and then end of stream returns true and size 10.
                if (iReadByte < 0) {
                    break;
                }
                receivedSize += iReadByte;
                // Without isWait one read is enough, however few bytes it returned.
                if (!isWait) {
                    break;
                }
            }
        } catch (IOException e) {
            Log.e(Printer.TAG, "IOException is caught in receive. e = " + e.getMessage());
            if (mPrinterStatus.errorCode == ErrorCode.ERROR_NONE) {
                mPrinterStatus.errorCode = ErrorCode.ERROR_COMMUNICATION_ERROR;
            }
            // A timeout after a partial read also returns false, while getReceivedSize() still
            // gives the partial count; readByte 0 reads nothing and returns false.
            return false;
        }
        return receivedSize > 0;
    }

    public int getReceivedSize() {
        return receivedSize;
    }

    /**
     * The first two characters are dropped and the rest is read as hex pairs with colons removed:
     * "0x1A:2B" becomes 0x1A, 0x2B. Too short a string for the pairs falls back to a plain
     * decimal: "5" gives one byte 5, and "300" gives 300 & 0xFF = 44. A string whose hex part is
     * empty, such as "12", yields its UTF-8 bytes 0x31, 0x32. A non-hex pair, or an odd-length hex
     * part without a decimal value (e.g. "0x1A3"), yields an empty array.
     */
    private byte[] convertByteFromMIB(String status) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            String tempStatus = status.substring(2);

            tempStatus = tempStatus.replace(":", "");
            for (int i = 0; i < tempStatus.length(); i += 2) {
                int b = Integer.parseInt(tempStatus.substring(i, i + 2), 16);
                baos.write(b);
            }
        } catch (IndexOutOfBoundsException e) {
            // Pairs already decoded before the short slice are discarded, so only the decimal
            // reading is kept.
            baos.reset();
            try {
                int b = Integer.parseInt(status);
                baos.write(b);
            } catch (NumberFormatException nfe) {
                Log.e(Printer.TAG, "Exception is caught in convertByteFromMIB method.");
                return new byte[0];
            }
        } catch (NumberFormatException e) {
            Log.e(Printer.TAG, "Exception is caught in convertByteFromMIB method.");
            return new byte[0];
        }

        byte[] byteData = baos.toByteArray();
        // Reached only when the text after the first two characters is empty, so the raw string
        // bytes are returned.
        if (byteData.length == 0) {
            try {

                byteData = status.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(Printer.TAG, "Exception is caught in UnsupportedEncodingException method.");
                return new byte[0];
            }
        }
        return byteData;
    }

}
