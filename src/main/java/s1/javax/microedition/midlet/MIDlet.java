package s1.javax.microedition.midlet;

import com.badlogic.gdx.Gdx;

import xyz.torravia.multi.PlatformRequests;

public abstract class MIDlet {

    /**
     * Seam by which {@link #notifyDestroyed()} ends the MIDlet's session. The default
     * exits the libGDX application; it can be replaced to end the session differently.
     */
    public static volatile Runnable sessionEndedHook = () -> Gdx.app.exit();

    protected abstract void startApp(); // Enter the Running state

    protected abstract void pauseApp(); // Enter the Paused state

    protected abstract void destroyApp(boolean unconditional); // Enter the Destroyed state

    public final void notifyDestroyed() {
        // The MIDlet's own destroyApp runs before the session hook, so its cleanup finishes before
        // the app exits.
        destroyApp(true); // Transition to the Destroyed state

        // The hook is read at call time, so a replacement set at any point before this takes
        // effect.
        sessionEndedHook.run(); // End the session
    }

    // Bridge for callers outside this package to start the MIDlet via the protected startApp.
    public final void nsoStart() { startApp(); }

    /** The application property for {@code key}, or {@code null} when absent. */
    public final String getAppProperty(String key) { return AppProperties.get(key); }

    /**
     * Passes {@code url} to {@code PlatformRequests}. The return is {@code false} for every URL.
     */
    public boolean platformRequest(String url) {
        PlatformRequests.open(url);
        // The result is false whatever open does with the URL.
        return false;
    }
}
