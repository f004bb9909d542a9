package s2.javax.microedition.midlet;

import com.badlogic.gdx.Gdx;

import xyz.torravia.multi.PlatformRequests;

/**
 * Back-end replacement of {@code javax.microedition.midlet.MIDlet}.
 */
public abstract class MIDlet {

    /**
     * The session-end action run by {@link #notifyDestroyed()}: by default
     * exits the libGDX application. {@code volatile} so a hook installed on
     * another thread is seen.
     */
    public static volatile Runnable sessionEndedHook = () -> Gdx.app.exit();

    /** Notify MIDlet to start. */
    protected abstract void startApp();

    /** Notify MIDlet to pause. */
    protected abstract void pauseApp();

    /** Notify MIDlet to destroy.
     * @param unconditional whether destruction is unconditional. */
    protected abstract void destroyApp(boolean unconditional);

    /** Destroys the MIDlet and runs the session-end hook. */
    public final void notifyDestroyed() {
        destroyApp(true);
        // The hook is read at call time, so a replacement installed after startup takes effect. It
        // runs after destroyApp has completed.
        sessionEndedHook.run();
    }

    /** Entry point for the front to start the MIDlet. */
    public final void nsoStart() {
        startApp();
    }

    /**
     * Retrieves an application property value by key; undeclared keys answer
     * null.
     *
     * @param key The {@code String} value of the key.
     * @return The {@code String} value assigned to the specified key.
     */
    public final String getAppProperty(String key) {
        return AppProperties.get(key);
    }

    /**
     * Requests the platform to handle a URL.
     */
    public boolean platformRequest(String url) {
        xyz.torravia.multi.PlatformRequests.open(url);
        // The URL is passed to PlatformRequests.open, and false is always returned.
        return false; // the MIDlet does not need to exit
    }
}
