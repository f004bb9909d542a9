package xyz.torravia.multi;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.kernel.SessionLoginPort;
import xyz.torravia.multi.kernel.SessionReconnectPort;
import xyz.torravia.multi.ui.fleet.avatar.AvatarPort;

/**
 * Slot-neutral contract for one game-universe session.
 *
 * Each universe keeps its own login flow, engine, UI and assets.
 */
public interface NsoSession {

    /** Boot the session with its launch wiring. */
    void boot(SessionContext context);

    /** The libGDX entry point hosted by the session's window. */
    ApplicationListener listener();

    /** The session's input processor. */
    InputProcessor input();

    /** Safe status snapshot. */
    SessionStatus status();

    /** Show/hide the session's drawing and input without disposing it. */
    void setVisible(boolean visible);

    /** Drain the session's reaper one tick. */
    void drainReaper();

    /** Leave the live game; same as {@code requestLogout(null)}. */
    default void requestLogout() {
        // This form passes no callback; a caller that must act after logout, as ExitOnceGuard
        // does, has to use the one-argument form.
        requestLogout(null);
    }

    /**
     * Leave the live game; {@code afterSend} (may be null) runs once the
     * logout has been handled.
     */
    void requestLogout(Runnable afterSend);

    /** Clear held movement/camera keys. */
    void releaseHeldKeys();

    /** The backing host window gained (true) or lost (false) focus. Default no-op. */
    default void windowFocusChanged(boolean focused) {
    }

    /** Handle a system Back press. */
    void handleBackKey();

    /** The host's visible keyboard height in pixels. Default no-op. */
    default void keyboardHeightChanged(int px) {
    }

    /** Canvas logical width; 640 by default. */
    default int canvasWidth() { return 640; }

    /** Canvas logical height; 360 by default. */
    default int canvasHeight() { return 360; }

    /** The latest completed frame, or null when there is none. */
    default TextureRegion frameRegion() { return null; }

    /** Draw the session's overlay at (x, y, w, h). Default no-op. */
    default void renderHeroOverlay(float x, float y, float w, float h) { }

    /** Release the session's frame resources. Default no-op. */
    default void releaseFrame() { }

    /** Toggle the session's drawing without touching its state. Default no-op. */
    default void setDrawEnabled(boolean enabled) {
    }

    /** True once the session's GL resources exist. Default true. */
    default boolean glReady() {
        // A session that builds no GL resources of its own reports ready at once, so it never
        // needs prepareGl slices.
        return true;
    }

    /**
     * Build this session's GL resources within {@code budgetNanos}. Returns true
     * once ready, false if more slices are needed. Default true.
     */
    default boolean prepareGl(long budgetNanos) {
        // The contract is to keep calling with a fresh budget until this returns true; the default
        // finishes on the first call and ignores the budget.
        return true;
    }

    /** Switch the session's frame pacing. Default no-op. */
    default void setPaced(boolean paced) {
    }

    /** Advance one session frame. Default no-op. */
    default void pulse() {
    }

    // Control seams return null when the session offers no such surface.

    /** The slot automation seam, or null. */
    default SessionControlPort controlPort() { return null; }

    /** The slot avatar seam, or null. */
    default AvatarPort avatarPort() { return null; }

    /** The slot login seam, or null. */
    default SessionLoginPort loginPort() { return null; }

    /** The slot reconnect seam, or null. */
    default SessionReconnectPort reconnectPort() { return null; }
}
