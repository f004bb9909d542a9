/*
 * Wraps an owned byte array and its ContentKey. Readers either receive a copy or read through
 * views and streams that cannot write to the array. Each stream keeps its own position over the
 * shared bytes.
 */
package xyz.torravia.multi.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/** Immutable shared blob of read-only content. Instances are interned by the cache. */
public final class ResourceBlob {

    private final byte[] bytes;
    private final ContentKey key;

    /**
     * Package-private, so only code in this package creates blobs, and it passes in an array it
     * owns.
     */
    ResourceBlob(byte[] owned, ContentKey key) {
        this.bytes = owned;
        this.key = key;
    }

    public int length() {
        return bytes.length;
    }

    public ContentKey key() {
        return key;
    }

    /** Fresh stream on the shared bytes. {@link InputStream#close()} does nothing. */
    public InputStream open() {
        // Each call starts a new stream at position 0, so streams never affect one another.
        return new BlobInputStream(bytes);
    }

    /** Same view without a copy, read-only so that no consumer can touch the shared bytes. */
    public ByteBuffer readOnlyBuffer() {
        // The buffer shares the array but has its own position and limit for each call.
        return ByteBuffer.wrap(bytes).asReadOnlyBuffer();
    }

    /** Returns a copy of the bytes. */
    public byte[] toByteArray() {
        return bytes.clone();
    }

    /** Read in place, without intermediate array. */
    public void copyTo(int srcPos, byte[] dst, int dstPos, int length) {
        // Out-of-range positions or lengths make System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(bytes, srcPos, dst, dstPos, length);
    }

    public byte byteAt(int index) {
        return bytes[index];
    }

    private static final class BlobInputStream extends InputStream {
        private final byte[] source;
        private int position;

        BlobInputStream(byte[] source) {
            this.source = source;
        }

        @Override
        public int read() {
            // The mask maps a byte such as -1 to 255, so data is never mistaken for the -1 end
            // marker.
            return position == source.length ? -1 : source[position++] & 0xFF;
        }

        @Override
        public int read(byte[] target, int offset, int length) {
            if (target == null) {
                throw new NullPointerException("target");
            }
            if (offset < 0 || length < 0 || length > target.length - offset) {
                throw new IndexOutOfBoundsException();
            }
            // A zero-length request returns 0 even at the end of data, as the InputStream contract
            // requires.
            if (length == 0) {
                return 0;
            }
            int remaining = source.length - position;
            if (remaining == 0) {
                return -1;
            }
            int copied = Math.min(remaining, length);
            System.arraycopy(source, position, target, offset, copied);
            position += copied;
            return copied;
        }

        @Override
        public long transferTo(OutputStream target) throws IOException {
            if (target == null) {
                throw new NullPointerException("target");
            }
            // With nothing left, the buffer has length 0, so the first read returns 0 and the
            // method returns 0 without writing anything.
            byte[] copy = new byte[Math.min(8192, source.length - position)];
            long written = 0;
            int count;
            while ((count = read(copy, 0, copy.length)) > 0) {
                target.write(copy, 0, count);
                written += count;
            }
            return written;
        }

        @Override
        public int available() {
            return source.length - position;
        }
    }

    @Override
    public String toString() {
        return "ResourceBlob[" + key + "]";
    }
}
