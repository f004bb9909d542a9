/*
 * Keeps PNG bytes keyed by zoom and id, plus a ready flag per zoom.
 */
package s1;

public interface Tier130ResourceStore {
    byte[] read(int zoom, int id);
    boolean write(int zoom, int id, byte[] png);
    boolean markReady(int zoom);
}
