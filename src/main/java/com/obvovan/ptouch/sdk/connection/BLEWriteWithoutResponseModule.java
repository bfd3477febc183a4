package com.obvovan.ptouch.sdk.connection;

import com.obvovan.ptouch.sdk.JNIWrapper;
import com.obvovan.ptouch.sdk.util.ByteQueue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.Function;

/**
 * Flow control for the printer's write-without-response characteristic, whose packets get no
 * acknowledgement of their own. The data goes out in blocks of at most maxBlockSize bytes, each
 * behind the sender header that the print core builds for the number of packets (of packetSize
 * bytes) the block and its header take, and each handed whole to the writer. The next block waits
 * until the printer notifies the receiver header that the print core names, within timeoutMillis.
 */
class BLEWriteWithoutResponseModule {
	/**
	 * writeFailed means the writer returned false; timeout also covers an interrupted wait and a
	 * notification that differs from the receiver header.
	 */
	enum Result { success, writeFailed, timeout }

	/** Size of the sender header; BLEConnection keeps this much of each block's packets free. */
	private static final int HEADER_SIZE = 4;

	private final int mTimeoutMillis;
	private final int mMaxBlockSize;
	private final int mPacketSize;
	private final Function<ByteBuffer, Boolean> mWriter;
	/**
	 * Notified bytes pile up here across notifications until a wait takes exactly the receiver
	 * header's length off the front.
	 */
	private final ByteQueue mResponses = new ByteQueue(64);

	BLEWriteWithoutResponseModule(int timeoutMillis, int maxBlockSize, int packetSize, Function<ByteBuffer, Boolean> writer) {
		mTimeoutMillis = timeoutMillis;
		mMaxBlockSize = maxBlockSize;
		mPacketSize = packetSize;
		mWriter = writer;
	}

	Result writeWithoutResponse(byte[] data) {
		byte[] ack = JNIWrapper.PrinterCommandSpecificationBLEWriteWithoutResponseCommunicationReceiverHeaderCommandJNI();
		// Empty data sends nothing and returns success.
		for (int offset = 0; offset < data.length; offset += mMaxBlockSize) {
			int size = Math.min(mMaxBlockSize, data.length - offset);
			// Packets cover the block plus its header, rounded up: with 20-byte packets, 100 data
			// bytes plus 4 give 104, so 6 packets.
			byte packets = (byte) ((size + HEADER_SIZE + mPacketSize - 1) / mPacketSize);
			byte[] header = JNIWrapper.PrinterCommandSpecificationBLEWriteWithoutResponseCommunicationSenderHeaderCommandJNI(packets);
			ByteBuffer block = ByteBuffer.allocate(header.length + size);
			block.put(header).put(data, offset, size);
			if (!mWriter.apply(block)) return Result.writeFailed;
			if (!awaitResponse(ack)) return Result.timeout;
		}
		return Result.success;
	}

	/** A value the printer notified on the write-without-response characteristic. */
	synchronized void notifyResponse(byte[] value) {
		mResponses.enqueue(value);
		notifyAll();
	}

	private synchronized boolean awaitResponse(byte[] ack) {
		// The deadline is fixed once per block, so wakeups and short notifications do not extend
		// it.
		long end = System.currentTimeMillis() + mTimeoutMillis;
		while (mResponses.getLength() < ack.length) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) return false;
			try {
				wait(left);
			} catch (InterruptedException e) {
				return false;
			}
		}
		// Only the header's length is removed; any bytes after it stay queued for the next block's
		// wait.
		return Arrays.equals(mResponses.dequeue(ack.length), ack);
	}
}
