/*
 * Opens network connections from URL strings and picks the implementation by scheme prefix. http
 * and https URLs become a wrapped HttpURLConnection with fixed connect and read timeouts. socket
 * URLs become a wrapped plain TCP Socket, and any other prefix is rejected with an IOException.
 * Callers cast the result to HttpConnection or SocketConnection to reach the stream methods.
 */
package s1.javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

public final class Connector {

    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int READ_WRITE = 3;

    /**
     * Twenty seconds, applied to both connecting and reading, but only on HTTP connections.
     */
    private static final int HTTP_TIMEOUT_MS = 20000;

    private Connector() {
    }

    /**
     * mode and timeouts are ignored, so every overload behaves like open(url).
     */
    public static Connection open(String url, int mode, boolean timeouts) throws IOException {
        return open(url);
    }

    public static Connection open(String url, int mode) throws IOException {
        return open(url);
    }

    public static Connection open(String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // openConnection does not contact the server yet; the request goes out when
            // getResponseCode or openInputStream is first called.
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(HTTP_TIMEOUT_MS);
            http.setReadTimeout(HTTP_TIMEOUT_MS);
            return new RealHttpConnection(http);
        }
        if (url.startsWith("socket://")) {
            final String hostPort = url.substring("socket://".length());
            final int colon = hostPort.lastIndexOf(':');
            final String host = hostPort.substring(0, colon);
            // A non-numeric port makes parseInt throw NumberFormatException.
            final int port = Integer.parseInt(hostPort.substring(colon + 1));
            // The Socket constructor connects at once and blocks until it connects or fails.
            return new RealSocketConnection(new Socket(host, port));
        }
        throw new IOException("unsupported connection type for spike shim: " + url);
    }

    private static final class RealHttpConnection implements HttpConnection {

        private final HttpURLConnection http;

        RealHttpConnection(HttpURLConnection http) {
            this.http = http;
        }

        public void setRequestMethod(String method) throws IOException {
            http.setRequestMethod(method);
        }

        public void setRequestProperty(String key, String value) {
            http.setRequestProperty(key, value);
        }

        public int getResponseCode() throws IOException {
            return http.getResponseCode();
        }

        public InputStream openInputStream() throws IOException {
            return http.getInputStream();
        }

        public void close() {
            http.disconnect();
        }
    }

    private static final class RealSocketConnection implements SocketConnection {

        private final Socket socket;

        RealSocketConnection(Socket socket) {
            this.socket = socket;
        }

        /**
         * Each call wraps the socket's own stream in a new DataInputStream.
         */
        public DataInputStream openDataInputStream() throws IOException {
            return new DataInputStream(socket.getInputStream());
        }

        public DataOutputStream openDataOutputStream() throws IOException {
            return new DataOutputStream(socket.getOutputStream());
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
