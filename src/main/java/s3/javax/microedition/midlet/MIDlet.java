package s3.javax.microedition.midlet;

import com.badlogic.gdx.Gdx;

import xyz.torravia.multi.PlatformRequests;

/**
 * MIDP lifecycle base. {@link #notifyDestroyed()} runs {@link #destroyApp(boolean)}
 * and then the session-end hook. {@link #platformRequest(String)} hands any URL
 * to the host platform.
 */
public abstract class MIDlet {

    /**
     * Process-level end-of-session hook, called by {@link #notifyDestroyed()}
     * after {@link #destroyApp} completes. Defaults to a graceful LibGDX exit;
     * a host may replace it.
     */
    public static volatile Runnable sessionEndedHook = () -> Gdx.app.exit();

    /** MIDP startApp — invoked by {@link #nsoStart()}. */
    protected abstract void startApp();

    /** MIDP pauseApp. */
    protected abstract void pauseApp();

    /** MIDP destroyApp — the cleanup/teardown hook. */
    protected abstract void destroyApp(boolean unconditional);

    /** MIDP MIDlet.notifyDestroyed: end the MIDlet and terminate the session. */
    public final void notifyDestroyed() {
        // destroyApp runs unconditionally before the hook, so cleanup finishes before the session
        // ends.
        destroyApp(true);
        // The hook is read at call time, so a host replacement takes effect for later calls.
        sessionEndedHook.run();
    }

    /** Boot entry point: starts the app via {@link #startApp()}. */
    public final void nsoStart() {
        startApp();
    }

    /**
     * MIDlet.getAppProperty: read a per-application property by key, served
     * from the bundled nso-app.properties (AppProperties).
     *
     * @return the property value, or null when not defined
     */
    public final String getAppProperty(String key) {
        // A null key throws NullPointerException, and a missing key returns null.
        return AppProperties.get(key);
    }

    /**
     * MIDP {@code MIDlet.platformRequest}: hand an arbitrary URL to the host
     * platform to open. The return value indicates whether the client must
     * exit before the request is handled; this host always returns {@code false}.
     *
     * @param url the URL to open
     * @return false, always
     */
    public boolean platformRequest(String url) {
        // Any outcome of opening is not reported. The method returns false whether or not it
        // worked.
        PlatformRequests.open(url);
        return false;
    }

}
