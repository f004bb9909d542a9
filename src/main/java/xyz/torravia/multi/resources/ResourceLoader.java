package xyz.torravia.multi.resources;

import java.io.IOException;

/** Produces the raw bytes of a resource. */
@FunctionalInterface
public interface ResourceLoader {

    /**
     * @return the full raw content of the resource. The cache does not keep the returned array,
     *         so it can safely be reused afterwards.
     */
    byte[] load() throws IOException;
}
