package s1;

import com.badlogic.gdx.Gdx;

import s1.javax.microedition.lcdui.Canvas;
import s1.javax.microedition.lcdui.Graphics;

/**
 * The lcdui canvas of the game and its loop. The daemon game thread runs one frame after another:
 * {@link GameCanvas#update()}, then {@link #serviceRepaints()}, through which the host paints
 * {@link #paint(Graphics)} on the GL thread, then sleeps out the rest of the frame time (through
 * {@link #sleepHook} when the host set one). Key and pointer events, in MIDP codes, go to
 * {@link GameCanvas}.
 */
public final class MotherCanvas extends Canvas implements Runnable {

    public static MotherCanvas instance;
    /** The host's pacing, used instead of a plain sleep when set. */
    public static SleepHook sleepHook;

    /**
     * Read by the game thread every frame. It is volatile so a change made on another thread is
     * seen by the next frame.
     */
    private static volatile int frameMs = 40;

    /** The game this canvas runs and draws. */
    public final GameCanvas tCanvas;
    private volatile boolean running;
    private Thread thread;

    MotherCanvas() {
        instance = this;
        // Full-screen mode is set before getWidth and getHeight are read, so the fonts and the
        // game are sized from the full-screen canvas.
        setFullScreenMode(true);
        // Before the first paint no real scale is known, so the fonts start from this guess.
        mFont.init(rasterGuess(getWidth(), getHeight()));
        tCanvas = new GameCanvas(getWidth(), getHeight(), hasPointerEvents());
    }

    /**
     * Device pixels per canvas pixel the window will likely show, for the first build of the
     * fonts; the first paint rebuilds them if the real scale differs.
     */
    private static int rasterGuess(int w, int h) {
        // Without a graphics backend yet, the fonts start at scale 1.
        if (Gdx.graphics == null) return 1;
        // This is the whole-number scale that fits on both axes. For example, a 1280×720 back
        // buffer with a 320×180 canvas gives 4, and 800×600 with 320×240 gives 2. Math.max(1, w)
        // keeps a zero size from dividing by zero.
        int fit = Math.min(Gdx.graphics.getBackBufferWidth() / Math.max(1, w),
                Gdx.graphics.getBackBufferHeight() / Math.max(1, h));
        // Clamped to 1..4, so a window smaller than the canvas still builds fonts at scale 1.
        return Math.max(1, Math.min(4, fit));
    }

    /** The time one frame takes: 40 ms is 25 frames per second. */
    public static void setFrameMs(int ms) {
        // Kept at 1 ms or more so the frame arithmetic in run never works from zero or a negative
        // time.
        frameMs = Math.max(1, ms);
        GameCanvas.frameMsChanged(frameMs);
    }

    /** Starts the game thread; it does not keep the process alive. */
    void start() {
        running = true;
        thread = new Thread(this, "nso-game");
        // As a daemon, the thread ends with the process and never holds it open.
        thread.setDaemon(true);
        thread.start();
    }

    /** Ends the loop after its current frame. */
    void stop() {
        running = false;
        Thread t = thread;
        // The interrupt wakes a sleeping loop so it ends now instead of after its wait. A thread
        // never interrupts itself when stop is called from the game loop.
        if (t != null && t != Thread.currentThread()) t.interrupt();
    }

    @Override
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                tCanvas.update();
                // The tick record covers only the game update, not the repaint that follows.
                long updated = System.currentTimeMillis();
                HostControlHooks.recordTick(updated, updated - start);
                HostControlBridge.tick();
                serviceRepaints();
            } catch (Throwable t) {
                // One failing frame must not end the game; it is recorded and the loop goes on.
                failed("frame", t);
            }
            // Busy time includes the repaint, so the sleep fills only what is left of the frame.
            long busy = System.currentTimeMillis() - start;
            FrameMeter.sample(start, busy);
            // For example, with frameMs 40 and 15 ms busy the loop waits 25 ms. An overrun of 60
            // ms still waits 1 ms, so the loop always yields.
            long wait = Math.max(1, frameMs - busy);
            try {
                SleepHook hook = sleepHook;
                if (hook != null) hook.sleep(wait);
                else Thread.sleep(wait);
            } catch (InterruptedException e) {
                // An interrupt while still running only cuts the wait short and starts the next
                // frame early. Only a stop ends the loop.
                if (!running) return;
            }
        }
    }

    @Override
    protected void paint(Graphics g) {
        long start = System.currentTimeMillis();
        try {
            // A new mGraphics wrapper is built over the host Graphics for every paint.
            tCanvas.paint(new mGraphics(g));
        } catch (Throwable t) {
            // A failing paint leaves this frame unfinished but must not take the window down.
            failed("paint", t);
        }
        // The meter and the trace overlay are drawn even when the game's paint failed, and they
        // are drawn on top of it.
        FrameMeter.paintMs(System.currentTimeMillis() - start);
        String fps = FrameMeter.draw(g, getWidth(), getHeight());
        SessionTrace.draw(g, getWidth(), getHeight(), fps);
    }

    private static String lastFailure;

    /** Records a failure; its stack trace is printed when it differs from the previous one. */
    private static void failed(String where, Throwable t) {
        // Every failure is recorded, even one that is not printed again.
        SessionTrace.record(where, t);
        // The key is the place plus the throwable's text (class and message). The same failure
        // repeating every frame prints once, while two failures that alternate print every time.
        String key = where + t;
        if (!key.equals(lastFailure)) {
            lastFailure = key;
            t.printStackTrace();
        }
    }

    @Override
    protected void keyPressed(int keyCode) {
        tCanvas.keyPressed(keyCode);
    }

    @Override
    protected void keyReleased(int keyCode) {
        tCanvas.keyReleased(keyCode);
    }

    @Override
    protected void pointerPressed(int x, int y) {
        tCanvas.pointerPressed(x, y);
    }

    @Override
    protected void pointerDragged(int x, int y) {
        tCanvas.pointerDragged(x, y);
    }

    @Override
    protected void pointerReleased(int x, int y) {
        tCanvas.pointerReleased(x, y);
    }
}
