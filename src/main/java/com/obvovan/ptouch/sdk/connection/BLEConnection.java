/*
 * Opens a Bluetooth LE GATT link to a printer chosen by MAC address and serves the BaseConnect
 * send and receive calls over it. Each blocking call creates a CountDownLatch, starts a GATT
 * operation and waits, while mGattCallback records a status in BLEStatus and counts that latch
 * down. Connecting is a callback chain: connected state, MTU request, MTU change, service
 * discovery, then release of the connect latch. Incoming bytes from reads or notifications are
 * queued in mReadQueue and drained in chunks by receive. Outgoing data goes through a
 * write-without-response module or through chunked acknowledged writes, depending on which write
 * characteristic the service offers.
 */
package com.obvovan.ptouch.sdk.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obvovan.ptouch.sdk.MessageHandler;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.ptouch.sdk.TimeoutSetting;
import com.obvovan.ptouch.sdk.util.ByteQueue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Each latch field holds only the latest pending wait of its kind, so callers are expected to run
 * one open, send or receive at a time.
 */
@TargetApi(21)
public class BLEConnection extends BaseConnect {
	/**
	 * All characteristics below are looked up inside this one service; which write and read
	 * characteristics the device exposes decides the transfer mode used by send and receive.
	 */
	private static final UUID TARGET_SERVICE_UUID = UUID.fromString("A76EB9E0-F3AC-4990-84CF-3A94D2426B2B");
	private static final UUID READ_CHARACTERISTIC_UUID = UUID.fromString("A76EB9E1-F3AC-4990-84CF-3A94D2426B2B");
	private static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("A76EB9E2-F3AC-4990-84CF-3A94D2426B2B");
	private static final UUID NOTIFY2_CHARACTERISTIC_UUID = UUID.fromString("A76EB9E4-F3AC-4990-84CF-3A94D2426B2B");
	private static final UUID WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID = UUID.fromString("A76EB9E3-F3AC-4990-84CF-3A94D2426B2B");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it makes the device push value changes to onCharacteristicChanged.
	 */
	private static final UUID UUID_NOTIFY = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int MAX_MTU = 512;
	private static final int QUEUE_SIZE = 512;
	/**
	 * BLE default ATT MTU, used until onMtuChanged reports a larger one and as the fallback when
	 * the MTU request fails.
	 */
	private static final int DEFAULT_MTU = 23;
	/**
	 * Subtracted from the MTU to get the payload per write, e.g. MTU 185 gives 180 bytes and MTU
	 * 23 gives 18.
	 */
	private static final int WRITE_REQUEST_HEADER_SIZE = 5;
	/**
	 * receive reads in pieces of this size, e.g. a 70-byte request becomes two 32-byte reads and
	 * one 6-byte read.
	 */
	private static final int READ_MAXSIZE = 32;
	private static final int MIN_CONNECTION_WAIT_MILLISECONDS = 5000;
	private static final int NO_DATA_STATUS = 128;
	/**
	 * Used both as the number of open attempts and as the number of wait rounds in readAtOnce.
	 */
	private static final int CONNECT_RETRY_MAXCOUNT = 3;

	private final BLEConnectionSetting mConnectionSetting;
	private BluetoothDevice mDevice;
	private BluetoothGatt mGatt;
	private BLEStatus mStatus;
	/**
	 * Filled by the GATT callbacks and drained by readAtOnce on the caller's thread.
	 */
	private ByteQueue mReadQueue;
	/**
	 * Each latch is created by the waiting side before its GATT call and set to null in a finally
	 * block; callbacks check for null, so a callback arriving after a timeout counts nothing down.
	 */
	private CountDownLatch mConnectCountDownLatch;
	private CountDownLatch mWriteCountDownLatch;
	private CountDownLatch mReadCountDownLatch;
	private CountDownLatch mPairingCountDownLatch;
	private CountDownLatch mChangeDescriptorCountDownLatch;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private BluetoothGattCharacteristic mReadCharacteristic;
	/**
	 * Remembered so onDescriptorWrite can tell the completion it waits for from other descriptor
	 * writes.
	 */
	private BluetoothGattDescriptor mChangingDescriptor;

