package s3.javax.microedition.midlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the bundled application properties that {@link MIDlet#getAppProperty} serves,
 * loaded from the classpath resource {@code /nso-app.properties}. Absence of the
 * resource — or of the key — returns null, the MIDP "not defined" result.
 */
final class AppProperties {

    private static final String RESOURCE = "/nso-app.properties";
    /** Loaded once, lazily, double-checked. */
    private static volatile Properties loaded;

    private AppProperties() {
    }

    /**
     * @return the value for {@code key}, or null when the resource or key is absent.
     * @throws NullPointerException when {@code key} is null.
     */
    static String get(String key) {
        if (key == null) {
            throw new NullPointerException("key");
        }
        // A missing resource yields empty Properties, so every key resolves to null instead of
        // throwing.
        return props().getProperty(key);
    }

    private static Properties props() {
        Properties p = loaded;
        if (p == null) {
            synchronized (AppProperties.class) {
                // Checked again under the class lock, so only the first caller reads the resource.
                if ((p = loaded) == null) {
                    p = read();
                    loaded = p;
                }
            }
        }
        return p;
    }

    private static Properties read() {
        Properties p = new Properties();
        try (InputStream in = AppProperties.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            // A read failure is logged and leaves a partly loaded or empty set. It is cached and
            // never retried.
            System.err.println("getAppProperty: cannot read " + RESOURCE + ": " + e);
        }
        return p;
    }
}
