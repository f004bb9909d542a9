package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Stand-in game server: one outgoing message, built with DataOutput semantics and framed by {@link #frame()}. */
final class Out {
    final byte cmd;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream data = new DataOutputStream(bytes);

    Out(int cmd) {
        this.cmd = (byte) cmd;
    }

    /** A message of a group command (-28, -29, -30) with its sub byte. */
    Out(int cmd, int sub) {
        this(cmd);
        b(sub);
    }

    Out b(int v) {
        try {
            data.writeByte(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out bool(boolean v) {
        return b(v ? 1 : 0);
    }

    Out s(int v) {
        try {
            data.writeShort(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out i(int v) {
        try {
            data.writeInt(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out l(long v) {
        try {
            data.writeLong(v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out utf(String v) {
        try {
            // A null string goes out as an empty one here, unlike DataOutput.writeUTF, which
            // throws NullPointerException on null.
            data.writeUTF(v == null ? "" : v);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    Out raw(byte[] v) {
        bytes.write(v, 0, v.length);
        return this;
    }

    /** The payload written so far. */
    byte[] body() {
        return bytes.toByteArray();
    }

    /** {@code cmd:i8 len:u16 [ext:i32 when len == 0xFFFF] payload}. */
    byte[] frame() {
        byte[] body = body();
        boolean ext = body.length >= 0xFFFF;
        byte[] f = new byte[3 + (ext ? 4 : 0) + body.length];
        f[0] = cmd;
        int p = 3;
        if (ext) {
            f[1] = (byte) 0xFF;
            f[2] = (byte) 0xFF;
            f[3] = (byte) (body.length >>> 24);
            f[4] = (byte) (body.length >>> 16);
            f[5] = (byte) (body.length >>> 8);
            f[6] = (byte) body.length;
            p = 7;
        } else {
            f[1] = (byte) (body.length >>> 8);
            f[2] = (byte) body.length;
        }
        System.arraycopy(body, 0, f, p, body.length);
        return f;
    }
}
