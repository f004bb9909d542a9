/*
 * Opens an HTTP GET connection on whatever thread runs it and publishes the outcome through
 * volatile fields, so another thread can poll isDone and then read result or failure. A non-OK
 * status, a non-HTTP connection or any exception becomes the failure, and the connection is
 * closed. cancel closes whatever connection has been published, and run checks the flag after
 * opening and again after getting the stream, so a late success is closed instead of returned.
 */
package s1;

import java.io.IOException;
import java.io.InputStream;

import s1.javax.microedition.io.Connection;
import s1.javax.microedition.io.Connector;
import s1.javax.microedition.io.HttpConnection;

public final class Tier130HttpOpenTask implements Runnable {
	private final String url;
	private volatile boolean cancelled;
	private volatile boolean done;
	private volatile Connection opened;
	private volatile InputStream result;
	private volatile Exception failure;

	public Tier130HttpOpenTask(String url) { this.url = url; }

	public void run() {
		Connection connection = null;
		try {
			connection = Connector.open(url, Connector.READ, true);
			opened = connection;
			if (cancelled) { close(connection); return; }
			HttpConnection http;
			try { http = (HttpConnection) connection; }
			catch (ClassCastException unsupported) {
				throw new IOException("Tier130 endpoint is not HTTP: " + connection.getClass().getName());
			}
			http.setRequestMethod(HttpConnection.GET);
			http.setRequestProperty("User-Agent", "NSO-Classic-Resources/1");
			http.setRequestProperty("Connection", "close");
			int response = http.getResponseCode();
			if (response != HttpConnection.HTTP_OK)
				throw new IOException("Tier130 HTTP " + response);
			InputStream input = http.openInputStream();
			if (cancelled) { close(http); return; }
			result = new Tier130HttpInputStream(http, input);
			connection = null;
		} catch (Exception e) {
			failure = e;
			close(connection);
		} finally {
			// Set last, in finally, so a caller that sees done also sees the result or failure
			// written before it.
			done = true;
		}
	}

	public void cancel() { cancelled = true; close(opened); }
	public boolean isDone() { return done; }
	public InputStream result() { return result; }
	public Exception failure() { return failure; }

	private static void close(Connection connection) {
		if (connection == null) return;
		try { connection.close(); } catch (Exception ignored) {}
	}
}
