/*
 * Performs one blocking HTTP GET on whichever thread runs it and publishes the outcome through
 * volatile fields: result holds the opened stream, failure holds the exception, and done turns
 * true when run ends on any path. Another thread polls isDone and may call cancel, which closes
 * the connection once it has been opened. A cancelled run ends with neither result nor failure
 * set.
 */
package s3;

import java.io.IOException;
import java.io.InputStream;

import s3.javax.microedition.io.Connection;
import s3.javax.microedition.io.Connector;
import s3.javax.microedition.io.HttpConnection;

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

    @Override
    public void run() {
        Connection connection = null;
        try {
            connection = Connector.open(url, Connector.READ, true);
            // Published before the cancelled check so that a cancel arriving during or after the
            // open can close it.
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
            http.setRequestProperty("User-Agent", "NSO-Classic-Resources/1");
            http.setRequestProperty("Connection", "close");

            int status = http.getResponseCode();
            // Any status other than 200 is a failure, and the response body is not read.
            if (status != HttpConnection.HTTP_OK) {
                throw new IOException("Tier130 HTTP " + status);
            }
            InputStream input = http.openInputStream();
            if (cancelled) {
                close(http);
                return;
            }
            // The returned stream carries the connection with it, and clearing the local marks
            // that this method no longer closes it.
            result = new Tier130HttpInputStream(http, input);
            connection = null;
        } catch (Exception error) {
            failure = error;
            close(connection);
        } finally {
            // Set last, after result or failure, so a poller that sees done can read them.
            done = true;
        }
    }

    public void cancel() {
        cancelled = true;
        close(opened);
    }

    public boolean isDone() {
        return done;
    }

    public InputStream result() {
        return result;
    }

    public Exception failure() {
        return failure;
    }

    private static void close(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception ignored) {
            }
        }
    }
}
