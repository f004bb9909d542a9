/*
 * Hashtable subclass whose put, get, remove and clear re-declare the inherited methods as final
 * synchronized and delegate straight to them, so no subclass can override these four.
 */
package s1;

import java.util.Hashtable;

public final class mHashtable extends Hashtable {

    public final synchronized Object put(final Object key, final Object value) {
        return super.put(key, value);
    }

    public final synchronized void clear() {
        super.clear();
    }

    public final synchronized Object remove(final Object key) {
        return super.remove(key);
    }

    public final synchronized Object get(final Object key) {
        return super.get(key);
    }
}
