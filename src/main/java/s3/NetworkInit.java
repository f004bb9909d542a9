/*
 * Runnable that performs one connection attempt for a Session_ME on whatever thread runs it,
 * storing the socket and its streams on the session and reporting the outcome through the
 * session's messageHandler. Any Exception thrown during the attempt is logged to NetTrace, the
 * session is closed, and onConnectionFail is called when a handler exists.
 */
package s3;

import s3.javax.microedition.io.Connection;
import s3.javax.microedition.io.Connector;
import s3.javax.microedition.io.SocketConnection;

public final class NetworkInit implements Runnable {
	private final String url;
	final Session_ME session;

	NetworkInit(Session_ME session, String url) {
		this.session = session;
		this.url = url;
	}

	// Opens the socket, binds its streams, starts the sender/receiver threads and sends the handshake message.
	@Override
	public final void run() {
		try {
			// A second thread wrapping this object is created, stored on the session and started
			// before the socket is opened.
			Session_ME.setConnectThread(session, new Thread(new Class_ci(this)));
			Session_ME.getConnectThread(this.session).start();
			this.session.connectStartMs = System.currentTimeMillis();
			this.session.connecting = true;
			// Both flags are set before Connector.open, so connected is already true while the
			// attempt is still in progress.
			this.session.connected = true;
			Connection opened = Connector.open(this.url);
			// Transport guard: anything other than a SocketConnection is
			// closed and reported instead of being used.
			if (!(opened instanceof SocketConnection)) {
				String actual = opened.getClass().getName();
				try { opened.close(); } catch (Throwable ignored) {}
				NetTrace.transportUnsupported(actual);
				session.close();
				if (this.session.messageHandler != null) this.session.messageHandler.onTransportUnsupported();
				return;
			}
			this.session.SC = (SocketConnection) opened;
			this.session.outputStream = this.session.SC.openDataOutputStream();
			this.session.inputStream = this.session.SC.openDataInputStream();
			// The streams are assigned before the sender and receiver threads are created and
			// started.
			Session_ME.setSenderThread(this.session, new Thread(Session_ME.sender(this.session)));
			Session_ME.setReceiverThread(this.session, new Thread(Session_ME.createReceiver(this.session)));
			Session_ME.getSenderThread(this.session).start();
			Session_ME.getReceiverThread(this.session).start();
			Session_ME.setLastActiveMs(this.session, System.currentTimeMillis());
			// The message with command -27 is sent only after both threads are started; connecting
			// is cleared and onConnectOK called after it.
			Session_ME.sendMessage(this.session, new Message((byte) -27));
			this.session.connecting = false;
			this.session.messageHandler.onConnectOK();
		} catch (Exception exception) {
			NetTrace.connectFail(exception);
			session.close();
			if (this.session.messageHandler != null) {
				this.session.messageHandler.onConnectionFail();
			}
		}
	}
}
