package s1;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import s1.javax.microedition.io.SocketConnection;

/**
 * The connection to the game server: socket, sender and reader threads, message queue.
 * <p>
 * A frame is {@code cmd:i8, len:u16, [ext:i32 when len == 0xFFFF], payload}. The first frame out
 * is -27 with no payload; the server answers -27 with {@code keyLen:i8, key}, which the reader
 * checks and keeps to itself. Every other frame is stamped with the current
 * {@link DiagWire#epoch()} and handed to the {@link IMessageHandler}.
 */
public class Session_ME implements ISession {
    /** The handshake command, both ways. */
    static final byte CMD_KEY = -27;
    /** The short length that announces an int length after it. */
    private static final int EXTENDED = 0xFFFF;

    public static Session_ME instance;

    public SocketConnection SC;
    public volatile boolean connected;
    public volatile boolean connecting;
    public DataInputStream inputStream;
    public long connectStartMs;
    public IMessageHandler messageHandler;
    public DataOutputStream outputStream;

    private Thread connectThread;
    private Thread senderThread;
    private Thread readerThread;
    private long lastActiveMs;
    /** Encoded frames waiting for the sender; a new queue per connection. */
    private LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<>();

    public static void setConnectThread(Session_ME session, Thread thread) {
        thread.setDaemon(true);
        thread.setName("nso-connect");
        session.connectThread = thread;
    }

    public static void setLastActiveMs(Session_ME session, long value) {
        session.lastActiveMs = value;
    }

    public static void sendMessage(Session_ME session, Message message) {
        session.sendMessage(message);
    }

    public static Thread getConnectThread(Session_ME session) {
        return session.connectThread;
    }

    public static void setSenderThread(Session_ME session, Thread thread) {
        thread.setDaemon(true);
        thread.setName("nso-send");
        session.senderThread = thread;
    }

    public static void setReceiverThread(Session_ME session, Thread thread) {
        thread.setDaemon(true);
        thread.setName("nso-read");
        session.readerThread = thread;
    }

    /** The reader of the streams open now: frames in, to the handler, until the socket ends. */
    public static Runnable createReceiver(Session_ME session) {
        DataInputStream in = session.inputStream;
        // The send queue captured here identifies this connection. A later connect makes a new
        // queue, so this reader's failure is not taken as a drop of that connection.
        LinkedBlockingQueue<byte[]> connection = session.sendQueue;
        return () -> {
            try {
                while (true) {
                    Message message = readFrame(in);
                    if (message.command() == CMD_KEY) {
                        // A bad key ends the reader; acceptKey has already reported any drop.
                        if (!session.acceptKey(message, connection)) return;
                        continue;
                    }
                    // Key frames never reach the handler.
                    message.connEpoch = DiagWire.epoch();
                    session.messageHandler.onMessage(message);
                }
            } catch (Throwable t) {
                // A close asked for here ends the reader quietly; anything else is a drop.
                if (session.dropIfCurrent(connection)) {
                    NetTrace.recvFail(t);
                    session.messageHandler.onDisconnected();
                }
            }
        };
    }

    public static Thread getSenderThread(Session_ME session) {
        return session.senderThread;
    }

    public static Thread getReceiverThread(Session_ME session) {
        return session.readerThread;
    }

    public static Session_ME getInstance() {
        if (instance == null) {
            instance = new Session_ME();
        }
        return instance;
    }

    /** The sender of the streams open now: queued frames out, in order, until closed. */
    public static Runnable sender(Session_ME session) {
        DataOutputStream out = session.outputStream;
        LinkedBlockingQueue<byte[]> queue = session.sendQueue;
        return () -> {
            byte command = 0;
            try {
                while (true) {
                    byte[] frame = queue.take();
                    // Kept so a failed write can be traced with its command.
                    command = frame[0];
                    out.write(frame);
                    out.flush();
                }
            } catch (InterruptedException closed) {
                // close() stops the sender
            } catch (Throwable t) {
                if (session.dropIfCurrent(queue)) {
                    NetTrace.sendFail(command, t);
                    session.messageHandler.onDisconnected();
                }
            }
        };
    }

