/*
 * Byte output stream whose backing array is borrowed from a shared ByteArrayPool. The constructor
 * borrows a buffer of at least 256 bytes. Before each write, the buffer grows through the pool:
 * the written bytes are copied across and the old array is handed back. Close returns the buffer
 * and drops the reference.
 */
package app.image;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledOutputStream extends ByteArrayOutputStream {

   private final ByteArrayPool pool;

    public PooledOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        buf = pool.getBuf(Math.max(size, 256));
    }

    /**
     * Makes sure the buffer can take the given number of extra bytes, growing it to twice the needed size.
     */
    private void ensureCapacity(int capacity) {
        if (count + capacity <= buf.length) return;

        // Requests double the needed total: with count 300 and 100 more bytes, 800 bytes are
        // requested.
        byte newBuf[] = pool.getBuf((count + capacity)*2);
        System.arraycopy(buf, 0, newBuf, 0, count);
        pool.returnBuf(buf);
        buf = newBuf;
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.returnBuf(buf);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

}
