package s1.javax.microedition.lcdui;

import com.badlogic.gdx.Gdx;

import s1.xyz.torravia.gdx.GdxHost;

/**
 * Canvas - immediate-mode rendering target. The host calls
 * {@link #dispatchPaint(Graphics)} and the subclass draws via the
 * {@link Graphics} it's handed.
 */
public abstract class Canvas extends Displayable {

    /** Initial framebuffer size for new canvases; changeable via {@link #setBootSize}. */
    private static int bootWidth = 640;
    private static int bootHeight = 360;

    /**
     * Only canvases built after this call pick up the new size; existing ones keep theirs.
     */
    public static void setBootSize(int w, int h) {
        bootWidth = w;
        bootHeight = h;
    }

    /** Framebuffer size - starts at the boot resolution. Game layout must read
     *  this rather than assume a fixed size. */
    private int width = bootWidth;
    /**
     * Field initializers copy the static boot size at construction, so each canvas snapshots it
     * once.
     */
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

    /** No-op: the host decides the display mode. */
    public void setFullScreenMode(boolean fullscreen) {}

    /** True: the host delivers pointer events. */
    public boolean hasPointerEvents() {
        return true;
    }

    /**
     * Empty on purpose: the host repaints every frame, so requests need not be queued.
     */
    public final void repaint() { /* host renders every frame */ }

    /**
     * Synchronous paint through the gdx host. Does nothing before
     * {@code Gdx.app} is set up.
     */
    public final void serviceRepaints() {
        // Before the gdx application exists there is no host to paint through, so the call returns
        // silently.
        if (Gdx.app == null) return;
        GdxHost.get().paintFromGameThread(this);
    }

    /** Host-driven paint pass. Subclasses implement the draw loop. */
    public final void dispatchPaint(Graphics g) {
        // Final, so every host paint goes through the subclass paint with the Graphics the host
        // prepared.
        paint(g);
    }

    protected abstract void paint(Graphics g);

    // ----- host -> canvas key / pointer dispatch -----

    public final void dispatchKeyPressed(int keyCode) {
        // The dispatch methods are final public entry points for the host; subclasses override
        // only the protected hooks.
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

    // ----- subclass hooks -----

    protected void keyPressed(int keyCode) {}

    protected void keyReleased(int keyCode) {}

    protected void pointerPressed(int x, int y) {}

    protected void pointerDragged(int x, int y) {}

    protected void pointerReleased(int x, int y) {}

    protected void hideNotify() {}

    protected void showNotify() {}
}
