/*
 * Test-side stand-in for the wire between one of the library's connections (Bluetooth, BLE, USB)
 * and the printer stand-in: a byte pipe that any thread may write and any thread may read.
 * java.io's piped streams, which Robolectric's Bluetooth socket uses, fail once the thread that
 * last wrote or read them has ended, and the library sends and receives on a new thread each time.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class BytePipe {
    private byte[] data = new byte[4096];
    private int start, end;
    private long total;
    private boolean closed;

    /**
     * Writes never block: the buffer grows as needed, unlike java.io's piped streams, whose writer
     * waits while their fixed buffer is full.
     */
    public synchronized void write(byte[] b, int off, int len) {
        if (end + len > data.length) {
            byte[] grown = new byte[Math.max(data.length, 2 * (end - start + len))];
            System.arraycopy(data, start, grown, 0, end - start);
            end -= start;
            start = 0;
            data = grown;
        }
        System.arraycopy(b, off, data, end, len);
        end += len;
        total += len;
        notifyAll();
    }

    /** Ends the pipe: reads return -1 once what it holds is read. */
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    /** Bytes written so far. */
    public synchronized long total() {
        return total;
    }

    /** Reads up to len bytes, waiting at most timeoutMillis (0: without limit) for the first: the
     * count, 0 when none came in time, -1 at the end. */
    public synchronized int read(byte[] b, int off, int len, long timeoutMillis) throws InterruptedIOException {
        long until = System.currentTimeMillis() + timeoutMillis;
        while (start == end && !closed && len > 0) {
            long left = timeoutMillis == 0 ? 0 : until - System.currentTimeMillis();
            if (timeoutMillis != 0 && left <= 0) return 0;
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        if (start == end && len > 0) return -1;
        int n = Math.min(len, end - start);
        System.arraycopy(data, start, b, off, n);
        start += n;
        return n;
    }

    public InputStream in() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return BytePipe.this.read(b, off, len, 0);
            }
        };
    }

    public OutputStream out() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                BytePipe.this.write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                BytePipe.this.write(b, off, len);
            }

            @Override
            public void close() {
                BytePipe.this.close();
            }
        };
    }
}
