package s1;

import java.io.IOException;
import java.io.InputStream;

import s1.javax.microedition.io.HttpConnection;

/**
 * An input stream over an HTTP connection that closes both together.
 */
public class Tier130HttpInputStream extends InputStream {
    private final HttpConnection connection;
    private final InputStream input;

    /**
     * Closing this wrapper closes both the stream and the connection, so callers close only the
     * wrapper.
     */
    public Tier130HttpInputStream(HttpConnection connection, InputStream input) {
        this.connection = connection;
        this.input = input;
    }

    @Override
    public int read() throws IOException {
        return input.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Delegates the bulk read so it uses the wrapped stream's own implementation rather than
        // InputStream's byte-by-byte default.
        return input.read(buffer, offset, length);
    }

    /**
     * The connection is closed even when closing the stream fails.
     */
    @Override
    public void close() throws IOException {
        try {
            input.close();
        } finally {
            connection.close();
        }
    }
}
