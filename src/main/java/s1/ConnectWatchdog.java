package s1;

import java.net.SocketTimeoutException;

/**
 * Watches the connect step of a {@link NetworkInit} on its own thread: when the connection is
 * still not up after {@link #CONNECT_TIMEOUT_MS}, the session is closed and its handler hears
 * onConnectionFail. It ends as soon as the attempt finishes or another one replaces it.
 */
public class ConnectWatchdog implements Runnable {
    static final long CONNECT_TIMEOUT_MS = 15000L;
    private static final long STEP_MS = 100L;

    private final NetworkInit init;

    public ConnectWatchdog(NetworkInit init) {
        this.init = init;
    }

    @Override
    public void run() {
        Session_ME session = init.session;
        long started = System.currentTimeMillis();
        try {
            do {
                // Checks every 100 ms, so a finished or replaced attempt ends the watch within one
                // step. The timeout fires at most one step late.
                Thread.sleep(STEP_MS);
                // Leaves without touching the session once another connect thread owns it or
                // connecting is over, so a newer attempt is never closed.
                if (Session_ME.getConnectThread(session) != Thread.currentThread() || !session.connecting) return;
            } while (System.currentTimeMillis() - started < CONNECT_TIMEOUT_MS);
        } catch (InterruptedException closed) {
            // Ends quietly when interrupted, without closing or reporting.
            return;
        }
        NetTrace.connectFail(new SocketTimeoutException("no connection after " + CONNECT_TIMEOUT_MS + " ms"));
        // Closed before the handler hears of the failure, so the handler sees the session already
        // down.
        session.close();
        if (session.messageHandler != null) session.messageHandler.onConnectionFail();
    }
}
