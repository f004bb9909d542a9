/*
 * Closable contract that the HTTP and socket connection types extend.
 */
package s1.javax.microedition.io;

import java.io.IOException;

public interface Connection {

    void close() throws IOException;
}
