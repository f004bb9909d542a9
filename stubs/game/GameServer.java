package game;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the game server, not the real one: it speaks the client's protocol on a TCP port of
 * 127.0.0.1 and answers from a small in-memory world (stubs/game/world.txt), without persistence.
 * Each connection has a reader and a writer thread; one world thread owns all state, runs every
 * handler and a 100 ms tick.
 * <p>
 * Frame: {@code cmd:i8 len:u16 [ext:i32 when len == 0xFFFF] payload}. The client opens with -27
 * (empty); the answer is -27 with a key of 1..127 bytes, kept as a session nonce (frames stay plain).
 * <p>
 * In-process start (tests): {@code GameServer.start(0, accounts)} binds an ephemeral port, see
 * {@link #port()}; {@code web.WebStandIn} starts it on its command line's second port (default 14444).
 */
public final class GameServer {

    /** Queued after a last frame: the writer flushes and closes the connection. */
    private static final byte[] CLOSE = new byte[0];
    static final long TICK_MS = 100L;

    /** The characters of each account store, kept for a later start on the same store. */
    private static final Map<Accounts, World.Roster> ROSTERS = new WeakHashMap<>();

    final Accounts accounts;
    final World world;
    private final ServerSocket socket;
    private final ScheduledExecutorService loop;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    private GameServer(int port, Accounts accounts) throws IOException {
        this.accounts = accounts;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        loop = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "game-world"));
        World.Roster roster;
        synchronized (ROSTERS) {
            roster = ROSTERS.computeIfAbsent(accounts, a -> new World.Roster());
        }
        world = new World(this, Content.load(), roster);
    }

    /** Starts serving on 127.0.0.1:{@code port}; 0 picks a free port. */
    public static GameServer start(int port, Accounts accounts) throws IOException {
        GameServer s = new GameServer(port, accounts);
        daemon(s::accept, "game-accept").start();
        s.loop.scheduleAtFixedRate(() -> s.guard(() -> s.world.tick(System.currentTimeMillis())),
                TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        return s;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Stops serving; the characters stay for a later start on the same Accounts. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        onWorld(() -> {
            for (Conn c : conns) world.disconnected(c);
        });
        for (Conn c : conns) c.close();
        loop.shutdownNow();
    }

    /** Sets a character's level, exp 0 and hp and mp full (tests, {@code POST /admin/game/level}). */
    public void setLevel(String charName, int level) {
        onWorld(() -> world.setLevel(charName, level));
    }

    /** Test seam: puts items into a character's bag. */
    public void give(String charName, int itemId, int qty) {
        onWorld(() -> world.give(charName, itemId, qty));
    }

    /** Test seam: sets a character's main task. */
    public void setTask(String charName, int taskId) {
        onWorld(() -> world.setTask(charName, taskId));
    }

    /** Runs a task on the world thread and waits for it. */
    private void onWorld(Runnable task) {
        try {
            loop.submit(task).get(5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (InterruptedException | TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void accept() {
        while (!stopped) {
            try {
                Socket s = socket.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                conns.add(c);
                daemon(c::readLoop, "game-read").start();
                daemon(c::writeLoop, "game-write").start();
            } catch (IOException e) {
                if (!stopped) e.printStackTrace();
            }
        }
    }

    /** Runs on the world thread; a failing handler is printed, never kills the loop. */
    private void guard(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** One client connection. Its fields past the streams belong to the world thread. */
    final class Conn {
        private final Socket sock;
        private final LinkedBlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        private volatile boolean closed;
        /** Logged-in account name, or null. */
        String account;
        /** The character in play, or null. */
        Player player;

        Conn(Socket sock) {
            this.sock = sock;
        }

        void readLoop() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()))) {
                while (!closed) {
                    byte cmd = in.readByte();
                    int len = in.readUnsignedShort();
                    if (len == 0xFFFF) len = in.readInt();
                    byte[] body = new byte[len];
                    in.readFully(body);
                    loop.execute(() -> guard(() -> {
                        try {
                            world.handle(this, cmd, new DataInputStream(new ByteArrayInputStream(body)));
                        } catch (IOException bad) {
                            // a short or malformed body: the request is dropped
                        }
                    }));
                }
            } catch (EOFException eof) {
                // client closed
            } catch (IOException e) {
                if (!closed) System.err.println("game stand-in: " + e);
            } finally {
                close();
            }
        }

        void writeLoop() {
            try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()))) {
                while (!closed) {
                    byte[] frame = out.poll(1, TimeUnit.SECONDS);
                    if (frame == null) continue;
                    if (frame == CLOSE) {
                        o.flush();
                        break;
                    }
                    o.write(frame);
                    if (out.isEmpty()) o.flush();
                }
            } catch (IOException | InterruptedException e) {
                // closed below
            }
            close();
        }

        void send(Out m) {
            if (!closed) out.add(m.frame());
        }

        /** Sends a last message, then closes once it is written. */
        void sendAndClose(Out m) {
            send(m);
            out.add(CLOSE);
        }

        void close() {
            if (closed) return;
            closed = true;
            conns.remove(this);
            try {
                sock.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            if (!stopped) loop.execute(() -> guard(() -> world.disconnected(this)));
        }
    }
}
