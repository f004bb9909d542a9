package s2.javax.microedition.midlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads the {@code /nso-app.properties} resource and serves
 * {@link MIDlet#getAppProperty(String)} from it.
 *
 * <p>A missing or unreadable file degrades to "no properties"
 * (getAppProperty → null) rather than failing.
 */
final class AppProperties {

    private static final String RESOURCE = "/nso-app.properties";

    /**
     * This field is published once and then shared. The volatile modifier makes the double-checked
     * read in props() see a fully loaded object.
     */
    private static volatile Properties loaded;

    private AppProperties() {
    }

    /** The declared property value, or null when absent. */
    static String get(String key) {
        if (key == null) {
            // A null key fails fast here, rather than reaching Properties, which does not accept
            // null.
            throw new NullPointerException("key");
        }
        return props().getProperty(key);
    }

    private static Properties props() {
        Properties p = loaded;
        if (p == null) {
            synchronized (AppProperties.class) {
                p = loaded;
                if (p == null) {
                    // A file that is missing or unreadable still installs an empty Properties
                    // object, so the resource is read at most once.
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
            // an unreadable file is "no properties", never a failure
            System.err.println("getAppProperty: cannot read " + RESOURCE + ": " + e);
        }
        return p;
    }
}
