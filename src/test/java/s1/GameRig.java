package s1;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import s1.javax.microedition.rms.RecordStore;
import s1.xyz.torravia.gdx.GdxHost;
import s1.xyz.torravia.gdx.SafePoint;

/**
 * Test helper shared by the parts: the web and game stand-ins in this JVM on free ports, the
 * client pointed at them through the nso.* settings and HostEndpointBridge, and the client's game
 * loop running headless, so server messages reach the game state at its SafePoint as in a run.
 * <pre>
 * GameRig rig = GameRig.start(tempDir);
 * rig.account("abc1", "pw");
 * rig.onGame(() -> SelectServerScr.startLogin("abc1", "pw", false));
 * rig.await(() -> SelectCharScr.gI().name != null);
 * rig.restartGame();      // the game stand-in goes away and comes back on the same port
 * rig.close();
 * </pre>
 */
final class GameRig implements AutoCloseable {
    /**
     * Bound for every wait on the game thread; finding the first screen gets four times this, 60
     * s.
     */
    static final long WAIT_MS = 15_000;

    final web.WebStandIn webStandIn;
    game.GameServer gameServer;
    private final int gamePort;
    private final MotherCanvas canvas;

    private GameRig(web.WebStandIn webStandIn, game.GameServer gameServer) {
        this.webStandIn = webStandIn;
        this.gameServer = gameServer;
        gamePort = gameServer.port();
        // The nso.* properties come first, since the settings are reloaded from them on the next
        // lines.
        System.setProperty("nso.game.host", "127.0.0.1");
        System.setProperty("nso.game.port", String.valueOf(gamePort));
        System.setProperty("nso.web.base", webStandIn.baseUrl());
        System.setProperty("nso.api.base", webStandIn.baseUrl());
        System.setProperty("nso.tier130.base", webStandIn.baseUrl() + "/tier130");
        xyz.torravia.multi.endpoint.HostEndpointSettings.reloadFromSystem();
        HostEndpointBridge.install();
        HeadlessGl.start();
        GdxHost host = GdxHost.get();
        host.setGlExecutor(Runnable::run);
        host.resize(640, 360);
        host.windowResized(1280, 720);
        // The game loop runs from here on.
        canvas = new MotherCanvas();
        canvas.start();
    }

    /** Waits until the client has passed its splash to the first screen, as the host does. */
    private void awaitFirstScreen() {
        HostLoginBridge boot = new HostLoginBridge(() -> { });
        long deadline = System.currentTimeMillis() + 4 * WAIT_MS;
        // An install that failed before the stand-in served it (an earlier test) is retried, as
        // the splash's retry key does.
        while (!onGame(() -> {
            // The retry and the readiness check run in one game-thread task, so both see the same
            // state.
            if (Tier130StartupInstaller.isFailed()) Tier130StartupInstaller.retry();
            return boot.isBootReady();
        })) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("the first screen did not come");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts both stand-ins and the client, its record stores under {@code rms}. */
    static GameRig start(Path rms) throws IOException {
        System.setProperty("nso.firstScreens", "classic");
        System.setProperty("nso.overlay", "off");
        // What NsoGdxApp sets before the MIDlet starts; the login's client info carries it.
        System.setProperty("microedition.platform", "TorraViaNative");
        RecordStore.configureRoot(rms);
        web.WebStandIn webStandIn = web.WebStandIn.start(0);
        GameRig rig = new GameRig(webStandIn, game.GameServer.start(0, webStandIn));
        rig.awaitFirstScreen();
        return rig;
    }

    /** Makes a game account on the web stand-in. */
    void account(String username, String password) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(webStandIn.baseUrl() + "/admin/accounts").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Anything but 201 Created fails.
        if (http.getResponseCode() != 201) throw new IOException("account " + username + ": " + http.getResponseCode());
    }

