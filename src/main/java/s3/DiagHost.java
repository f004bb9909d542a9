package s3;

/**
 * Optional host text for diagnostic reports, bounded to a UTF-8 byte budget.
 */
public final class DiagHost {

    public static final int MAX_BYTES = 4096;

    /** Diag surface id sent with manual bug reports. */
    public static int surface = 0;

    /** Embedder may supply host text; this remains UTF-8-safe by byte budget. */
    public static DiagHostProvider provider = null;

    private DiagHost() {}

    public static String host() {
        try {
            DiagHostProvider p = provider;
            if (p == null) return "";
            // The result is bounded again even though the provider is asked to respect the budget.
            // A provider that returns too much still cannot exceed MAX_BYTES.
            return bound(p.host(MAX_BYTES), MAX_BYTES);
        } catch (Throwable t) {
            return "";
        }
    }

    /** Cuts raw to whole lines that fit maxBytes when encoded as UTF-8. */
    static String bound(String raw, int maxBytes) {
        if (raw == null || raw.length() == 0 || maxBytes <= 0) return "";

        int used = 0;
        int end = 0;
        int n = raw.length();
        while (end < n) {
            char c = raw.charAt(end);
            int bytes;
            int chars;
            if (c < 0x80) {
                bytes = 1; chars = 1;
            } else if (c < 0x800) {
                bytes = 2; chars = 1;
            } else if (c >= 0xd800 && c <= 0xdbff && end + 1 < n
                    && raw.charAt(end + 1) >= 0xdc00 && raw.charAt(end + 1) <= 0xdfff) {
                bytes = 4; chars = 2;
            } else {
                bytes = 3; chars = 1;
            }
            // Stops at the first character that would overflow. A surrogate pair counts as one
            // 4-byte unit, so a pair is never split.
            if (used + bytes > maxBytes) break;
            used += bytes;
            end += chars;
        }

        // Trims back to the last newline inside the fitted prefix, so only whole lines survive.
        // With maxBytes 4, "ab\ncd\n" fits to index 4 and returns "ab\n". Text that fits whole is
        // kept as is; otherwise text with no newline in the budget returns "".
        if (end == n) return raw;
        int cut = raw.lastIndexOf('\n', end - 1);
        return cut < 0 ? "" : raw.substring(0, cut + 1);
    }
}
