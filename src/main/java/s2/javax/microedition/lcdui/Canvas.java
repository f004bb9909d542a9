package s2.javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;

import s2.xyz.torravia.gdx.GdxHost;

/**
 * The abstract game view scene2 drives. The game subclasses it and implements {@link #paint}, draws
 * through {@link Graphics}, and gets its size from {@link #getWidth} / {@link #getHeight} (a fixed
 * logical screen size, defaulting to 640x360 — set another size with {@link #setBootSize} before the
 * canvas is created).
 *
 * <p>
 * The host delivers input and paints through the final {@code dispatch*} methods, which forward to
 * the MIDP callbacks.
 */
public abstract class Canvas extends Displayable {

    /**
     * Only canvases constructed after this call pick up the new size; existing ones keep theirs.
     */
    public static void setBootSize(int w, int h) {
        bootWidth = w;
        bootHeight = h;
    }

    private static int bootWidth = 640;
    private static int bootHeight = 360;

    /**
     * Read once at construction, so a later setBootSize does not resize this canvas.
     */
    private int width = bootWidth;
    private int height = bootHeight;

    /**
     * Overrides the boot size for this canvas only; nothing here checks for zero or negative
     * sizes.
     */
    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    // Fullscreen mode is a device concept; scene2 only accepts the call.
    public void setFullScreenMode(boolean fullscreen) {
    }

    /** scene2 is touch-driven, so pointer events are always delivered. */
    public boolean hasPointerEvents() {
        return true;
    }

    /** Repaint requests are ignored; the host drives frames via {@code paintFromGameThread}. */
    public final void repaint() {
    }

    public final void serviceRepaints() {
        // Lets game code call serviceRepaints before the LibGDX application has started without
        // failing.
        if (Gdx.app == null) {
            // No application is running yet, so there is nothing to paint into.
            return;
        }
        GdxHost.get().paintFromGameThread(this);
    }

    /** Called by the host to paint this canvas into {@code g}. */
    public final void dispatchPaint(Graphics g) {
        paint(g);
    }

    // --- subclass-overridable callbacks (MIDP names) ---
    protected abstract void paint(Graphics g);

    /**
     * The dispatch methods are final so the host always reaches the MIDP callbacks by the same
     * path; subclasses override the protected callbacks instead.
     */
    public final void dispatchKeyPressed(int key) {
        keyPressed(key);
    }

    public final void dispatchKeyReleased(int key) {
        keyReleased(key);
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
