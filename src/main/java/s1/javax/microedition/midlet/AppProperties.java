package s1.javax.microedition.midlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Access to the classpath resource {@code /nso-app.properties}.
 *
 * <p>Loaded lazily and cached. An unreadable file logs to stderr and behaves like
 * an empty one ({@code getAppProperty} then returns {@code null} for every key).
 */
final class AppProperties {
    private static final String RESOURCE = "/nso-app.properties";

    /** Loaded once, on first use. */
    private static volatile Properties loaded;

    private AppProperties() {}

    /** The property for {@code key}, or {@code null} when absent. */
    static String get(String key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        return props().getProperty(key);
    }

    // Double-checked lazy load.
    private static Properties props() {
        // The volatile read makes a fully loaded Properties visible without taking the lock. The
        // second read under the lock stops two threads from loading twice.
        Properties local = loaded;
        if (local == null) {
            synchronized (AppProperties.class) {
                local = loaded;
                if (local == null) {
                    local = read();
                    loaded = local;
                }
            }
        }
        return local;
    }

    private static Properties read() {
        Properties p = new Properties();
        try (InputStream in = AppProperties.class.getResourceAsStream(RESOURCE)) {
            // A missing resource gives an empty set without any log line; only an IOException is
            // reported.
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            // Never throw into the game; behave as if the file were empty.
            System.err.println("getAppProperty: cannot read " + RESOURCE + ": " + e);
        }
        return p;
    }
}
