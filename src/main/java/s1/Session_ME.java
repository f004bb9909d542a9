package s1;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import s1.javax.microedition.io.SocketConnection;

/**
 * The connection to the game server: socket, sender and reader threads, message queue.
 */
public class Session_ME implements ISession {
    public static Session_ME instance;

    public SocketConnection SC;
    public boolean connected;
    public boolean connecting;
    public DataInputStream inputStream;
    public long j;
    public IMessageHandler messageHandler;
    public DataOutputStream outputStream;

    public static void a(Session_ME session, Thread thread) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void a(Session_ME session, long value) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void a(Session_ME session, Message message) {
        throw new UnsupportedOperationException("[net]");
    }

    public static Thread b(Session_ME session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void b(Session_ME session, Thread thread) {
        throw new UnsupportedOperationException("[net]");
    }

    public static void c(Session_ME session, Thread thread) {
        throw new UnsupportedOperationException("[net]");
    }

    public static Runnable d(Session_ME session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static Thread e(Session_ME session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static Thread f(Session_ME session) {
        throw new UnsupportedOperationException("[net]");
    }

    public static Session_ME getInstance() {
        if (instance == null) {
            instance = new Session_ME();
        }
        return instance;
    }

    public static Runnable sender(Session_ME session) {
        throw new UnsupportedOperationException("[net]");
    }

    public void cleanNetwork() {
        throw new UnsupportedOperationException("[net]");
    }

    public void close() {
        throw new UnsupportedOperationException("[net]");
    }

    public void sendMessage(Message message) {
        throw new UnsupportedOperationException("[net]");
    }
}
