package s1;

/**
 * Names of per-character records. The host routes a record to per-character storage only when
 * its name is {@code "nsoc" + prefix + 8 lowercase hex characters}.
 */
public final class AutoCharRecordName {
    private AutoCharRecordName() {}

    /** {@code prefix} followed by the 8-hex key of the character {@code charKey}. */
    public static String forChar(String prefix, String charKey) {
        // The key's String hash, zero-padded: "a" hashes to 0x61 and gives prefix + "00000061".
        String hex = Integer.toHexString(charKey.hashCode());
        // Always 8 digits: a negative hash is already 8 long, for example ffffffff, and needs no
        // padding.
        return prefix + "00000000".substring(hex.length()) + hex;
    }
}
