/*
 * Persists per-zoom asset bytes keyed by id and records when a zoom level is complete.
 */
package s2;

public interface Tier130ResourceStore {
    byte[] read(int zoom, int id);

    boolean write(int zoom, int id, byte[] bytes);

    boolean markReady(int zoom);
}
