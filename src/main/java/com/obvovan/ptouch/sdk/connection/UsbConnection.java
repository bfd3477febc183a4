/*
 * Connects to a USB printer through Android's USB host API and moves bytes over its bulk
 * endpoints. open() takes the first attached device whose vendor id is VENDORID_BROTHER and checks
 * its product id against the spec. setDevice() then picks bulk endpoints on interface 0, opens the
 * device and claims that interface. send() and receive() each build a worker thread and pass it to
 * countTimer with the caller's timeout. Workers report back through mDoing, mSucceed and
 * mStatus.errorCode. The connection and endpoints are static, so every instance shares one open
 * device until close() releases it.
 */
package com.obvovan.ptouch.sdk.connection;

import java.util.HashMap;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.Logger;

@TargetApi(12)
public class UsbConnection extends BaseConnect {
	/**
	 * Static and shared by all instances; while it is non-null, setDevice() returns true at once,
	 * so a later open() reuses this handle.
	 */
	public static UsbDeviceConnection mConnection;
	public static UsbEndpoint mEndPointOut;
	public static UsbEndpoint mEndPointIn;

	// VID of brother
	private static final int VENDORID_BROTHER = 0x04f9;

	final int READ_WAIT_TIME = 30000;// milliseconds
	final int INPUTEP_WAIT_TIME = 500;// milliseconds
	/**
	 * Timeout for each bulk OUT transfer made by SendThread.
	 */
	final int OUTPUTEP_WAIT_TIME = 2000;// milliseconds
	/**
	 * Payloads longer than this are written in chunks of this many bytes.
	 */
	final int WRITE_SIZE_MAX_DEF = 1000;

	/**
	 * Static but set by each constructor, so the newest connection's setting replaces any earlier
	 * one for all instances.
	 */
	private static UsbConnectionSetting mInterfaceSetting = null;

	/**
	 * Set by close() and timeout() and cleared by open(); both worker loops poll it and stop with
	 * mSucceed false.
	 */
	boolean isTimeout = false;
	private static SendThread sendTh;
	private static ReceiveThread receiveTh;

	public UsbConnection(UsbConnectionSetting interfaceSetting,
			PrinterStatus status, TimeoutSetting timeoutSetting) {
		super(status, timeoutSetting);
		this.mInterfaceSetting = interfaceSetting;
		receivedSize = 0;
	}

	@Override
	public boolean open() {
		// An open connection returns true without checking the device again.
		if (mIsConnected) {
			return true;
		}
		Logger.f_d("SDF", "open");

		this.mInterfaceSetting.mDevice = UsbConnection
				.getUsbDevice(UsbConnectionSetting.mUsbManager);
		// Printer.mCancel is checked after each step so a cancel stops open(). The error code is
		// set only if none is recorded yet, so the first error wins.
		if ((this.mInterfaceSetting.mDevice == null)
				|| (Printer.mCancel == true)) {
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
				Log.e("Brother Print SDK", "getUsbDevice error ");
				Logger.f_d("SDF", "mInterfaceSetting.mDevice == null ");
			}
			return false;
		}

