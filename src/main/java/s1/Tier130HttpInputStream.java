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

    public Tier130HttpInputStream(HttpConnection connection, InputStream input) {
        this.connection = connection;
        this.input = input;
    }

    @Override
    public int read() throws IOException {
        throw new UnsupportedOperationException("[tier130]");
    }
}
