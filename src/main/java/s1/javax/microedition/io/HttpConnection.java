/*
 * HTTP request/response contract: set the method and headers, then read the status code and body
 * stream. The constants name common methods and status 200.
 */
package s1.javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface HttpConnection extends Connection {

    String GET = "GET";

    String POST = "POST";

    String HEAD = "HEAD";

    int HTTP_OK = 200;

    void setRequestMethod(String method) throws IOException;

    void setRequestProperty(String key, String value) throws IOException;

    int getResponseCode() throws IOException;

    InputStream openInputStream() throws IOException;
}