		int id = this.mInterfaceSetting.mDevice.getProductId();
		Logger.f_d(Printer.TAG, "getProductId = " + id);
		// A device from the same vendor whose product id differs from the spec gives
		// ERROR_NOT_SAME_MODEL.
		if (id != this.mInterfaceSetting.mSpec.mUsdId
				|| (Printer.mCancel == true)) {
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_NOT_SAME_MODEL;
			}
			return false;
		}

		if (setDevice() == false || (Printer.mCancel == true)) {
			if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_CREATE_SOCKET_FAILED;
			}
			return false;
		}

		mIsConnected = true;

		isTimeout = false;

		return true;
	}

	@Override
	public boolean close() {
		// In multi mode an open device stays open so later jobs can reuse it; timeout() clears
		// mIsMulti so the next close() really closes.
		if ((mIsMulti) && (mIsConnected)) {
			return true;
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
		if (UsbConnection.mConnection != null) {
			UsbConnection.mConnection.close();
			UsbConnection.mConnection = null;
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);

		// Makes any running worker thread stop at its next check.
		isTimeout = true;

		mIsConnected = false;

		return true;
	}

	/**
	 * Closes the device handle and flags running workers to stop; clearing mIsMulti lets a later
	 * close() go through.
	 */
	public void timeout() {
		Logger.f_d("SDK", "timeout");
		if (mConnection != null) {
			mConnection.close();
		}

		isTimeout = true;

		mIsMulti = false;
	}

	public static UsbDevice getUsbDevice(UsbManager manager) {
		if (manager == null) {
			return null;
		}
		// Returns the first device whose vendor id matches. HashMap order is unspecified, so with
		// several such devices the choice is not fixed.
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		for (UsbDevice device : deviceList.values()) {
			if (isBrotherPrinter(device)) {
				return device;
			}
		}

		return null;
	}

	@Override
	public boolean send(byte[] writeBuffer, int writeByteLen, int timeout) {
		if (!mIsConnected) {
			return false;
		}
		Logger.f_d("SDK", "send");

		// Logs at most the first ten bytes; for example, writeByteLen 3 logs "b0,b1,b2".
		String t = "";
		t += writeBuffer[0];
		for (int i = 1; i < writeByteLen; i++) {
			if (i >= 10) {
				break;
			}
			t += "," + writeBuffer[i];
		}
		Logger.f_d("SDK", t);

		sendTh = new SendThread(writeByteLen, writeBuffer);
		return countTimer(timeout, sendTh);
	}

	@Override
	public boolean receive(byte[] readBuffer, int readByteLen, int timeout,
			boolean isWait) {
		if (!mIsConnected) {
			return false;
		}

		receiveTh = new ReceiveThread(readByteLen, readBuffer, isWait);
		return countTimer(timeout, receiveTh);
	}

	private class SendThread extends ConnectionThred {
		private byte[] sendBuffer;
		private int iWriteAllByte = 0;

		public SendThread(int writeByteLen, byte[] writeBuffer) {
			sendBuffer = writeBuffer;
			mDoing = true;
			mSucceed = true;
			mCountReset = false;
			iWriteAllByte = writeByteLen;
		}

		@Override
		public void run() {
			if (UsbConnection.mConnection == null) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				mSucceed = false;
				mDoing = false;
				return;
			}
			int iWriteByte = 0;
			int iWriteByteMax = WRITE_SIZE_MAX_DEF;
			byte[] temp = new byte[iWriteByteMax];

			int index = 0;
			// Worked case: 2500 bytes gives two 1000-byte transfers, and the 500 left go out after
			// the loop. After a partial write, index moves by the count actually written. A
			// negative result records an error, and the loop breaks.
			while (iWriteAllByte > iWriteByteMax) {
				System.arraycopy(sendBuffer, index, temp, 0, temp.length);
				mCountReset = true;

				String t = "";
				t += temp[0];
				for (int i = 1; i < iWriteByteMax; i++) {
					t += "," + temp[i];
				}
				Logger.f_d("SDK", t);
				iWriteByte = UsbConnection.mConnection.bulkTransfer(
						UsbConnection.mEndPointOut, temp, iWriteByteMax,
						OUTPUTEP_WAIT_TIME);
				if (iWriteByte < 0) {
					if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
						mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					}
				} else {
					iWriteAllByte -= iWriteByte;
					index += iWriteByte;
				}
				// Checked after every chunk so that close() or timeout() can stop a long send.
				if (isTimeout == true) {
					mSucceed = false;
					mDoing = false;
					return;
				}
				// break when error;
				if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
					break;
				}
			}

			if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
				mSucceed = false;
				mDoing = false;
				return;
			}

			mCountReset = true;
			// The remainder is at most WRITE_SIZE_MAX_DEF bytes, so it fits temp. A payload of
			// exactly 1000 bytes skips the loop and is sent here in one transfer.
			System.arraycopy(sendBuffer, index, temp, 0, iWriteAllByte);
			iWriteByte = UsbConnection.mConnection.bulkTransfer(
					UsbConnection.mEndPointOut, temp, iWriteAllByte,
					OUTPUTEP_WAIT_TIME);

			// A short final write counts as a communication error.
			if ((iWriteByte != iWriteAllByte)
					&& (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE)) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
			}

			// mDoing stays true during the 100 ms pause, so the send is not reported finished
			// until the pause ends.
			mDoing = true;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
				mSucceed = false;
			} else {
				mSucceed = true;
			}
			mDoing = false;
		}
	}

	private class ReceiveThread extends ConnectionThred {
		byte[] readBuff;
		boolean mIsWait = false;
		int readSize = 0;

		public ReceiveThread(int maxBuff, byte[] readBuffer, boolean isWait) {
			readSize = maxBuff;
			readBuff = readBuffer;
			mDoing = true;
			mCountReset = false;
			mIsWait = isWait;
		}

		@Override
		public void run() {
			if (readBuff == null) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				mSucceed = false;
				mDoing = false;
				return;
			}
			if (readBuff.length < readSize) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				mSucceed = false;
				mDoing = false;
				return;
			}
			if (UsbConnection.mConnection == null) {
				mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				mSucceed = false;
				mDoing = false;
				return;
			}
			// Reads one max-size packet per transfer, waiting up to 10 seconds for each.
			int maxSize = mEndPointIn.getMaxPacketSize();
			byte[] headerNumBuf = new byte[maxSize];
			int iReadByte = 0;
			// Reset per call; getReceivedSize() returns this shared count.
			receivedSize = 0;
			while (true) {
				// In wait mode the loop ends once readSize bytes have been counted, even if more
				// arrived.
				if ((receivedSize >= readSize) && mIsWait) {
					mSucceed = true;
					break;
				}
				iReadByte = UsbConnection.mConnection.bulkTransfer(
						UsbConnection.mEndPointIn, headerNumBuf,
						headerNumBuf.length, 10000);

				Logger.f_d("SDK", "receivedSize=" + receivedSize + "iReadByte="
						+ iReadByte + ",readSize=" + readSize + "readBuff[0]"
						+ readBuff[0]);

				if (iReadByte > 0) {
					mCountReset = true;
					for (int i = 0; i < iReadByte; i++) {
						// Bytes past readSize are dropped from readBuff, but receivedSize still
						// counts them, so it can exceed readSize. In that case the equality check
						// below does not match, and the wait-mode check above ends the read.
						if ((i + receivedSize) >= readSize) {
							break;
						} else {
							readBuff[i + receivedSize] = headerNumBuf[i];

						}
					}
					receivedSize += iReadByte;
				}
				// Exact match ends the read; for example, readSize 32 filled by 20 then 12 bytes.
				if (receivedSize == readSize) {
					mSucceed = true;
					String t = "";
					t += readBuff[0];
					for (int i = 1; i < receivedSize; i++) {
						t += "," + readBuff[i];
					}
					Logger.f_d("SDK", t);
					break;
				} else if (iReadByte < 0) {
					if (mStatus.errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
						mStatus.errorCode = PrinterInfo.ErrorCode.ERROR_COMMUNICATION_ERROR;
					}
					mSucceed = false;
					break;
				}

				if (isTimeout == true) {
					mSucceed = false;
					return;
				}

				// not wait
				if ((!mIsWait) && (receivedSize != 0) && (iReadByte <= 0)) {
					mSucceed = true;
					break;
				}

				if (mStatus.errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
					mSucceed = false;
					break;
				}
			}
			mDoing = false;
		}

	}

	/**
	 * Keeps the last bulk OUT and the last bulk IN endpoint found on interface 0. It then opens
	 * the device and claims that interface with force set to true. On failure close() drops the
	 * handle, so the next open() starts again.
	 */
	private boolean setDevice() {
		if (mConnection != null) {
			return true;
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);

		UsbConnection.mConnection = null;
		UsbConnection.mEndPointOut = null;
		UsbConnection.mEndPointIn = null;
		UsbInterface usbIf;
		UsbEndpoint usbEp;

		if ((this.mInterfaceSetting.mDevice != null)
				&& (UsbConnectionSetting.mUsbManager != null)) {
			// A device with no interfaces cannot be used.
			if (this.mInterfaceSetting.mDevice.getInterfaceCount() == 0) {
				return false;
			}
			usbIf = this.mInterfaceSetting.mDevice.getInterface(0);

			for (int i = 0; i < usbIf.getEndpointCount(); i++) {
				usbEp = usbIf.getEndpoint(i);
				if (usbEp.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (usbEp.getDirection() == UsbConstants.USB_DIR_OUT) {
						UsbConnection.mEndPointOut = usbEp;
					} else {
						UsbConnection.mEndPointIn = usbEp;
					}
				}
			}
			UsbConnection.mConnection = UsbConnectionSetting.mUsbManager
					.openDevice(this.mInterfaceSetting.mDevice);
			if ((UsbConnection.mConnection != null)
					&& (UsbConnection.mConnection.claimInterface(usbIf, true))) {
				MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);

				return true;
			} else {
				close();

				return false;
			}
		}
		return false;
	}

	/**
	 * Checks only the vendor id; open() compares the product id afterwards.
	 */
	private static boolean isBrotherPrinter(UsbDevice device) {
		if (device == null) {
			return false;
		}

		if (device.getVendorId() != VENDORID_BROTHER) {
			return false;
		}

		return true;
	}

	public boolean sendReceive(String command, byte[] responseBuff,
			int responseSize, int timeoutMillis) {
		return true;
	}

	public String sendReceive(String command, int timeoutMillis) {
		return "";
	}

	/**
	 * Bytes counted by the latest receive, which may exceed the requested size.
	 */
	public int getReceivedSize() {
		return receivedSize;
	}
}