    /**
     * Opens a connection to {@code host:port} on a thread of its own; the handler hears
     * onConnectOK or a failure. The per-connection protocol state starts over first.
     */
    public void connect(String host, int port) {
        synchronized (this) {
            // A connect while one is open or opening is ignored.
            if (connected || connecting) return;
            messageHandler = Controller.gI();
            // A new queue: frames from an earlier connection are never sent on this one.
            sendQueue = new LinkedBlockingQueue<>();
        }
        DiagWire.reset();
        CaveClaimWire.reset();
        Tier130ClientCapabilities.reset();
        AccountRequests.resetConnectionReadiness();
        Thread opener = new Thread(new NetworkInit(this, "socket://" + host + ":" + port), "nso-open");
        opener.setDaemon(true);
        opener.start();
    }

    public void cleanNetwork() {
        SocketConnection socket;
        synchronized (this) {
            connected = false;
            connecting = false;
            socket = SC;
            SC = null;
            inputStream = null;
            outputStream = null;
            // Frames still queued are dropped.
            sendQueue.clear();
            if (senderThread != null) senderThread.interrupt();
            // The opener may call this itself on failure; it is not interrupted then.
            if (connectThread != null && connectThread != Thread.currentThread()) connectThread.interrupt();
            senderThread = null;
            readerThread = null;
            connectThread = null;
        }
        // The socket closes outside the lock, so a slow close does not hold it.
        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable t) {
                NetTrace.closeFail(t);
            }
        }
    }

    public void close() {
        cleanNetwork();
    }

    public void sendMessage(Message message) {
        byte[] body = message.getData();
        byte[] frame;
        try {
            frame = encodeFrame(message.command(), body);
        } catch (IOException e) {
            NetTrace.sendFail(message.command(), e);
            return;
        }
        DiagTrace.outbound(message.command(), body.length);
        synchronized (this) {
            // Frames sent while not connected, including while connecting, are dropped.
            if (connected) sendQueue.add(frame);
        }
    }

    /**
     * Closes the connection when the one that {@code connection} (its send queue) names is still
     * open, so a failure seen by the reader or the sender reports one drop, and a close asked for
     * by the game, or a later connection, reports none.
     */
    private boolean dropIfCurrent(LinkedBlockingQueue<byte[]> connection) {
        synchronized (this) {
            // Checked under the lock and closed outside it, so only one of reader and sender
            // reports the drop.
            if (connection != sendQueue || !connected) return false;
        }
        cleanNetwork();
        return true;
    }

    /** Checks the server's key; a bad one closes the connection as a drop. */
    private boolean acceptKey(Message message, LinkedBlockingQueue<byte[]> connection) throws IOException {
        DataInputStream in = message.reader();
        // The first payload byte is the key length; an empty payload counts as length 0.
        int length = in.available() > 0 ? in.readByte() : 0;
        NetTrace.handshakeKey(length);
        // Needs 1 to 127 and exactly that many bytes left: length 16 with 16 bytes passes, with 15
        // it fails.
        if (length >= 1 && length <= 127 && in.available() == length) return true;
        NetTrace.handshakeFail(new IOException("key of " + length + " bytes, " + in.available() + " sent"));
        if (dropIfCurrent(connection)) {
            messageHandler.onDisconnected();
        }
        return false;
    }

    /** One frame: command, length (extended past 65534 bytes), payload. */
    static byte[] encodeFrame(byte command, byte[] body) throws IOException {
        // 7 is the largest header: command 1, short 2, int 4.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(body.length + 7);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(command);
        // A 65535-byte body must use the extended form, since that short value marks it: 65534 is
        // written as 0xFFFE, 65535 as 0xFFFF then int 65535.
        if (body.length < EXTENDED) {
            out.writeShort(body.length);
        } else {
            out.writeShort(EXTENDED);
            out.writeInt(body.length);
        }
        out.write(body);
        return bytes.toByteArray();
    }

    /** Reads one frame; an extended length beyond the guard's limit fails the read. */
    static Message readFrame(DataInputStream in) throws IOException {
        byte command = in.readByte();
        int length = in.readUnsignedShort();
        if (length == EXTENDED) {
            length = in.readInt();
            if (!Tier130TransportGuard.validExtendedLength(length)) {
                throw new IOException("frame length " + length);
            }
        }
        // A short length is at most 65534; an extended one has passed the guard before the buffer
        // is allocated.
        byte[] body = new byte[length];
        in.readFully(body);
        DiagTrace.inbound(command, length);
        return new Message(command, body);
    }
}
