package xyz.torravia.multi.resources;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Identity of a run of bytes by content: its SHA-256 digest and its length. Two keys are equal
 * exactly when the bytes are, so the cache may hand out an existing blob for an equal key.
 */
public final class ContentKey {

    private final byte[] digest;
    private final int length;
    private final int hash;

    private ContentKey(byte[] digest, int length) {
        this.digest = digest;
        this.length = length;
        // Computed once, since neither field changes after construction; the digest array is held
        // as given and nothing here modifies it.
        this.hash = 31 * Arrays.hashCode(digest) + length;
    }

    /** The key of {@code data[offset, offset + length)}. */
    public static ContentKey of(byte[] data, int offset, int length) {
        MessageDigest sha256;
        try {
            // A fresh MessageDigest per call, because an instance keeps state between update and
            // digest.
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this is not expected in
            // practice.
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
        sha256.update(data, offset, length);
        return new ContentKey(sha256.digest(), length);
    }

    /** Number of bytes the key stands for. */
    public int length() {
        return length;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ContentKey)) {
            return false;
        }
        ContentKey that = (ContentKey) other;
        return length == that.length && Arrays.equals(digest, that.digest);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("sha256:");
        // The first 6 of the 32 digest bytes, i.e. 12 hex digits, e.g. "sha256:0a1b2c3d4e5f, 42
        // bytes".
        for (int i = 0; i < 6; i++) {
            text.append(String.format("%02x", digest[i] & 0xFF));
        }
        return text.append(", ").append(length).append(" bytes").toString();
    }
}
