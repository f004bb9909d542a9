package s1;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One message of the game protocol: a command byte and its body.
 */
public class Message {
    public int connEpoch;
    private final byte command;

    public Message(byte command) {
        this.command = command;
    }

    public void close() {
        throw new UnsupportedOperationException("[net]");
    }

    public int peekUnsignedShort() {
        throw new UnsupportedOperationException("[net]");
    }

    public DataInputStream reader() {
        throw new UnsupportedOperationException("[net]");
    }

    public DataOutputStream writer() {
        throw new UnsupportedOperationException("[net]");
    }
}
