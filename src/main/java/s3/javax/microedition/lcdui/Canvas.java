package s3.javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;

import s3.xyz.torravia.gdx.GdxHost;

/**
 * Canvas with a settable logical size (defaults to 640x360).
 */
public abstract class Canvas extends Displayable {

    /**
     * Boot size is read when each Canvas is created, so setBootSize affects only canvases built
     * afterwards.
     */
    private static int bootWidth = 640;
    private static int bootHeight = 360;

    public static void setBootSize(int width, int height) {
        bootWidth = width;
        bootHeight = height;
    }

    /**
     * Width and height are fixed at construction from the boot size; only setSize changes them
     * later.
     */
    private int width = bootWidth;
    private int height = bootHeight;

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public void setFullScreenMode(boolean fullScreenMode) {
    }

    /**
     * Always true, so games take their touch-input code paths.
     */
    public boolean hasPointerEvents() {
        return true;
    }

    /**
     * Asynchronous repaint; deliberately does nothing on this host.
     * Callers wanting an immediate frame use serviceRepaints().
     */
    public final void repaint() {
    }

    /**
     * Synchronous repaint forwarded to the host's game-thread paint.
     */
    public final void serviceRepaints() {
        // Gdx.app is null before the libGDX application starts, so serviceRepaints silently skips
        // the frame.
        if (Gdx.app == null) {
            return; // host not initialised yet
        }
        GdxHost.get().paintFromGameThread(this);
    }

    /** Called by the host paint stage with an active Graphics. */
    public final void dispatchPaint(Graphics g) {
        // Only the host paint stage calls this; paint must not run without an active Graphics.
        paint(g);
    }

    protected abstract void paint(Graphics g);

    public final void dispatchKeyPressed(int keyCode) {
        keyPressed(keyCode);
    }

    public final void dispatchKeyReleased(int keyCode) {
        keyReleased(keyCode);
    }

    public final void dispatchPointerPressed(int x, int y) {
        pointerPressed(x, y);
    }

    public final void dispatchPointerDragged(int x, int y) {
        pointerDragged(x, y);
    }

    public final void dispatchPointerReleased(int x, int y) {
        pointerReleased(x, y);
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void hideNotify() {
    }

    protected void showNotify() {
    }
}