	/**
	 * Rebuilt on every send over the notify-capable write characteristic; onCharacteristicChanged
	 * forwards that characteristic's notifications to it.
	 */
	BLEWriteWithoutResponseModule mBLEWriteWithoutResponseModule;
	/**
	 * Nothing is connected here; open must be called before send or receive.
	 */
	public BLEConnection(BLEConnectionSetting setting, PrinterStatus status, TimeoutSetting timeout) {
		super(status, timeout);
		mConnectionSetting = setting;
		mStatus = new BLEStatus();
		mReadQueue = new ByteQueue(QUEUE_SIZE);
	}

	@Override
	public boolean open() {
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_CONNECT);

		boolean connectResult = false;
		for ( int i = 0 ; i < CONNECT_RETRY_MAXCOUNT; i++ ) {
			connectResult = openConnection();
			if (connectResult) {
				initWriteCharacteristic();
				initReadCharacteristic();
				break;
			}
			// close clears mDevice and mGatt, so the next attempt fetches the device again and
			// builds a new GATT client.
			close();
		}

		if ( connectResult ) {
			BluetoothGattCharacteristic baseWriteCharacteristic = getWriteCharacteristic();
			// Only the notify-capable write characteristic needs the pairing step; on failure the
			// link is closed and open returns false.
			if (WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID.equals(baseWriteCharacteristic.getUuid())) {
				int pairingTimeOutMillSec = 60000;
				connectResult = forcePairing(pairingTimeOutMillSec);
				if (!connectResult) {
					close();
				}
			}
		}

		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_CONNECTED);
		return connectResult;
	}

	/**
	 * Writes one zero byte to the WRITE_CHARACTERISTIC_UUID characteristic and waits for
	 * mPairingCountDownLatch, which onCharacteristicWrite or a disconnect event counts down;
	 * success needs the latch in time and mPairingStatus equal to STATE_DISCONNECTED.
	 */
	private boolean forcePairing( int timeoutMillSec ) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(WRITE_CHARACTERISTIC_UUID);
		byte [] value = new byte[]{0x00};
		// The latch exists before the write so a fast callback cannot be missed.
		mPairingCountDownLatch = new CountDownLatch(1);
		boolean result;

		characteristic.setValue(value);
		result = mGatt.writeCharacteristic(characteristic);
		if ( !result ) {
			mPairingCountDownLatch = null;
			return false;
		}
		try {
			result = mPairingCountDownLatch.await( timeoutMillSec, TimeUnit.MILLISECONDS );
			if ( !result ) {
				return false;
			}
			if ( mStatus.mPairingStatus != BluetoothGatt.STATE_DISCONNECTED ) {
				return false;
			}
		} catch ( InterruptedException e ) {
			return false;
		} finally {
			mPairingCountDownLatch = null;
		}
		return true;
	}

	@Override
	public boolean close() {
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_START_SOCKET_CLOSE);
		if ( mDevice == null ) {
			return true;
		}
		disconnect();
		mWriteCharacteristic = null;
		mReadCharacteristic = null;
		mDevice = null;
		MessageHandler.sendMessage(PrinterInfo.Msg.MESSAGE_END_SOCKET_CLOSE);
		return true;
	}

	@Override
	public boolean send(final byte[] data, int length, final int timeout) {
		if (mDevice == null || mGatt == null) return false;
		final BluetoothGattCharacteristic characteristic = getWriteCharacteristic();
		if (WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
			// The module's overall timeout grows from 3 s to 10 s for data longer than 1024 bytes.
			int BLEContinuesSendTimeout = 3000;
			if ( data.length > 1024 ) {
				BLEContinuesSendTimeout = 10000;
			}
			int MTUDatasize = mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE;
			int BLEWriteWithoutResponceSendMaxMTUCount = 8;
			// The module gets the timeout, a block size of eight payloads minus 4 (MTU 185 gives
			// 180 * 8 - 4 = 1436) and the payload size; its function sends one buffer in a single
			// write when it fits, otherwise in payload-sized writes.
			mBLEWriteWithoutResponseModule = new BLEWriteWithoutResponseModule(BLEContinuesSendTimeout, MTUDatasize * BLEWriteWithoutResponceSendMaxMTUCount - 4, MTUDatasize, new Function<ByteBuffer, Boolean>() {
				@Override
				public Boolean apply(ByteBuffer byteBuffer) {
					if (characteristic == null) return false;
					// array() returns the whole backing array, so the buffer's position and limit
					// are not applied here.
					byte[] data = byteBuffer.array();
					if (data.length <= mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE ) {
						return writeAtOnce(characteristic, data, timeout, TimeUnit.MILLISECONDS);
					}
					return writePerSize(characteristic, data, mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE, timeout, TimeUnit.MILLISECONDS);
				}
			});
			// Any result other than success falls through to return false.
			BLEWriteWithoutResponseModule.Result result = mBLEWriteWithoutResponseModule.writeWithoutResponse(data);
			if (result == BLEWriteWithoutResponseModule.Result.success) {
				return true;
			}
		}else if (WRITE_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
			// Acknowledged path: one write when the data fits in a payload, else consecutive
			// payload-sized writes.
			if (data.length <= mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE ) {
				return writeAtOnce(characteristic, data, timeout, TimeUnit.MILLISECONDS);
			}
			return writePerSize(characteristic, data, mStatus.mMTU - WRITE_REQUEST_HEADER_SIZE, timeout, TimeUnit.MILLISECONDS);
		}else  {
			Log.e("BLEConnection", "BLE writable characteristic not found.");
		}
		return false;
	}

	@Override
	public boolean sendAsynchronous(byte[] data, int length, int timeout) {
		return send(data, length, timeout);
	}

	@Override
	public boolean receive(byte[] readBuffer, final int readByte, final int time, boolean isWait) {
		if (mDevice == null || mGatt == null) return false;
		mStatus.mReceivedSize = 0;

		BluetoothGattCharacteristic characteristic = getReadCharacteristic();
		if ( characteristic == null ) return false;
		return readPerSize(characteristic, readBuffer, readByte, READ_MAXSIZE, time, TimeUnit.MILLISECONDS, isWait);

	}

	@Override
	public boolean sendReceive(final String mib, byte[] readBuffer, final int readByte, final int time) {
		return false;
	}

	@Override
	public String sendReceive(final String mib, final int time) {
		return null;
	}

	@Override
	public void timeout() {
		// NO OP
	}

	@Override
	public int getReceivedSize() {
		return mStatus.mReceivedSize;
	}

	/**
	 * An existing device is reused, and when its GATT client already shows the target service no
	 * new connection is made.
	 */
	private boolean openConnection() {
		if (mDevice == null) {
			mDevice = getBluetoothDevice();
			if (mDevice == null) return false;
		} else {
			if (isConnectedTarget()) return true;
		}

		// The wait is never below 5000 ms, e.g. a 3000 ms setting waits 5000 ms and an 8000 ms
		// setting waits 8000 ms.
		int timeout = Math.max(MIN_CONNECTION_WAIT_MILLISECONDS, mTimeout.connectionTimeOutMilliSec);
		final boolean connected = connect(getContext(), mDevice, timeout, TimeUnit.MILLISECONDS);
		return connected;
	}

	private BluetoothDevice getBluetoothDevice() {
		BluetoothAdapter adapter = mConnectionSetting.bluetoothAdapter;
		final String address = mConnectionSetting.macAddress;
		// getRemoteDevice throws IllegalArgumentException for a malformed address rather than
		// returning null.
		return adapter.getRemoteDevice(address);
	}

	/**
	 * connectGatt must run on the main thread, so it is posted when needed and mGatt is then set
	 * later; the wait ends on service discovery or timeout, and the result is decided by whether
	 * the target service is present, not by which of the two happened.
	 */
	private boolean connect(final Context context, final BluetoothDevice device, long timeout, TimeUnit timeUnit) {
		mConnectCountDownLatch = new CountDownLatch(1);

		if (isMainThread(context)) {
			mGatt = device.connectGatt(context, false, mGattCallback);
		} else {
			runOnMainThread(context, new Runnable() {
				@Override
				public void run() {
					mGatt = device.connectGatt(context, false, mGattCallback);
				}
			});
		}

		try {
			mConnectCountDownLatch.await(timeout, timeUnit);
			return isConnectedTarget();
		} catch (InterruptedException e) {
			return false;
		} finally {
			mConnectCountDownLatch = null;
		}
	}

	/**
	 * getService returns null until services are discovered, so this is true only after discovery
	 * found the target service.
	 */
	private boolean isConnectedTarget() {
		return mGatt != null && mGatt.getService(TARGET_SERVICE_UUID) != null;
	}

	private void disconnect() {
		if (mGatt == null) return;
		mGatt.disconnect();
		// close releases the client so the next connect creates a new one; mGatt is nulled so
		// isConnectedTarget and getCharacteristic fail afterwards.
		mGatt.close();
		mGatt = null;
	}

	/**
	 * Splits the value into consecutive pieces, e.g. 400 bytes with packetSize 180 become 180, 180
	 * and 40; it stops at the first failed piece, after earlier pieces were already sent.
	 */
	private boolean writePerSize(BluetoothGattCharacteristic characteristic, byte[] value, int packetSize, long timeout, TimeUnit timeUnit) {
		final int dataSize = value.length;
		int writeOffset = 0;
		int dataRemain = dataSize;

		while (dataRemain > 0 ) {
			int writeSize = (dataRemain < packetSize) ? dataRemain : packetSize;
			int toIndex = writeOffset + writeSize;
			byte[] data = Arrays.copyOfRange(value, writeOffset, toIndex);
			boolean success = writeAtOnce(characteristic, data, timeout, timeUnit);
			if ( !success )
				return false;
			dataRemain -= writeSize;
			writeOffset += writeSize;
		}
		return true;
	}

	/**
	 * Succeeds only when writeCharacteristic queues the write, onCharacteristicWrite arrives
	 * within the timeout, and its status is GATT_SUCCESS.
	 */
	private boolean writeAtOnce(BluetoothGattCharacteristic characteristic, byte[] value, long timeout, TimeUnit timeUnit) {
		mWriteCountDownLatch = new CountDownLatch(1);
		characteristic.setValue(value);
		// Reports the byte count before the write is issued, so it is counted even if the write
		// then fails.
		sentDataNotify(value.length);
		final boolean result = mGatt.writeCharacteristic(characteristic);
		if (!result) { mWriteCountDownLatch = null; return false; }
		try {
			boolean resInTime = mWriteCountDownLatch.await(timeout, timeUnit);

			if (resInTime) {
				return mStatus.mWriteStatus == BluetoothGatt.GATT_SUCCESS;
			} else {
				return false;
			}
		} catch (InterruptedException e) {
			return false;
		} finally {
			mWriteCountDownLatch = null;
		}
	}

	/**
	 * Reads readReqSize / readReqMaxSizePerChara full pieces and then the remainder; a piece
	 * shorter than requested ends the read early with success and the bytes so far as the received
	 * size.
	 */
	private boolean readPerSize(BluetoothGattCharacteristic characteristic, byte[] readBuffer, int readReqSize, int readReqMaxSizePerChara, long timeout, TimeUnit timeUnit, boolean isWait) {
		final int readMaxSizePerChara;
		final int readRemain;
		final int readLoopNum;
		final int lastReadReqSize;
		final byte[] oneTimeReadBuffer;
		boolean isReadSuccess = false;

		// A request of zero or fewer bytes fails without touching the device.
		if( readReqSize <= 0 ) return false;

		readMaxSizePerChara = readReqMaxSizePerChara;
		oneTimeReadBuffer = new byte[readMaxSizePerChara];
		readRemain = readReqSize / readMaxSizePerChara;
		readLoopNum = readRemain;
		lastReadReqSize = readReqSize % readMaxSizePerChara;

		int receivedTotal = 0;
		for(int i = 0;i < readLoopNum; i++ ){
			isReadSuccess = readAtOnce(characteristic, oneTimeReadBuffer, readMaxSizePerChara, timeout, timeUnit, isWait);
			if (!isReadSuccess) {
				return false;
			}else{
				int chunkSize = mStatus.mReceivedSize;
				System.arraycopy(oneTimeReadBuffer, 0, readBuffer, receivedTotal, chunkSize);
				receivedTotal += chunkSize;
				if (chunkSize < readMaxSizePerChara) {
					mStatus.mReceivedSize = receivedTotal;
					return true;
				}
			}
		}

		if( lastReadReqSize > 0 ){
			int readPosSize = Math.min(lastReadReqSize, readMaxSizePerChara);
			// For the polled read characteristic a full piece is requested even for the remainder,
			// and only lastReadReqSize of the returned bytes are copied, e.g. 6 of up to 32.
			if ( READ_CHARACTERISTIC_UUID.equals(characteristic.getUuid()) ) {
				readPosSize = readMaxSizePerChara;
			}
			isReadSuccess = readAtOnce(characteristic, oneTimeReadBuffer, readPosSize, timeout, timeUnit, isWait);
			if( !isReadSuccess ){
				return false;
			}else{
				int chunkSize = Math.min(lastReadReqSize, mStatus.mReceivedSize);
				System.arraycopy(oneTimeReadBuffer, 0, readBuffer, receivedTotal, chunkSize);
				receivedTotal += chunkSize;
			}
		}
		mStatus.mReceivedSize = receivedTotal;

		// With no remainder this is the result of the last loop read, and with no loop reads
		// either it was rejected above.
		return isReadSuccess;
	}

	/**
	 * For the polled read characteristic each call starts a GATT read; for the notification
	 * characteristic it only takes what notifications queued.
	 */
	private boolean readAtOnce(BluetoothGattCharacteristic characteristic, byte[] readBuffer, int readSize, long timeout, TimeUnit timeUnit, boolean isWait) {
		if (READ_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
			final boolean result = mGatt.readCharacteristic(characteristic);
			if (!result) return false;
		}
		byte[] byteChara = null;
		mReadCountDownLatch = new CountDownLatch(1);
		int readQueueLength = mReadQueue.getLength();
		boolean readResult;
		// Three cases: enough queued bytes are taken at once; waiting is wanted or the queue is
		// empty, so up to three latch rounds are waited; otherwise the partial queue is taken
		// without waiting.
		if (readQueueLength >= readSize) {
			byteChara = mReadQueue.dequeue(readSize);
			mReadCountDownLatch = null;
		}else if(isWait || readQueueLength <= 0){
			int readWaitChance = CONNECT_RETRY_MAXCOUNT;;
			for (int i = 0; i < readWaitChance; i++) {
				try {
					boolean resInTime = mReadCountDownLatch.await(timeout, timeUnit);
					readQueueLength = mReadQueue.getLength();
					// Inside a round, enough bytes end the wait; without isWait any queued bytes
					// end it; otherwise a timed-out latch or a failed read status makes the call
					// fail.
					if (readQueueLength >= readSize) {
						byteChara = mReadQueue.dequeue(readSize);
						break;
					} else if( !isWait && readQueueLength > 0){
						byteChara = mReadQueue.dequeue(readQueueLength);
						break;
					} else {
						if (resInTime) {
							readResult = mStatus.mReadStatus == BluetoothGatt.GATT_SUCCESS;
						} else {
							readResult = false;
						}
					}
				} catch (InterruptedException e) {
					readResult = false;
				} finally {
					mReadCountDownLatch = null;
				}
				if ( byteChara != null ) break;
				if ( !readResult ) return false;
				// A fresh latch is needed because a CountDownLatch cannot be reset; after three
				// rounds with no data byteChara stays null and the call returns false.
				mReadCountDownLatch = new CountDownLatch(1);
			}
		}else{
			byteChara = mReadQueue.dequeue(readQueueLength);
		}

		if (byteChara == null) return false;
		// Reports the smaller of the request and what was dequeued, e.g. 20 bytes for a 32-byte
		// request when only 20 arrived.
		readQueueLength = Math.min(readSize, byteChara.length);
		System.arraycopy(byteChara, 0, readBuffer, 0, readQueueLength);
		mStatus.mReceivedSize = readQueueLength;
		return true;
	}

	/**
	 * Prefers the notify-capable characteristic, switches it to write-without-response and enables
	 * its notifications; otherwise falls back to the plain write characteristic, leaving the field
	 * null if neither exists.
	 */
	private void initWriteCharacteristic() {
		if (mWriteCharacteristic != null) return;
		mWriteCharacteristic = getCharacteristic(WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID);
		if (mWriteCharacteristic != null) {
			mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			setNotifyForCharacteristic(mWriteCharacteristic);
		} else {
			mWriteCharacteristic = getCharacteristic(WRITE_CHARACTERISTIC_UUID);
		}
	}

	/**
	 * Prefers the notification characteristic; otherwise falls back to the read characteristic,
	 * which readAtOnce polls with explicit reads.
	 */
	private void initReadCharacteristic() {
		if (mReadCharacteristic != null) return;
		mReadCharacteristic = getCharacteristic(NOTIFY2_CHARACTERISTIC_UUID);
		if (mReadCharacteristic != null) {
			setNotifyForCharacteristic(mReadCharacteristic);
		} else {
			mReadCharacteristic = getCharacteristic(READ_CHARACTERISTIC_UUID);
		}
	}

	private BluetoothGattCharacteristic getWriteCharacteristic() {
		initWriteCharacteristic();
		return mWriteCharacteristic;
	}

	private BluetoothGattCharacteristic getReadCharacteristic() {
		initReadCharacteristic();
		return mReadCharacteristic;
	}

	/**
	 * Enables notifications locally, then writes the descriptor and waits up to 5000 ms for
	 * onDescriptorWrite; a timeout or interruption is ignored and nothing is returned.
	 */
	private void setNotifyForCharacteristic(BluetoothGattCharacteristic characteristic) {
		boolean result = mGatt.setCharacteristicNotification(characteristic, true);
		if (result) {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_NOTIFY);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mChangeDescriptorCountDownLatch = new CountDownLatch(1);
			mChangingDescriptor = descriptor;
			mGatt.writeDescriptor(descriptor);
			try {
				mChangeDescriptorCountDownLatch.await(MIN_CONNECTION_WAIT_MILLISECONDS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			} finally {
				mChangeDescriptorCountDownLatch = null;
			}
		}
	}

	/**
	 * Returns null when not connected, before discovery, or when the service lacks the
	 * characteristic.
	 */
	private BluetoothGattCharacteristic getCharacteristic(UUID characteristicId) {
		if (mGatt == null) return null;
		BluetoothGattService service = mGatt.getService(TARGET_SERVICE_UUID);
		if (service == null) return null;
		return service.getCharacteristic(characteristicId);
	}

	/**
	 * The new MTU arrives in onMtuChanged, which then starts service discovery.
	 */
	private void requestMtu(final BluetoothGatt gatt) {
		final Context context = getContext();
		if (isMainThread(context)) {
			gatt.requestMtu(MAX_MTU);
		} else {
			runOnMainThread(context, new Runnable() {
				@Override
				public void run() {
					gatt.requestMtu(MAX_MTU);
				}
			});
		}
	}

	private void discoverServices(final BluetoothGatt gatt) {
		final Context context = getContext();
		if (isMainThread(context)) {
			gatt.discoverServices();
		} else {
			runOnMainThread(context, new Runnable() {
				@Override
				public void run() {
					gatt.discoverServices();
				}
			});
		}
	}

	/**
	 * Callbacks arrive on a Bluetooth binder thread, not on the caller's thread that waits on the
	 * latches.
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			// A disconnect matters only while forcePairing waits; otherwise it is ignored here.
			switch (newState) {
				case BluetoothGatt.STATE_CONNECTED:{
					requestMtu(gatt);
					break;
				}
				case BluetoothGatt.STATE_DISCONNECTED:{
					if ( mPairingCountDownLatch != null ) {
						mStatus.mPairingStatus = newState;
						mPairingCountDownLatch.countDown();
					}
					break;
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			if (mConnectCountDownLatch != null) {
				mConnectCountDownLatch.countDown();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			if (!READ_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) return;
			// No data yet: retry the read and wait for its callback instead
			if ( status==NO_DATA_STATUS ) { if( mGatt.readCharacteristic(characteristic)) return; }
			// Also reached when the reissued read could not be started, so that value and status
			// are still recorded.
			mStatus.mReadStatus = status;
			byte[] byteChara = characteristic.getValue();
			mReadQueue.enqueue(byteChara);
			CountDownLatch latch = mReadCountDownLatch;
			if (latch != null) {
				latch.countDown();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			mStatus.mWriteStatus = status;
			CountDownLatch latch = mWriteCountDownLatch;
			if (latch != null) {
				latch.countDown();
			}
			latch = mPairingCountDownLatch;
			if ( latch != null ) {
				latch.countDown();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if ( NOTIFY2_CHARACTERISTIC_UUID.equals(characteristic.getUuid()) ) {
				mStatus.mReadStatus = BluetoothGatt.GATT_SUCCESS;
				byte[] byteChara = characteristic.getValue();
				mReadQueue.enqueue(byteChara);
				CountDownLatch latch = mReadCountDownLatch;
				if (latch != null) {
					latch.countDown();
				}
			}else if(WRITE_WOR_NOTIFY1_CHARACTERISTIC_UUID.equals(characteristic.getUuid())){
				byte[] byteChara = characteristic.getValue();
				mBLEWriteWithoutResponseModule.notifyResponse(byteChara);
			}
			super.onCharacteristicChanged(gatt, characteristic);
		}

		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// The UUID check ignores completions of other descriptors while one write is pending.
			if (mChangeDescriptorCountDownLatch != null && mChangingDescriptor.getUuid().equals(descriptor.getUuid())) {
				mChangeDescriptorCountDownLatch.countDown();
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mStatus.mMTU = mtu;
			} else {
				mStatus.mMTU = DEFAULT_MTU;
			}
			discoverServices(gatt);
		}
	};

	/**
	 * Shared by callbacks and waiting threads; values written before countDown are visible after a
	 * successful await on the same latch.
	 */
	static class BLEStatus {
		int mMTU = DEFAULT_MTU;
		int mWriteStatus = BluetoothGatt.GATT_SUCCESS;
		int mReadStatus = BluetoothGatt.GATT_SUCCESS;
		int mReceivedSize = 0;
		int mPairingStatus = BluetoothGatt.GATT_SUCCESS;
	}

	private Context getContext() {
		return mConnectionSetting.context;
	}

	private boolean isMainThread(Context context) {
		return Thread.currentThread().equals(context.getMainLooper().getThread());
	}

	/**
	 * Returns before the runnable runs, so callers must not expect its effect yet.
	 */
	private void runOnMainThread(Context context, Runnable runnable) {
		new Handler(context.getMainLooper()).post(runnable);
	}
}
