/*
 * Runs one blocking HTTP GET on a worker thread and publishes the outcome through volatile fields:
 * the opened connection, either the wrapped stream or the exception, and a done flag that is set
 * only after those fields are set.
 */
package s2;

import java.io.IOException;
import java.io.InputStream;

import s2.javax.microedition.io.Connection;
import s2.javax.microedition.io.Connector;
import s2.javax.microedition.io.HttpConnection;

/** Opens one Tier130 stream while its connector is externally cancellable.
Cancellation closes any connection that has already been opened.
Successful opens hand out the stream wrapped together with its connection. */
public final class Tier130HttpOpenTask implements Runnable {
    private final String url;
    private volatile boolean cancelled;
    private volatile boolean done;
    private volatile Connection opened;
    private volatile InputStream result;
    private volatile Exception failure;

    public Tier130HttpOpenTask(String url) {
        this.url = url;
    }

    public void run() {
        Connection connection = null;
        try {
            connection = Connector.open(url, Connector.READ, true);
            // Published before the cancel check so that cancel, called from another thread, can
            // close it while the request is still in progress.
            opened = connection;
            if (cancelled) {
                close(connection);
                return;
            }

            HttpConnection http;
            try {
                http = (HttpConnection) connection;
            } catch (ClassCastException unsupported) {
                throw new IOException("Tier130 endpoint is not HTTP: "
                        + connection.getClass().getName());
            }
            http.setRequestMethod(HttpConnection.GET);
            http.setRequestProperty("User-Agent", "Example-Resources/1");
            http.setRequestProperty("Connection", "close");

            int response = http.getResponseCode();
            if (response != HttpConnection.HTTP_OK) {
                throw new IOException("Tier130 HTTP " + response);
            }

            InputStream input = http.openInputStream();
            if (cancelled) {
                close(http);
                return;
            }
            result = new Tier130HttpInputStream(http, input);
            // Clearing the local reference hands ownership to the wrapper stream, so the failure
            // path no longer closes it.
            connection = null;
        } catch (Exception problem) {
            failure = problem;
            close(connection);
        } finally {
            // done is set on every path, including cancellation, which leaves both result and
            // failure null.
            done = true;
        }
    }

    public void cancel() {
        cancelled = true;
        close(opened);
    }

    public boolean isDone() { return done; }
    public InputStream result() { return result; }
    public Exception failure() { return failure; }

    private static void close(Connection connection) {
        if (connection != null) {
            try { connection.close(); } catch (Exception ignored) {}
        }
    }
}