    /** Makes the account, logs it in by password, creates {@code character} and plays it. */
    void enterWithNewCharacter(String username, String character) throws IOException {
        // Every account made here and by Peer uses the same password.
        account(username, "matkhau1");
        onGame(() -> SelectServerScr.startLogin(username, "matkhau1", false));
        // A non-null name array means the character list has arrived; a non-empty one means the
        // new character is in it.
        if (!await(() -> SelectCharScr.gI().name != null)) throw new AssertionError("no character list");
        onGame(() -> AccountRequests.createChar(Session_ME.getInstance(), character, 1, 0));
        if (!await(() -> SelectCharScr.gI().name != null && SelectCharScr.gI().name.length > 0)) {
            throw new AssertionError("no character made");
        }
        onGame(() -> {
            SelectCharScr.gI().indexSelect = 0;
            SelectCharScr.gI().perform(1000, null);
        });
    }

    /** Runs {@code task} on the game thread and returns its result. */
    <T> T onGame(Supplier<T> task) {
        CompletableFuture<T> done = new CompletableFuture<>();
        // The task runs at the game loop's SafePoint; its result or exception is carried back to
        // the caller.
        SafePoint.post(() -> {
            try {
                done.complete(task.get());
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            // A timeout or an exception in the task becomes an AssertionError with the cause
            // attached.
            return done.get(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new AssertionError("game thread task", e);
        }
    }

    void onGame(Runnable task) {
        onGame(() -> {
            task.run();
            return null;
        });
    }

    /** Waits up to {@link #WAIT_MS} for {@code condition}, read on the game thread. */
    boolean await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < deadline) {
            // The condition is read on the game thread so it does not race the loop's writes.
            if (onGame(condition::getAsBoolean)) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** A key press and its release, as the host's input delivers them. */
    void key(int code) {
        // The frame is read before the key goes in; waiting two frames past it means the frame
        // that applied the press has finished.
        int frame = onGame(() -> GameCanvas.frameCount);
        MotherCanvas.instance.tCanvas.keyPressed(code);
        MotherCanvas.instance.tCanvas.keyReleased(code);
        await(() -> GameCanvas.frameCount > frame + 1);
    }

    /** Stops the game stand-in, dropping every connection. */
    void stopGame() {
        gameServer.stop();
    }

    /** Stops the game stand-in and starts a fresh one on the same port. */
    void restartGame() throws IOException {
        gameServer.stop();
        // Same port, so the client reconnects to the address it was given.
        gameServer = game.GameServer.start(gamePort, webStandIn);
    }

    /** Another player on the stand-in, {@link Peer}. */
    Peer peer(String name) throws IOException {
        return new Peer(name);
    }

    /** Another player on the stand-in: logs in, makes a character and plays it, by the client's own messages. */
    final class Peer implements ISession, AutoCloseable {
        /**
         * The reader thread adds commands while the test thread reads them.
         */
        final Set<Byte> got = ConcurrentHashMap.newKeySet();
        /**
         * Written by the reader thread, read by others.
         */
        volatile int id;
        private final Socket socket;

        Peer(String name) throws IOException {
            account(name, "matkhau1");
            socket = new Socket(InetAddress.getLoopbackAddress(), gameServer.port());
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // A null frame ends the stream; each frame's command is recorded after its
                    // body is handled.
                    for (Message m; (m = Session_ME.readFrame(in)) != null; got.add(m.command())) {
                        if (m.command() == Controller.ME_INFO) id = m.reader().readInt();
                    }
                } catch (IOException closed) {
                    // the peer left
                }
            });
            // A daemon thread, so a peer left unclosed does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // Login, character creation and play go out in this order on one socket without
            // waiting for replies.
            Message login = MessageFactory.messageNotLogin((byte) -127);
            login.writer().writeUTF(name);
            login.writer().writeUTF("matkhau1");
            sendMessage(login);
            AccountRequests.createChar(this, name, 1, 0);
            Message play = MessageFactory.messageNotMap((byte) -126);
            play.writer().writeUTF(name);
            sendMessage(play);
            // ME_INFO is the sign the peer is in the game.
            if (!await(() -> got.contains(Controller.ME_INFO))) throw new AssertionError(name + " does not play");
        }

        @Override
        public synchronized void sendMessage(Message m) {
            try {
                socket.getOutputStream().write(Session_ME.encodeFrame(m.command(), m.getData()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void close() throws IOException {
            // Closing the socket ends the reader's read, which then returns.
            socket.close();
        }
    }

    @Override
    public void close() {
        Session_ME.getInstance().close();
        canvas.stop();
        gameServer.stop();
        webStandIn.stop();
    }
}
