package s1;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of the Tier130 resources.
 */
public class Tier130Sha256 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static byte[] digest(byte[] bytes) {
        try {
            // getInstance returns a new digest on every call, so concurrent callers share no
            // state.
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lowercase, two digits a byte, as the hashes in Tier130SkillData are written.
     */
    public static String hex(byte[] data) {
        char[] text = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits that the shift keeps for negative bytes; 0xAB (-85)
            // gives 'a' then 'b'.
            text[i * 2] = HEX[(data[i] >> 4) & 0xF];
            text[i * 2 + 1] = HEX[data[i] & 0xF];
        }
        return new String(text);
    }
}
