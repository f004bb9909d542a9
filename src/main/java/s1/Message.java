package s1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message of the game protocol: a command byte and its body. An outgoing message is written
 * through {@link #writer()}; an incoming one, built by the session from a received frame, is read
 * through {@link #reader()}. The other stream of each kind is null.
 */
public class Message {
    public int connEpoch;
    private final byte command;
    private final ByteArrayOutputStream out;
    private final DataOutputStream writer;
    private final ByteArrayInputStream in;
    private final DataInputStream reader;

    public Message(byte command) {
        this.command = command;
        out = new ByteArrayOutputStream();
        writer = new DataOutputStream(out);
        in = null;
        reader = null;
    }

    /** An incoming message holding the payload of a received frame. */
    public Message(byte command, byte[] body) {
        this.command = command;
        out = null;
        writer = null;
        in = new ByteArrayInputStream(body);
        reader = new DataInputStream(in);
    }

    public byte command() {
        return command;
    }

    /** The body written so far (empty for an incoming message). */
    public byte[] getData() {
        // Each call returns a new array.
        return out == null ? new byte[0] : out.toByteArray();
    }

    public void close() {
        try {
            if (writer != null) writer.close();
            if (reader != null) reader.close();
        } catch (IOException ignored) {
            // in-memory streams do not fail
        }
    }

    /**
     * The next two unread bytes as an unsigned short, without consuming them; -1 when fewer than
     * two remain or the message is outgoing.
     */
    public int peekUnsignedShort() {
        if (in == null || in.available() < 2) return -1;
        // ByteArrayInputStream supports mark and reset; the read limit is ignored.
        in.mark(2);
        // Big-endian: the bytes 0x01 0x02 give 258.
        int value = (in.read() << 8) | in.read();
        in.reset();
        return value;
    }

    public DataInputStream reader() {
        return reader;
    }

    public DataOutputStream writer() {
        return writer;
    }
}
