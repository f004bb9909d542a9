package s3;

/** Small persistent store abstraction. */
public interface Tier130ResourceStore {
    /**
     * Keys are a zoom plus an asset id. Returns null when nothing is stored.
     */
    byte[] read(int zoom, int id);
    boolean write(int zoom, int id, byte[] bytes);
    boolean markReady(int zoom);
}
