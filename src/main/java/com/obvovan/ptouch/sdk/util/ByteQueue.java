package com.obvovan.ptouch.sdk.util;

/**
 * A first-in first-out queue of bytes, safe to fill from one thread while another drains it. It
 * starts with the given capacity and grows when more bytes arrive than it holds.
 */
public class ByteQueue {
	private byte[] mBuffer;
	private int mHead;
	private int mLength;

	public ByteQueue(int capacity) {
		// Keeps the buffer length at least 1, so the modulo in dequeue never divides by zero.
		mBuffer = new byte[Math.max(1, capacity)];
	}

	/** Appends the bytes; null appends nothing. */
	public synchronized void enqueue(byte[] data) {
		if (data == null) return;
		if (mLength + data.length > mBuffer.length) {
			// copyOut unwraps the queued bytes to the start of the new array, which is why mHead
			// becomes 0. For example, capacity 4 holding 3 bytes grows to 8 when 3 more arrive.
			byte[] grown = new byte[Math.max(mBuffer.length * 2, mLength + data.length)];
			copyOut(grown, mLength);
			mBuffer = grown;
			mHead = 0;
		}
		for (int i = 0; i < data.length; i++) {
			mBuffer[(mHead + mLength + i) % mBuffer.length] = data[i];
		}
		mLength += data.length;
	}

	/** Removes and returns the first min(size, getLength()) bytes. */
	public synchronized byte[] dequeue(int size) {
		// A negative size returns an empty array and leaves the queue unchanged.
		byte[] out = new byte[Math.max(0, Math.min(size, mLength))];
		copyOut(out, out.length);
		mHead = (mHead + out.length) % mBuffer.length;
		mLength -= out.length;
		return out;
	}

	/** The number of bytes queued. */
	public synchronized int getLength() {
		return mLength;
	}

	private void copyOut(byte[] to, int n) {
		for (int i = 0; i < n; i++) {
			to[i] = mBuffer[(mHead + i) % mBuffer.length];
		}
	}
}
