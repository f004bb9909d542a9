/*
 * Runnable that opens the session's connection and starts its I/O. It starts a ConnectWatchdog
 * thread, marks the session connecting and opens the URL. A socket connection gets data streams,
 * sender and receiver threads, a first message with command byte -27 and then onConnectOK. Any
 * other connection type is closed, reported and ends in onTransportUnsupported. An exception
 * during setup closes the session and calls onConnectionFail.
 */
package s1;

import s1.javax.microedition.io.Connection;
import s1.javax.microedition.io.Connector;
import s1.javax.microedition.io.SocketConnection;

public final class NetworkInit implements Runnable
{
	
	private final String url;

	final Session_ME session;

	NetworkInit(Session_ME session, String url)
	{
		this.session = session;
		this.url = url;
	}

	public final void run()
	{
        try {
            // The watchdog thread is running before the connection is opened.
            Session_ME.setConnectThread(session, new Thread(new ConnectWatchdog(this)));
            Session_ME.getConnectThread(session).start();
            session.connectStartMs = System.currentTimeMillis();
            session.connecting = true;
            // connecting and connected are both true during setup; connecting is cleared only
            // after the first message has been handed to sendMessage.
            session.connected = true;
            // Only a socket connection is accepted; any other transport is reported and closed.
            Connection connection = Connector.open(url);
            if (!(connection instanceof SocketConnection)) {
                // The class name is read before closing, so the report names the rejected
                // transport.
                String actual = connection.getClass().getName();
                try {
                    connection.close();
                } catch (Throwable ignored) {
                }
                NetTrace.transportUnsupported(actual);
                session.close();
                if (session.messageHandler != null) {
                    session.messageHandler.onTransportUnsupported();
                }
                return;
            }
            session.SC = (SocketConnection) connection;
            // Both streams are in place before the sender and receiver threads are created and
            // started.
            session.outputStream = session.SC.openDataOutputStream();
            session.inputStream = session.SC.openDataInputStream();
            Session_ME.setSenderThread(session, new Thread(Session_ME.sender(session)));
            Session_ME.setReceiverThread(session, new Thread(Session_ME.createReceiver(session)));
            Session_ME.getSenderThread(session).start();
            Session_ME.getReceiverThread(session).start();
			Session_ME.setLastActiveMs(session, System.currentTimeMillis());
            Session_ME.sendMessage(session, new Message((byte) -27));
			session.connecting = false;
			session.messageHandler.onConnectOK();
		}
		catch(Exception ex)
		{
            // An exception from opening, stream setup or thread start is counted by NetTrace
            // before the session is closed.
            NetTrace.connectFail(ex);
			session.close();
			if(session.messageHandler != null)
				session.messageHandler.onConnectionFail();
		}
	}
}
